/*
 * Stand-in for the inspection server (runs and tests only): defect management of SOADJ10031 — the defect
 * list (getQXList), the form options (initQXMX), a defect's detail (getQXMX), saving one (saveQx, a new
 * one gets the next number), its photos (updateFileForLIM), the device search (getLjsbList), the
 * attachments of a defect or exception (getQXFJ, getYCFJ) and their bytes (Fjck) — from its data.
 */
package net.telvonix.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class DefectActions implements InspectionServer.Actions {

    private static final String[] SAVED = {"ELC_NO", "RMFURNA_NO", "LIM_TYP", "LIM_SHT", "PLA_NO", "FUN_CRW", "FUN_PER",
            "FUM_DTM", "DUTPLA_NO", "DUT_CRW", "LIM_NOT", "ORG_NO"};
    private final InspectionServer server;

    DefectActions(InspectionServer server) {
        this.server = server;
    }

    /** the attachments kept for a defect, exception or result */
    static List<JSONObject> files(InspectionServer server, String owner) {
        List<JSONObject> files = new ArrayList<JSONObject>();
        for (Object o : server.list("attachments")) {
            if (((JSONObject) o).getString("OWNER").equals(owner)) {
                files.add((JSONObject) o);
            }
        }
        return files;
    }

    @Override
    public Object answer(String action, Request req) {
        if ("SOADJ10031.getQXList".equals(action)) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (Object o : server.list("defects")) {
                JSONObject defect = (JSONObject) o;
                if (defect.getString("ORG_NO").equals(req.get("orgNo"))) {
                    JSONObject row = new JSONObject(true);
                    row.put("lim_NO", defect.getLong("LIM_NO"));
                    row.put("elc_NAME", defect.getString("ELC_NAM"));
                    row.put("lim_SHT", defect.getString("LIM_SHT"));
                    row.put("fun_PER", defect.getString("FUN_PERNAME"));
                    row.put("fun_DTM", defect.getString("FUM_DTM"));
                    row.put("lim_STA", defect.getString("LIM_STA"));
                    row.put("skl_NAM", defect.getString("SKL_NAM"));
                    rows.add(row);
                }
            }
            Collections.sort(rows, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.getString("fun_DTM").compareTo(a.getString("fun_DTM"));
                }
            });
            return InspectionServer.page(rows, req).toJSONString();
        } else if ("SOADJ10031.initQXMX".equals(action)) {
            JSONObject options = (JSONObject) server.data().getJSONObject("defectOptions").clone();
            options.put("SYSDATE", InspectionServer.now());
            return options.toJSONString();
        } else if ("SOADJ10031.getQXMX".equals(action)) {
            JSONObject defect = server.find("defects", "LIM_NO", req.get("LIM_NO"));
            if (defect == null) {
                return "{}";
            }
            JSONObject detail = new JSONObject(true);
            for (String key : new String[]{"ELC_NO", "RMFURNA_NO", "LIM_TYP", "LIM_SHT", "LIM_STA", "FUN_PERNAME",
                    "FUN_PER", "PLA_NO", "FUN_CRW", "FUM_DTM", "DUTPLA_NO", "DUT_CRW", "LIM_NOT"}) {
                detail.put(key, text(defect, key));
            }
            detail.put("ELC_NAME", text(defect, "ELC_NAM"));
            detail.put("FLA_NAME", text(defect, "PLA_NAM"));
            detail.put("FUN_CRWNAME", text(defect, "CRW_NAM"));
            detail.put("FJCOUNT", String.valueOf(files(server, defect.getString("LIM_NO")).size()));
            return detail.toJSONString();
        } else if ("SOADJ10031.saveQx".equals(action)) {
            return "{\"limNo\":\"" + save(req) + "\"}";
        } else if ("SOADJ10031.updateFileForLIM".equals(action)) {
            boolean found = server.find("defects", "LIM_NO", req.get("LIM_NO")) != null;
            if (found) {
                UploadActions.keepFiles(server, req.get("LIM_NO"), req);
            }
            return InspectionServer.succeed(found && req.files().size() > 0);
        } else if ("SOADJ10031.getLjsbList".equals(action)) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            String fuzzy = req.get("fuzzy");
            for (Object o : server.list("devices")) {
                JSONObject device = (JSONObject) o;
                if (device.getString("orgNo").equals(req.get("orgNo")) && (fuzzy == null
                        || device.getString("elcName").contains(fuzzy) || device.getString("elcNo").contains(fuzzy))) {
                    JSONObject row = new JSONObject(true);
                    row.put("ELC_NAME", device.getString("elcName"));
                    row.put("ELC_ID", device.getString("elcId"));
                    row.put("ELC_JZ", device.getString("elcJz"));
                    row.put("ELC_ZY", device.getString("elcZy"));
                    row.put("ELC_NO", device.getString("elcNo"));
                    row.put("skl_NAM", server.find("skills", "sklNo", device.getString("sklNo")).getString("sklNam"));
                    rows.add(row);
                }
            }
            return InspectionServer.page(rows, req).toJSONString();
        } else if ("SOADJ10031.getQXFJ".equals(action) || "SOADJ10031.getYCFJ".equals(action)) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject file : files(server, req.get("LIM_NO"))) {
                JSONObject row = new JSONObject(true);
                row.put("DOC_NAM", file.getString("DOC_NAM"));
                row.put("DOC_ID", file.getString("DOC_ID"));
                row.put("thumbnail", file.getString("data"));
                rows.add(row);
            }
            return InspectionServer.rows(rows).toJSONString();
        } else if ("SOADJ10031.Fjck".equals(action)) {
            JSONObject file = server.find("attachments", "DOC_ID", req.get("DOC_ID"));
            return file == null ? null : Base64.getDecoder().decode(file.getString("data"));
        }
        return null;
    }

    /** creates a defect, or changes one its finder may still change; returns its number or "" */
    private String save(Request req) {
        JSONObject defect;
        if (req.get("LIM_NO") != null) {
            defect = server.find("defects", "LIM_NO", req.get("LIM_NO"));
            if (defect == null || !"01".equals(defect.getString("LIM_STA"))
                    || !defect.getString("FUN_PER").equals(req.get("FUN_PER"))) {
                return "";
            }
        } else {
            JSONObject device = server.find("devices", "elcNo", req.get("ELC_NO"));
            if (device == null) {
                return "";
            }
            defect = new JSONObject(true);
            String no = server.nextNo("defects", "LIM_NO");
            defect.put("LIM_NO", no);
            defect.put("LIM_ID", "QX" + no);
            defect.put("LIM_STA", "01");
            defect.put("LOG_DTM", InspectionServer.now());
            server.list("defects").add(defect);
        }
        for (String key : SAVED) {
            defect.put(key, req.get(key));
        }
        JSONObject device = server.find("devices", "elcNo", req.get("ELC_NO"));
        defect.put("ELC_NAM", device.getString("elcName"));
        defect.put("EQP_NAM", device.getString("elcName"));
        defect.put("UNIT_NAM", device.getString("elcJz"));
        defect.put("SKL_NO", device.getString("sklNo"));
        defect.put("SKL_NAM", server.find("skills", "sklNo", device.getString("sklNo")).getString("sklNam"));
        JSONObject finder = server.find("users", "userName", req.get("FUN_PER"));
        defect.put("FUN_PERNAME", finder == null ? req.get("FUN_PER") : finder.getString("userRealName"));
        JSONObject options = server.data().getJSONObject("defectOptions");
        JSONObject pla = option(options.getJSONArray("PLA_NO"), req.get("PLA_NO"));
        defect.put("PLA_NAM", pla == null ? "" : pla.getString("name"));
        JSONObject crw = pla == null ? null : option(pla.getJSONArray("FUN_CRW"), req.get("FUN_CRW"));
        defect.put("CRW_NAM", crw == null ? "" : crw.getString("name"));
        JSONObject dutPla = option(options.getJSONArray("DUTPLA_NO"), req.get("DUTPLA_NO"));
        defect.put("DUTPLA_NAM", dutPla == null ? "" : dutPla.getString("name"));
        // the region and line where the device is checked
        for (Object r : server.list("regions")) {
            JSONObject region = (JSONObject) r;
            for (Object i : region.getJSONArray("items")) {
                if (server.find("items", "isdNo", (String) i).getString("eclNo").equals(req.get("ELC_NO"))) {
                    defect.put("IPT_NO", region.getString("iptNo"));
                    defect.put("IPT_SHT", region.getString("iptSht"));
                    for (Object l : server.list("lines")) {
                        if (((JSONObject) l).getJSONArray("regions").contains(region.getString("iptNo"))) {
                            defect.put("IRT_NO", ((JSONObject) l).getString("irtNo"));
                        }
                    }
                }
            }
        }
        return defect.getString("LIM_NO");
    }

    private static JSONObject option(JSONArray options, String value) {
        if (options != null) {
            for (Object o : options) {
                if (((JSONObject) o).getString("value").equals(value)) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    private static String text(JSONObject row, String key) {
        return row.getString(key) == null ? "" : row.getString(key);
    }
}
