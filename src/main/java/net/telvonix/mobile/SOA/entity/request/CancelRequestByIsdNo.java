/*
 * Mutable holder for four strings: the three that CancelRequestByIptNo carries plus isdNo. The
 * fields are independent, unchecked and null until their setters are called.
 */
package net.telvonix.mobile.SOA.entity.request;

public class CancelRequestByIsdNo {

	private String iptNo;
	private String memo;
	private String relNo;
	private String isdNo;
	public String getIptNo() {
		return iptNo;
	}
	public void setIptNo(String iptNo) {
		this.iptNo = iptNo;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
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

	
	
}
