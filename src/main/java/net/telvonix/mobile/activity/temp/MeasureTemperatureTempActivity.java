/*
 * Screen for an infrared thermometer reached through TemperatureDevice. Each time the screen
 * resumes, the device is opened and sent a NOLASER command, and the reply shows the emissivity.
 * After the user presses start, a Timer fires every 300 ms while RUN is set, and each tick posts
 * to a main-thread Handler that sends a LASER command. Each LASER reply is decoded by
 * DeviceRenderViewListener, shown as the current reading and added to the graph. The title bar
 * button copies the shown reading into a note through saveToNote.
 */
package net.telvonix.mobile.activity.temp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.telvonix.device.data.decode.TemperatureDataDecode;
import net.telvonix.device.lib.TemperatureDevice;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.note.NoteApp;
import net.telvonix.mobile.note.activity.AddNoteActivity;
import net.telvonix.mobile.note.bean.Note;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.widget.AlertDialog;
import net.telvonix.mobile.widget.TitleView;
import net.telvonix.mobile.widget.chart.ThermoGraph_N;

/**
 * 红外测温仪
 */
@ContentView(R.layout.activity_meas_tmpt_temp)
public class MeasureTemperatureTempActivity extends BaseActivity {
	private int requestCode = -1;
	@ViewInject(R.id.cur_temp_textview)
	private TextView cur_temp_textview;
	@ViewInject(R.id.thermograph)
	private ThermoGraph_N thermograph;
	@ViewInject(R.id.task_temp_freq)
	private TextView task_temp_freq;
	@ViewInject(R.id.run_check_button)
	private Button run_check_button;

	/**
	 * A single Timer lives for the whole activity. It is scheduled once in onCreate and cancelled
	 * in onDestroy.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTask;
	private Runnable mRunnable;
	private TemperatureDevice mTemperatureDevice;
	/**
	 * Written on the main thread and read by the Timer thread. Polling only happens while it is
	 * true.
	 */
	private boolean RUN = false;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.allowI = false;
		ViewUtils.inject(this);
		requestCode = getIntent().getIntExtra("requestCode", -1);

		initTitleView(getResources().getString(R.string.meas_tmpt_temp));
		mTitleView.setRefreshButtonBackGround(R.drawable.q4);
		mTitleView.setRefreshButtonClickListener(
				new TitleViewRefreshButtonClickListener());
		thermograph.initGraph();
		initSensor();
		isTouch = false;
		// Bound to the main looper so that device commands issued from Timer ticks run on the UI
		// thread, not the Timer thread.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {

