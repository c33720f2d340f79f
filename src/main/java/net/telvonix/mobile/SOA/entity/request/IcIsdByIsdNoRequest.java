/*
 * Mutable holder pairing int REL_NO and ISD_NO with string FLG_TYP and VAL_NUM. The ints default
 * to 0, and VAL_NUM is kept as unparsed text.
 */
package net.telvonix.mobile.SOA.entity.request;

public class IcIsdByIsdNoRequest {

	private int REL_NO;

	private int ISD_NO;

	private String FLG_TYP;

	private String VAL_NUM;

	public int getREL_NO() {
		return REL_NO;
	}

	public void setREL_NO(int rEL_NO) {
		REL_NO = rEL_NO;
	}

	public int getISD_NO() {
		return ISD_NO;
	}

	public void setISD_NO(int iSD_NO) {
		ISD_NO = iSD_NO;
	}

	public String getFLG_TYP() {
		return FLG_TYP;
	}

	public void setFLG_TYP(String fLG_TYP) {
		FLG_TYP = fLG_TYP;
	}

	public String getVAL_NUM() {
		return VAL_NUM;
	}

	public void setVAL_NUM(String vAL_NUM) {
		VAL_NUM = vAL_NUM;
	}

}
