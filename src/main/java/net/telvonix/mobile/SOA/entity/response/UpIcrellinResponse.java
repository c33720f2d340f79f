/*
 * One uploaded inspection reading as returned in a response: task, device and point numbers, value
 * description, check time, mode flag, a jgDsc text and the current time, all Strings stored as set
 * without parsing.
 */
package net.telvonix.mobile.SOA.entity.response;

public class UpIcrellinResponse {

	private String relNo;
	private String isdNo;
	private String iptNo;
	private String valDsc;
	private String chkDtm;
	private String flgTyp;
	private String jgDsc;
	private String nowDtm;

	public String getNowDtm() {
		return nowDtm;
	}

	public void setNowDtm(String nowDtm) {
		this.nowDtm = nowDtm;
	}

	public String getRelNo() {
		return relNo;
	}

	public void setRelNo(String relNo) {
		this.relNo = relNo;
	}

	public String getIsdNo() {
		return isdNo;
	}

	public void setIsdNo(String isdNo) {
		this.isdNo = isdNo;
	}

	public String getIptNo() {
		return iptNo;
	}

	public void setIptNo(String iptNo) {
		this.iptNo = iptNo;
	}

	public String getValDsc() {
		return valDsc;
	}

	public void setValDsc(String valDsc) {
		this.valDsc = valDsc;
	}

	public String getChkDtm() {
		return chkDtm;
	}

	public void setChkDtm(String chkDtm) {
		this.chkDtm = chkDtm;
	}

	public String getFlgTyp() {
		return flgTyp;
	}

	public void setFlgTyp(String flgTyp) {
		this.flgTyp = flgTyp;
	}

	public String getJgDsc() {
		return jgDsc;
	}

	public void setJgDsc(String jgDsc) {
		this.jgDsc = jgDsc;
	}

	@Override
	public String toString() {
		// Null fields appear as the text "null" because string concatenation converts them, so no
		// field needs a value before this is called.
		return "UpIcrellinResponse [relNo=" + relNo + ", isdNo=" + isdNo
				+ ", iptNo=" + iptNo + ", valDsc=" + valDsc + ", chkDtm="
				+ chkDtm + ", flgTyp=" + flgTyp + ", jgDsc=" + jgDsc
				+ ", nowDtm=" + nowDtm + "]";
	}

}
