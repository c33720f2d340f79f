/*
 * Carries one record returned for a lookup by task number as twenty-seven String fields, each
 * copied in and out unchanged through a getter and setter pair. No field is parsed or checked
 * here: numbers such as LIM_NO, REL_NO and IPT_NO, times such as FUM_DTM, CLEND_DTM and LOG_DTM,
 * and the count fjcount all stay text. Any comparison or arithmetic on them must parse the text
 * and handle null, since every field starts as null until its setter runs.
 */
package net.telvonix.mobile.SOA.entity.response;

public class LimByIrtNoBean {
	
	private String LIM_NO;//缺陷编号
	private String ORG_NO;//dataIsolateStr 数据隔离字段
	/**
	 * Holds one status code as text; the codes listed beside it are not enforced, so setLIM_STA
	 * stores any string, null included.
	 */
	private String LIM_STA;//缺陷状态 \nN:新创建，\nD:已下达，\nF:已完成，\nC:已关闭，\nT:已跟踪，\nL:租约  'N',
	private String LIM_ID;//缺陷标识
	private String LIM_SHT;//缺陷缩写
	private String ELC_NAM;//安全要素
	private String UNIT_NAM;//专业
	private String EQP_NAM;// 设备
	private String SKL_NAM;//技师
	private String FLT_NAM;//故障检出到的标准描述
	private String LIM_TYP;//缺陷类型 
	private String SYM_NAM;
	private String DUT_PER;//责任检出人
	private String PLA_NAM;//责任作业区域
	private String CRW_NAM;//责任班组
	/**
	 * Times in this class are plain strings, so ordering by them as text matches time order only
	 * if every value uses the same fixed-width format.
	 */
	private String FUM_DTM;//缺陷发生时间
	

	private String DUTPLA_NAM;//作业区  责任作业区
	private String DUT_CRW;//班组长责任班组
	private String FUN_PER;//班组长工号
	private String CLEND_DTM;//期望跟踪时间
	private String LOG_DTM;
	private String LIM_NOT;//缺陷描述
	/**
	 * REL_NO is a String here but an int in MissBean, so pairing a defect with its record across
	 * the two classes needs conversion.
	 */
	private String REL_NO;//巡检记录编号
	private String RELLIN_NO;//  巡检项目结果编号
	/**
	 * IPT_NO is text here while RegionalBean holds it as int, so joining the two needs parsing;
	 * e.g. "0122" and 122 do not match as strings.
	 */
	private String IPT_NO;
	private String IPT_SHT;//设备缩写
	
	/**
	 * A count carried as text; it is the only lower-case field, so its accessors are getFjcount
	 * and setFjcount, and numeric use such as "10" versus "9" must parse first because "10" sorts
	 * before "9" as text.
	 */
	private String fjcount;
	
	
	public String getFjcount() {
		return fjcount;
	}
	public void setFjcount(String fjcount) {
		this.fjcount = fjcount;
	}
	/**
	 * Accessors come in a different order from the fields (ORG_NO after LIM_STA), which has no
	 * effect on behaviour; each simply returns or replaces its field.
	 */
	public String getLIM_NO() {
		return LIM_NO;
	}
	public void setLIM_NO(String lIM_NO) {
		LIM_NO = lIM_NO;
	}
	public String getLIM_STA() {
		return LIM_STA;
	}
	public void setLIM_STA(String lIM_STA) {
		LIM_STA = lIM_STA;
	}
	public String getORG_NO() {
		return ORG_NO;
	}
	public void setORG_NO(String oRG_NO) {
		ORG_NO = oRG_NO;
	}
	public String getLIM_ID() {
		return LIM_ID;
	}
	public void setLIM_ID(String lIM_ID) {
		LIM_ID = lIM_ID;
	}
	public String getLIM_SHT() {
		return LIM_SHT;
	}
	public void setLIM_SHT(String lIM_SHT) {
		LIM_SHT = lIM_SHT;
	}
	public String getELC_NAM() {
		return ELC_NAM;
	}
	public void setELC_NAM(String eLC_NAM) {
		ELC_NAM = eLC_NAM;
	}
	public String getUNIT_NAM() {
		return UNIT_NAM;
	}
	public void setUNIT_NAM(String uNIT_NAM) {
		UNIT_NAM = uNIT_NAM;
	}
	
