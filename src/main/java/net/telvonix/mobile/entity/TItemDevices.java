/*
 * Maps one row of T_ITEM_DEVICES through xUtils DbUtils annotations, linking an item number to a
 * device number and name under a separate ID key. Nothing in the mapping stops one item number
 * from appearing in several rows with different devices.
 */
package net.telvonix.mobile.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="T_ITEM_DEVICES")
public class TItemDevices {
	@Id
	@Column(column="ID")
	private int id; //主键
	@Column(column="ISD_NO")
	private int isd_no; //巡检内容
	@Column(column="ELC_NO")
	private int elc_no; //设备编号
	@Column(column="ELC_NAM")
	private String elc_nam; //设备名称
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIsd_no() {
		return isd_no;
	}
	public void setIsd_no(int isd_no) {
		this.isd_no = isd_no;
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
	/**
	 * Prints all four mapped fields, key first.
	 */
	@Override
	public String toString() {
		return "TItemDevices [id=" + id + ", isd_no=" + isd_no + ", elc_no="
				+ elc_no + ", elc_nam=" + elc_nam + "]";
	}
	
	
}
