/*
 * Stand-in for the inspection server (runs and tests only): the task data — getTotalInfo (SOADJ10036: the
 * organisation's tasks of one work period with their results, status updates of the device's tasks, and
 * the base data of lines, regions and items, in the TotalInfoResponse shape the app's TaskThread stores),
 * getHistoryValue (SOADJ10006) and the base lists of SOADJ10025 (lines, regions, processes), all built
 * from its data.
 */
package net.telvonix.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class TaskActions implements InspectionServer.Actions {

    private static final long HOUR = 3600 * 1000L;
    private final InspectionServer server;

    TaskActions(InspectionServer server) {
        this.server = server;
    }

    /** one unchecked result row for every item of every task that has none yet */
    static void addResultRows(InspectionServer server) {
        for (Object t : server.list("tasks")) {
            JSONObject task = (JSONObject) t;
            JSONObject line = server.find("lines", "irtNo", task.getString("irtNo"));
            for (Object p : line.getJSONArray("regions")) {
                JSONObject region = server.find("regions", "iptNo", (String) p);
                for (Object i : region.getJSONArray("items")) {
                    if (result(server, task.getString("relNo"), (String) p, (String) i) == null) {
                        JSONObject row = new JSONObject(true);
                        row.put("relNo", task.getString("relNo"));
                        row.put("iptNo", p);
                        row.put("isdNo", i);
                        row.put("rellSta", "N");
                        row.put("elcNo", server.find("items", "isdNo", (String) i).getString("eclNo"));
                        server.list("results").add(row);
                    }
                }
            }
        }
    }

    static JSONObject result(InspectionServer server, String relNo, String iptNo, String isdNo) {
        for (Object o : server.list("results")) {
            JSONObject row = (JSONObject) o;
            if (row.getString("relNo").equals(relNo) && row.getString("iptNo").equals(iptNo)
                    && row.getString("isdNo").equals(isdNo)) {
                return row;
            }
        }
        return null;
    }

    @Override
    public Object answer(String action, Request req) throws Exception {
        if ("SOADJ10036.getTotalInfo".equals(action)) {
            return totalInfo(req).toJSONString();
        } else if ("SOADJ10006.getHistoryValue".equals(action)) {
            return history(req).toJSONString();
        } else if ("SOADJ10025.getRouteListByOrgNo".equals(action)) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject line : lines(req.get("orgNo"))) {
                JSONObject row = new JSONObject(true);
                row.put("IRT_NO", line.getString("irtNo"));
                row.put("IRT_SHT", line.getString("irtSht"));
                row.put("IRT_TYP", line.getString("irtTyp"));
                row.put("IRT_TYPNO", line.getString("irtTypNo"));
                row.put("UNIT_NO", line.getString("unitNo"));
                row.put("UNIT_NAM", line.getString("unitNam"));
                row.put("GRP_NO", line.getString("grpNo"));
                row.put("GRP_NAM", server.find("groups", "grpNo", line.getString("grpNo")).getString("grpNam"));
                rows.add(row);
            }
            return InspectionServer.rows(rows).toJSONString();
        } else if ("SOADJ10025.getAreaInfoListByOrgNo".equals(action)) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            List<JSONObject> lines = lines(req.get("orgNo"));
            for (Object t : server.list("tasks")) {
                JSONObject task = (JSONObject) t;
                JSONObject line = server.find("lines", "irtNo", task.getString("irtNo"));
                if (!lines.contains(line)) {
                    continue;
                }
                JSONArray regions = line.getJSONArray("regions");
                for (int i = 0; i < regions.size(); i++) {
                    JSONObject region = server.find("regions", "iptNo", regions.getString(i));
                    JSONObject row = new JSONObject(true);
                    row.put("tskDtm", task.getString("tskDtm") + " " + task.getString("daytimDtm"));
                    row.put("relSht", line.getString("irtSht"));
                    row.put("irtSht", line.getString("irtSht"));
                    row.put("IPT_ID", region.getString("iptId"));
                    row.put("REL_NO", task.getString("relNo"));
                    row.put("IPT_NO", region.getString("iptNo"));
                    row.put("IPT_SHT", region.getString("iptSht"));
                    row.put("IPT_NOT", region.getString("iptNot"));
                    row.put("LIN_SEQ", String.valueOf(i + 1));
                    row.put("IPT_DSC", region.getString("iptDsc"));
                    row.put("IRT_NO", line.getString("irtNo"));
                    row.put("IRT_SHT", line.getString("irtSht"));
                    rows.add(row);
                }
            }
            return InspectionServer.rows(rows).toJSONString();
        } else if ("SOADJ10025.getSKL".equals(action)) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (Object o : server.list("skills")) {
                JSONObject skill = (JSONObject) o;
                if (skill.getString("orgNo").equals(req.get("orgNo"))) {
                    rows.add(skill);
                }
            }
            return InspectionServer.rows(rows).toJSONString();
        }
        return null;
    }

    private List<JSONObject> lines(String orgNo) {
        List<JSONObject> lines = new ArrayList<JSONObject>();
        for (Object o : server.list("lines")) {
            if (((JSONObject) o).getString("orgNo").equals(orgNo)) {
                lines.add((JSONObject) o);
            }
        }
        return lines;
    }

    private JSONObject totalInfo(Request req) throws ParseException {
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JSONObject period = server.data().getJSONObject("workPeriod");
        long hours = period.getLongValue("hours") * HOUR;
        // the period asked for: before the shown one (01), after it (02), the one given (refresh) or the current one
        Date beg;
        Date end;
        if ("01".equals(req.get("pbSta"))) {
            end = minutes.parse(req.get("begDtm"));
            beg = new Date(end.getTime() - hours);
        } else if ("02".equals(req.get("pbSta"))) {
            beg = minutes.parse(req.get("endDtm"));
            end = new Date(beg.getTime() + hours);
        } else if (req.get("begDtm") != null) {
            beg = minutes.parse(req.get("begDtm"));
            end = minutes.parse(req.get("endDtm"));
        } else {
            long now = System.currentTimeMillis();
            long start = minutes.parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)) + " "
                    + period.getString("startTime")).getTime();
            while (start > now) {
                start -= hours;
            }
            while (start + hours <= now) {
                start += hours;
            }
            beg = new Date(start);
            end = new Date(start + hours);
        }
        List<JSONObject> lines = lines(req.get("orgNo"));
        List<String> known = req.get("REL_NOS") == null ? new ArrayList<String>()
                : Arrays.asList(req.get("REL_NOS").split(","));

        JSONArray taskList = new JSONArray();
        JSONArray rellinList = new JSONArray();
        JSONArray taskTbList = new JSONArray();
        JSONArray rellinTbList = new JSONArray();
        for (Object t : server.list("tasks")) {
            JSONObject task = (JSONObject) t;
            if (!lines.contains(server.find("lines", "irtNo", task.getString("irtNo")))) {
                continue;
            }
            String relNo = task.getString("relNo");
            Date time = minutes.parse(task.getString("tskDtm") + " " + task.getString("daytimDtm"));
            boolean inPeriod = !time.before(beg) && time.before(end);
            if (inPeriod) {
                taskList.add(task);
            }
            if (known.contains(relNo)) {
                JSONObject update = new JSONObject(true);
                update.put("relNo", relNo);
                update.put("relSta", task.getString("relSta"));
                update.put("grpNo", task.getString("grpNo"));
                taskTbList.add(update);
            }
            for (Object r : server.list("results")) {
                JSONObject row = (JSONObject) r;
                if (!row.getString("relNo").equals(relNo)) {
                    continue;
                }
                if (inPeriod) {
                    rellinList.add(rellin(row));
                }
                // results checked here update the device's unsent rows
                if (known.contains(relNo) && !"N".equals(row.getString("rellSta"))) {
                    rellinTbList.add(rellin(row));
                }
            }
        }
        for (String relNo : known) {
            if (server.find("tasks", "relNo", relNo) == null) {
                JSONObject gone = new JSONObject(true);
                gone.put("relNo", relNo);
                gone.put("relSta", "del");
                taskTbList.add(gone);
            }
        }

        JSONObject pb = new JSONObject(true);
        pb.put("pbSta", period.getString("pbSta"));
        pb.put("begDtm", minutes.format(beg));
        pb.put("endDtm", minutes.format(end));

        JSONObject result = new JSONObject(true);
        result.put("synchronousResponse", baseData(lines));
        result.put("pbList", new JSONArray(Collections.<Object>singletonList(pb)));
        result.put("taskList", taskList);
        result.put("taskTbList", taskTbList);
        result.put("rellinList", rellinList);
        result.put("rellinTbList", rellinTbList);
        result.put("nowDtm", InspectionServer.now());
        return result;
    }

    /** lines, their regions and items, and the handling types */
    private JSONObject baseData(List<JSONObject> lines) {
        JSONArray irtList = new JSONArray();
        JSONArray irtLinList = new JSONArray();
        JSONArray iptList = new JSONArray();
        JSONArray iptLinList = new JSONArray();
        JSONArray isdList = new JSONArray();
        List<String> regionsDone = new ArrayList<String>();
        for (JSONObject line : lines) {
            JSONObject irt = new JSONObject(true);
            for (String key : new String[]{"irtNo", "irtTyp", "irtSht", "irtId", "delayhours", "dwbsflg", "sta"}) {
                irt.put(key, line.getString(key));
            }
            irtList.add(irt);
            JSONArray regions = line.getJSONArray("regions");
            for (int i = 0; i < regions.size(); i++) {
                JSONObject lin = new JSONObject(true);
                lin.put("irtNo", line.getString("irtNo"));
                lin.put("iptNo", regions.getString(i));
                lin.put("linSeq", String.valueOf(i + 1));
                lin.put("irtlnNo", line.getString("irtNo") + "-" + (i + 1));
                lin.put("sta", "A");
                irtLinList.add(lin);
                if (regionsDone.contains(regions.getString(i))) {
                    continue;
                }
                regionsDone.add(regions.getString(i));
                JSONObject region = server.find("regions", "iptNo", regions.getString(i));
                JSONObject ipt = new JSONObject(true);
                for (String key : new String[]{"iptNo", "iptId", "iptSht", "iptDsc", "iptNot", "sta"}) {
                    ipt.put(key, region.getString(key));
                }
                iptList.add(ipt);
                JSONArray items = region.getJSONArray("items");
                for (int j = 0; j < items.size(); j++) {
                    JSONObject iptLin = new JSONObject(true);
                    iptLin.put("iptNo", region.getString("iptNo"));
                    iptLin.put("isdNo", items.getString(j));
                    iptLin.put("linSeq", String.valueOf(j + 1));
                    iptLin.put("iptlnNo", region.getString("iptNo") + "-" + (j + 1));
                    iptLin.put("sta", "A");
                    iptLinList.add(iptLin);
                    JSONObject item = (JSONObject) server.find("items", "isdNo", items.getString(j)).clone();
                    item.put("elcName", server.find("devices", "elcNo", item.getString("eclNo")).getString("elcName"));
                    isdList.add(item);
                }
            }
        }
        JSONObject sync = new JSONObject(true);
        sync.put("isdList", isdList);
        sync.put("iptList", iptList);
        sync.put("iptLinList", iptLinList);
        sync.put("irtList", irtList);
        sync.put("irtLinList", irtLinList);
        sync.put("abnFlg", server.data().getJSONArray("abnFlg"));
        return sync;
    }

    /** a result row as RellinListItem: jgDsc is the value, valDsc the description, rellSta "N" unchecked */
    private static JSONObject rellin(JSONObject row) {
        JSONObject item = new JSONObject(true);
        for (String key : new String[]{"relNo", "iptNo", "isdNo", "valDsc", "jgDsc", "chkDtm", "rellSta", "flgTyp"}) {
            item.put(key, row.getString(key));
        }
        item.put("nowDtm", InspectionServer.now());
        return item;
    }

    private JSONObject history(Request req) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONObject item = server.find("items", "isdNo", req.get("ISD_NO"));
        for (Object o : server.list("results")) {
            JSONObject row = (JSONObject) o;
            if (item == null || !row.getString("isdNo").equals(req.get("ISD_NO")) || "N".equals(row.getString("rellSta"))
                    || "05".equals(row.getString("flgTyp"))
                    || (req.get("ELC_NO") != null && !req.get("ELC_NO").equals(row.getString("elcNo")))
                    || !InspectionServer.within(row.getString("chkDtm"), req.get("BEGIN_DTM"), req.get("END_DTM"))) {
                continue;
            }
            try {
                Double.parseDouble(row.getString("jgDsc"));
            } catch (Exception e) {
                continue; // only measured numbers make a history
            }
            JSONObject bean = new JSONObject(true);
            bean.put("REL_NO", row.getString("relNo"));
            bean.put("ISD_NO", row.getString("isdNo"));
            bean.put("ELC_NO", row.getString("elcNo"));
            bean.put("VAL_TYP", item.getString("mgrchannelTypNo"));
            bean.put("VAL_DSC", row.getString("valDsc"));
            bean.put("VAL_NUM", row.getString("jgDsc"));
            bean.put("STAND_DSC", item.getString("standVal"));
            bean.put("HIGH_VAL", item.getString("highVal"));
            bean.put("LOW_VAL", item.getString("lowVal"));
            bean.put("UNI_DSC", item.getString("uniNam"));
            bean.put("CHK_DTM", row.getString("chkDtm"));
            bean.put("FLG_TYP", row.getString("flgTyp"));
            rows.add(bean);
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.getString("CHK_DTM").compareTo(b.getString("CHK_DTM"));
            }
        });
        return InspectionServer.rows(rows);
    }
}
