/*
 * Maps one row of T_TASKREGION_ITEMS via xUtils annotations. It has the same ISD, IPT, ELC and
 * MGRCHANNEL columns as TTaskItems, but no IPT_SHT, ENT_DTM or VAL_NUM. Getters and setters store
 * values unchanged, and toString lists every field, id included.
 */
package net.telvonix.mobile.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "T_TASKREGION_ITEMS")
public class TTaskRegionItems {
	@Id
	@Column(column = "ID")
	private int id;

	/**
	 * REL_NO, IPT_NO and ISD_NO are ints here, as in TTaskItems, so rows from both tables can be
	 * matched on them with ==. TTaskInfo keeps REL_NO as text instead.
	 */
	@Column(column = "REL_NO")
	private int rel_no;
	@Column(column = "IPT_NO")
	private int ipt_no;
	@Column(column = "ISD_NO")
	private int isd_no;
	/**
	 * ISD_STA and FLG_TYP are free text. Nothing here limits their values, and they stay null
	 * until set.
	 */
	@Column(column = "ISD_STA")
	private String isd_sta;
	@Column(column = "ISD_SHT")
	private String isd_sht;
	@Column(column = "MGRCHANNEL_TYP")
	private String mgrchannel_typ;
	/**
	 * MGRCHANNEL_TYPNO is an int paired with the text MGRCHANNEL_TYP. The two are set separately,
	 * so nothing keeps them in step.
	 */
	@Column(column = "MGRCHANNEL_TYPNO")
	private int mgrchannel_typno;
	@Column(column = "ELC_NO")
	private int elc_no;
	@Column(column = "ELC_NAM")
	private String elc_nam;
	@Column(column = "ISD_DSC")
	private String isd_dsc;
	@Column(column = "JUDGE_DSC")
	private String judge_dsc;

	@Column(column = "FLG_TYP")
	private String flg_typ;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRel_no() {
		return rel_no;
	}

	public void setRel_no(int rel_no) {
		this.rel_no = rel_no;
	}

	public int getIpt_no() {
		return ipt_no;
	}

	public void setIpt_no(int ipt_no) {
		this.ipt_no = ipt_no;
	}

	public int getIsd_no() {
		return isd_no;
	}

	public void setIsd_no(int isd_no) {
		this.isd_no = isd_no;
	}

	public String getIsd_sta() {
		return isd_sta;
	}

	public void setIsd_sta(String isd_sta) {
		this.isd_sta = isd_sta;
	}

	public String getIsd_sht() {
		return isd_sht;
	}

	public void setIsd_sht(String isd_sht) {
		this.isd_sht = isd_sht;
	}

	public String getMgrchannel_typ() {
		return mgrchannel_typ;
	}

	public void setMgrchannel_typ(String mgrchannel_typ) {
		this.mgrchannel_typ = mgrchannel_typ;
	}

	public int getMgrchannel_typno() {
		return mgrchannel_typno;
	}

	public void setMgrchannel_typno(int mgrchannel_typno) {
		this.mgrchannel_typno = mgrchannel_typno;
	}

	public int getElc_no() {
		return elc_no;
	}

	public void setElc_no(int elc_no) {
		this.elc_no = elc_no;
	}

	public String getElc_nam() {
		return elc_nam;
	}

	public void setElc_nam(String elc_nam) {
		this.elc_nam = elc_nam;
	}

	public String getIsd_dsc() {
		return isd_dsc;
	}

	public void setIsd_dsc(String isd_dsc) {
		this.isd_dsc = isd_dsc;
	}

	public String getJudge_dsc() {
		return judge_dsc;
	}

	public void setJudge_dsc(String judge_dsc) {
		this.judge_dsc = judge_dsc;
	}

	public String getFlg_typ() {
		return flg_typ;
	}

	public void setFlg_typ(String flg_typ) {
		this.flg_typ = flg_typ;
	}

	/**
	 * Prints null for unset text fields and 0 for unset ints. A 0 in rel_no or isd_no can
	 * therefore mean either the value 0 or a field that was never set.
	 */
	@Override
	public String toString() {
		return "TTaskRegionItems [id=" + id + ", rel_no=" + rel_no + ", ipt_no="
				+ ipt_no + ", isd_no=" + isd_no + ", isd_sta=" + isd_sta
				+ ", isd_sht=" + isd_sht + ", mgrchannel_typ=" + mgrchannel_typ
				+ ", mgrchannel_typno=" + mgrchannel_typno + ", elc_no=" + elc_no
				+ ", elc_nam=" + elc_nam + ", isd_dsc=" + isd_dsc
				+ ", judge_dsc=" + judge_dsc + ", flg_typ=" + flg_typ + "]";
	}

}
