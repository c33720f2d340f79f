/*
 * Holds five public String fields; numeric values such as linSeq arrive as text, as the sample
 * shows.
 */
package net.telvonix.mobile.SOA.entity.response;

public class IrtLinBean {
	/**
	 * {"iptNo":"122110","linSeq":"10","sta":"A","irtNo":"113","irtlnNo":"11"}
	 */
	public String iptNo;
	public String linSeq;
	public String sta;
	public String irtNo;
	public String irtlnNo;
}
