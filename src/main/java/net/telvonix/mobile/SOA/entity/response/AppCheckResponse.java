/*
 * Holds what an app version check returns: organisation number, version id and description, app
 * number, id, flag and name, and a download address. Each value is stored and returned by plain
 * accessors; nothing here compares versions or builds the address.
 */
package net.telvonix.mobile.SOA.entity.response;

public class AppCheckResponse {

	/**
	 * org_NO is a primitive int, so a response that never sets it leaves 0 rather than null.
	 */
	private int org_NO;    //所属组织
	private String version_ID;  //版本ID
	private String app_NO;    //APP编号
	private String app_ID;   //appID
	private String version_DSC;    //版本描述
	private String app_FLG;    //APP标志
	private String app_NAM; //APP名称
	private String downloadAddress;//下载地址(查询服务器时自行增加该字段)
	
	public int getOrg_NO() {
		return org_NO;
	}
	public void setOrg_NO(int org_NO) {
		this.org_NO = org_NO;
	}
	public String getVersion_ID() {
		return version_ID;
	}
	public void setVersion_ID(String version_ID) {
		this.version_ID = version_ID;
	}
	public String getApp_NO() {
		return app_NO;
	}
	public void setApp_NO(String app_NO) {
		this.app_NO = app_NO;
	}
	public String getApp_ID() {
		return app_ID;
	}
	public void setApp_ID(String app_ID) {
		this.app_ID = app_ID;
	}
	public String getVersion_DSC() {
		return version_DSC;
	}
	public void setVersion_DSC(String version_DSC) {
		this.version_DSC = version_DSC;
	}
	public String getApp_FLG() {
		return app_FLG;
	}
	public void setApp_FLG(String app_FLG) {
		this.app_FLG = app_FLG;
	}
	public String getApp_NAM() {
		return app_NAM;
	}
	public void setApp_NAM(String app_NAM) {
		this.app_NAM = app_NAM;
	}
	public String getDownloadAddress() {
		return downloadAddress;
	}
	/**
	 * The address is stored as given; no format check is made on it.
	 */
	public void setDownloadAddress(String downloadAddress) {
		this.downloadAddress = downloadAddress;
	}
	
	
}
