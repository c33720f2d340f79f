/*
 * Describes a department by SKL id, number and name together with a unit number and unit name, all
 * read and written through plain accessors.
 */
package net.telvonix.mobile.SOA.entity.response;

//部门
public class CmunitBean {
	private String sklId; // 部门id
	private String sklNo; // 部门编号
	private String sklNam; // 部门名称
	/**
	 * unitNo is a primitive int, so an unset unit reads as 0, while the String fields stay null.
	 */
	private int unitNo; // 机组编号
	private String unitName;// 机组名称

	public String getSklId() {
		return sklId;
	}

	public void setSklId(String sklId) {
		this.sklId = sklId;
	}

	public String getSklNo() {
		return sklNo;
	}

	public void setSklNo(String sklNo) {
		this.sklNo = sklNo;
	}

	public String getSklNam() {
		return sklNam;
	}

	public void setSklNam(String sklNam) {
		this.sklNam = sklNam;
	}

	public int getUnitNo() {
		return unitNo;
	}

	public void setUnitNo(int unitNo) {
		this.unitNo = unitNo;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

}
