/*
 * Shows a draggable floating button above other apps and, on a tap, a full-screen popup menu whose
 * entries open app screens or toggle the flash. onCreate inflates the button and menu views, then
 * createView adds the button to the WindowManager; onDestroy removes it. onBind sets the button's
 * visibility from a stored preference and returns a Messenger through which MSG_TOPFLOAT messages
 * can later show or hide it, and onUnbind hides it. Dragging moves the window, and every menu
 * action closes the popup through closePop first.
 */
package net.telvonix.mobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.activity.temp.MeasureShakeTempActivity;
import net.telvonix.mobile.activity.temp.MeasureTemperatureTempActivity;
import net.telvonix.mobile.lockscreen.LockActivity;
import net.telvonix.mobile.util.SharePreferenceUtil;

public class TopFloatService extends Service implements View.OnClickListener,
		View.OnKeyListener {
	public static final int MSG_TOPFLOAT = 0x1;

	/**
	 * Preference key read in onBind from the "setting_preference_name" file to decide whether the
	 * button starts visible.
	 */
	public static final String ASSIST_SETTING_PREFERENCE_NAME = "assist_setting_preference_name";

	private View ballView;
	private View menuView;

	private RelativeLayout menuLayout;
	private RelativeLayout menuTop;

	WindowManager wm = null;
	WindowManager.LayoutParams ballWmParams = null;
	private Button floatImage;

	/**
	 * Cleared on each press and set on any move event; decides whether the touch listener consumes
	 * the event.
	 */
	private boolean ismoving = false;
	/**
	 * Touch offset inside the button at press time, subtracted from raw screen coordinates so the
	 * same point of the button stays under the finger while dragging.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	/**
	 * Latest raw screen coordinates of the touch, read by updateViewPosition.
	 */
	private float x;
	private float y;
	/**
	 * A new popup is built on every tap of the button; closePop dismisses whichever one is
	 * current.
	 */
	private PopupWindow pop;

	private TextView btn_apps = null;
	private TextView btn_home_screen = null;
	private TextView btn_setting = null;
	private CheckedTextView btn_lock_screen = null;
	private TextView btn_favor = null;
	/**
	 * 控制悬浮球是否显示
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// msg.obj is read through toString and Boolean.parseBoolean, so only a
			// case-insensitive "true" shows the button, any other text hides it, and a null obj
			// leaves visibility unchanged.
			if (msg.what == MSG_TOPFLOAT) {
				if (msg.obj != null) {
					boolean isVisiable = Boolean.parseBoolean(msg.obj
							.toString());
					if (isVisiable) {
						ballView.setVisibility(View.VISIBLE);
					} else {
						ballView.setVisibility(View.INVISIBLE);
					}
				}
			}
			super.handleMessage(msg);
		}

	};

	final Messenger messager = new Messenger(handler);

	@Override
	public void onCreate() {

		super.onCreate();

		ballView = LayoutInflater.from(this).inflate(R.layout.floatball, null);
		floatImage = (Button) ballView.findViewById(R.id.float_image);

		// The menu is set up before createView because the button's click listener shows menuView,
		// and createView needs ballView and floatImage already assigned.
		setUpFloatMenuView();
		createView();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		return Service.START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		ballView.setVisibility(View.INVISIBLE);
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		closePop();
		wm.removeView(ballView);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		SharePreferenceUtil util = new SharePreferenceUtil(this,
				"setting_preference_name");
		boolean isVisiable = util
				.getBoolean(TopFloatService.ASSIST_SETTING_PREFERENCE_NAME);
		if (!isVisiable) {
			ballView.setVisibility(View.INVISIBLE);
		} else {
			ballView.setVisibility(View.VISIBLE);
		}
		return messager.getBinder();
	}

	private void setUpFloatMenuView() {
		menuView = LayoutInflater.from(this).inflate(R.layout.floatmenu, null);
		menuLayout = (RelativeLayout) menuView.findViewById(R.id.menu);
		menuTop = (RelativeLayout) menuView.findViewById(R.id.lay_main);

		menuLayout.setOnClickListener(this);
		menuLayout.setOnKeyListener(this);
		menuTop.setOnClickListener(this);

		btn_apps = (TextView) menuView.findViewById(R.id.btn_apps);
		btn_home_screen = (TextView) menuView
				.findViewById(R.id.btn_home_screen);
		btn_setting = (TextView) menuView.findViewById(R.id.btn_setting);
		btn_lock_screen = (CheckedTextView) menuView
				.findViewById(R.id.btn_lock_screen);
		btn_favor = (TextView) menuView.findViewById(R.id.btn_favor);

		btn_apps.setOnClickListener(this);
		btn_home_screen.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		btn_lock_screen.setOnClickListener(this);
		btn_favor.setOnClickListener(this);

	}

	private void createView() {

		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		ballWmParams = ((MyApplication) getApplication()).getMywmParams();

		ballWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// OR-ing keeps any flags already set on the params; FLAG_NOT_FOCUSABLE lets key input go
		// to the window behind the button.
		ballWmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		ballWmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// With LEFT|TOP gravity the button starts at the right edge, its top at half the height:
		// on a 1080x1920 display, x = 1080 and y = 960.
		ballWmParams.x = wm.getDefaultDisplay().getWidth();
		ballWmParams.y = wm.getDefaultDisplay().getHeight() / 2;

		ballWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		ballWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		ballWmParams.format = PixelFormat.RGBA_8888;

		wm.addView(ballView, ballWmParams);

		floatImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = event.getRawX();
				y = event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					ismoving = false;

					// getX and getY are relative to the button itself, unlike getRawX and getRawY
					// read above.
					mTouchStartX = (int) event.getX();
					mTouchStartY = (int) event.getY();

					break;

				case MotionEvent.ACTION_UP:
					mTouchStartX = mTouchStartY = 0;
					break;

				case MotionEvent.ACTION_MOVE:
					ismoving = true;

					updateViewPosition();
					break;
				}
				// A drag returns true and so swallows the release, so no click fires after a move;
				// a press and release with no move returns false and the tap reaches the click
				// listener.
				return ismoving ? true : false;
			}
		});

		floatImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DisplayMetrics dm = TopFloatService.this.getResources()
						.getDisplayMetrics();
				// Sized to the whole display, so a tap anywhere outside the menu entries falls on
				// lay_main, whose click only closes the popup.
				pop = new PopupWindow(menuView, dm.widthPixels, dm.heightPixels);
				pop.showAtLocation(ballView, Gravity.CENTER, 0, 0);

				pop.update();
			}
		});
	}

	private void updateViewPosition() {

		// Example: raw x 500 with a press offset of 30 puts the window at x 470, keeping the
		// grabbed point under the finger.
		ballWmParams.x = (int) (x - mTouchStartX);

		ballWmParams.y = (int) (y - mTouchStartY);

		wm.updateViewLayout(ballView, ballWmParams);

	}

	@Override
	public void onClick(View v) {
		// Each branch closes the popup first; FLAG_ACTIVITY_NEW_TASK is required because these
		// activities are started from a Service context, and tabIndex 0 or 2 picks the
		// MainActivity tab.
		switch (v.getId()) {
		case R.id.btn_home_screen:
			closePop();
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tabIndex", 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.btn_apps:
			closePop();
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("tabIndex", 2);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.btn_favor:
			closePop();
			intent = new Intent(this, MeasureShakeTempActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.btn_lock_screen:
			closePop();
			// Flips the checked state, then passes the new state on, so true asks controlFlash to
			// turn the flash on.
			btn_lock_screen.setChecked(btn_lock_screen.isChecked() ? false
					: true);
			MyApplication.getInstance().controlFlash(
					btn_lock_screen.isChecked());
			break;
		case R.id.btn_setting:
			closePop();
			 intent = new Intent(this, MeasureTemperatureTempActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.lay_main:
		default:
			closePop();
			break;
		}
	}

	/**
	 * Closes the popup and starts LockActivity in a new task; an exception while starting it is
	 * printed, not rethrown.
	 */
	private void lockScreen() {
		try {
			closePop();
			Intent intent = new Intent(this, LockActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Null-checked, so it can run before the button was ever tapped.
	 */
	private void closePop() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Returns true for every key, so menuLayout consumes all key events it receives; only HOME
		// also dismisses the popup.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			pop.dismiss();
			break;
		}
		return true;
	}
}
