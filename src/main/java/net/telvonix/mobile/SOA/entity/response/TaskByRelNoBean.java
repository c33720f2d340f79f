/*
 * One line of a task's checked-point list: the point number, device and point short names, the
 * entered value and when it was checked. Unlike TaskBean, the value is kept as a String, so
 * non-numeric or fractional entries pass through unchanged.
 */
package net.telvonix.mobile.SOA.entity.response;

public class TaskByRelNoBean {

	// 测点编号
	private int IPT_NO;
	// 设备简述
	private String ISD_SHT;
	// 测点简述
	private String IPT_SHT;
	// 填报值
	private String VAL_NUM;
	// 被检时间
	private String CHK_DTM;

	public int getIPT_NO() {
		return IPT_NO;
	}

	public void setIPT_NO(int iPT_NO) {
		IPT_NO = iPT_NO;
	}

	public String getIPT_SHT() {
		return IPT_SHT;
	}

	public void setIPT_SHT(String iPT_SHT) {
		IPT_SHT = iPT_SHT;
	}

	public String getISD_SHT() {
		return ISD_SHT;
	}

	public void setISD_SHT(String iSD_SHT) {
		ISD_SHT = iSD_SHT;
	}

	public String getVAL_NUM() {
		return VAL_NUM;
	}

	public void setVAL_NUM(String vAL_NUM) {
		VAL_NUM = vAL_NUM;
	}

	public String getCHK_DTM() {
		return CHK_DTM;
	}

	public void setCHK_DTM(String cHK_DTM) {
		CHK_DTM = cHK_DTM;
	}

}
