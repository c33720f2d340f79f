/*
 * Holds five public String fields for one line entry, accessed directly with no getters or
 * setters.
 */
package net.telvonix.mobile.SOA.entity.response;

public class RegionLinBean {
	public String linSeq;
	public String iptlnNo;
	public String iptNo;
	public String isdNo;
	public String sta;
}
