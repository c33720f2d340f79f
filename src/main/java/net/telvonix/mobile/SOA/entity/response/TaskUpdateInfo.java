/*
 * Pairs one IcrelResponse with one IcrellinResponse as a single task update; both are stored by
 * reference and null until set.
 */
package net.telvonix.mobile.SOA.entity.response;

public class TaskUpdateInfo {

	private IcrelResponse icrel;
	private IcrellinResponse  icrellin;
	public IcrellinResponse getIcrellin() {
		return icrellin;
	}
	public void setIcrellin(IcrellinResponse icrellin) {
		this.icrellin = icrellin;
	}
	
	public IcrelResponse getIcrel() {
		return icrel;
	}
	public void setIcrel(IcrelResponse icrel) {
		this.icrel = icrel;
	}
	
}
