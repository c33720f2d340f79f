/*
 * Holds one patrol route row: its number, short description, type fields, the area it belongs to
 * and the inspection group assigned to it. Every field is a String kept exactly as set, with plain
 * getters and setters and no checks, so any field never set reads back as null.
 */
package net.telvonix.mobile.SOA.entity.response;

/**
 * 巡更路线信息
 * 
 * 
 */
public class RouteBean {

	// 巡更路线编号
	private String IRT_NO;
	// 巡更路线简述
	private String IRT_SHT;
	// 巡更路线类别
	private String IRT_TYP;
	// 巡更路线类别简述
	private String IRT_TYPNO;
	// 区域编号
	private String UNIT_NO;
	// 区域名称
	private String UNIT_NAM;
	// 巡检组编号
	private String GRP_NO;
	// 巡检组名称
	private String GRP_NAM;

	public String getIRT_NO() {
		return IRT_NO;
	}

	public void setIRT_NO(String iRT_NO) {
		IRT_NO = iRT_NO;
	}

	public String getIRT_SHT() {
		return IRT_SHT;
	}

	public void setIRT_SHT(String iRT_SHT) {
		IRT_SHT = iRT_SHT;
	}

	public String getIRT_TYP() {
		return IRT_TYP;
	}

	public void setIRT_TYP(String iRT_TYP) {
		IRT_TYP = iRT_TYP;
	}

	public String getIRT_TYPNO() {
		return IRT_TYPNO;
	}

	public void setIRT_TYPNO(String iRT_TYPNO) {
		IRT_TYPNO = iRT_TYPNO;
	}

	public String getUNIT_NO() {
		return UNIT_NO;
	}

	public void setUNIT_NO(String uNIT_NO) {
		UNIT_NO = uNIT_NO;
	}

	public String getUNIT_NAM() {
		return UNIT_NAM;
	}

	public void setUNIT_NAM(String uNIT_NAM) {
		UNIT_NAM = uNIT_NAM;
	}

	public String getGRP_NO() {
		return GRP_NO;
	}

	public void setGRP_NO(String gRP_NO) {
		GRP_NO = gRP_NO;
	}

	public String getGRP_NAM() {
		return GRP_NAM;
	}

	public void setGRP_NAM(String gRP_NAM) {
		GRP_NAM = gRP_NAM;
	}

	@Override
	public String toString() {
		// Only the short description is returned, so anything that renders this bean through
		// toString shows the route's short text, and gets null when it was never set.
		return IRT_SHT;
	}

}
