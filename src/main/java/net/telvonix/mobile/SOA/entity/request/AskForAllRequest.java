/*
 * Mutable holder of six string values, set and read through plain getters and setters with no
 * checks. toString prints all six in declaration order as a bracketed name=value list.
 */
package net.telvonix.mobile.SOA.entity.request;

public class AskForAllRequest {

	private String orgNo;
	/**
	 * REL_NOS is one String holding whatever the caller sets; this class does no splitting or
	 * parsing of it.
	 */
	private String REL_NOS;
	/**
	 * The begin and end time strings are stored unparsed, so nothing here checks that begDtm comes
	 * before endDtm.
	 */
	private String begDtm;
	private String endDtm;
	private String pbSta;
	private String chkDtm;
	
	
	public String getChkDtm() {
		return chkDtm;
	}

	public void setChkDtm(String chkDtm) {
		this.chkDtm = chkDtm;
	}

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public String getREL_NOS() {
		return REL_NOS;
	}

	public void setREL_NOS(String rEL_NOS) {
		REL_NOS = rEL_NOS;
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

	public String getPbSta() {
		return pbSta;
	}

	public void setPbSta(String pbSta) {
		this.pbSta = pbSta;
	}


	@Override
	public String toString() {
		return "AskForAllRequest [orgNo=" + orgNo + ", REL_NOS=" + REL_NOS
				+ ", begDtm=" + begDtm + ", endDtm=" + endDtm + ", pbSta="
				+ pbSta + ", chkDtm=" + chkDtm + "]";
	}
	
	
}
