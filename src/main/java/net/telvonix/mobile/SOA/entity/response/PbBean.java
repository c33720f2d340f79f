/*
 * Holds a status plus start and end times as three Strings passed unchanged through getters and
 * setters.
 */
package net.telvonix.mobile.SOA.entity.response;

public class PbBean {
    private String pbSta;
    private String begDtm;//"开始时间",
    private String endDtm;//"结束时间"
	
	public String getPbSta() {
		return pbSta;
	}
	public void setPbSta(String pbSta) {
		this.pbSta = pbSta;
	}
	public String getBegDtm() {
		return begDtm;
	}
	public void setBegDtm(String begDtm) {
		this.begDtm = begDtm;
	}
	public String getEndDtm() {
		return endDtm;
	}
	public void setEndDtm(String endDtm) {
		this.endDtm = endDtm;
	}
	/**
	 * Lists begDtm, endDtm and pbSta in that order, not field order, and prints null for unset
	 * fields, e.g. "PbBean [begDtm=null, endDtm=null, pbSta=null]".
	 */
	@Override
	public String toString() {
		return "PbBean [begDtm=" + begDtm + ", endDtm=" + endDtm + ", pbSta="
				+ pbSta + "]";
	}
	
	
}
