/*
 * Mutable holder with the same shape as AbnormalRequest, except that its text field is LIM_SHT
 * instead of ABN_SHT. Its three int fields start at 0 and its strings at null until their setters
 * run.
 */
package net.telvonix.mobile.SOA.entity.request;

public class DefectRequest {

	private int REL_NO;

	private int ISD_NO;

	private String LIM_SHT;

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

	public String getLIM_SHT() {
		return LIM_SHT;
	}

	public void setLIM_SHT(String lIM_SHT) {
		LIM_SHT = lIM_SHT;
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
