/*
 * Turns the camera torch on and off in response to messages sent through a bound Messenger. A
 * client binds, receives the Messenger's binder from onBind, and sends OPEN_FLASH or CLOSE_FLASH,
 * which the handler routes to openFlash or closeFlash. openFlash stores the opened Camera and its
 * Parameters in fields that closeFlash and onDestroy later read, so a close acts only after an
 * open has set both fields.
 */
package net.telvonix.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public class FlashControlService extends Service
{

	private final static String TAG = "FlashControlService";

	private Camera.Parameters parameters;

	private Camera camera;
	
	public static final int OPEN_FLASH = 0x1;
	public static final int CLOSE_FLASH = 0x2;

	/**
	 * Created without a Looper argument, so it runs on the thread that built the service and
	 * camera calls arrive one at a time; any other message code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPEN_FLASH:
				openFlash();
				break;
			case CLOSE_FLASH:
				closeFlash();
				break;
			}
		}
	};
	
	final Messenger messager = new Messenger(handler);
	
	public void onCreate() {
		Log.d(TAG, "create flashService");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_NOT_STICKY: if the system kills the service, it is not recreated unless new start
		// intents are pending.
		return Service.START_NOT_STICKY;
	}

	public IBinder onBind(Intent intent) {
		Log.d(TAG, "bind flashService");
		return messager.getBinder();
	}

	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "unBind flashService");
		return super.onUnbind(intent);
	}

	public void onDestroy() {
		Log.d(TAG, "destroy flashService");
		if (null != camera) {
			camera.release();
		}
		camera = null;
		super.onDestroy();
	}

	private void openFlash() {
		Camera opened = null;
		try {
			opened = Camera.open();
			camera = opened;
			parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			camera.startPreview();
			Log.d(TAG, "open flash");
		} catch (Exception ex) {
			Log.d(TAG, "open flash failed");
			// If open itself threw, opened is still null and nothing is released here; otherwise
			// the camera is released and the field cleared so onDestroy does not touch it.
			if (null != opened) {
				opened.release();
				camera = null;
			}
		}
	}

	private void closeFlash() {
		Log.d(TAG, "close flash");
		try {
			if (null != camera && parameters != null) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.stopPreview();
				camera.release();
				Log.d(TAG, "close flash");
			}
		} catch (Exception ex) {
			camera.release();
		}

	}

}
