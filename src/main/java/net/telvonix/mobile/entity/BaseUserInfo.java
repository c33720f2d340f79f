/*
 * Maps one row of BASE_USERINFO through xUtils DbUtils annotations. The row is keyed by the
 * account string USR_ID and holds the name, password, status, account type and a validity period.
 */
package net.telvonix.mobile.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name="BASE_USERINFO")
public class BaseUserInfo {
	@Id
	@Column(column="USR_ID")
	private String usr_id;//用户账号
	@Column(column="USR_NAM")
	private String usr_nam;//用户昵称
	@Column(column="USR_PWD")
	private String usr_pwd;//账号密码
	/**
	 * Held as text, so checks compare it with "1" or "0" as strings, not as numbers.
	 */
	@Column(column="VALID_STA")
	private String valid_sta;//用户有效状态(1启用，0停用)
	/**
	 * begin_date and end_date map to the columns BEGIN_DAT and END_DAT, so field names and column
	 * names differ and queries use the column names.
	 */
	@Column(column="BEGIN_DAT")
	private Date begin_date;//账号开始使用日期
	@Column(column="END_DAT")
	private Date end_date;//账号结束使用日期
	@Column(column="USR_TYP")
	private String usr_typ;//账号类型
	
	public String getUsr_id() {
		return usr_id;
	}
	public void setUsr_id(String usr_id) {
		this.usr_id = usr_id;
	}
	public String getUsr_nam() {
		return usr_nam;
	}
	public void setUsr_nam(String usr_nam) {
		this.usr_nam = usr_nam;
	}
	public String getValid_sta() {
		return valid_sta;
	}
	public void setValid_sta(String valid_sta) {
		this.valid_sta = valid_sta;
	}
	public String getUsr_pwd() {
		return usr_pwd;
	}
	public void setUsr_pwd(String usr_pwd) {
		this.usr_pwd = usr_pwd;
	}
	public Date getBegin_date() {
		return begin_date;
	}
	public void setBegin_date(Date begin_date) {
		this.begin_date = begin_date;
	}
	public Date getEnd_date() {
		return end_date;
	}
	public void setEnd_date(Date end_date) {
		this.end_date = end_date;
	}
	public String getUsr_typ() {
		return usr_typ;
	}
	public void setUsr_typ(String usr_typ) {
		this.usr_typ = usr_typ;
	}
	/**
	 * Prints all seven mapped fields, in the order id, name, status, password, dates, type.
	 */
	@Override
	public String toString() {
		return "BaseUserInfo [usr_id=" + usr_id + ", usr_nam=" + usr_nam
				+ ", valid_sta=" + valid_sta + ", usr_pwd=" + usr_pwd
				+ ", begin_date=" + begin_date + ", end_date=" + end_date
				+ ", usr_typ=" + usr_typ + "]";
	}
	
	
}
