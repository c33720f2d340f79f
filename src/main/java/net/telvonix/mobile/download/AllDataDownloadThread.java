/*
 * Runs the one-key download request on its own looper thread and hands a successful response to
 * TaskThread, which writes it into the local database. run prepares a looper, builds the SOAClient
 * parameters, executes the request and then blocks in Looper.loop. Each outcome shown ends with a
 * message posted to subHandler on that looper. subHandler sets the finish flag and handle code
 * that BusinessDataDownloader polls, then quits the loop so run returns.
 */
package net.telvonix.mobile.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.SOA.entity.response.TotalInfoResponse;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAConstant;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.dao.OnlineUserDao;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.SharePreferenceUtil;

/**
 * 一键下载线程类
 *
 */
public class AllDataDownloadThread extends DownloadThread{

	private Context context;
	private OnlineUserDao onlineUserDao;
	private Looper mylooper;
	private subHandler handler;
	public AllDataDownloadThread(BusinessDataDownloader downloader, String action, String startDtm,
								 String endDtm, String orgNo, String begTime, String endTime,
								 String pbSta, String tsk_arrs, boolean isRefreshing) {
		super(downloader, action, startDtm, endDtm, orgNo, begTime, endTime, pbSta, tsk_arrs, isRefreshing);
		context = downloader.context;
		threadId = 8;
		initDB();
	}

	public int getThreadId() {
		return threadId;
	}
	

	@Override
	public void run() {
		// Preparing a looper lets subHandler post back to this thread, and Looper.loop below keeps
		// run from returning until subHandler quits it.
		Looper.prepare();
		mylooper = Looper.myLooper();
		final SharePreferenceUtil util = new SharePreferenceUtil(context, "setting_preference_name");
		LogWriteUtil.saveLogInfo("请求开始时间："+System.currentTimeMillis());
		SOAClient client = new SOAClient(action);
		client.setDownloadTask(isRefreshing);
		// A refresh sends both begDtm and endDtm; otherwise pbSta "01" sends only begDtm, "02"
		// only endDtm, and any other value sends neither a time nor pbSta.
		if (isRefreshing){
			client.pushParam("REL_NOS", tsk_arrs);
			client.pushParam("orgNo", orgNo);
			client.pushParam("chkDtm", util.getSyncBaseInfoDtm());
			client.pushParam("begDtm", begTime);
			client.pushParam("endDtm", endTime);
		}else{
			client.pushParam("REL_NOS", tsk_arrs);
			client.pushParam("orgNo", orgNo);
			client.pushParam("chkDtm", util.getSyncBaseInfoDtm());

			if ("01".equals(pbSta)){
				client.pushParam("begDtm", begTime);
				client.pushParam("pbSta",pbSta);
			}else if("02".equals(pbSta)){
				client.pushParam("endDtm", endTime);
				client.pushParam("pbSta",pbSta);
			}

		}
		client.execute(new SOAHandler() {
			
			@Override
			public void renderView() {
				try {
					LogWriteUtil.saveLogInfo("请求结束得到数据时间："+System.currentTimeMillis());
					if(getHandlerCode() == SOAConstant.Success){
						System.out.println("result is " + getContent());

						final TotalInfoResponse bean = JSON.parseObject(
								getContent(), TotalInfoResponse.class);
						TaskThread task = new TaskThread(bean);
						task.setmListener(new TaskThread.ProgressListener() {
							@Override
							public void onFinish(boolean isOk) {
								if (isOk){
									// The sync timestamp advances only when TaskThread committed,
									// so after a failed write the next request reuses the old
									// chkDtm.
									util.setSyncBaseInfoDtm(bean.getNowDtm());
								}
								// This runs on the TaskThread; the empty message carries what = 0,
								// which becomes the handle code.
								handler = new subHandler(mylooper);
								Message msg = new Message();
								handler.sendMessage(msg);
							}
						});
						task.start();
						MyApplication.getInstance().setPbBeans(bean.getPbList());
						// The pb list is stored on the application before the database write
						// finishes and regardless of its result, and it is persisted to
						// preferences only when pbSta is "00".
						if ("00".equals(pbSta)){
							SharePreferenceUtil sp = new SharePreferenceUtil(context, "setting_preference_name");
							sp.savePbList("pbKey", bean.getPbList());
						}
					}else{
						handler = new subHandler(mylooper);
						Message msg = new Message();
						// A non-success code from the request becomes this thread's handle code.
						msg.what = getHandlerCode();
						handler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					Log.e("SOAHandlerUtils", "error:" + e.getMessage());

					handler = new subHandler(mylooper);
					Message msg = new Message();
					handler.sendMessage(msg);
				}

			}
		});
		Looper.loop();

	}

	public class subHandler extends Handler {

		public subHandler(Looper lp){
			super(lp);
		}
		public void handleMessage(Message msg) {
			System.out.println("线程" + threadId + "执行完毕！");
			setFinish(true);
			setHandleCode(msg.what);
			getLooper().quit();
		}
	}

	private void initDB() {
		onlineUserDao = new OnlineUserDao(context);
	}
}
