/*
 * Mutable holder of four string values with plain getters and setters; none is checked, so unset
 * fields stay null. toString prints all four in a bracketed name=value list, where a field that
 * was never set appears as the text null.
 */
package net.telvonix.mobile.SOA.entity.request;

public class AppUpdateCountRequest {

	private String DEVICE_ID;

	private String USR_ID;

	private String REFRESH_DTM;

	private String APP_NO;

	public String getDEVICE_ID() {
		return DEVICE_ID;
	}

	public void setDEVICE_ID(String dEVICE_ID) {
		DEVICE_ID = dEVICE_ID;
	}

	public String getUSR_ID() {
		return USR_ID;
	}

	public void setUSR_ID(String uSR_ID) {
		USR_ID = uSR_ID;
	}

	public String getREFRESH_DTM() {
		return REFRESH_DTM;
	}

	public void setREFRESH_DTM(String rEFRESH_DTM) {
		REFRESH_DTM = rEFRESH_DTM;
	}

	public String getAPP_NO() {
		return APP_NO;
	}

	public void setAPP_NO(String aPP_NO) {
		APP_NO = aPP_NO;
	}

	@Override
	public String toString() {
		return "AppUpdateCountRequest [DEVICE_ID=" + DEVICE_ID + ", USR_ID="
				+ USR_ID + ", REFRESH_DTM=" + REFRESH_DTM + ", APP_NO="
				+ APP_NO + "]";
	}

}
