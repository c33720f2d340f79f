/*
 * Mutable holder of nine strings. REL_NO, ISD_NO and ELC_NO, which AbnormalRequest and
 * DefectRequest hold as ints, are strings here, alongside value, description and file fields.
 * Because every field is a String, numbers are stored unparsed and no range or format check is
 * made. The accessors appear in a different order from the field declarations, which has no
 * effect.
 */
package net.telvonix.mobile.SOA.entity.request;

public class IcIsdAndFileRequest {

	private String CHK_DTM;
	private String REL_NO;
	private String IPT_NO;
	private String ELC_NO;
	private String ISD_NO;
	private String VAL_NUM;
	private String VAL_DSC;
	private String FLG_TYP;
	private String FILE_CONTENT;

	public String getFLG_TYP() {
		return FLG_TYP;
	}

	public void setFLG_TYP(String flg_typ) {
		FLG_TYP = flg_typ;
	}

	public String getVAL_NUM() {
		return VAL_NUM;
	}

	public void setVAL_NUM(String val_num) {
		VAL_NUM = val_num;
	}

	public String getCHK_DTM() {
		return CHK_DTM;
	}

	public void setCHK_DTM(String cHK_DTM) {
		CHK_DTM = cHK_DTM;
	}

	public String getFILE_CONTENT() {
		return FILE_CONTENT;
	}

	public void setFILE_CONTENT(String file_content) {
		FILE_CONTENT = file_content;
	}

	public String getVAL_DSC() {
		return VAL_DSC;
	}

	public void setVAL_DSC(String vAL_DSC) {
		VAL_DSC = vAL_DSC;
	}

	public String getREL_NO() {
		return REL_NO;
	}

	public void setREL_NO(String REL_NO) {
		this.REL_NO = REL_NO;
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

	public String getIPT_NO() {
		return IPT_NO;
	}

	public void setIPT_NO(String IPT_NO) {
		this.IPT_NO = IPT_NO;
	}

}
