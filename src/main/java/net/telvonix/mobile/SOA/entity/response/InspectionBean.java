/*
 * Holds one inspection item's settings. Numbers and limits are primitive int and double, so a
 * value that was never set reads as 0 rather than null.
 */
package net.telvonix.mobile.SOA.entity.response;

public class InspectionBean {
	/**
	 * ISD_NO, ELC_NO, UNI_NO, DIGITS_VAL, IRT_NO and IPT_NO are int, while IcrellinBean and
	 * MissItem carry similar numbers as String, so matching records across these classes needs
	 * conversion.
	 */
	private int ISD_NO;//设备巡检项目编号
	private String ISD_ID;// 设备巡检项目标识
	private String ISD_SHT;//点巡检缩写
	private int ELC_NO;//安全要素/公有编号
	private String ISD_DSC;//点巡检项目描述
	private String MGRCHANNEL_TYP;//多点巡检设备类型
	private String  JUDGE_DSC;//巡检判断简述

	private String VAL_TYP;//返回值类型
	/**
	 * Both limits default to 0.0, so a bean whose limits were never set looks the same as one with
	 * both limits at zero; this class offers no way to tell the two apart.
	 */
	private double HIGH_VAL;//高限值
	private double LOW_VAL; //低限值
	private String STAND_VAL;//检验标准简述， 或者检验标准值
	private int UNI_NO; //单位名称编号
	private int DIGITS_VAL;//输入数值位数
	/**
	 * Three fixed result slots; IsdListItem.getChkTyp shows how a similar trio is joined into one
	 * text, skipping null or empty slots.
	 */
	private String RES1_DSC; //第1项返回结果描述
	private String RES2_DSC; //第2项返回结果描述
	private String RES3_DSC; //第3项返回结果描述
	private int IRT_NO; //巡检任务编号
	private int IPT_NO; //设备编号
	/**
	 * Every accessor below returns or replaces its field directly, with no range check on the
	 * limits or digit count.
	 */
	public int getISD_NO() {
		return ISD_NO;
	}
	public void setISD_NO(int iSD_NO) {
		ISD_NO = iSD_NO;
	}
	public String getISD_ID() {
		return ISD_ID;
	}
	public void setISD_ID(String iSD_ID) {
		ISD_ID = iSD_ID;
	}
	public String getISD_SHT() {
		return ISD_SHT;
	}
	public void setISD_SHT(String iSD_SHT) {
		ISD_SHT = iSD_SHT;
	}
	public int getELC_NO() {
		return ELC_NO;
	}
	public void setELC_NO(int eLC_NO) {
		ELC_NO = eLC_NO;
	}

	public String getISD_DSC() {
		return ISD_DSC;
	}
	public void setISD_DSC(String iSD_DSC) {
		ISD_DSC = iSD_DSC;
	}
	public String getMGRCHANNEL_TYP() {
		return MGRCHANNEL_TYP;
	}
	public void setMGRCHANNEL_TYP(String mGRCHANNEL_TYP) {
		MGRCHANNEL_TYP = mGRCHANNEL_TYP;
	}
	public String getJUDGE_DSC() {
		return JUDGE_DSC;
	}
	public void setJUDGE_DSC(String jUDGE_DSC) {
		JUDGE_DSC = jUDGE_DSC;
	}
	public String getVAL_TYP() {
		return VAL_TYP;
	}
	public void setVAL_TYP(String vAL_TYP) {
		VAL_TYP = vAL_TYP;
	}
	public double getHIGH_VAL() {
		return HIGH_VAL;
	}
	public void setHIGH_VAL(double hIGH_VAL) {
		HIGH_VAL = hIGH_VAL;
	}
	public double getLOW_VAL() {
		return LOW_VAL;
	}
	public void setLOW_VAL(double lOW_VAL) {
		LOW_VAL = lOW_VAL;
	}
	public String getSTAND_VAL() {
		return STAND_VAL;
	}
	public void setSTAND_VAL(String sTAND_VAL) {
		STAND_VAL = sTAND_VAL;
	}
	public int getUNI_NO() {
		return UNI_NO;
	}
	public void setUNI_NO(int uNI_NO) {
		UNI_NO = uNI_NO;
	}
	public int getDIGITS_VAL() {
		return DIGITS_VAL;
	}
	public void setDIGITS_VAL(int dIGITS_VAL) {
		DIGITS_VAL = dIGITS_VAL;
	}

	public String getRES1_DSC() {
		return RES1_DSC;
	}
	public void setRES1_DSC(String rES1_DSC) {
		RES1_DSC = rES1_DSC;
	}
	public String getRES2_DSC() {
		return RES2_DSC;
	}
	public void setRES2_DSC(String rES2_DSC) {
		RES2_DSC = rES2_DSC;
	}
	public String getRES3_DSC() {
		return RES3_DSC;
	}
	public void setRES3_DSC(String rES3_DSC) {
		RES3_DSC = rES3_DSC;
	}
	public int getIRT_NO() {
		return IRT_NO;
	}
	public void setIRT_NO(int iRT_NO) {
		IRT_NO = iRT_NO;
	}
	public int getIPT_NO() {
		return IPT_NO;
	}
	public void setIPT_NO(int iPT_NO) {
		IPT_NO = iPT_NO;
	}
	


}
