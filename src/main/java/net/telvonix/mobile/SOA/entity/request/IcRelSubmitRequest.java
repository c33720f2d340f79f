/*
 * Holds the four strings of a task-submit request with plain accessors. Nothing checks or formats
 * them, so the times are sent in whatever format the caller sets.
 */
package net.telvonix.mobile.SOA.entity.request;

/**
 * 任务提交(SOADJ10028.ICRELSubmit)请求
 */
public class IcRelSubmitRequest {

	private String beginDtm;// 第一条检查时间

	private String endDtm;// 最后一条检查时间

	private String memo;// 备注

	private String relNO;// 任务编号

	public String getBeginDtm() {
		return beginDtm;
	}

	public void setBeginDtm(String beginDtm) {
		this.beginDtm = beginDtm;
	}

	public String getEndDtm() {
		return endDtm;
	}

	public void setEndDtm(String endDtm) {
		this.endDtm = endDtm;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getRelNO() {
		return relNO;
	}

	public void setRelNO(String relNO) {
		this.relNO = relNO;
	}
}
