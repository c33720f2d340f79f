/*
 * Maps one row of T_TASK_REGIONS via xUtils annotations, pairing a REL_NO with an IRT_NO and an
 * IPT_NO, each with its short text. It also holds note, sequence and description text. Getters and
 * setters store and return values unchanged.
 */
package net.telvonix.mobile.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * @ClassName: TTaskRegions
 * @Description: 巡检区域信息
 */
@Table(name = "T_TASK_REGIONS")
public class TTaskRegions {
	@Id(column = "ID")
	private int id;
	@Column(column = "REL_NO")
	private int rel_no;

	@Column(column = "IRT_NO")
	private int irt_no;
	@Column(column = "IRT_SHT")
	private String irt_sht;

	@Column(column = "IPT_NO")
	private int ipt_no;
	@Column(column = "IPT_SHT")
	private String ipt_sht;
	@Column(column = "IPT_NOT")
	private String ipt_not;
	/**
	 * LIN_SEQ is a String, so ordering by it as text puts "10" before "9". Numeric order needs
	 * zero-padded values or parsing to int first.
	 */
	@Column(column = "LIN_SEQ")
	private String lin_seq;
	@Column(column = "IPT_DES")
	private String ipt_des;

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

	public String getIpt_sht() {
		return ipt_sht;
	}

	public void setIpt_sht(String ipt_sht) {
		this.ipt_sht = ipt_sht;
	}

	public String getIpt_not() {
		return ipt_not;
	}

	public void setIpt_not(String ipt_not) {
		this.ipt_not = ipt_not;
	}

	public String getLin_seq() {
		return lin_seq;
	}

	public void setLin_seq(String lin_seq) {
		this.lin_seq = lin_seq;
	}

	public String getIpt_des() {
		return ipt_des;
	}

	public void setIpt_des(String ipt_des) {
		this.ipt_des = ipt_des;
	}

	public int getIrt_no() {
		return irt_no;
	}

	public void setIrt_no(int irt_no) {
		this.irt_no = irt_no;
	}

	public String getIrt_sht() {
		return irt_sht;
	}

	public void setIrt_sht(String irt_sht) {
		this.irt_sht = irt_sht;
	}

	/**
	 * Prints every column including id. The IRT fields come last even though they are declared
	 * before IPT_NO.
	 */
	@Override
	public String toString() {
		return "TTaskRegions [id=" + id + ", rel_no=" + rel_no + ", ipt_no="
				+ ipt_no + ", ipt_sht=" + ipt_sht + ", ipt_not=" + ipt_not
				+ ", lin_seq=" + lin_seq + ", ipt_des=" + ipt_des + ", irt_no="
				+ irt_no + ", irt_sht=" + irt_sht + "]";
	}
}
