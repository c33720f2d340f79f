/*
 * Maps one row of T_TASK_LINES via xUtils annotations: an IRT_NO with its short text and type,
 * plus UNIT and GRP number and name columns. Each value is read and written unchanged through
 * getters and setters.
 */
package net.telvonix.mobile.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "T_TASK_LINES")
public class TTaskLines {

	@Id
	@Column(column = "ID")
	private int id;

	@Column(column = "IRT_NO")
	private int irt_no;
	@Column(column = "IRT_SHT")
	private String irt_sht;
	@Column(column = "IRT_TYP")
	private String irt_typ;
	/**
	 * IRT_TYPNO and GRP_NO are text, while IRT_NO and UNIT_NO are ints. The text columns keep
	 * leading zeros such as "007" and need parsing before any numeric use.
	 */
	@Column(column = "IRT_TYPNO")
	private String irt_typno;
	@Column(column = "UNIT_NO")
	private int unit_no;
	@Column(column = "UNIT_NAM")
	private String unit_nam;
	@Column(column = "GRP_NO")
	private String grp_no;
	@Column(column = "GRP_NAM")
	private String grp_nam;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getIrt_typ() {
		return irt_typ;
	}

	public void setIrt_typ(String irt_typ) {
		this.irt_typ = irt_typ;
	}

	public String getIrt_typno() {
		return irt_typno;
	}

	public void setIrt_typno(String irt_typno) {
		this.irt_typno = irt_typno;
	}

	public int getUnit_no() {
		return unit_no;
	}

	public void setUnit_no(int unit_no) {
		this.unit_no = unit_no;
	}

	public String getUnit_nam() {
		return unit_nam;
	}

	public void setUnit_nam(String unit_nam) {
		this.unit_nam = unit_nam;
	}

	public String getGrp_no() {
		return grp_no;
	}

	public void setGrp_no(String grp_no) {
		this.grp_no = grp_no;
	}

	public String getGrp_nam() {
		return grp_nam;
	}

	public void setGrp_nam(String grp_nam) {
		this.grp_nam = grp_nam;
	}

	/**
	 * Prints every column except id under the BaseLineInfo label. Unset ints show as 0 and unset
	 * Strings as null.
	 */
	@Override
	public String toString() {
		return "BaseLineInfo [irt_no=" + irt_no + ", irt_sht=" + irt_sht
				+ ", irt_typ=" + irt_typ + ", irt_typno=" + irt_typno
				+ ", unit_no=" + unit_no + ", unit_nam=" + unit_nam
				+ ", grp_no=" + grp_no + ", grp_nam=" + grp_nam + "]";
	}
}
