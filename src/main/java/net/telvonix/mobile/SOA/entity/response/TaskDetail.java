/*
 * One checked point within a task: task number, point name, standard description, check time and
 * abnormal flag, all Strings stored as set with no parsing, so the abnormal flag carries whatever
 * code the caller supplied.
 */
package net.telvonix.mobile.SOA.entity.response;

public class TaskDetail {

	//巡检任务
	private String REL_NO;
	//巡检点名称
	private String IPT_NAME;
	//描述
	private String STAND_DSC;
	//巡检时间
	private String CHK_DTM;
	//异常
	private String ABN_FLG;
	
	public String getREL_NO() {
		return REL_NO;
	}
	public void setREL_NO(String rEL_NO) {
		REL_NO = rEL_NO;
	}
	public String getIPT_NAME() {
		return IPT_NAME;
	}
	public void setIPT_NAME(String iPT_NAME) {
		IPT_NAME = iPT_NAME;
	}
	public String getSTAND_DSC() {
		return STAND_DSC;
	}
	public void setSTAND_DSC(String sTAND_DSC) {
		STAND_DSC = sTAND_DSC;
	}
	public String getCHK_DTM() {
		return CHK_DTM;
	}
	public void setCHK_DTM(String cHK_DTM) {
		CHK_DTM = cHK_DTM;
	}
	public String getABN_FLG() {
		return ABN_FLG;
	}
	public void setABN_FLG(String aBN_FLG) {
		ABN_FLG = aBN_FLG;
	}
}
