/*
 * Base activity that combines the swipe-right-to-close gesture with an optional shake action.
 * Touches are checked in dispatchTouchEvent. The accelerometer is used only when a subclass sets
 * isRegisterSensor to true; the listener is then registered in onResume and removed on pause and
 * stop. A reading over the threshold on any one axis calls doTask, which subclasses override, and
 * then vibrates.
 */
package net.telvonix.mobile;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;

public class FlipBaseActivity extends Activity implements SensorEventListener {
	/** 触摸ACTION */
	protected boolean isTouch;
	/** 是否启动感应器 */
	protected boolean isRegisterSensor;
	/** 第一次触碰时,X坐标 */
	private float xFirst;
	/** 第一次触碰时,Y坐标 */
	private float yFirst;
	/** 感应器管理器 */
	private SensorManager mSensorManager;
	/** 加速度按钮抖动阈值 */
	private static final int ACCELEROMETER_THRESHOLD = 22;
	/** 震动器 */
	private Vibrator vibrator;

	public FlipBaseActivity() {
		isTouch = true;
		// Sensors stay off unless a subclass sets this to true before onResume runs, for example
		// in its own constructor or onCreate.
		isRegisterSensor = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isTouch) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 获得起始点位置
				xFirst = event.getX();
				yFirst = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				float xSecond = event.getX();
				float ySecond = event.getY();
				// For example, down at (40, 300) and up at (200, 330) is 160 to the right with 30
				// of drift, so the activity closes.
				if ((xSecond - xFirst) > 100
						&& ((xSecond - xFirst) > Math.abs(ySecond - yFirst))) {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
					// Skipping super here keeps the up event from reaching the views under the
					// swipe.
					return false;
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before onResume, which uses mSensorManager; a subclass that overrides
		// initSensor has to set both services itself or call super.
		initSensor();
	}

	/**
	 * @Role 初始化感应器
	 */
	protected void initSensor() {
		// 加速度感应
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 获取手机的震动服务
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册加速度感应器
		if (isRegisterSensor) {
			// Registration happens on every resume and is undone on pause, so readings arrive only
			// while the activity is in front.
			mSensorManager.registerListener(this, mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 反注册加速度感应器
		if (isRegisterSensor) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// 反注册加速度感应器
		if (isRegisterSensor) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		float[] values = event.values;

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// The threshold is in m/s² per axis; resting gravity is about 9.8 on one axis, so only
			// a sharp shake passes 22. Each reading past it calls doTask and vibrates again.
			if ((Math.abs(values[0]) > ACCELEROMETER_THRESHOLD)
					|| (Math.abs(values[1]) > ACCELEROMETER_THRESHOLD)
					|| (Math.abs(values[2]) > ACCELEROMETER_THRESHOLD)) {
				// 启动指定任务
				doTask();
				// 启动震动
				vibrator.vibrate(500);
			}
		}
	}

	/**
	 * Empty hook that runs on each shake; subclasses override it to act.
	 */
	protected void doTask() {
	}
}
