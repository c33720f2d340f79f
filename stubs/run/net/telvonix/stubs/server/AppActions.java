/*
 * Stand-in for the inspection server (runs and tests only): the app-update service of SOADJ10029 —
 * findAppByVersion compares the version sent with the newest app of the organisation in its data
 * and gives its download address, where {url} stands for the stand-in's own address; updateAppCount
 * records which device of a known user runs which app.
 */
package net.telvonix.stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AppActions implements InspectionServer.Actions {

    private final InspectionServer server;

    AppActions(InspectionServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String action, Request req) {
        if ("SOADJ10029.findAppByVersion".equals(action)) {
            JSONObject newest = null;
            for (Object o : server.list("apps")) {
                JSONObject app = (JSONObject) o;
                if ((req.get("ORG_NO") == null || req.get("ORG_NO").equals(app.getString("org_NO")))
                        && (newest == null || number(app.getString("version_ID")) > number(newest.getString("version_ID")))) {
                    newest = app;
                }
            }
            List<JSONObject> rows = new ArrayList<JSONObject>();
            if (newest != null) {
                JSONObject row = (JSONObject) newest.clone();
                row.put("downloadAddress", newest.getString("downloadAddress").replace("{url}", server.url()));
                if (number(newest.getString("version_ID")) <= number(req.get("VERSION_ID"))) {
                    row.put("app_FLG", "00"); // the device runs the newest one
                }
                rows.add(row);
            }
            return InspectionServer.rows(rows);
        } else if ("SOADJ10029.updateAppCount".equals(action)) {
            boolean known = server.find("users", "userName", req.get("USR_ID")) != null;
            if (known) {
                JSONObject count = new JSONObject(true);
                count.put("DEVICE_ID", req.get("DEVICE_ID"));
                count.put("USR_ID", req.get("USR_ID"));
                count.put("REFRESH_DTM", req.get("REFRESH_DTM"));
                count.put("APP_NO", req.get("APP_NO"));
                server.list("appCounts").add(count);
            }
            return InspectionServer.succeed(known);
        }
        return null;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
