/*
 * Handler that logs the number of a finished thread.
 */
package net.telvonix.mobile.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainHandler extends Handler{
	
	public MainHandler(Looper lp){super(lp);}

	public void handleMessage(Message msg) {
		// msg.obj must be an Integer; any other type, or null, throws here.
		int threadno = (Integer)msg.obj;
		
		System.out.println("线程" + threadno + "执行完毕！");
		
	}

}
