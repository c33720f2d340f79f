/*
 * Stand-in for the inspection server (runs and tests only): the defect and exception queries —
 * getLimAbnSta (SOADJ10034, the statuses), getLimlList and getAbnormalList (SOADJ10015) — filtering and
 * paging the defects and exceptions of its data.
 */
package net.telvonix.stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class QueryActions implements InspectionServer.Actions {

    private final InspectionServer server;

    QueryActions(InspectionServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String action, Request req) {
        if ("SOADJ10034.getLimAbnSta".equals(action)) {
            return server.data().getJSONObject("statuses").getJSONArray(req.get("staName")).toJSONString();
        } else if ("SOADJ10015.getLimlList".equals(action)) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject defect : matching("defects", req, "LIM_SHT", "LIM_STA")) {
                JSONObject row = (JSONObject) defect.clone();
                row.put("FUN_PER", defect.getString("FUN_PERNAME"));
                row.put("fjcount", String.valueOf(DefectActions.files(server, defect.getString("LIM_NO")).size()));
                rows.add(row);
            }
            return InspectionServer.page(rows, req).toJSONString();
        } else if ("SOADJ10015.getAbnormalList".equals(action)) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject abn : matching("exceptions", req, "ABN_SHT", "ABN_STA")) {
                JSONObject row = (JSONObject) abn.clone();
                row.put("fjcount", String.valueOf(DefectActions.files(server, abn.getString("ABN_NO")).size()));
                rows.add(row);
            }
            return InspectionServer.page(rows, req).toJSONString();
        }
        return null;
    }

    /** the organisation's records matching the query, newest first */
    private List<JSONObject> matching(String key, Request req, String textKey, String staKey) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : server.list(key)) {
            JSONObject row = (JSONObject) o;
            if (row.getString("ORG_NO").equals(req.get("orgNo"))
                    && same(row, "IRT_NO", req.get("IRT_NO")) && same(row, "IPT_NO", req.get("IPT_NO"))
                    && same(row, "ELC_NO", req.get("ELC_NO")) && same(row, "SKL_NO", req.get("SKL_NO"))
                    && same(row, staKey, req.get("flg"))
                    && (req.get(textKey) == null || row.getString(textKey).contains(req.get(textKey)))
                    && InspectionServer.within(row.getString("FUM_DTM"), req.get("BEGIN_DTM"), req.get("END_DTM"))) {
                rows.add(row);
            }
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getString("FUM_DTM").compareTo(a.getString("FUM_DTM"));
            }
        });
        return rows;
    }

    /** value null or "-1" (the app's "全部") matches every row */
    private static boolean same(JSONObject row, String key, String value) {
        return value == null || "-1".equals(value) || value.equals(row.getString(key));
    }
}
