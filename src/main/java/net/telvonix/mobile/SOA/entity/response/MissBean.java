/*
 * Holds one record's status and missed-item count; REL_NO and MISS_CNT are int and read 0 when
 * unset, while the other three fields are Strings that read null.
 */
package net.telvonix.mobile.SOA.entity.response;

public class MissBean {
	private int REL_NO;
	private String REL_STA;//记录状态 'N':未检,'C':已完成,'D':取消,
	private String REL_DSC;//巡检状态简述
	/**
	 * Kept as text, so any time arithmetic or comparison on it needs parsing first.
	 */
	private String DAYTIM_DTM;//巡检延期时间
	private int MISS_CNT;//漏检个数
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
	public String getREL_DSC() {
		return REL_DSC;
	}
	public void setREL_DSC(String rEL_DSC) {
		REL_DSC = rEL_DSC;
	}
	public String getDAYTIM_DTM() {
		return DAYTIM_DTM;
	}
	public void setDAYTIM_DTM(String dAYTIM_DTM) {
		DAYTIM_DTM = dAYTIM_DTM;
	}
	public int getMISS_CNT() {
		return MISS_CNT;
	}
	public void setMISS_CNT(int mISS_CNT) {
		MISS_CNT = mISS_CNT;
	}
}
