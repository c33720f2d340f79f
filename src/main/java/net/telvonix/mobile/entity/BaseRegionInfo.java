/*
 * Carries a patrol point's number, identifier, description, short name and note together with its
 * route number and code, all as strings. It has no xUtils annotations, unlike the table classes
 * beside it.
 */
package net.telvonix.mobile.entity;

//基础巡检区域内容查看信息
public class BaseRegionInfo {
	/**
	 * ipt_no and irt_no are Strings here while TLineRegions holds them as ints, so copying between
	 * the two needs a conversion.
	 */
	private String ipt_no;//巡检点编号
	private String ipt_id;//巡检点标识符
	private String ipt_dsc;//巡检点描述
	private String ipt_sht;//巡检点简称
	private String ipt_not;//巡检点及项目备注
	private String irt_no;//巡检线路编号
	private String irt_sht;//巡检线路编码
	
	public String getIpt_no() {
		return ipt_no;
	}
	public void setIpt_no(String ipt_no) {
		this.ipt_no = ipt_no;
	}
	public String getIpt_id() {
		return ipt_id;
	}
	public void setIpt_id(String ipt_id) {
		this.ipt_id = ipt_id;
	}
	public String getIpt_dsc() {
		return ipt_dsc;
	}
	public void setIpt_dsc(String ipt_dsc) {
		this.ipt_dsc = ipt_dsc;
	}
	public String getIpt_sht() {
		return ipt_sht;
	}
	public void setIpt_sht(String ipt_sht) {
		this.ipt_sht = ipt_sht;
	}
	public String getIpt_not() {
		return ipt_not;
	}
	public void setIpt_not(String ipt_not) {
		this.ipt_not = ipt_not;
	}
	public String getIrt_no() {
		return irt_no;
	}
	public void setIrt_no(String irt_no) {
		this.irt_no = irt_no;
	}
	public String getIrt_sht() {
		return irt_sht;
	}
	public void setIrt_sht(String irt_sht) {
		this.irt_sht = irt_sht;
	}
	
}
