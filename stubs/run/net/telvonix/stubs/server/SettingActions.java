/*
 * Stand-in for the inspection server (runs and tests only): the secrets of the logged-in user —
 * isExistsImgPwd, reDrawImgPwd, modifyPwd (SOADJ10023) — and the advanced-settings password
 * (SOADJ10035.AdvancedPassword), checked and changed in its data.
 */
package net.telvonix.stubs.server;

import com.alibaba.fastjson.JSONObject;

class SettingActions implements InspectionServer.Actions {

    private final InspectionServer server;

    SettingActions(InspectionServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String action, Request req) {
        JSONObject user = server.userOf(req);
        if ("SOADJ10023.isExistsImgPwd".equals(action)) {
            return user.getString("imageId") != null ? "10001" : "10002";
        } else if ("SOADJ10023.reDrawImgPwd".equals(action)) {
            String old = user.getString("imageId");
            if (old != null && !old.equals(req.get("imageId"))) {
                return "10002";
            }
            user.put("imageId", req.get("newImgId"));
            return "10001";
        } else if ("SOADJ10023.modifyPwd".equals(action)) {
            if (!user.getString("password").equals(req.get("password")) || req.get("newpwd") == null) {
                return "10002";
            }
            user.put("password", req.get("newpwd"));
            return "10001";
        } else if ("SOADJ10035.AdvancedPassword".equals(action)) {
            return InspectionServer.succeed(server.data().getString("advancedPassword").equals(req.get("password")));
        }
        return null;
    }
}
