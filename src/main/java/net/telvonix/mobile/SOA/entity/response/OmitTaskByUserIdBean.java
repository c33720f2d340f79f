/*
 * Pairs an int count omitNum with one TaskByUserIdBean; omitNum reads 0 and bean null until their
 * setters run.
 */
package net.telvonix.mobile.SOA.entity.response;

public class OmitTaskByUserIdBean {
	private int omitNum;
	private TaskByUserIdBean bean;
	public int getOmitNum() {
		return omitNum;
	}
	public void setOmitNum(int omitNum) {
		this.omitNum = omitNum;
	}
	public TaskByUserIdBean getBean() {
		return bean;
	}
	public void setBean(TaskByUserIdBean bean) {
		this.bean = bean;
	}
	
	
}
