/*
 * Maps one row of the BASE_DEVICEINFO table through xUtils DbUtils annotations, with ID as the
 * primary key and ELC_NO and ELC_NAM as plain columns.
 */
package net.telvonix.mobile.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="BASE_DEVICEINFO")
public class BaseDeviceInfo {
	@Id
	@Column(column="ID")
	private int id;//主键ID
	@Column(column="ELC_NO")
	private int elc_no;//设备编号
	@Column(column="ELC_NAM")
	private String elc_nam;//设备名称
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	 * Leaves out id, so two rows that differ only in their key print the same.
	 */
	@Override
	public String toString() {
		return "BaseDeviceInfo [elc_no=" + elc_no + ", elc_nam=" + elc_nam
				+ "]";
	}
	
	
}
