/*
 * Smaller route record with an int route number, where RouteBean uses a String, and a short
 * description that toString returns as is.
 */
package net.telvonix.mobile.SOA.entity.response;

/**
 * 巡检路线信息
 * 
 * 
 */
public class RouteByTimeBean {

	// 巡更路线编号
	private int IRT_NO;
	// 巡更路线简述
	private String IRT_SHT;

	public int getIRT_NO() {
		return IRT_NO;
	}

	public void setIRT_NO(int iRT_NO) {
		IRT_NO = iRT_NO;
	}

	public String getIRT_SHT() {
		return IRT_SHT;
	}

	public void setIRT_SHT(String iRT_SHT) {
		IRT_SHT = iRT_SHT;
	}

	@Override
	public String toString() {
		return IRT_SHT;
	}

}
