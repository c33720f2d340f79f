/*
 * Base for screens with a left sliding menu, which onCreate builds. The back key exits only after
 * two presses less than two seconds apart; exitProgram then finishes every screen in
 * MyApplication.activityList and opens LoginActivity. A subclass that calls initSensor gets
 * accelerometer listening while resumed, and a hard shake runs doTask and then vibrates. Unlike
 * BaseActivity, it does not add itself to activityList, and it uses the platform ProgressDialog,
 * closing any open one before each show.
 */
package net.telvonix.mobile.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.Date;

import net.telvonix.android.slidingMenu.lib.SlidingFragmentActivity;
import net.telvonix.android.slidingMenu.lib.SlidingMenu;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.login.LoginActivity;
import net.telvonix.mobile.widget.TitleView;

public class BaseMainActivity extends SlidingFragmentActivity implements SensorEventListener {
	protected Activity mActivity;
	protected TitleView mTitleView;

	protected ProgressDialog pDialog;
	// 是否可以滑动
	protected boolean isTouch = true;
	// 是否 注册传感器 默认false
	protected boolean isRegisterSensor = false;
	protected ListFragment mFrag;
	// 传感器
	private SensorManager mSensorManager;
	// 振动器
	private Vibrator vibrator;
	/**
	 * Counts back presses toward the double-press exit; timeticket holds the first press time in
	 * milliseconds.
	 */
	private int back = 0;
	private long timeticket;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mActivity = this;
		// Builds the menu right after super.onCreate, so it exists once a subclass's own
		// super.onCreate call returns.
		initSlidingMenu(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 开启传感器监听
		if (isRegisterSensor) {
			// mSensorManager is set only by initSensor, which also sets the flag. Setting
			// isRegisterSensor alone throws here.
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	// 两秒内连按两次返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back++;
			if (1 == back) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				timeticket = new Date().getTime();
			} else if (2 == back) {
				long l = new Date().getTime();
				// Integer division truncates: a gap of 1999 ms gives 1 and exits, while 2000 ms
				// gives 2 and only resets, so the next press shows the toast again.
				if ((l - timeticket) / 1000 < 2) {
					back = 0;
					timeticket = 0;
					exitProgram();

				} else {
					back = 0;
					timeticket = 0;
				}
			}
			// Back is always consumed, so this screen never closes through the default back
			// handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void exitProgram() {
		if (MyApplication.activityList.size() > 0) {
			int size = MyApplication.activityList.size();
			// The size is read once; entries are removed later, in each screen's onDestroy, not by
			// finish itself.
			for (int i = 0; i < size; i++) {
				if (null != MyApplication.activityList.get(i)) {
					MyApplication.activityList.get(i).finish();
				}
			}
		}
		// Login is started before this screen finishes, so the app lands on the login screen
		// rather than closing.
		Intent mIntent = new Intent(mActivity, LoginActivity.class);
		startActivity(mIntent);
		mActivity.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 移除传感器监听
		if (isRegisterSensor) {
			// onStop unregisters again; by then the listener is already removed.
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 移除传感器监听
		if (isRegisterSensor) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			/*
			 * 因为一般正常情况下，任意轴数值最大就在9.8~10之间， 只有在你用力飚的时候数值大于10， 所以只需要检测任一轴的数值是否大于22即可
			 */
			if ((Math.abs(values[0]) > 22 || Math.abs(values[1]) > 22 || Math.abs(values[2]) > 22)) {
				doTask();
				// vibrator is set only by initSensor, the same method that enables listener
				// registration.
				vibrator.vibrate(500);
			}
		}
	}

	protected void doTask() {
	};

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	private float xFirst, yFirst;

	// 向右滑动时关闭当前页面
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isTouch) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xFirst = ev.getX();
				yFirst = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				float xLast = ev.getX();
				float yLast = ev.getY();
				// Same 100-pixel rightward swipe rule as BaseActivity, but it calls finish
				// directly.
				if (xLast - xFirst > 100 && xLast - xFirst > Math.abs(yLast - yFirst)) {
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					return false;
				}
			}
		}
		return super.dispatchTouchEvent(ev);

	}

	protected void initSlidingMenu(Bundle savedInstanceState) {
		// 左
		setBehindContentView(R.layout.left_menu);
		// Null when the left_menu layout has no fragment at R.id.menu_frame_left.
		mFrag = (ListFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame_left);
		// 设置滑动菜单的属性值
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 渐变色
		sm.setFadeDegree(0f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	protected void initTitleView(String text) {
		mTitleView = (TitleView)findViewById(R.id.titleview);
		mTitleView.setTitle(text);
		mTitleView.showBackButton();
		// Unlike BaseActivity, this sets no back button background and does not change visibility.
		mTitleView.setBackButtonClickListener(new TitleView.OnBackButtonClickListener() {
            @Override
            public void onClick(View backbutton) {
                mActivity.finish();
            }
        });
	}

	/**
	 * 初始化传感器
	 */
	protected void initSensor() {
		// 注册传感器
		isRegisterSensor = true;
		// 初始化传感器
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Must run before onResume for the listener to be registered on the first resume, since
		// onResume checks the flag.
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

	}

	protected void showProgressDialog(String message) {
		closeProgressDialog();
		// No title, indeterminate and cancelable; the earlier close keeps only one dialog open.
		pDialog=ProgressDialog.show(BaseMainActivity.this, null, message, true,true);
	}

	protected void setProgressDialogMessage(String message) {
		if (pDialog != null) {
			pDialog.setMessage(message);
		}
	}
	
	protected void closeProgressDialog() {
		if(pDialog!=null){
			pDialog.dismiss();
			pDialog=null;
		}
	}
}
