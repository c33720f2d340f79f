/*
 * Carries one row of the defect list returned by the backend, as a plain holder with a getter and
 * setter per field and no checks. Only the defect number is a long. The time, the status and every
 * other value stay as the strings received. The fields are package-private, so code in the same
 * package can also set them directly.
 */
package net.telvonix.mobile.SOA.entity.response;

/**
*	后台返回结果的缺陷列表javabean
 */
public class DetectListBean {
//	FUN_DTM : 缺陷提出时间
//	FUN_PER : 缺陷提出人
//	LIM_NO : 缺陷编号
//	LIM_SHT : 缺陷名称
//	LIM_STA : 缺陷状态
//	SKL_NAM : 技能名称
//	elc_NAME : 设备名称

	
	long lim_NO;
	String elc_NAME;
	String lim_SHT;
	String fun_PER;
	String fun_DTM;
	String lim_STA;
	String skl_NAM;
	
	public long getLim_NO() {
		return lim_NO;
	}
	public void setLim_NO(long lim_NO) {
		this.lim_NO = lim_NO;
	}
	public String getElc_NAME() {
		return elc_NAME;
	}
	public void setElc_NAME(String elc_NAME) {
		this.elc_NAME = elc_NAME;
	}
	public String getLim_SHT() {
		return lim_SHT;
	}
	public void setLim_SHT(String lim_SHT) {
		this.lim_SHT = lim_SHT;
	}
	public String getFun_PER() {
		return fun_PER;
	}
	public void setFun_PER(String fun_PER) {
		this.fun_PER = fun_PER;
	}
	public String getFun_DTM() {
		return fun_DTM;
	}
	public void setFun_DTM(String fun_DTM) {
		this.fun_DTM = fun_DTM;
	}
	public String getLim_STA() {
		return lim_STA;
	}
	public void setLim_STA(String lim_STA) {
		this.lim_STA = lim_STA;
	}
	public String getSkl_NAM() {
		return skl_NAM;
	}
	public void setSkl_NAM(String skl_NAM) {
		this.skl_NAM = skl_NAM;
	}
	
	
}
