/*
 * Base screen for the app's FragmentActivity screens. Each instance adds itself to
 * MyApplication.activityList on creation and removes itself from that list and from
 * PublicWay.activityList on destruction. The screen finishes on the back key, on the title bar's
 * back button, or on a rightward swipe. It also offers a lazily built progress dialog, a bottom
 * wheel dialog, and wheel date and time pickers. The initWheel methods only bind the wheels and
 * buttons inside a given view; showWheelDialog displays such a view.
 */
package net.telvonix.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.photo.util.PublicWay;
import net.telvonix.mobile.widget.ProgressDialog;
import net.telvonix.mobile.widget.TitleView;
import net.telvonix.mobile.widget.wheel.AbWheelUtil;
import net.telvonix.mobile.widget.wheel.AbWheelView;

public class BaseActivity extends FragmentActivity {
	/**
	 * Set to this in onCreate; used for registration, for removal and by finishActivity.
	 */
	protected Activity mActivity;
	
	protected TitleView mTitleView;
	/**
	 * Built on first use and reused by showProgressDialog; closeProgressDialog sets it back to
	 * null, so the next show builds a new one.
	 */
	protected ProgressDialog progressDialog = null;// 提示框
	// 是否可以滑动
	protected boolean isTouch = true;
	// 振动器
	private Vibrator vibrator;
	private SensorManager mSensorManager;
	// 是否 注册传感器 默认false
	protected boolean isRegisterSensor = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before registration so that the same reference is added here and removed in
		// onDestroy.
		mActivity = this;
		// Registration lets exitProgram finish every open screen. onDestroy removes the entry
		// when the screen finishes.
		MyApplication.activityList.add(mActivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and finishes directly, so the default back handling in super never
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	@Override
	protected void onDestroy() {
		// Both lists drop this screen before super.onDestroy, so exitProgram does not later call
		// finish on a destroyed screen from MyApplication.activityList.
		MyApplication.activityList.remove(mActivity);
		PublicWay.activityList.remove(mActivity);
		super.onDestroy();
	}

	protected void doTask() {

	}

	/**
	 * Coordinates of the touch-down, kept until the up event of the same gesture.
	 */
	private float xFirst, yFirst;

	// 向右滑动时关闭当前页面
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With isTouch false, the swipe check is skipped and every event goes straight to super.
		if (isTouch) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xFirst = ev.getX();
				yFirst = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				float xLast = ev.getX();
				float yLast = ev.getY();
				// Closes only if the finger moved more than 100 pixels to the right and farther
				// sideways than vertically. Down at (10, 50) and up at (150, 80) gives dx 140 >
				// 100 and 140 > 30, so the screen closes. Up at (150, 250) gives dy 200 > 140, so
				// it stays open.
				if (xLast - xFirst > 100 && xLast - xFirst > Math.abs(yLast - yFirst)) {
					finishActivity();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					// Super is not called, so views never receive this up event and a click under
					// the finger does not fire.
					return false;
				}
			}
		}
		return super.dispatchTouchEvent(ev);

	}

	/**
	 * Needs a layout containing R.id.titleview to be set first; otherwise findViewById returns
	 * null and the next line throws.
	 */
	protected void initTitleView(String text) {
		mTitleView = (TitleView)findViewById(R.id.titleview);
		mTitleView.setTitle(text);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setBackButtonBackGround(R.drawable.btn_back_bg);
		mTitleView.showBackButton();
		mTitleView.setBackButtonClickListener(new TitleViewBackButtonClickListener());
	}
	
	/**
	 * Shared by both initTitleView overloads, so the title back button finishes the screen just as
	 * the back key does.
	 */
	final class TitleViewBackButtonClickListener implements TitleView.OnBackButtonClickListener {

		@Override
		public void onClick(View backbutton) {
			finishActivity();
		}
		
    }
	
	/**
	 * Same as the String overload, but takes a string resource id.
	 */
	protected void initTitleView(int titleId) {
		mTitleView = (TitleView)findViewById(R.id.titleview);
		mTitleView.setTitle(titleId);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setBackButtonBackGround(R.drawable.btn_back_bg);
		mTitleView.showBackButton();
		mTitleView.setBackButtonClickListener(new TitleViewBackButtonClickListener());
	}

	/**
	 * 初始化传感器
	 */
	protected void initSensor() {
		
	}

	protected void showProgressDialog(String message) {
		showProgressDialog(message, true);
	}

	/**
	 * Reuses one dialog across calls and updates its message and cancelable flag each time.
	 */
	protected void showProgressDialog(String message, boolean cancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.builder();
		}
		progressDialog.setCancelable(cancelable);
		progressDialog.setMsg(message);
		progressDialog.show();
	}

	protected void setProgressDialogMessage(String message) {
		if (progressDialog != null) {
			progressDialog.setMsg(message);
		}
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so that the next showProgressDialog builds a fresh dialog instead of showing
			// a dismissed one.
			progressDialog = null;
		}
	}

	protected void finishActivity() {
		mActivity.finish();
	}
	
	public View mDialogView;
	public Dialog mDialog ;
	
	/**
	 * A null view keeps the previous mDialogView, so the first call needs a non-null view. The
	 * dialog is created once at the bottom of the window, while the content view is set again on
	 * each call.
	 */
	public void showWheelDialog(View view) {
		if (view != null) {
			mDialogView = view;
		}
		
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.dialog_style_for_wheel);
			setDialogLayoutParams(mDialog, Gravity.BOTTOM);
		}
		mDialog.setContentView(mDialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mDialog.show();
	}
	
	/**
	 * Only gravity is set on the window; a tap outside the dialog does not dismiss it.
	 */
	public void setDialogLayoutParams(Dialog dialog, int gravity) {
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(gravity);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 初始化日期滚轮
	 * 可以选择的范围为 现在日期的前50年
	 * @param dateView
	 * @param dateTv
	 */
	public void initWheelDefaultDate(View dateView, TextView dateTv) {
		// Defaults to today; Calendar months count from zero, so 1 is added.
		Calendar mCal = Calendar.getInstance();
		int year = mCal.get(Calendar.YEAR);
		int month = mCal.get(Calendar.MONTH) + 1;
		int day = mCal.get(Calendar.DATE);
		// 取得默认配置
		String defaultDate = dateTv.getText().toString();
		// Non-empty text must split on '-' into three integer parts: year, month, day. Fewer parts
		// throw ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
		if (!TextUtils.isEmpty(defaultDate)) {
			String[] dateDetail = defaultDate.split("-");
			year = Integer.valueOf(dateDetail[0]);
			month = Integer.valueOf(dateDetail[1]);
			day = Integer.valueOf(dateDetail[2]);
		}
		
		AbWheelView mWheelViewY = (AbWheelView) dateView.findViewById(R.id.wheelView1);
		AbWheelView mWheelViewM = (AbWheelView) dateView.findViewById(R.id.wheelView2);
		AbWheelView mWheelViewD = (AbWheelView) dateView.findViewById(R.id.wheelView3);
		Button confirmBtn = (Button) dateView.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) dateView.findViewById(R.id.btn_cancel);
		
		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		// The picker below starts its year range 50 years before the default year, so a default of
		// year Y gives a first year of Y - 50.
		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		
		// 初始化日期滚轮
		AbWheelUtil.initWheelDefaultDatePicker(this, dateTv, mWheelViewY, mWheelViewM, mWheelViewD, confirmBtn, cancelBtn,
				year, month, day, year-50, 30 + 90, true);
	}
	
	/**
	 * Start/end variant: binds the same three wheels and buttons to two text views, and passes
	 * haveTimePickLimited, type and selectShift to AbWheelUtil unchanged.
	 */
	public void initWheelDefaultDate(View dateView, TextView startTimeTv,TextView endTimeTv, boolean haveTimePickLimited, int type,int selectShift){
		Calendar mCal = Calendar.getInstance();
		// Starts one year before the current year, and this same year is also passed as the first
		// year of the range.
		int year = mCal.get(Calendar.YEAR)-1;
		int month = mCal.get(Calendar.MONTH) + 1;
		int day = mCal.get(Calendar.DATE);

		AbWheelView mWheelViewY = (AbWheelView) dateView.findViewById(R.id.wheelView1);
		AbWheelView mWheelViewM = (AbWheelView) dateView.findViewById(R.id.wheelView2);
		AbWheelView mWheelViewD = (AbWheelView) dateView.findViewById(R.id.wheelView3);
		Button confirmBtn = (Button) dateView.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) dateView.findViewById(R.id.btn_cancel);
		
		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		
		// 初始化日期滚轮
		AbWheelUtil.initWheelDefaultDatePicker(this, startTimeTv, endTimeTv, mWheelViewY, mWheelViewM, mWheelViewD, confirmBtn, cancelBtn,
				year, month, day, year, 1, true,haveTimePickLimited,type,selectShift);
	}
	
	/**
	 * 初始化时间滚轮
	 * @param timeView
	 * @param timeTv
	 * @param haveTimePickLimited 是否按照当前时间筛选
	 */
	public void initWheelTime(View timeView, TextView timeTv, boolean haveTimePickLimited) {
		// The picker gets the fixed initial values 2015, 1, 1, 10 and 0 whatever the current time
		// or the text in timeTv.
		AbWheelView wheelViewMD = (AbWheelView) timeView.findViewById(R.id.wheelView1);
		AbWheelView wheelViewHH = (AbWheelView) timeView.findViewById(R.id.wheelView2);
		AbWheelView wheelViewMM = (AbWheelView) timeView.findViewById(R.id.wheelView3);
		Button confirmBtn = (Button) timeView.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) timeView.findViewById(R.id.btn_cancel);
		wheelViewMD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		wheelViewHH.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		wheelViewMM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		// 初始化时间滚轮
		AbWheelUtil.initWheelTimePicker(this, timeTv, wheelViewMD, wheelViewHH, wheelViewMM, confirmBtn, cancelBtn, 2015, 1, 1, 10, 0, true,haveTimePickLimited);
	}
	/**
	 * Two-wheel variant: the layout's wheelView1 and wheelView2 become wheelViewHH and
	 * wheelViewMM.
	 */
	public void initWheelTime1(View timeView, TextView timeTv) {
		AbWheelView wheelViewHH = (AbWheelView) timeView.findViewById(R.id.wheelView1);
		AbWheelView wheelViewMM = (AbWheelView) timeView.findViewById(R.id.wheelView2);
		Button confirmBtn = (Button) timeView.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) timeView.findViewById(R.id.btn_cancel);
		wheelViewHH.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		wheelViewMM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		// 初始化时间滚轮
		AbWheelUtil.initWheelTimePicker1(this, timeTv, wheelViewHH, wheelViewMM, confirmBtn, cancelBtn, 10, 0, true);
	}
	/**
	 * Start/end variant of initWheelTime with the same fixed initial values.
	 */
	public void initWheelTime(View timeView, TextView startTimeTv,TextView endTimeTv, boolean haveTimePickLimited){
		AbWheelView wheelViewMD = (AbWheelView) timeView.findViewById(R.id.wheelView1);
		AbWheelView wheelViewHH = (AbWheelView) timeView.findViewById(R.id.wheelView2);
		AbWheelView wheelViewMM = (AbWheelView) timeView.findViewById(R.id.wheelView3);
		Button confirmBtn = (Button) timeView.findViewById(R.id.btn_confirm);
		Button cancelBtn = (Button) timeView.findViewById(R.id.btn_cancel);
		wheelViewMD.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		wheelViewHH.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		wheelViewMM.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		// 初始化时间滚轮
		AbWheelUtil.initWheelTimePicker(this, startTimeTv, endTimeTv, wheelViewMD, wheelViewHH, wheelViewMM, confirmBtn, cancelBtn, 2015, 1, 1, 10, 0, true,haveTimePickLimited);
	}
	/**
	 * 隐藏键盘
	 */
	protected void hideSoftInputView() {
		// Skipped when the window's input mode equals SOFT_INPUT_STATE_HIDDEN. With no focused
		// view there is no window token, so nothing is hidden.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
			View currentFocus = getCurrentFocus();
			if (currentFocus != null) {
				manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
