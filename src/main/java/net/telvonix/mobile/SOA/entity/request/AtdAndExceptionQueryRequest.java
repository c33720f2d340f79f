/*
 * Holds a single string, staName, read and written through one getter and setter.
 */
package net.telvonix.mobile.SOA.entity.request;

public class AtdAndExceptionQueryRequest {
	
	private String staName;

	public String getStaName() {
		return staName;
	}

	public void setStaName(String staName) {
		this.staName = staName;
	}

}
