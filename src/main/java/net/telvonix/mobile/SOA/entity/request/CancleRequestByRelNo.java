/*
 * Mutable holder of three strings, relNo, memo and cancelSta, with plain accessors. cancelSta is
 * free text here, so no set of allowed values is enforced.
 */
package net.telvonix.mobile.SOA.entity.request;

public class CancleRequestByRelNo {

	private String relNo;

	private String memo;

	private String cancelSta;

	public String getRelNo() {
		return relNo;
	}

	public void setRelNo(String relNo) {
		this.relNo = relNo;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getCancelSta() {
		return cancelSta;
	}

	public void setCancelSta(String cancelSta) {
		this.cancelSta = cancelSta;
	}
}
