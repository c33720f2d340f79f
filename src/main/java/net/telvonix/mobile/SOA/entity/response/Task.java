/*
 * Plain holder for one task summary row: number, status code, short text, overdue flag,
 * description and status text. All six values are Strings stored as set with no parsing, so the
 * overdue flag is whatever the caller supplied rather than a computed value.
 */
package net.telvonix.mobile.SOA.entity.response;

public class Task {

	// 巡检组编号
	private String REL_NO;
	// 任务状态代码
	private String REL_STA;
	// 任务简述
	private String REL_SHT;
	// 是否超时标志
	private String OVERDUE_FLG;
	// 状态描述
	private String REL_DSC;
	// 任务状态描述
	private String RELSTA_DESC;

	public String getREL_NO() {
		return REL_NO;
	}

	public void setREL_NO(String rEL_NO) {
		REL_NO = rEL_NO;
	}

	public String getREL_SHT() {
		return REL_SHT;
	}

	public void setREL_SHT(String rEL_SHT) {
		REL_SHT = rEL_SHT;
	}

	public String getREL_STA() {
		return REL_STA;
	}

	public void setREL_STA(String rEL_STA) {
		REL_STA = rEL_STA;
	}

	public String getOVERDUE_FLG() {
		return OVERDUE_FLG;
	}

	public void setOVERDUE_FLG(String oVERDUE_FLG) {
		OVERDUE_FLG = oVERDUE_FLG;
	}

	public String getREL_DSC() {
		return REL_DSC;
	}

	public void setREL_DSC(String rEL_DSC) {
		REL_DSC = rEL_DSC;
	}

	public String getRELSTA_DESC() {
		return RELSTA_DESC;
	}

	public void setRELSTA_DESC(String rELSTA_DESC) {
		RELSTA_DESC = rELSTA_DESC;
	}

}
