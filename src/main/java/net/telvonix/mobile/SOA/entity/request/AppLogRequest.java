/*
 * Mutable holder for five strings describing one user action: when it happened, its type, a text
 * description, the button pressed and the screen it was on. Each setter stores its value as given,
 * with no format check on the time string.
 */
package net.telvonix.mobile.SOA.entity.request;

public class AppLogRequest {

	/**
	 * 用户操作时间
	 */
	private String LOG_DTM;
	/**
	 * 操作类型
	 */
	private String LOG_TYP;
	/**
	 * 用户操作内容描述
	 */
	private String LOG_INFO;
	/**
	 * 用户操作按钮
	 */
	private String ACTION_NAM;
	/**
	 * 用户操作所在界面
	 */
	private String ACTION_PAGE;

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

	public String getACTION_PAGE() {
		return ACTION_PAGE;
	}

	public void setACTION_PAGE(String aCTION_PAGE) {
		ACTION_PAGE = aCTION_PAGE;
	}

}
