/*
 * Holds one device entry as six Strings: ELC name, id, JZ, ZY and number, plus a department name,
 * each behind a plain getter and setter.
 */
package net.telvonix.mobile.SOA.entity.response;

/**
 * 加装检测设备
 */
public class DetectDeviceBean {
	/**
	 * Fields have package-private access, so classes in this package can read and write them
	 * directly without the accessors.
	 */
	String ELC_NAME;
	String ELC_ID;
	String ELC_JZ;
	String ELC_ZY;
	String ELC_NO;
	String skl_NAM;// 部门名称

	public String getELC_NAME() {
		return ELC_NAME;
	}

	public void setELC_NAME(String eLC_NAME) {
		ELC_NAME = eLC_NAME;
	}

	public String getELC_JZ() {
		return ELC_JZ;
	}

	public void setELC_JZ(String eLC_JZ) {
		ELC_JZ = eLC_JZ;
	}

	public String getELC_ZY() {
		return ELC_ZY;
	}

	public void setELC_ZY(String eLC_ZY) {
		ELC_ZY = eLC_ZY;
	}

	public String getELC_NO() {
		return ELC_NO;
	}

	public void setELC_NO(String eLC_NO) {
		ELC_NO = eLC_NO;
	}

	public String getELC_ID() {
		return ELC_ID;
	}

	public void setELC_ID(String eLC_ID) {
		ELC_ID = eLC_ID;
	}

	public String getSkl_NAM() {
		return skl_NAM;
	}

	public void setSkl_NAM(String skl_NAM) {
		this.skl_NAM = skl_NAM;
	}
}
