/*
 * Holds one serializable inspection record for an item: its texts, measurement limits, check
 * result and upload flag. checkValue grades an entered number against two bands, the inner
 * HIGH_VAL/LOW_VAL and the outer hhigh_val/llow_val. It uses isMax and isMin to parse and compare
 * each bound as a float. Bounds are kept as strings, so every check parses them again, and a null,
 * empty or unparseable bound never flags a value.
 */
package net.telvonix.mobile.SOA.entity.response;

import java.io.Serializable;
import java.util.List;

public class IcIsdByIptNoBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * ELC_NAM : 候油机FS-N2LV03
	 * ISD_DSC : B6在左侧2/3应有F型架,无F型架
	 * JUDGE_DSC : OK
	 * FLG_TYP : 1
	 * IPT_SHT : 履带检查
	 * VAL_NUM : 123
	 * IRT_NO : 60
	 * HIGH_VAL : 500
	 * IPT_NO : 1718
	 * FILE_NAM : ZQXE-1367653011.jpg
	 * LOW_VAL : 0
	 * STAND_VAL : 12
	 * DIGITS_VAL : 2
	 * CHK_DTM : 2015/09/08 15:12:48
	 * UNI_DSC : m
	 * CHK_USR : 检查人
	 * VAL_DSC : m
	 * CHK_TYP : 1
	 * ISD_NO : 5500
	 * ISD_DM : 2
	 * ELC_NO : 102040
	 * REL_NO : 6042
	 * FLG_UPLOAD : 0
	 * RES_DSC :["1","2","4"]
	 */

	private String ELC_NAM;
	private String ISD_DSC;
	private String JUDGE_DSC;
	private String FLG_TYP;
	private String IPT_SHT;
	private String IPT_NO;
	/**
	 * CHK_USR is public and has no getter or setter, so callers read and write the field directly.
	 */
	public String CHK_USR;
	private String ISD_STA;
	private String ISD_SHT;
	private String VAL_NUM;
	private String IRT_NO;
	private String HIGH_VAL;
	private String FILE_NAM;
	private String LOW_VAL;
	private String STAND_VAL;
	private String DIGITS_VAL;
	private String CHK_DTM;
	private String UNI_DSC;
	private String VAL_DSC;
	private String CHK_TYP;
	private String ISD_NO;
	private String ISD_DM;
	private String ELC_NO;
	private String REL_NO;
	/**
	 * FLG_UPLOAD is an int, so a bean that was never set reports 0.
	 */
	private int FLG_UPLOAD;
	/**
	 * Java serialization of this bean succeeds only if the list object stored here is itself
	 * serializable.
	 */
	private List<String> RES_DSC;
	private String LIN_SEQ;
	
	public List<String> getRES_DSC() {
		return RES_DSC;
	}

	public void setRES_DSC(List<String> rES_DSC) {
		RES_DSC = rES_DSC;
	}

	public String getLIN_SEQ() {
		return LIN_SEQ;
	}

	public void setLIN_SEQ(String lIN_SEQ) {
		LIN_SEQ = lIN_SEQ;
	}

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

	/**
	 * Both fields are declared here, after the first accessors, and still belong to every
	 * instance. The type number is an int and defaults to 0.
	 */
	private String MGRCHANNEL_TYP;
	private int MGRCHANNEL_TYPNO;


	public String getMGRCHANNEL_TYP() {
		return MGRCHANNEL_TYP;
	}

	public void setMGRCHANNEL_TYP(String mGRCHANNEL_TYP) {
		MGRCHANNEL_TYP = mGRCHANNEL_TYP;
	}

	public int getMGRCHANNEL_TYPNO() {
		return MGRCHANNEL_TYPNO;
	}

	public void setMGRCHANNEL_TYPNO(int mGRCHANNEL_TYPNO) {
		MGRCHANNEL_TYPNO = mGRCHANNEL_TYPNO;
	}

	public String getELC_NAM() {
		return ELC_NAM;
	}

	public void setELC_NAM(String ELC_NAM) {
		this.ELC_NAM = ELC_NAM;
	}

	public String getISD_DSC() {
		return ISD_DSC;
	}

	public void setISD_DSC(String ISD_DSC) {
		this.ISD_DSC = ISD_DSC;
	}

	public String getJUDGE_DSC() {
		return JUDGE_DSC;
	}

	public void setJUDGE_DSC(String JUDGE_DSC) {
		this.JUDGE_DSC = JUDGE_DSC;
	}

	public String getFLG_TYP() {
		return FLG_TYP;
	}

	public void setFLG_TYP(String fLG_TYP) {
		this.FLG_TYP = fLG_TYP;
	}

	public String getIPT_SHT() {
		return IPT_SHT;
	}

	public void setIPT_SHT(String IPT_SHT) {
		this.IPT_SHT = IPT_SHT;
	}

	public String getIRT_NO() {
		return IRT_NO;
	}

	public void setIRT_NO(String iRT_NO) {
		this.IRT_NO = iRT_NO;
	}

	public String getFILE_NAM() {
		return FILE_NAM;
	}

	public void setFILE_NAM(String FILE_NAM) {
		this.FILE_NAM = FILE_NAM;
	}

	public String getVAL_NUM() {
		return VAL_NUM;
	}

	public void setVAL_NUM(String vAL_NUM) {
		this.VAL_NUM = vAL_NUM;
	}

	public String getSTAND_VAL() {
		return STAND_VAL;
	}

	public void setSTAND_VAL(String STAND_VAL) {
		this.STAND_VAL = STAND_VAL;
	}

	public String getCHK_DTM() {
		return CHK_DTM;
	}

	public void setCHK_DTM(String cHK_DTM) {
		this.CHK_DTM = cHK_DTM;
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

	public String getDIGITS_VAL() {
		return DIGITS_VAL;
	}

	public void setDIGITS_VAL(String dIGITS_VAL) {
		DIGITS_VAL = dIGITS_VAL;
	}

	public String getUNI_DSC() {
		return UNI_DSC;
	}

	public void setUNI_DSC(String uNI_DSC) {
		UNI_DSC = uNI_DSC;
	}

	public int getFLG_UPLOAD() {
		return FLG_UPLOAD;
	}

	public void setFLG_UPLOAD(int FLG_UPLOAD) {
		this.FLG_UPLOAD = FLG_UPLOAD;
	}

	public String getVAL_DSC() {
		return VAL_DSC;
	}

	public void setVAL_DSC(String vAL_DSC) {
		VAL_DSC = vAL_DSC;
	}
	
	public String getCHK_TYP() {
		return CHK_TYP;
	}

	public void setCHK_TYP(String cHK_TYP) {
		CHK_TYP = cHK_TYP;
	}

	public String getISD_DM() {
		return ISD_DM;
	}

	public void setISD_DM(String ISD_DM) {
		this.ISD_DM = ISD_DM;
	}

	public String getISD_NO() {
		return ISD_NO;
	}

	public void setISD_NO(String ISD_NO) {
		this.ISD_NO = ISD_NO;
	}

	public String getELC_NO() {
		return ELC_NO;
	}

	public void setELC_NO(String ELC_NO) {
		this.ELC_NO = ELC_NO;
	}

	public String getREL_NO() {
		return REL_NO;
	}

	public void setREL_NO(String REL_NO) {
		this.REL_NO = REL_NO;
	}

	public String getIPT_NO() {
		return IPT_NO;
	}

	public void setIPT_NO(String IPT_NO) {
		this.IPT_NO = IPT_NO;
	}

	/**
	 * Public flag with no accessor, false until a caller sets it.
	 */
	public boolean isChecked = false;
	// 外层下限值
	public String llow_val;
	// 外层上限值
	public String hhigh_val;
	
	/**
	 * @param num
	 * @return 0: 在范围内 1: 超出HIGH_VAL/LOW_VAL 2: 超出hhigh_val/llow_val
	 */
	public int checkValue(String num) {
		// The outer band is tested first, so a value past both bands reports 2. Example with
		// LOW_VAL "0", HIGH_VAL "500", llow_val "-10" and hhigh_val "600": "550" gives 1, "700"
		// gives 2 and "250" gives 0. A null, empty or non-numeric num makes every test false and
		// returns 0.
		if (isMax(num, hhigh_val)||isMin(num, llow_val)) {
			return 2;
		} 
		else if (isMax(num, HIGH_VAL)||isMin(num, LOW_VAL)) {
			return 1;
		} 
		else{
				return 0;
	}
	}
	private boolean isMax(String source, String dest) {
		boolean b = false;
		// The comparison is strict, so a value equal to the bound counts as inside. A failed parse
		// of either string is caught and printed, and the result stays false.
		if (source != null && source.length() > 0) {
			if (dest != null && dest.length() > 0) {
				try {
					float value = Float.valueOf(source);
					float comval = Float.valueOf(dest);
					if (value > comval) {
						b = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}

	private boolean isMin(String source, String dest) {
		boolean b = false;
		// Mirror of isMax with a strict less-than. A null or empty input, or a value or bound that
		// fails to parse, gives false.
		if (source != null && source.length() > 0) {
			if (dest != null && dest.length() > 0) {
				try {
				float value = Float.valueOf(source);
				float comval = Float.valueOf(dest);
					if (value < comval) {
						b = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}
}
