/*
 * Starts a set of DownloadThread workers and polls them once a second until all report finished or
 * exit is called. On each poll it tells the listener whether everything has finished, through
 * msg.obj, and passes the first thread's handle code in msg.what.
 */
package net.telvonix.mobile.download;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class BusinessDataDownloader {

	protected Context context;
	/**
	 * Taken once, when the class is initialized, from the looper of the thread that triggers it.
	 */
	private static Looper mainlooper = Looper.myLooper();
	public static MainHandler mainHandler ;
	private List<DownloadThread> downloadThreads;
	private volatile boolean exit;
	private static final String TAG = "BusinessDataDownloader";
	public static MainHandler getMainHandler(){
		if(mainHandler == null){
			mainHandler = new MainHandler(mainlooper);
			System.out.println("DownloadThread looper = " + mainHandler.getLooper().toString());
		}
		return mainHandler;
	}
	//初始化一个下载器
	public BusinessDataDownloader(Context context) {
		super();
		this.context = context;
	}
	public void setDownloadThreads(List<DownloadThread> downloadThreads) {
		this.downloadThreads = downloadThreads;
	}
	
	/**
	 * 同步数据，启动所有下载线程并等待全部完成
	 * @param listener
	 * @throws Exception
	 */

	public void download(DownloadProgressListener listener) throws Exception{
		if(downloadThreads == null||downloadThreads.size()==0){
			return;
		}
		int size = this.downloadThreads.size();
		
		for (int i = 0; i < size; i++) {
			this.downloadThreads.get(i).start();
		}
		boolean notfinished = true; 
		// The listener is called every round, so it also receives the final round in which obj is
		// true; exit ends the loop at the next check, after the current round's report.
		while(notfinished && !exit){

			Thread.sleep(1000);//每隔1秒钟, 返回一下完成情况

			notfinished = false;
			for (int i = 0; i < size; i++) {
				// Null entries count as finished.
				if(downloadThreads.get(i) != null ){
						if(downloadThreads.get(i).isFinish()==false){
							notfinished = true;
							
						}						
					
				}
			}
			if (listener != null) {
				Message msg = new Message();
				msg.obj = !notfinished;
				// Only the first thread's code is reported; the codes of any other threads are
				// ignored.
				msg.what = downloadThreads.get(0).getHandleCode();
				listener.onDownloadFinish(msg);
			}
		}//while
		
		
	}

  private ThreadListener threadListener;
  public void setThreadListener(ThreadListener threadListener) {
	  this.threadListener = threadListener;
  }
  public ThreadListener getThreadListener(){
	  return this.threadListener;
  }

  /**
   * 线程监听接口
   */
    public  interface ThreadListener{
	   void onFinished(int threadId);
    }
    /**
	 * 设置退出标志
	 */
	public void exit(){
		this.exit = true;
	}
	/**
	 * 获取线程数量
	 */
	public int getThreadSize(){
		if(this.downloadThreads==null||this.downloadThreads.size()==0){
			return 0;
		}else{
			return this.downloadThreads.size();
		}
	}
}
