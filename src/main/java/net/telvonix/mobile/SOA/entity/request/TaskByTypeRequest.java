/*
 * Carries the filter for a task query: user id, begin/end times, a separate start/end pair, a REL
 * status, IRT, ELC and IPT numbers, an IRT short name and an organisation number. Values are
 * stored and returned unchanged through plain accessors.
 */
package net.telvonix.mobile.SOA.entity.request;

public class TaskByTypeRequest {
	private String USR_ID;
	private String BEGIN_DTM;
	private String start;
	private String end;
	private String END_DTM;
	private String REL_STA;
	private int IRT_NO; //传送单类型
	/**
	 * ELC_NO and IPT_NO, like IRT_NO above, are primitive ints: leaving them unset gives 0, which
	 * reads the same as an explicit 0, whereas the String fields stay null when unset.
	 */
	private int ELC_NO;
	private int IPT_NO;
	private String IRT_SHT;
	private String orgNo;

	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public String getUSR_ID() {
		return USR_ID;
	}

	public void setUSR_ID(String uSR_ID) {
		USR_ID = uSR_ID;
	}

	public String getBEGIN_DTM() {
		return BEGIN_DTM;
	}

	public void setBEGIN_DTM(String bEGIN_DTM) {
		BEGIN_DTM = bEGIN_DTM;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getEND_DTM() {
		return END_DTM;
	}

	public void setEND_DTM(String eND_DTM) {
		END_DTM = eND_DTM;
	}

	public String getREL_STA() {
		return REL_STA;
	}

	public void setREL_STA(String rEL_STA) {
		REL_STA = rEL_STA;
	}

	public int getELC_NO() {
		return ELC_NO;
	}

	public void setELC_NO(int eLC_NO) {
		ELC_NO = eLC_NO;
	}

	public int getIRT_NO() {
		return IRT_NO;
	}

	public void setIRT_NO(int iRT_NO) {
		IRT_NO = iRT_NO;
	}

	public int getIPT_NO() {
		return IPT_NO;
	}

	public void setIPT_NO(int iPT_NO) {
		IPT_NO = iPT_NO;
	}

	public String getIRT_SHT() {
		return IRT_SHT;
	}

	public void setIRT_SHT(String iRT_SHT) {
		IRT_SHT = iRT_SHT;
	}

}
