/*
 * Keeps login state for the app process. The online user is held in a static in-memory map and is
 * also saved as serialized text in a shared-preferences store. The session key lives only in
 * shared preferences. Reads of the user try the map first and fall back to the stored text, so the
 * user can still be read after the static map is lost with the process. Other attributes live only
 * in the map and are lost with the process.
 */
package net.telvonix.mobile.SOA.util;

import java.util.HashMap;
import java.util.Map;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.entity.OnlineUser;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.SerializeUtil;
import net.telvonix.mobile.util.SharePreferenceUtil;

public class Session {
	/**
	 * Static map shared by all callers; its contents last only as long as the process.
	 */
	private static Map<String, Object> session = new HashMap<String, Object>();
	private static final String ONELINE_USER_KEY = "Online$User";
	private static final String SESSION_KEY = "SessionKey";
	private static final String SESSION = "Session";
	private static final String ONELINE_USER="OnlineUser";
	public static void setOnlineUser(OnlineUser user) {
		session.put(ONELINE_USER_KEY, user);
		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(MyApplication.getInstance(), ONELINE_USER);
		String userString=SerializeUtil.OnelineUserToString(user);
		sharePreferenceUtil.setString(ONELINE_USER_KEY, userString);
		
	}

	public static OnlineUser getOnlineUser() {
		Object obj= session.get(ONELINE_USER_KEY);
		// The user read from storage is returned but not put back into the map, so every later
		// call reads and deserializes it again.
		if(obj==null){
			SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(MyApplication.getInstance(), ONELINE_USER);
			String userString=sharePreferenceUtil.getString(ONELINE_USER_KEY);
			if(userString!=null){
				obj=SerializeUtil.stringToOnlineUser(userString);
			}else{
				LogWriteUtil.saveLogInfo("Warn:session userString is null"+ userString);
			}
		}
		return (OnlineUser) obj;
	}

	public static void setSessionKey(String sessionKey) {
		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(MyApplication.getInstance(), SESSION_KEY);
		sharePreferenceUtil.setString(SESSION, sessionKey);
	}

	public static String getSessionKey() {
		SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(MyApplication.getInstance(), SESSION_KEY);
		return sharePreferenceUtil.getString(SESSION);
	}

	public static void setAttribute(String key, Object value) {
		session.put(key, value);
	}

	public static Object getAttribute(String key) {
		return session.get(key);
	}
}
