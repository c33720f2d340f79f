/*
 * Holds the two values returned after login, sessionKey and userRealName, as Strings passed
 * unchanged through setters and getters; both stay null until set.
 */
package net.telvonix.mobile.SOA.entity.response;

public class LoginBean 
{
	private String sessionKey;// 	此登陆状态的id
	private String userRealName;// 当前登陆人姓名


	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getUserRealName() {
		return userRealName;
	}
	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}
	
}
