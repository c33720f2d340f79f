/*
 * Maps one row of T_TASK_ITEMS via xUtils annotations, combining an item's ISD codes and status
 * with its IPT and ELC codes and names under one REL_NO. Getters and setters store and return
 * values unchanged. There is no toString override, so logging an instance prints only the class
 * name and hash code inherited from Object.
 */
package net.telvonix.mobile.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "T_TASK_ITEMS")
public class TTaskItems {
	@Id(column = "ID")
	private int id;
	@Column(column = "REL_NO")
	private int rel_no;
	@Column(column = "ISD_NO")
	private int isd_no;
	@Column(column = "ISD_STA")
	private String isd_sta;
	@Column(column = "ISD_SHT")
	private String isd_sht;
	@Column(column = "IPT_NO")
	private int ipt_no;

	/**
	 * IPT_SHT and ELC_NAM hold text next to the numeric IPT_NO and ELC_NO. Nothing here keeps a
	 * code and its text in step, so changing a code does not update its text.
	 */
	@Column(column = "IPT_SHT")
	private String ipt_sht;
	@Column(column = "FLG_TYP")
	private String flg_typ;
	@Column(column = "MGRCHANNEL_TYP")
	private String mgrchannel_typ;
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
	/**
	 * ENT_DTM and VAL_NUM are Strings, so their format is whatever the caller sets. Sorting
	 * ENT_DTM as text orders correctly only if every value uses the same fixed-width layout.
	 */
	@Column(column = "ENT_DTM")
	private String ent_dtm;
	@Column(column = "VAL_NUM")
	private String val_num;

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

	public int getIpt_no() {
		return ipt_no;
	}

	public void setIpt_no(int ipt_no) {
		this.ipt_no = ipt_no;
	}

	public String getIpt_sht() {
		return ipt_sht;
	}

	public void setIpt_sht(String ipt_sht) {
		this.ipt_sht = ipt_sht;
	}

	public String getFlg_typ() {
		return flg_typ;
	}

	public void setFlg_typ(String flg_typ) {
		this.flg_typ = flg_typ;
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

	public String getEnt_dtm() {
		return ent_dtm;
	}

	public void setEnt_dtm(String ent_dtm) {
		this.ent_dtm = ent_dtm;
	}

	public String getVal_num() {
		return val_num;
	}

	public void setVal_num(String val_num) {
		this.val_num = val_num;
	}

}
