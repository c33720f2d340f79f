package net.telvonix.mobile.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.dao.PlaceDao;
import net.telvonix.mobile.entity.PlaceBean;
import net.telvonix.mobile.util.SharePreferenceUtil;

/**
 * Polls GPS on a timer and records each fix together with its distance from the previous fix.
 */
public class LocationService extends Service{

	private LocationManager mLocationManager;
	private Timer mTimer;
	private boolean isRun;
	private TimerTask locateTask;
	/**
	 * Static, so the previous fix is shared across service instances; onDestroy clears it so the
	 * next run's first fix gets distance 0.
	 */
	private static Location lastLocation;
	@Override
	public void onCreate() {
		super.onCreate();
		mTimer = new Timer();
		locateTask = new TimerTask() {
			
			@Override
			public void run() {
				// Ticks do nothing until onStartCommand sets isRun, and nothing after onDestroy
				// clears it.
				if(isRun){
					if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						requestLocation();
					}
				}
			}
		};
		//新建轮训
		SharePreferenceUtil spu = new SharePreferenceUtil(getApplicationContext(), "setting_preference_name");
		// Unset, the period is one minute.
		long period = spu.getInt("period", 60000);
		// The first tick runs after 100 ms, then one tick every period ms.
		mTimer.schedule(locateTask, 100, period);
	}
	
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(mLocationManager == null){
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		isRun = true;
		return super.onStartCommand(intent, flags, startId);
	}



	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
		mTimer.cancel();
		removeListener();
		lastLocation = null;
	}
	
	
	/** 
	 * 执行一次单次定位 
	 */  
	private void requestLocation() {
		// The timer thread has no Looper, so the callback is delivered on the main looper.
		mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, getMainLooper());
	}
	  
	/** 
	 * 移除位置监听 
	 */  
	private void removeListener() {
		if (mLocationManager != null && listener != null) {  
			mLocationManager.removeUpdates(listener); 
	    } 
	}
	  
	/** 
	 * 位置更新监听器 
	 */  
	LocationListener listener = new LocationListener() {  
		@Override  
	    public void onStatusChanged(String provider, int status, Bundle extras) {  
			   
		}  
	    
		@Override  
	    public void onProviderEnabled(String provider) {  
			
		}  
	    
		@Override  
	    public void onProviderDisabled(String provider) {  
			
		}  
	    
		@Override  
	    public void onLocationChanged(Location location) {  
			// Removing the listener on each fix also drops single-update requests still pending
			// from earlier ticks.
			removeListener();
			if (location != null) {
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();
				float speed = location.getSpeed();
				long time = location.getTime();
				//获取距离,上次位置
				float distance = 0.0f;
				if(lastLocation != null){
					distance = Math.abs(location.distanceTo(lastLocation));  
				}
				lastLocation = location;
				DbThread dbT = new DbThread(longitude, latitude,speed,time,distance);
				dbT.start();
			}  
		}  
		  
	}; 
	  
	/**
	 * Carries one fix's values off the main thread and records them in PLACE.
	 */
	class DbThread extends Thread {
		private double longitude;
		private double latitude;
		private float speed;
		private long time;
		private float distance;
	
		public DbThread(double longitude,double latitude,float speed,long time,float distance) {
			this.longitude = longitude;
			this.latitude = latitude;
			this.speed = speed;
			this.time = time;
			this.distance = distance;
		}
	
		@Override
		public void run() {
			PlaceBean bean = new PlaceBean();
			bean.userId = Session.getOnlineUser().getUserName();
			bean.longitude = String.valueOf(longitude);
			bean.latitude = String.valueOf(latitude);
			bean.speed = String.valueOf(speed);
			bean.distance = String.valueOf(distance);
			bean.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
			new PlaceDao(getApplicationContext()).insert(bean);
		}
	}

}
