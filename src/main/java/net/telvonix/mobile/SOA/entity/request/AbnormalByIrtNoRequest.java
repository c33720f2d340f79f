/*
 * Mutable holder of nine string values, each read and written through a plain getter and setter
 * with no checks, so any field may be null or empty and no field depends on another. Its toString
 * lists every field as a bracketed name=value string, so one call logs the whole request.
 */
package net.telvonix.mobile.SOA.entity.request;

public class AbnormalByIrtNoRequest {

	private String IRT_NO;

	private String IPT_NO;

	private String ELC_NO;

	private String ABN_SHT;

	private String BEGIN_DTM;

	private String END_DTM;
	/**
	 * The upper-case BEGIN_DTM and END_DTM pair and this lower-case start and end pair are
	 * separate fields, so setting one pair never changes the other.
	 */
	private String start;
	private String end;
	
	private String orgNo;
	
	
	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public String getIRT_NO() {
		return IRT_NO;
	}

	public void setIRT_NO(String iRT_NO) {
		IRT_NO = iRT_NO;
	}

	public String getIPT_NO() {
		return IPT_NO;
	}

	public void setIPT_NO(String iPT_NO) {
		IPT_NO = iPT_NO;
	}

	public String getELC_NO() {
		return ELC_NO;
	}

	public void setELC_NO(String eLC_NO) {
		ELC_NO = eLC_NO;
	}

	public String getABN_SHT() {
		return ABN_SHT;
	}

	public void setABN_SHT(String aBN_SHT) {
		ABN_SHT = aBN_SHT;
	}

	public String getBEGIN_DTM() {
		return BEGIN_DTM;
	}

	public void setBEGIN_DTM(String bEGIN_DTM) {
		BEGIN_DTM = bEGIN_DTM;
	}

	public String getEND_DTM() {
		return END_DTM;
	}

	public void setEND_DTM(String eND_DTM) {
		END_DTM = eND_DTM;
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

	@Override
	public String toString() {
		return "AbnormalByIrtNoRequest [IRT_NO=" + IRT_NO + ", IPT_NO="
				+ IPT_NO + ", ELC_NO=" + ELC_NO + ", ABN_SHT=" + ABN_SHT
				+ ", BEGIN_DTM=" + BEGIN_DTM + ", END_DTM=" + END_DTM
				+ ", start=" + start + ", end=" + end + ", orgNo=" + orgNo
				+ "]";
	}
	
	

}
