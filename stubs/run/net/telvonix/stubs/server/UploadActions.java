/*
 * Stand-in for the inspection server (runs and tests only): the uploads of a task's work — results
 * (UpdateIcIsd, UpdateIcIsds, UpdateIcIsdAndUploadFile with photos), cancelled regions (PlqxByIpts),
 * attendance at a task's region (saveInplaceInfo), submit (ICRELSubmit) and cancel (CancelByIsdNo,
 * CancelByRelNo) — written into its data, so that later downloads and history show them.
 */
package net.telvonix.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;

class UploadActions implements InspectionServer.Actions {

    private final InspectionServer server;

    UploadActions(InspectionServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String action, Request req) throws Exception {
        if ("SOADJ10006.UpdateIcIsd".equals(action)) {
            return InspectionServer.succeed(check(req.get("REL_NO"), req.get("IPT_NO"), req.get("ISD_NO"),
                    req.get("VAL_NUM"), req.get("VAL_DSC"), req.get("FLG_TYP"), req.get("CHK_DTM"),
                    userName(req), req.get("ELC_NO")) != null);
        } else if ("SOADJ10006.UpdateIcIsds".equals(action)) {
            boolean ok = true;
            for (Object o : JSON.parseObject(req.get("totalItemsJSON")).getJSONArray("list")) {
                JSONObject item = (JSONObject) o;
                ok &= check(item.getString("REL_NO"), item.getString("IPT_NO"), item.getString("ISD_NO"),
                        item.getString("VAL_NUM"), item.getString("VAL_DSC"), item.getString("FLG_TYP"),
                        item.getString("CHK_DTM"), item.getString("USR_ID"), item.getString("ELC_NO")) != null;
            }
            return InspectionServer.succeed(ok);
        } else if ("SOADJ10006.UpdateIcIsdAndUploadFile".equals(action)) {
            JSONObject row = check(req.get("REL_NO"), req.get("IPT_NO"), req.get("ISD_NO"), req.get("VAL_NUM"),
                    req.get("VAL_DSC"), req.get("FLG_TYP"), req.get("CHK_DTM"), userName(req), req.get("ELC_NO"));
            if (row != null) {
                keepFiles(server, row.getString("relNo") + ":" + row.getString("iptNo") + ":" + row.getString("isdNo"), req);
            }
            return InspectionServer.succeed(row != null);
        } else if ("SOADJ10006.PlqxByIpts".equals(action)) {
            boolean found = false;
            for (String iptNo : req.get("ipt_no").split("@")) {
                for (Object o : server.list("results")) {
                    JSONObject row = (JSONObject) o;
                    if (row.getString("relNo").equals(req.get("rel_no")) && row.getString("iptNo").equals(iptNo)) {
                        found = true;
                        if ("N".equals(row.getString("rellSta"))) {
                            cancel(row, req.get("val_dsc"), req.get("chk_dtm"), userName(req));
                        }
                    }
                }
            }
            return InspectionServer.succeed(found);
        } else if ("SOADJ10016.saveInplaceInfo".equals(action)) {
            if (server.find("tasks", "relNo", req.get("REL_NO")) == null) {
                return "10002"; // no such task
            }
            JSONObject place = server.find("inplace", "PLACEID", req.get("PLACEID"));
            if (place == null) {
                place = new JSONObject(true);
                server.list("inplace").add(place);
            }
            for (String key : new String[]{"PLACEID", "REL_NO", "IRT_NO", "USR_ID", "ADATE", "IPT_DSC"}) {
                place.put(key, req.get(key));
            }
            return "10001";
        } else if ("SOADJ10028.ICRELSubmit".equals(action)) {
            JSONObject task = server.find("tasks", "relNo", req.get("relNO"));
            if (task == null) {
                return InspectionServer.succeed(false);
            }
            // submitted after the line's delay has passed: overdue
            long due = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(task.getString("tskDtm") + " "
                    + task.getString("daytimDtm")).getTime() + server.find("lines", "irtNo", task.getString("irtNo"))
                    .getLongValue("delayhours") * 3600 * 1000L;
            task.put("relSta", System.currentTimeMillis() > due ? "05" : "02");
            task.put("beginDtm", req.get("beginDtm"));
            task.put("endDtm", req.get("endDtm"));
            task.put("memo", req.get("memo"));
            return InspectionServer.succeed(true);
        } else if ("SOADJ10030.CancelByIsdNo".equals(action)) {
            JSONObject row = TaskActions.result(server, req.get("relNo"), req.get("iptNo"), req.get("isdNo"));
            if (row != null) {
                cancel(row, req.get("memo"), InspectionServer.now(), userName(req));
            }
            return InspectionServer.succeed(row != null);
        } else if ("SOADJ10030.CancelByRelNo".equals(action)) {
            JSONObject task = server.find("tasks", "relNo", req.get("relNo"));
            if (task == null) {
                return InspectionServer.succeed(false);
            }
            task.put("relSta", "03");
            task.put("memo", req.get("memo"));
            for (Object o : server.list("results")) {
                JSONObject row = (JSONObject) o;
                if (row.getString("relNo").equals(req.get("relNo")) && "N".equals(row.getString("rellSta"))) {
                    cancel(row, req.get("memo"), InspectionServer.now(), userName(req));
                }
            }
            return InspectionServer.succeed(true);
        }
        return null;
    }

    private String userName(Request req) {
        return req.get("USR_ID") != null ? req.get("USR_ID") : server.userOf(req).getString("userName");
    }

    /** records one result; null when the task has no such item */
    private JSONObject check(String relNo, String iptNo, String isdNo, String value, String dsc, String flgTyp,
                             String chkDtm, String usrId, String elcNo) {
        JSONObject row = TaskActions.result(server, relNo, iptNo, isdNo);
        if (row == null) {
            return null;
        }
        row.put("jgDsc", value);
        row.put("valDsc", dsc);
        row.put("flgTyp", flgTyp);
        row.put("chkDtm", chkDtm);
        row.put("rellSta", "Y");
        row.put("usrId", usrId);
        if (elcNo != null) {
            row.put("elcNo", elcNo);
        }
        return row;
    }

    private static void cancel(JSONObject row, String reason, String chkDtm, String usrId) {
        row.put("flgTyp", "05");
        row.put("valDsc", reason);
        row.put("chkDtm", chkDtm);
        row.put("rellSta", "Y");
        row.put("usrId", usrId);
    }

    /** keeps the file parts of a call as attachments of owner */
    static void keepFiles(InspectionServer server, String owner, Request req) {
        for (Request.FilePart file : req.files()) {
            JSONObject doc = new JSONObject(true);
            doc.put("DOC_ID", String.format("D%03d", server.list("attachments").size() + 1));
            doc.put("OWNER", owner);
            doc.put("DOC_NAM", file.fileName);
            doc.put("data", Base64.getEncoder().encodeToString(file.bytes));
            server.list("attachments").add(doc);
        }
    }
}
