/*
 * Stand-in for the inspection server (runs and tests only): the login actions of SOADJ10023 — testConfig,
 * login, cardLogin, imageLogin, orgList — checked against the users of its data. A login answers the
 * user (OnlineUser's keys) with a new session key, or the error code in sessionKey.
 */
package net.telvonix.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class LoginActions implements InspectionServer.Actions {

    private final InspectionServer server;

    LoginActions(InspectionServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String action, Request req) {
        if ("SOADJ10023.testConfig".equals(action)) {
            return "10001";
        } else if ("SOADJ10023.login".equals(action)) {
            JSONObject user = byName(req.get("userName"));
            if (user == null) {
                return error("10002");
            }
            if (!user.getString("password").equals(req.get("password"))) {
                return error("10003");
            }
            return loggedIn(user);
        } else if ("SOADJ10023.cardLogin".equals(action)) {
            String card = req.get("cardId");
            for (Object o : server.list("users")) {
                JSONObject user = (JSONObject) o;
                if (card.equalsIgnoreCase(user.getString("cardId"))) {
                    return loggedIn(user);
                }
            }
            return error("10002");
        } else if ("SOADJ10023.imageLogin".equals(action)) {
            JSONObject user = byName(req.get("userName"));
            if (user == null) {
                return "{}"; // no sessionKey: no such user
            }
            if (user.getString("imageId") == null) {
                return error("10004");
            }
            if (!user.getString("imageId").equals(req.get("imageId"))) {
                return error("10002");
            }
            return loggedIn(user);
        } else if ("SOADJ10023.orgList".equals(action)) {
            JSONObject user = byName(req.get("userName"));
            List<JSONObject> rows = new ArrayList<JSONObject>();
            if (user != null) {
                rows.add(server.find("orgs", "orgNo", user.getString("orgNo")));
            }
            return InspectionServer.rows(rows);
        }
        return null;
    }

    private JSONObject byName(String name) {
        for (Object o : server.list("users")) {
            JSONObject user = (JSONObject) o;
            if (user.getString("userName").equalsIgnoreCase(name)) {
                return user;
            }
        }
        return null;
    }

    private static String error(String code) {
        return "{\"sessionKey\":\"" + code + "\"}";
    }

    /** the OnlineUser JSON with a new session key */
    private String loggedIn(JSONObject user) {
        JSONObject org = server.find("orgs", "orgNo", user.getString("orgNo"));
        JSONObject json = new JSONObject(true);
        json.put("sessionKey", server.newSession(user.getString("userName")));
        json.put("userName", user.getString("userName"));
        json.put("userRealName", user.getString("userRealName"));
        json.put("orgNo", user.getString("orgNo"));
        json.put("orgName", org == null ? null : org.getString("orgName"));
        json.put("imageId", user.getString("imageId"));
        json.put("cardId", user.getString("cardId"));
        json.put("appServicePath", server.url());
        json.put("rfIdOrQRCode", user.getString("rfIdOrQRCode"));
        json.put("grp_no", user.getJSONArray("grp_no") == null ? new JSONArray() : user.getJSONArray("grp_no"));
        json.put("is_gesture", user.getIntValue("is_gesture"));
        return json.toJSONString();
    }
}
