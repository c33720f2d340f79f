/*
 * Mutable holder for two string values, set and read through getters and setters with no
 * validation.
 */
package net.telvonix.mobile.SOA.entity.request;

public class AppCheckRequest {

	private String ORG_NO;
	private String VERSION_ID;

	public String getVERSION_ID() {
		return VERSION_ID;
	}

	public void setVERSION_ID(String vERSION_ID) {
		VERSION_ID = vERSION_ID;
	}

	public String getORG_NO() {
		return ORG_NO;
	}

	public void setORG_NO(String oRG_NO) {
		ORG_NO = oRG_NO;
	}
}
