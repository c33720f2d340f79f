/*
 * Holds a begin time, an end time and a status value as Strings for a PB query; the accessors
 * store and return them unchanged with no format checks.
 */
package net.telvonix.mobile.SOA.entity.request;

public class PbRequest {

	private String begDtm;
	private String endDtm;
	private String pbSta;
	public String getBegDtm() {
		return begDtm;
	}
	public void setBegDtm(String begDtm) {
		this.begDtm = begDtm;
	}
	public String getEndDtm() {
		return endDtm;
	}
	public void setEndDtm(String endDtm) {
		this.endDtm = endDtm;
	}
	public String getPbSta() {
		return pbSta;
	}
	public void setPbSta(String pbSta) {
		this.pbSta = pbSta;
	}
}
