/*
 * Plain holder of six public String fields for one list entry, read and written directly with no
 * accessors.
 */
package net.telvonix.mobile.SOA.entity.response;

/**
 * 区域列表
 */
public class IptListItem {
	public String iptNo;
	public String iptId;
	public String iptSht;
	public String iptDsc;
	public String iptNot;//关键字
	public String sta;
}
