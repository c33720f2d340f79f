/*
 * Holds one task summary as eight String fields with plain getters and setters, and unlike the
 * other entities it carries no xUtils table annotations. Its REL_NO and UNIT_NO are Strings,
 * whereas TTaskDetails and TTaskLines store them as int. Matching them therefore needs a
 * conversion such as Integer.parseInt, which throws on empty or non-numeric text.
 */
package net.telvonix.mobile.entity;

public class TTaskInfo {

	private String rel_no;
	private String rel_sht;
	private String rel_sta;
	private String rel_dsc;
	private String tsk_dtm;
	private String unit_no;
	private String unit_nam;
	private String usr_nam;

	public String getRel_no() {
		return rel_no;
	}

	public void setRel_no(String rel_no) {
		this.rel_no = rel_no;
	}

	public String getRel_sht() {
		return rel_sht;
	}

	public void setRel_sht(String rel_sht) {
		this.rel_sht = rel_sht;
	}

	public String getRel_sta() {
		return rel_sta;
	}

	public void setRel_sta(String rel_sta) {
		this.rel_sta = rel_sta;
	}

	public String getRel_dsc() {
		return rel_dsc;
	}

	public void setRel_dsc(String rel_dsc) {
		this.rel_dsc = rel_dsc;
	}

	public String getTsk_dtm() {
		return tsk_dtm;
	}

	public void setTsk_dtm(String tsk_dtm) {
		this.tsk_dtm = tsk_dtm;
	}

	public String getUnit_no() {
		return unit_no;
	}

	public void setUnit_no(String unit_no) {
		this.unit_no = unit_no;
	}

	public String getUnit_nam() {
		return unit_nam;
	}

	public void setUnit_nam(String unit_nam) {
		this.unit_nam = unit_nam;
	}

	public String getUsr_nam() {
		return usr_nam;
	}

	public void setUsr_nam(String usr_nam) {
		this.usr_nam = usr_nam;
	}

}
