/*
 * Task record as listed by type: int task and unit numbers alongside String status code, short
 * text, description, task time, entry time, unit name and entering user name. Times stay as
 * unparsed Strings, and the int fields read 0 when never set, which looks the same as a real 0.
 */
package net.telvonix.mobile.SOA.entity.response;

/**
 * 任务信息
 * 
 * 
 */
public class TaskByTypeBean {

	// 巡检组编号
	private int REL_NO;
	// 任务状态代码
	private String REL_STA;
	// 任务简述
	private String REL_SHT;
	// 状态描述
	private String REL_DSC;
	// 任务时间
	private String TSK_DTM;
	// 录入时间
	private String ENT_DTM;
	// 单位编号
	private int UNIT_NO;
	// 单位名称
	private String UNIT_NAM;
	// 录入人
	private String USR_NAM;

	public int getREL_NO() {
		return REL_NO;
	}

	public void setREL_NO(int rEL_NO) {
		REL_NO = rEL_NO;
	}

	public String getREL_STA() {
		return REL_STA;
	}

	public void setREL_STA(String rEL_STA) {
		REL_STA = rEL_STA;
	}

	public String getREL_SHT() {
		return REL_SHT;
	}

	public void setREL_SHT(String rEL_SHT) {
		REL_SHT = rEL_SHT;
	}

	public String getREL_DSC() {
		return REL_DSC;
	}

	public void setREL_DSC(String rEL_DSC) {
		REL_DSC = rEL_DSC;
	}

	public String getTSK_DTM() {
		return TSK_DTM;
	}

	public void setTSK_DTM(String tSK_DTM) {
		TSK_DTM = tSK_DTM;
	}

	public String getENT_DTM() {
		return ENT_DTM;
	}

	public void setENT_DTM(String eNT_DTM) {
		ENT_DTM = eNT_DTM;
	}

	public int getUNIT_NO() {
		return UNIT_NO;
	}

	public void setUNIT_NO(int uNIT_NO) {
		UNIT_NO = uNIT_NO;
	}

	public String getUNIT_NAM() {
		return UNIT_NAM;
	}

	public void setUNIT_NAM(String uNIT_NAM) {
		UNIT_NAM = uNIT_NAM;
	}

	public String getUSR_NAM() {
		return USR_NAM;
	}

	public void setUSR_NAM(String uSR_NAM) {
		USR_NAM = uSR_NAM;
	}
}
