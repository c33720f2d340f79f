/*
 * Maps one row of T_LINE_REGIONS through xUtils DbUtils annotations, tying a route number to a
 * patrol point and that point's identifier, description, short name and note, under a separate ID
 * key. Nothing in the mapping stops several rows from sharing one IRT_NO, so a route can list many
 * points.
 */
package net.telvonix.mobile.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="T_LINE_REGIONS")
public class TLineRegions {
	@Id
	@Column(column="ID")
	private int id; //主键
	/**
	 * irt_no and ipt_no are ints here while BaseRegionInfo holds the same values as Strings, and
	 * unset values read as 0.
	 */
	@Column(column="IRT_NO")
	private int irt_no; //巡检路线编号
	@Column(column="IPT_NO")
	private int ipt_no; //巡检点编号
	@Column(column="IPT_ID")
	private String ipt_id; //巡检点标识符
	@Column(column="IPT_DSC")
	private String ipt_dsc;//巡检点描述
	@Column(column="IPT_SHT")
	private String ipt_sht; //巡检点简称
	@Column(column="IPT_NOT")
	private String ipt_not; //巡检点备注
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
	public int getIpt_no() {
		return ipt_no;
	}
	public void setIpt_no(int ipt_no) {
		this.ipt_no = ipt_no;
	}
	public String getIpt_id() {
		return ipt_id;
	}
	public void setIpt_id(String ipt_id) {
		this.ipt_id = ipt_id;
	}
	public String getIpt_dsc() {
		return ipt_dsc;
	}
	public void setIpt_dsc(String ipt_dsc) {
		this.ipt_dsc = ipt_dsc;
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
	/**
	 * Prints all seven mapped fields, key first.
	 */
	@Override
	public String toString() {
		return "TLineRegions [id=" + id + ", irt_no=" + irt_no + ", ipt_no="
				+ ipt_no + ", ipt_id=" + ipt_id + ", ipt_dsc=" + ipt_dsc
				+ ", ipt_sht=" + ipt_sht + ", ipt_not=" + ipt_not + "]";
	}
	
	
}
