/*
 * Holds one entry's number, identifier, short name, description and note; IPT_NO is an int and
 * reads 0 when unset, while the other four Strings read null.
 */
package net.telvonix.mobile.SOA.entity.response;

public class RegionalBean {
    private String     IPT_ID;
    private String     IPT_DSC;
    private int  IPT_NO;
    private String     IPT_SHT;
    private String     IPT_NOT;

	public String getIPT_ID() {
		return IPT_ID;
	}
	public void setIPT_ID(String iPT_ID) {
		IPT_ID = iPT_ID;
	}
	public String getIPT_DSC() {
		return IPT_DSC;
	}
	/**
	 * The parameter is named iPT_NAM yet the setter stores into IPT_DSC, so getIPT_DSC returns
	 * whatever was passed here.
	 */
	public void setIPT_DSC(String iPT_NAM) {
		IPT_DSC = iPT_NAM;
	}
	public int getIPT_NO() {
		return IPT_NO;
	}
	public void setIPT_NO(int iPT_NO) {
		IPT_NO = iPT_NO;
	}
	public String getIPT_SHT() {
		return IPT_SHT;
	}
	public void setIPT_SHT(String iPT_SHT) {
		IPT_SHT = iPT_SHT;
	}
	public String getIPT_NOT() {
		return IPT_NOT;
	}
	public void setIPT_NOT(String iPT_NOT) {
		IPT_NOT = iPT_NOT;
	}
}
