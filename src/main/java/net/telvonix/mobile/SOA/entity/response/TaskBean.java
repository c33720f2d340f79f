/*
 * Records one inspection reading: check time, device and measurement point numbers, unit,
 * identification-code number, value and its description, plus missing-reading, abnormal and
 * inspection-mode flags. The numeric keys are ints and read 0 when never set, while the text and
 * flag fields read null; no field is validated.
 */
package net.telvonix.mobile.SOA.entity.response;

public class TaskBean {

	// 检查时间
	private String CHK_DTM;

	// 设备编号
	private int ISD_NO;
	// 测点编号
	private int IPT_NO;
	// 填报单位填报值，巡视定义填报单位方式:0-下拉；1-手填；
	private int UNI_NO;
	// 识别码图号
	private int ELC_NO;
	// 填报值描述
	private String VAL_DSC;
	// 填报单位填报值
	private int VAL_NUM;
	// 缺测标志
	private String MISS_FLG;
	// 异常标志
	private String ABN_FLG;
	// 巡检方式
	private String FLG_TYP;

	public String getCHK_DTM() {
		return CHK_DTM;
	}

	public void setCHK_DTM(String cHK_DTM) {
		CHK_DTM = cHK_DTM;
	}

	public int getISD_NO() {
		return ISD_NO;
	}

	public void setISD_NO(int iSD_NO) {
		ISD_NO = iSD_NO;
	}

	public int getIPT_NO() {
		return IPT_NO;
	}

	public void setIPT_NO(int iPT_NO) {
		IPT_NO = iPT_NO;
	}

	public int getELC_NO() {
		return ELC_NO;
	}

	public void setELC_NO(int eLC_NO) {
		ELC_NO = eLC_NO;
	}

	public String getVAL_DSC() {
		return VAL_DSC;
	}

	public void setVAL_DSC(String vAL_DSC) {
		VAL_DSC = vAL_DSC;
	}

	public int getVAL_NUM() {
		return VAL_NUM;
	}

	public void setVAL_NUM(int vAL_NUM) {
		VAL_NUM = vAL_NUM;
	}

	public int getUNI_NO() {
		return UNI_NO;
	}

	public void setUNI_NO(int uNI_NO) {
		UNI_NO = uNI_NO;
	}

	public String getMISS_FLG() {
		return MISS_FLG;
	}

	public void setMISS_FLG(String mISS_FLG) {
		MISS_FLG = mISS_FLG;
	}

	public String getABN_FLG() {
		return ABN_FLG;
	}

	public void setABN_FLG(String aBN_FLG) {
		ABN_FLG = aBN_FLG;
	}

	public String getFLG_TYP() {
		return FLG_TYP;
	}

	public void setFLG_TYP(String FLG_TYP) {
		this.FLG_TYP = FLG_TYP;
	}

}
