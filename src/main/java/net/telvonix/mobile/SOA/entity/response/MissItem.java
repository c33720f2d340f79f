/*
 * Holds one entry of a missed-item list as eight fields behind plain getters and setters. Only
 * relinNo is an int, so it reads 0 when unset, while the seven String fields read null.
 */
package net.telvonix.mobile.SOA.entity.response;

public class MissItem {

    /**
     * isdNo and areaNo are String here while InspectionBean holds ISD_NO as int, so matching
     * entries across the two needs conversion.
     */
    private String isdNo;//	设备ID
    private String areaNo;//	区域ID
    private int relinNo;//	项目ID
    private String stantDesc;//	巡检项目标识
    private String channerlType;//	点巡检设备类型
    private String channerlName;//	点巡检设备类型名称
    private String areaName;//	区域名称
    /**
     * Held as a String, so comparing two values as numbers needs parsing; as text "10" sorts
     * before "9".
     */
    private String daytimDtm;//	漏检天数

	public String getIsdNo() {
		return isdNo;
	}
	public void setIsdNo(String isdNo) {
		this.isdNo = isdNo;
	}
	public String getAreaNo() {
		return areaNo;
	}
	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}
	public int getRelinNo() {
		return relinNo;
	}
	public void setRelinNo(int relinNo) {
		this.relinNo = relinNo;
	}
	public String getStantDesc() {
		return stantDesc;
	}
	public void setStantDesc(String stantDesc) {
		this.stantDesc = stantDesc;
	}
	public String getChannerlType() {
		return channerlType;
	}
	public void setChannerlType(String channerlType) {
		this.channerlType = channerlType;
	}
	public String getChannerlName() {
		return channerlName;
	}
	public void setChannerlName(String channerlName) {
		this.channerlName = channerlName;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getDaytimDtm() {
		return daytimDtm;
	}
	public void setDaytimDtm(String daytimDtm) {
		this.daytimDtm = daytimDtm;
	}
}
