/*
 * Holds an IcIptByRelNoBean next to two plain strings, TSK_DTM and REL_SHT, with no logic beyond
 * getters and setters.
 */
package net.telvonix.mobile.entity;

import net.telvonix.mobile.SOA.entity.response.IcIptByRelNoBean;

public class ArrIcIptByRelNoBean {
	private String TSK_DTM;
	private String REL_SHT;
	/**
	 * Null until setBean is called; getBean returns the object as stored.
	 */
	private IcIptByRelNoBean bean;
	public String getTSK_DTM() {
		return TSK_DTM;
	}
	public void setTSK_DTM(String tSK_DTM) {
		TSK_DTM = tSK_DTM;
	}

	
	public String getREL_SHT() {
		return REL_SHT;
	}
	public void setREL_SHT(String rEL_SHT) {
		REL_SHT = rEL_SHT;
	}
	public IcIptByRelNoBean getBean() {
		return bean;
	}
	public void setBean(IcIptByRelNoBean bean) {
		this.bean = bean;
	}

}
