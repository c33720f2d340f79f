/*
 * Holds one form row for a work order: status, short text, type number and name, item name, flag
 * type and form number, with plain getters and setters and no checks.
 */
package net.telvonix.mobile.SOA.entity.response;

/**
 * @Description: 表单javabean
 */
public class IcIsdByRelNoBean {

	/**
	 * ISD_STA : WFF
	 * ISD_SHT : 0720.1 6型履带组件 履带检查
	 * IRT_NO : 10
	 * IRT_SHT : RealCheck2
	 * IPT_SHT : 一般油液检查
	 * FLG_TYP : PMG
	 * ISD_NO : 5001
	 */
	
	private String ISD_STA;
	private String ISD_SHT;
	/**
	 * IRT_NO is an int here, unlike the String IRT_NO in IcIsdByIptNoBean, so it reads 0 when
	 * never set.
	 */
	private int IRT_NO;
	private String IRT_SHT;
	private String IPT_SHT;
	private String FLG_TYP;
	private String ISD_NO;

	public String getISD_STA() {
		return ISD_STA;
	}

	public void setISD_STA(String ISD_STA) {
		this.ISD_STA = ISD_STA;
	}

	public String getISD_SHT() {
		return ISD_SHT;
	}

	public void setISD_SHT(String ISD_SHT) {
		this.ISD_SHT = ISD_SHT;
	}

	public int getIRT_NO() {
		return IRT_NO;
	}

	public void setIRT_NO(int IRT_NO) {
		this.IRT_NO = IRT_NO;
	}

	public String getIRT_SHT() {
		return IRT_SHT;
	}

	public void setIRT_SHT(String IRT_SHT) {
		this.IRT_SHT = IRT_SHT;
	}

	public String getIPT_SHT() {
		return IPT_SHT;
	}

	public void setIPT_SHT(String IPT_SHT) {
		this.IPT_SHT = IPT_SHT;
	}

	public String getFLG_TYP() {
		return FLG_TYP;
	}

	public void setFLG_TYP(String FLG_TYP) {
		this.FLG_TYP = FLG_TYP;
	}

	public String getISD_NO() {
		return ISD_NO;
	}

	public void setISD_NO(String ISD_NO) {
		this.ISD_NO = ISD_NO;
	}
}
