/*
 * Base worker holding the request parameters plus the finish flag and handle code that
 * BusinessDataDownloader polls; subclasses override run to do the work and set both.
 */
package net.telvonix.mobile.download;

public class DownloadThread extends Thread {
	private static final String TAG = "DownloadThread";
	protected int threadId= -1;
	protected String action;
	protected BusinessDataDownloader downloader;
	/**
	 * Volatile because it is set on the worker thread and read by the polling thread.
	 */
	protected volatile boolean finish = false;
	protected String startDtm;
	protected String endDtm;
	protected String orgNo;
    protected String begTime;
    protected String endTime;
    protected String pbSta;
    protected String tsk_arrs;
	protected boolean isRefreshing;
	private int handleCode=0;

	/**
	 * This constructor stores none of its arguments, leaving every field at its default.
	 */
	public DownloadThread(BusinessDataDownloader downloader, String action, String startDtm, String endDtm, String orgNo) {

	}

	public DownloadThread(BusinessDataDownloader downloader, String action, String startDtm,
						  String endDtm, String orgNo, String begTime, String endTime,
						  String pbSta, String tsk_arrs, boolean isRefreshing) {
		this.action = action;
		this.downloader = downloader;
		this.startDtm = startDtm;
		this.endDtm = endDtm;
		this.orgNo = orgNo;
		this.begTime = begTime;
		this.endTime = endTime;
		this.pbSta = pbSta;
		this.tsk_arrs=tsk_arrs;
		this.isRefreshing = isRefreshing;
	}

	public int getHandleCode() {
		return handleCode;
	}

	public void setHandleCode(int handleCode) {
		this.handleCode = handleCode;
	}

	/**
	 * 是否下载完毕
	 * @param finish
	 */
	public void setFinish(boolean finish) {
		this.finish = finish;
	}
	/**
	 * 下载完毕
	 * @return
	 */
	public boolean isFinish() {
		return finish;
	}

	@Override
	public void run() {
		// The base run does nothing, since no Runnable is given.
		super.run();
	}
}
