/*
 * Holds the ELC number, ISD number and a begin/end time pair of one request as Strings behind
 * plain accessors that store and return each value unchecked.
 */
package net.telvonix.mobile.SOA.entity.request;

public class IcrellinRequest {
	/**
	 * BEGIN_DTM is public, so it can also be set directly, bypassing setBEGIN_DTM.
	 */
	public String BEGIN_DTM;
	private String ELC_NO;
	private String END_DTM;
	private String ISD_NO;
	public String getISD_NO() {
		return ISD_NO;
	}
	public void setISD_NO(String iSD_NO) {
		ISD_NO = iSD_NO;
	}
	public String getELC_NO() {
		return ELC_NO;
	}
	public void setELC_NO(String eLC_NO) {
		ELC_NO = eLC_NO;
	}
	public String getBEGIN_DTM() {
		return BEGIN_DTM;
	}
	public void setBEGIN_DTM(String bEGIN_DTM) {
		BEGIN_DTM = bEGIN_DTM;
	}
	public String getEND_DTM() {
		return END_DTM;
	}
	public void setEND_DTM(String eND_DTM) {
		END_DTM = eND_DTM;
	}

}
