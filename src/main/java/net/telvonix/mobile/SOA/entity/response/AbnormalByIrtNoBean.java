/*
 * Holds one row of a result keyed by IRT number: a count, the IPT area, the ABN record's codes,
 * status and type with their names, and number-plus-name pairs for unit, SKL, ELC, EQP, PLA, CRW,
 * duty person, SEL and HLD, plus several times. Every field, counts and numbers included, is a
 * String, so values pass through the accessors unparsed and unchecked. The bean only carries data;
 * no method derives one field from another.
 */
package net.telvonix.mobile.SOA.entity.response;

public class AbnormalByIrtNoBean {
    /**
     * fjcount is lower-case unlike the other fields, so its bean property name is fjcount; being a
     * String, a count arrives as text and is never checked to be numeric.
     */
    private String fjcount;
	private String IPT_SHT; // 误时区域简称
	private String IPT_NO; // 误时区域代号
	/**
	 * ABN_STANAME and ABN_TYPNAME sit beside ABN_STA and ABN_TYP; nothing here keeps each name in
	 * step with its code, so whoever fills the bean must set both.
	 */
	private String ABN_STANAME;
	private String ABN_TYPNAME;
	private String ABN_NO;
	private String ABN_ID;
	private String ABN_SHT;
	private String ABN_STA;
	private String ABN_TYP;
	/**
	 * Several values below come as a number field paired with a text field, such as UNIT_NO with
	 * UNIT_NAM or SKL_NO with SKL_NAM; each half is stored independently, so one can be set while
	 * the other stays null.
	 */
	private String UNIT_NO;
	private String UNIT_NAM;
	private String SKL_NO;
	private String SKL_NAM;
	private String FUN_PER;
	private String FUN_ID;
	private String FUM_DTM;
	private String ELC_NO;
	private String ELC_NAM;
	private String EQP_NO;
	private String EQP_NAM;
	private String ABN_SRTNO;
	private String ABN_SRT;
	private String PLA_NO;
	private String PLA_NAM;
	private String CRW_NO;
	private String CRW_NAM;
	private String DUT_PERNO;
	private String DUT_PER;
	private String SEL_NO;
	private String SEL_WO;
	private String HLD_NO;
	private String HLD_SHT;
	/**
	 * PLA_DTM and FIN_DTM are times held as Strings: no format is checked or parsed here, so
	 * comparing or sorting them depends on the format the sender used.
	 */
	private String PLA_DTM;
	private String FIN_DTM;
 
	public String getFjcount() {
		return fjcount;
	}

	public void setFjcount(String fjcount) {
		this.fjcount = fjcount;
	}

	public String getIPT_SHT() {
		return IPT_SHT;
	}

	public void setIPT_SHT(String iPT_SHT) {
		IPT_SHT = iPT_SHT;
	}

	public String getIPT_NO() {
		return IPT_NO;
	}

	public void setIPT_NO(String iPT_NO) {
		IPT_NO = iPT_NO;
	}

	public String getABN_STANAME() {
		return ABN_STANAME;
	}

	public void setABN_STANAME(String aBN_STANAME) {
		ABN_STANAME = aBN_STANAME;
	}

	public String getABN_TYPNAME() {
		return ABN_TYPNAME;
	}

	public void setABN_TYPNAME(String aBN_TYPNAME) {
		ABN_TYPNAME = aBN_TYPNAME;
	}

	public String getABN_NO() {
		return ABN_NO;
	}

	public void setABN_NO(String aBN_NO) {
		ABN_NO = aBN_NO;
	}

	public String getABN_ID() {
		return ABN_ID;
	}

	public void setABN_ID(String aBN_ID) {
		ABN_ID = aBN_ID;
	}

	public String getABN_SHT() {
		return ABN_SHT;
	}

	public void setABN_SHT(String aBN_SHT) {
		ABN_SHT = aBN_SHT;
	}

	public String getABN_STA() {
		return ABN_STA;
	}

	public void setABN_STA(String aBN_STA) {
		ABN_STA = aBN_STA;
	}

	public String getABN_TYP() {
		return ABN_TYP;
	}

