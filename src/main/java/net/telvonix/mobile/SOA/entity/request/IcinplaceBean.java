/*
 * Mutable holder of seven strings with plain getters and setters. ADATE and FLG_UPLOAD are stored
 * exactly as given, with no date parsing and no check against allowed values.
 */
package net.telvonix.mobile.SOA.entity.request;

public class IcinplaceBean {
	private String PLACEID;
	private String REL_NO;
	private String IRT_NO;
	private String USR_ID;
	private String ADATE;
	private String IPT_DSC;
	private String FLG_UPLOAD;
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
	public String getUSR_ID() {
		return USR_ID;
	}
	public void setUSR_ID(String uSR_ID) {
		USR_ID = uSR_ID;
	}
	public String getADATE() {
		return ADATE;
	}
	public void setADATE(String aDATE) {
		ADATE = aDATE;
	}
	public String getFLG_UPLOAD() {
		return FLG_UPLOAD;
	}
	public void setFLG_UPLOAD(String fLG_UPLOAD) {
		FLG_UPLOAD = fLG_UPLOAD;
	}
	public String getIPT_DSC() {
		return IPT_DSC;
	}
	public void setIPT_DSC(String iPT_DSC) {
		IPT_DSC = iPT_DSC;
	}
	/**
	 * Lists all seven fields in declaration order as a bracketed name=value string; a field that
	 * was never set shows as null, which makes unset fields easy to spot in a log.
	 */
	@Override
	public String toString() {
		return "IcinplaceBean [PLACEID=" + PLACEID + ", REL_NO=" + REL_NO
				+ ", IRT_NO=" + IRT_NO + ", USR_ID=" + USR_ID + ", ADATE="
				+ ADATE + ", IPT_DSC=" + IPT_DSC + ", FLG_UPLOAD=" + FLG_UPLOAD
				+ "]";
	}
	
	
	
	
	
	
	
}
