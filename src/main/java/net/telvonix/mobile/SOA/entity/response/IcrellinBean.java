/*
 * Holds one row of a result record as twelve String fields, each copied in and out unchanged
 * through its own getter and setter with no parsing or checking; every field stays null until its
 * setter runs.
 */
package net.telvonix.mobile.SOA.entity.response;

public class IcrellinBean {
	private String REL_NO;
	private String ISD_NO;
    private String ELC_NO;
    private String VAL_TYP;
    private String VAL_DSC;
    private String VAL_NUM;
    private String STAND_DSC;
    /**
     * HIGH_VAL and LOW_VAL are text here, while InspectionBean keeps its limits as double, so
     * comparing a value against them needs parsing and a null check first.
     */
    private String HIGH_VAL;
    private String LOW_VAL;
    private String UNI_DSC;
    private String CHK_DTM;
    private String FLG_TYP;
	public String getREL_NO() {
		return REL_NO;
	}
	/**
	 * Each setter names its parameter with a lowercased first letter so it differs from the field,
	 * letting the bare assignment reach the field without this.
	 */
	public void setREL_NO(String rEL_NO) {
		REL_NO = rEL_NO;
	}
	public String getISD_NO() {
		return ISD_NO;
	}
	public void setISD_NO(String iSD_NO) {
		ISD_NO = iSD_NO;
	}
	public String getELC_NO() {
		return ELC_NO;
	}
	public void setELC_NO(String eLC_NO) {
		ELC_NO = eLC_NO;
	}
	public String getVAL_TYP() {
		return VAL_TYP;
	}
	public void setVAL_TYP(String vAL_TYP) {
		VAL_TYP = vAL_TYP;
	}
	public String getVAL_DSC() {
		return VAL_DSC;
	}
	public void setVAL_DSC(String vAL_DSC) {
		VAL_DSC = vAL_DSC;
	}
	public String getVAL_NUM() {
		return VAL_NUM;
	}
	public void setVAL_NUM(String vAL_NUM) {
		VAL_NUM = vAL_NUM;
	}
	public String getSTAND_DSC() {
		return STAND_DSC;
	}
	public void setSTAND_DSC(String sTAND_DSC) {
		STAND_DSC = sTAND_DSC;
	}
	public String getHIGH_VAL() {
		return HIGH_VAL;
	}
	public void setHIGH_VAL(String hIGH_VAL) {
		HIGH_VAL = hIGH_VAL;
	}
	public String getLOW_VAL() {
		return LOW_VAL;
	}
	public void setLOW_VAL(String lOW_VAL) {
		LOW_VAL = lOW_VAL;
	}
	public String getUNI_DSC() {
		return UNI_DSC;
	}
	public void setUNI_DSC(String uNI_DSC) {
		UNI_DSC = uNI_DSC;
	}
	public String getCHK_DTM() {
		return CHK_DTM;
	}
	public void setCHK_DTM(String cHK_DTM) {
		CHK_DTM = cHK_DTM;
	}
	public String getFLG_TYP() {
		return FLG_TYP;
	}
	public void setFLG_TYP(String fLG_TYP) {
		FLG_TYP = fLG_TYP;
	}
    
    
}
