/*
 * Mutable holder for three strings, iptNo, memo and relNo, each read and written through plain
 * getters and setters with no validation.
 */
package net.telvonix.mobile.SOA.entity.request;

public class CancelRequestByIptNo {

	
   private String iptNo;
   private String memo;
   private String relNo;

public String getRelNo() {
	return relNo;
}

public void setRelNo(String relNo) {
	this.relNo = relNo;
}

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
   
   
}
