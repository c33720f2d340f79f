/*
 * Returned record of one uploaded task: number, description, entry time, status and the current
 * time, all Strings stored as set.
 */
package net.telvonix.mobile.SOA.entity.response;

public class UpTaskResponse {

	private String relNo;
	private String relDsc;
	private String entDtm;
	private String relSta;
	private String nowDtm;

	public String getNowDtm() {
		return nowDtm;
	}

	public void setNowDtm(String nowDtm) {
		this.nowDtm = nowDtm;
	}

	public String getRelSta() {
		return relSta;
	}

	public void setRelSta(String relSta) {
		this.relSta = relSta;
	}

	public String getRelNo() {
		return relNo;
	}

	public void setRelNo(String relNo) {
		this.relNo = relNo;
	}

	public String getRelDsc() {
		return relDsc;
	}

	public void setRelDsc(String relDsc) {
		this.relDsc = relDsc;
	}

	public String getEntDtm() {
		return entDtm;
	}

	public void setEntDtm(String entDtm) {
		this.entDtm = entDtm;
	}

	@Override
	public String toString() {
		// All five fields are listed, and null values show as the text "null" since concatenation
		// converts them.
		return "UpTaskResponse [relNo=" + relNo + ", relDsc=" + relDsc + ", entDtm=" + entDtm + ", relSta=" + relSta + ", nowDtm=" + nowDtm + "]";
	}

}
