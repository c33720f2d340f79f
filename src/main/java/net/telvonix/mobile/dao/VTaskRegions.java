/*
 * Mutable holder pairing an IcIptByRelNoBean with three integer counters and a checked flag.
 */
package net.telvonix.mobile.dao;

import net.telvonix.mobile.SOA.entity.response.IcIptByRelNoBean;

public class VTaskRegions {
	public IcIptByRelNoBean bean=new IcIptByRelNoBean();
	public int cnt;
	public int cup;
	public int cln;
	public boolean isChecked;
}