	public void setABN_TYP(String aBN_TYP) {
		ABN_TYP = aBN_TYP;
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

	public String getSKL_NO() {
		return SKL_NO;
	}

	public void setSKL_NO(String sKL_NO) {
		SKL_NO = sKL_NO;
	}

	public String getSKL_NAM() {
		return SKL_NAM;
	}

	public void setSKL_NAM(String sKL_NAM) {
		SKL_NAM = sKL_NAM;
	}

	public String getFUN_PER() {
		return FUN_PER;
	}

	public void setFUN_PER(String fUN_PER) {
		FUN_PER = fUN_PER;
	}

	public String getFUN_ID() {
		return FUN_ID;
	}

	public void setFUN_ID(String fUN_ID) {
		FUN_ID = fUN_ID;
	}

	/**
	 * getFUM_DTM and setFUM_DTM use the same letters as the field, so any lookup by property name
	 * must use FUM_DTM, not the FUN prefix of the two fields above.
	 */
	public String getFUM_DTM() {
		return FUM_DTM;
	}

	public void setFUM_DTM(String fUM_DTM) {
		FUM_DTM = fUM_DTM;
	}

	public String getELC_NO() {
		return ELC_NO;
	}

	public void setELC_NO(String eLC_NO) {
		ELC_NO = eLC_NO;
	}

	public String getELC_NAM() {
		return ELC_NAM;
	}

	public void setELC_NAM(String eLC_NAM) {
		ELC_NAM = eLC_NAM;
	}

	public String getEQP_NO() {
		return EQP_NO;
	}

	public void setEQP_NO(String eQP_NO) {
		EQP_NO = eQP_NO;
	}

	public String getEQP_NAM() {
		return EQP_NAM;
	}

	public void setEQP_NAM(String eQP_NAM) {
		EQP_NAM = eQP_NAM;
	}

	public String getABN_SRTNO() {
		return ABN_SRTNO;
	}

	public void setABN_SRTNO(String aBN_SRTNO) {
		ABN_SRTNO = aBN_SRTNO;
	}

	public String getABN_SRT() {
		return ABN_SRT;
	}

	public void setABN_SRT(String aBN_SRT) {
		ABN_SRT = aBN_SRT;
	}

	public String getPLA_NO() {
		return PLA_NO;
	}

	public void setPLA_NO(String pLA_NO) {
		PLA_NO = pLA_NO;
	}

	public String getPLA_NAM() {
		return PLA_NAM;
	}

	public void setPLA_NAM(String pLA_NAM) {
		PLA_NAM = pLA_NAM;
	}

	public String getCRW_NO() {
		return CRW_NO;
	}

	public void setCRW_NO(String cRW_NO) {
		CRW_NO = cRW_NO;
	}

	public String getCRW_NAM() {
		return CRW_NAM;
	}

	public void setCRW_NAM(String cRW_NAM) {
		CRW_NAM = cRW_NAM;
	}

	public String getDUT_PERNO() {
		return DUT_PERNO;
	}

	public void setDUT_PERNO(String dUT_PERNO) {
		DUT_PERNO = dUT_PERNO;
	}

	public String getDUT_PER() {
		return DUT_PER;
	}

	public void setDUT_PER(String dUT_PER) {
		DUT_PER = dUT_PER;
	}

	public String getSEL_NO() {
		return SEL_NO;
	}

	public void setSEL_NO(String sEL_NO) {
		SEL_NO = sEL_NO;
	}

	public String getSEL_WO() {
		return SEL_WO;
	}

	public void setSEL_WO(String sEL_WO) {
		SEL_WO = sEL_WO;
	}

	public String getHLD_NO() {
		return HLD_NO;
	}

	public void setHLD_NO(String hLD_NO) {
		HLD_NO = hLD_NO;
	}

	public String getHLD_SHT() {
		return HLD_SHT;
	}

	public void setHLD_SHT(String hLD_SHT) {
		HLD_SHT = hLD_SHT;
	}

	public String getPLA_DTM() {
		return PLA_DTM;
	}

	public void setPLA_DTM(String pLA_DTM) {
		PLA_DTM = pLA_DTM;
	}

	/**
	 * Like every accessor here, it returns exactly the reference last stored, with no trimming or
	 * defaulting.
	 */
	public String getFIN_DTM() {
		return FIN_DTM;
	}

	public void setFIN_DTM(String fIN_DTM) {
		FIN_DTM = fIN_DTM;
	}
 
}
