/*
 * Holds one log entry as six String fields behind getters and setters that pass values through
 * unchanged.
 */
package net.telvonix.mobile.SOA.entity.response;

public class LogBean {
	private String USER_ID;
	private String ACTION_PAGE;
	private String ACTION_NAM;
	private String LOG_INFO;
	private String LOG_TYP;
	/**
	 * Kept as text, so sorting entries by LOG_DTM compares strings and gives time order only if
	 * every value shares one fixed-width format.
	 */
	private String LOG_DTM;
	public String getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}
	public String getACTION_PAGE() {
		return ACTION_PAGE;
	}
	public void setACTION_PAGE(String aCTION_PAGE) {
		ACTION_PAGE = aCTION_PAGE;
	}
	public String getACTION_NAM() {
		return ACTION_NAM;
	}
	public void setACTION_NAM(String aCTION_NAM) {
		ACTION_NAM = aCTION_NAM;
	}
	public String getLOG_INFO() {
		return LOG_INFO;
	}
	public void setLOG_INFO(String lOG_INFO) {
		LOG_INFO = lOG_INFO;
	}
	public String getLOG_TYP() {
		return LOG_TYP;
	}
	public void setLOG_TYP(String lOG_TYP) {
		LOG_TYP = lOG_TYP;
	}
	public String getLOG_DTM() {
		return LOG_DTM;
	}
	public void setLOG_DTM(String lOG_DTM) {
		LOG_DTM = lOG_DTM;
	}
	
	
}
