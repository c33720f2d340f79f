package net.telvonix.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.util.SharePreferenceUtil;

/**
 * PC sync service: listens on a TCP port and serves each accepted client on its own
 * ThreadReadWriterIOSocket thread. The port is the intent extra "port", else the setting
 * "socket_port" in setting_preference_name, else DEFAULT_PORT. Started by the PC side with an
 * intent (e.g. over adb), stopped by BatteryReceiver when USB power is removed.
 */
public class ConnectService extends Service {

	private static final String TAG = "ConnectService";

	public static final String EXTRA_PORT = "port";
	public static final String KEY_PORT = "socket_port";
	public static final int DEFAULT_PORT = 12580;

	/** 为false时客户端线程和监听线程退出循环 */
	public static volatile boolean ioThreadFlag;
	/** 正在上传图片的检查项 */
	public static IcIsdByIptNoBean bean;
	/** 正在上传的检查项 */
	public static List<IcIsdByIptNoBean> icisdBeans;
	/** 正在提交的任务号 */
	public static String relno;

	private ServerSocket serverSocket;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while already listening keeps the running port.
		if (serverSocket == null) {
			SharePreferenceUtil sp = new SharePreferenceUtil(this, "setting_preference_name");
			int port = sp.getInt(KEY_PORT, DEFAULT_PORT);
			if (intent != null) {
				port = intent.getIntExtra(EXTRA_PORT, port);
			}
			try {
				serverSocket = new ServerSocket(port);
				ioThreadFlag = true;
				new Thread(new AcceptRunnable(serverSocket), TAG).start();
				Log.d(TAG, "listening on port " + port);
			} catch (IOException e) {
				Log.e(TAG, "listen on port " + port + " failed", e);
				serverSocket = null;
				stopSelf();
			}
		}
		// The PC starts it again when it needs it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		ioThreadFlag = false;
		if (serverSocket != null) {
			try {
				// accept() then throws and the listening thread ends
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			serverSocket = null;
		}
		super.onDestroy();
	}

	/**
	 * Accepts clients until the server socket is closed.
	 */
	private class AcceptRunnable implements Runnable {

		private ServerSocket server;

		AcceptRunnable(ServerSocket server) {
			this.server = server;
		}

		@Override
		public void run() {
			try {
				while (ioThreadFlag) {
					Socket client = server.accept();
					new Thread(new ThreadReadWriterIOSocket(ConnectService.this, client)).start();
				}
			} catch (IOException e) {
				Log.d(TAG, "stop listening: " + e.getMessage());
			}
		}
	}
}
