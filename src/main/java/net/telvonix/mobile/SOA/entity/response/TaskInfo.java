/*
 * Task summary with camelCase names: an int task number plus String short text, description, task
 * and entry times, unit name, status, overdue marker and entering user. Every value is stored as
 * set; relNo reads 0 until set and the rest read null.
 */
package net.telvonix.mobile.SOA.entity.response;

public class TaskInfo {

	private int relNo;
	private String relSht;
	private String relDesc;
	private String taskDtm;
	private String entDtm;
	private String unitName;

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	private String relSta;
	/**
	 * Overdue marker as a String supplied by the caller; unlike TaskByUserIdBean, nothing here
	 * computes it from the task time.
	 */
	private String overdue;
	private String entUser;
	public int getRelNo() {
		return relNo;
	}
	public void setRelNo(int relNo) {
		this.relNo = relNo;
	}
	public String getRelSht() {
		return relSht;
	}
	public void setRelSht(String relSht) {
		this.relSht = relSht;
	}
	public String getRelDesc() {
		return relDesc;
	}
	public void setRelDesc(String relDesc) {
		this.relDesc = relDesc;
	}
	public String getTaskDtm() {
		return taskDtm;
	}
	public void setTaskDtm(String taskDtm) {
		this.taskDtm = taskDtm;
	}
	public String getEntDtm() {
		return entDtm;
	}
	public void setEntDtm(String entDtm) {
		this.entDtm = entDtm;
	}
	public String getRelSta() {
		return relSta;
	}
	public void setRelSta(String relSta) {
		this.relSta = relSta;
	}
	public String getOverdue() {
		return overdue;
	}
	public void setOverdue(String overdue) {
		this.overdue = overdue;
	}
	public String getEntUser() {
		return entUser;
	}
	public void setEntUser(String entUser) {
		this.entUser = entUser;
	}
}
