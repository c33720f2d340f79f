/*
 * Mutable holder pairing three int fields with three string fields through plain getters and
 * setters. The ints start at 0 until set, so an unset number cannot be told apart from an explicit
 * 0, while the strings start at null.
 */
package net.telvonix.mobile.SOA.entity.request;

public class AbnormalRequest {

	private int REL_NO;

	private int ISD_NO;

	private String ABN_SHT;

	private int ELC_NO;

	private String FUN_PER;

	private String FUM_DTM;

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

	public String getABN_SHT() {
		return ABN_SHT;
	}

	public void setABN_SHT(String aBN_SHT) {
		ABN_SHT = aBN_SHT;
	}

	public int getELC_NO() {
		return ELC_NO;
	}

	public void setELC_NO(int eLC_NO) {
		ELC_NO = eLC_NO;
	}

	public String getFUN_PER() {
		return FUN_PER;
	}

	public void setFUN_PER(String fUN_PER) {
		FUN_PER = fUN_PER;
	}

	public String getFUM_DTM() {
		return FUM_DTM;
	}

	public void setFUM_DTM(String fUM_DTM) {
		FUM_DTM = fUM_DTM;
	}
}