				if (mTemperatureDevice != null) {
					mTemperatureDevice.setCmdType(TemperatureDevice.METERTYPE.LASER);
					mTemperatureDevice.sendCmd();
				}
			}
		};
		// Starts 300 ms after onCreate and repeats every 300 ms. When RUN is false, a tick does
		// nothing.
		mTask = new TimerTask() {
			@Override
			public void run() {
				if (RUN) {
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			}
		};
		mRunnable = new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		};
		// Ticks that fire before a device exists reach the handler, which skips them through its
		// null check.
		mTimer.schedule(mTask, 300, 300);
	}

	private final class TitleViewRefreshButtonClickListener implements
			TitleView.OnRefreshButtonClickListener {

		@Override
		public void onClick(View v) {

			// The value is read from the display, so it is whatever the last LASER reply
			// formatted, or empty if none has arrived.
			final String temp = cur_temp_textview.getText().toString();
			if ("".equals(temp)) {
				// An empty reading needs confirmation. "取消" closes the dialog without saving.
				new AlertDialog(MeasureTemperatureTempActivity.this)
						.builder()
						.setTitle("提示")
						.setMsg("温度值为空，确认保存到记事本中？")
						.setPositiveButton("确认", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								saveToNote(temp);
							}
						})
						.setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
			} else {
				saveToNote(temp);
			}
		}
	}

	private void saveToNote(String temperature) {
		Intent intent = new Intent(this, AddNoteActivity.class);
		// The note goes to AddNoteActivity through the static NoteApp.NOTE field. Only the
		// isFromTemp flag travels as an intent extra.
		NoteApp.NOTE = new Note();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String dateString = sdf.format(new Date());
		NoteApp.NOTE.setCreateDate(dateString);
		NoteApp.NOTE.setTitle("临时测温");
		NoteApp.NOTE.setNote("温度：" + temperature + "\n测量时间：" + dateString);
		NoteApp.NOTE.setUserid(Session.getOnlineUser().getUserName());
		intent.putExtra("isFromTemp", true);
		startActivity(intent);
	}

	private void initDevice() {
		// onStop keeps the reference when closeDevice returns false, so a failed close is reused
		// here instead of replaced.
		if (mTemperatureDevice == null) {
			mTemperatureDevice = new TemperatureDevice(this);
		}
		mTemperatureDevice.show(new DeviceRenderViewListener());
		// Must come after show so the NOLASER reply reaches the listener registered there.
		getSendFq();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initDevice();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops polling and resets the button to its idle look. The user has to press start again
		// after returning.
		RUN = false;
		run_check_button.setText("启动测温");
		run_check_button
				.setBackgroundColor(getResources().getColor(R.color.bottom_btn_col));
		run_check_button.setTextColor(getResources().getColor(R.color.white));
		try {
			if (mTemperatureDevice != null) {
				boolean result = mTemperatureDevice.closeDevice();
				if (result) {
					mTemperatureDevice = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
		if (mTemperatureDevice != null) {
			mTemperatureDevice.closeDevice();
		}
	}

	private void getSendFq() {
		// If openDevice fails, no emissivity request is made and the frequency text stays
		// unchanged.
		if (mTemperatureDevice != null && mTemperatureDevice.openDevice()) {
			mTemperatureDevice.setCmdType(TemperatureDevice.METERTYPE.NOLASER);
			mTemperatureDevice.sendCmd();
			// The NOLASER command is sent again after 1000 ms. The null check covers onStop having
			// cleared the device in the meantime.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mTemperatureDevice != null) {
						mTemperatureDevice.setCmdType(TemperatureDevice.METERTYPE.NOLASER);
						mTemperatureDevice.sendCmd();
					}
				}
			}, 1000);
		}
	}

	@OnClick(R.id.run_check_button)
	private void run_check(View v) {
		// Toggles RUN. Starting requires openDevice to return true, while stopping only clears the
		// flag and leaves the device open.
		if (mTemperatureDevice != null) {
			if (RUN) {
				RUN = false;
				run_check_button.setText("启动测温");
				run_check_button
						.setBackgroundColor(getResources().getColor(R.color.bottom_btn_col));
				run_check_button.setTextColor(getResources().getColor(R.color.white));
			} else {
				try {
					if (mTemperatureDevice.openDevice()) {
						RUN = true;
						run_check_button.setText("停止测温");
						run_check_button
								.setBackgroundColor(getResources().getColor(R.color.bottom_btn_sel_col));
						run_check_button.setTextColor(getResources().getColor(R.color.white));
					} else {
						ShowToast.showToastShort(this, "打开USB设备失败,请重试!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			ShowToast.showToastShort(this, "设备未初始化,请检查!");
		}
	}

	private class DeviceRenderViewListener implements TemperatureDevice.OnRenderViewListener {

		@Override
		public void renderView(String rawData) {
			TemperatureDataDecode decode = new TemperatureDataDecode();
			// The reply is matched to the last command type set on the device, not to anything in
			// rawData.
			if (TemperatureDevice.METERTYPE.NOLASER
					.equals(mTemperatureDevice.getCmdType())) {
				TemperatureDataDecode.TemperatureData_NoLaster data = decode.Decode_NoLaser(rawData);
				if (data != null) {
					// Raw emissivity is in hundredths, e.g. fsl 95 shows 0.95.
					task_temp_freq.setText("测温发射率:" + data.fsl / 100f);
				}
			} else {
				TemperatureDataDecode.TemperatureData_Laster data = decode.Decode_Laser(rawData);
				if (data != null) {
					// The raw target temperature is in hundredths, e.g. 3712 becomes 37.12f and is
					// formatted as "37.1". Locale.US keeps the decimal point a '.', so parseDouble
					// can read the string back for the graph.
					float temp = (float) (data.targetTemp) / 100.0f;
					String _temp = String.format(Locale.US, "%.1f", temp);
					cur_temp_textview.setText(_temp);
					thermograph.buildGraph(Double.parseDouble(_temp), 3);
				}
			}
		}
	}
}
