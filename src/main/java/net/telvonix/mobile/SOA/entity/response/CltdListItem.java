package net.telvonix.mobile.SOA.entity.response;

/**
 * 用户列表项
 */
public class CltdListItem {
	/**
	 * Public fields with no accessors. Both are null until assigned.
	 */
	public String id;// 用户ID
	public String name;// 用户名
}
