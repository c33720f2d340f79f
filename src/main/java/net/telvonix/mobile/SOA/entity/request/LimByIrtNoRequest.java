/*
 * Carries the parameters of a lookup keyed on an IRT number: REL, IPT and ELC numbers, a LIM short
 * text, a begin/end time pair, a second start/end pair and an organisation number. Every value is
 * a String passed through unchecked accessors, so empty or malformed text reaches whoever reads
 * the request unchanged.
 */
package net.telvonix.mobile.SOA.entity.request;

public class LimByIrtNoRequest {
	private String REL_NO;
	private String IPT_NO;
	private String ELC_NO;
	private String LIM_SHT;
	private String BEGIN_DTM;
	private String END_DTM;
	private String IRT_NO;
	
	/**
	 * start and end are kept apart from BEGIN_DTM and END_DTM; setting one pair leaves the other
	 * untouched, and nothing here relates them.
	 */
	private String start;
	private String end;
	private String orgNo;
	

	public String getIRT_NO() {
		return IRT_NO;
	}
	public void setIRT_NO(String iRT_NO) {
		IRT_NO = iRT_NO;
	}
	public String getREL_NO() {
		return REL_NO;
	}
	public void setREL_NO(String rEL_NO) {
		REL_NO = rEL_NO;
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
	public String getLIM_SHT() {
		return LIM_SHT;
	}
	public void setLIM_SHT(String lIM_SHT) {
		LIM_SHT = lIM_SHT;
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
	public String getOrgNo() {
		return orgNo;
	}
	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}
	@Override
	public String toString() {
		// Lists all ten fields by name for logging; an unset field prints as the text null, so
		// missing values show up instead of causing a failure.
		return "LimByIrtNoRequest [REL_NO=" + REL_NO + ", IPT_NO=" + IPT_NO
				+ ", ELC_NO=" + ELC_NO + ", LIM_SHT=" + LIM_SHT
				+ ", BEGIN_DTM=" + BEGIN_DTM + ", END_DTM=" + END_DTM
				+ ", IRT_NO=" + IRT_NO + ", start=" + start + ", end=" + end
				+ ", orgNo=" + orgNo + "]";
	}
	
	
}
