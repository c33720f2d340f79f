/*
 * Holds five values, PLACEID, REL_NO, IRT_NO, USERID and ADATE, with plain getters and setters.
 * Every field, including the ids and the date, is kept as text, so callers convert or parse the
 * values themselves.
 */
package net.telvonix.mobile.entity;

public class TICinplace {
	private String PLACEID;
	private String REL_NO;
	private String IRT_NO;
	private String USERID;
	private String ADATE;
	public String getPLACEID() {
		return PLACEID;
	}
	public void setPLACEID(String pLACEID) {
		PLACEID = pLACEID;
	}
	public String getREL_NO() {
		return REL_NO;
	}
	public void setREL_NO(String rEL_NO) {
		REL_NO = rEL_NO;
	}
	public String getIRT_NO() {
		return IRT_NO;
	}
	public void setIRT_NO(String iRT_NO) {
		IRT_NO = iRT_NO;
	}
	public String getUSERID() {
		return USERID;
	}
	public void setUSERID(String uSERID) {
		USERID = uSERID;
	}
	public String getADATE() {
		return ADATE;
	}
	public void setADATE(String aDATE) {
		ADATE = aDATE;
	}
	
	
}
