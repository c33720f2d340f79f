/*
 * Carries the filter for a query by IRT number and short name, a unit number, a begin/end time
 * pair, a separate start/end pair and an organisation number, all set and read through plain
 * accessors.
 */
package net.telvonix.mobile.SOA.entity.request;

public class MissRequest {

	/**
	 * IRT_NO and UNIT_NO are primitive ints, so a value never set reads as 0 rather than null and
	 * cannot be told apart from an explicit 0.
	 */
	private int IRT_NO;
	private String IRT_SHT;
	private int UNIT_NO;
	private String BEGIN_DTM;
	private String END_DTM;

	private String start;
	private String end;
	private String orgNo;

	
	public String getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	public int getIRT_NO() {
		return IRT_NO;
	}

	public void setIRT_NO(int iRT_NO) {
		IRT_NO = iRT_NO;
	}

	public String getIRT_SHT() {
		return IRT_SHT;
	}

	public void setIRT_SHT(String iRT_SHT) {
		IRT_SHT = iRT_SHT;
	}

	public int getUNIT_NO() {
		return UNIT_NO;
	}

	public void setUNIT_NO(int uNIT_NO) {
		UNIT_NO = uNIT_NO;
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

}
