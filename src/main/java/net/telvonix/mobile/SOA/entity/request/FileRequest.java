/*
 * Mutable holder of two int fields and two strings, one of them named FILE_CONTENT. The ints start
 * at 0, so an unset REL_NO or ISD_NO reads back as 0.
 */
package net.telvonix.mobile.SOA.entity.request;

public class FileRequest {

	private int REL_NO;

	private int ISD_NO;

	private String FLG_TYP;

	private String FILE_CONTENT;

	public String getFILE_CONTENT() {
		return FILE_CONTENT;
	}

	public void setFILE_CONTENT(String fILE_CONTENT) {
		FILE_CONTENT = fILE_CONTENT;
	}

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

}