	public String getEQP_NAM() {
		return EQP_NAM;
	}
	public void setEQP_NAM(String eQP_NAM) {
		EQP_NAM = eQP_NAM;
	}
	public String getSKL_NAM() {
		return SKL_NAM;
	}
	public void setSKL_NAM(String sKL_NAM) {
		SKL_NAM = sKL_NAM;
	}
	public String getFLT_NAM() {
		return FLT_NAM;
	}
	public void setFLT_NAM(String fLT_NAM) {
		FLT_NAM = fLT_NAM;
	}
	public String getLIM_TYP() {
		return LIM_TYP;
	}
	public void setLIM_TYP(String lIM_TYP) {
		LIM_TYP = lIM_TYP;
	}
	public String getSYM_NAM() {
		return SYM_NAM;
	}
	public void setSYM_NAM(String sYM_NAM) {
		SYM_NAM = sYM_NAM;
	}
	public String getDUT_PER() {
		return DUT_PER;
	}
	public void setDUT_PER(String dUT_PER) {
		DUT_PER = dUT_PER;
	}
	public String getPLA_NAM() {
		return PLA_NAM;
	}
	public void setPLA_NAM(String pLA_NAM) {
		PLA_NAM = pLA_NAM;
	}
	public String getCRW_NAM() {
		return CRW_NAM;
	}
	public void setCRW_NAM(String cRW_NAM) {
		CRW_NAM = cRW_NAM;
	}
	public String getFUM_DTM() {
		return FUM_DTM;
	}
	public void setFUM_DTM(String fUM_DTM) {
		FUM_DTM = fUM_DTM;
	}
	public String getDUTPLA_NAM() {
		return DUTPLA_NAM;
	}
	public void setDUTPLA_NAM(String dUTPLA_NAM) {
		DUTPLA_NAM = dUTPLA_NAM;
	}
	public String getDUT_CRW() {
		return DUT_CRW;
	}
	public void setDUT_CRW(String dUT_CRW) {
		DUT_CRW = dUT_CRW;
	}
	public String getFUN_PER() {
		return FUN_PER;
	}
	public void setFUN_PER(String fUN_PER) {
		FUN_PER = fUN_PER;
	}
	public String getCLEND_DTM() {
		return CLEND_DTM;
	}
	public void setCLEND_DTM(String cLEND_DTM) {
		CLEND_DTM = cLEND_DTM;
	}
	public String getLOG_DTM() {
		return LOG_DTM;
	}
	public void setLOG_DTM(String lOG_DTM) {
		LOG_DTM = lOG_DTM;
	}
	public String getLIM_NOT() {
		return LIM_NOT;
	}
	public void setLIM_NOT(String lIM_NOT) {
		LIM_NOT = lIM_NOT;
	}
	public String getREL_NO() {
		return REL_NO;
	}
	public void setREL_NO(String rEL_NO) {
		REL_NO = rEL_NO;
	}
	public String getRELLIN_NO() {
		return RELLIN_NO;
	}
	public void setRELLIN_NO(String rELLIN_NO) {
		RELLIN_NO = rELLIN_NO;
	}
	public String getIPT_NO() {
		return IPT_NO;
	}
	public void setIPT_NO(String iPT_NO) {
		IPT_NO = iPT_NO;
	}
	public String getIPT_SHT() {
		return IPT_SHT;
	}
	public void setIPT_SHT(String iPT_SHT) {
		IPT_SHT = iPT_SHT;
	}
	
}
