/*
 * Describes one area as six Strings: number, id, short name, full name, note and type, each with a
 * plain getter and setter and no checks.
 */
package net.telvonix.mobile.SOA.entity.response;

public class AreaBean {
	private String IPT_NO;  //区域编号
	private String IPT_ID;  //区域ID
	private String IPT_SHT; //区域简称
	private String IPT_DSC; //区域名称
	private String IPT_NOT; //区域备注说明
	private String IPT_TYP; //区域类别
	
	/**
	 * Getters return the stored value as is, so a field never set comes back null.
	 */
	public String getIPT_NO() {
		return IPT_NO;
	}
	public void setIPT_NO(String iPT_NO) {
		IPT_NO = iPT_NO;
	}
	public String getIPT_ID() {
		return IPT_ID;
	}
	public void setIPT_ID(String iPT_ID) {
		IPT_ID = iPT_ID;
	}
	public String getIPT_SHT() {
		return IPT_SHT;
	}
	public void setIPT_SHT(String iPT_SHT) {
		IPT_SHT = iPT_SHT;
	}
	public String getIPT_DSC() {
		return IPT_DSC;
	}
	public void setIPT_DSC(String iPT_DSC) {
		IPT_DSC = iPT_DSC;
	}
	public String getIPT_NOT() {
		return IPT_NOT;
	}
	public void setIPT_NOT(String iPT_NOT) {
		IPT_NOT = iPT_NOT;
	}
	public String getIPT_TYP() {
		return IPT_TYP;
	}
	public void setIPT_TYP(String iPT_TYP) {
		IPT_TYP = iPT_TYP;
	}

	
}
