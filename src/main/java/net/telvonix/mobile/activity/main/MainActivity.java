/*
 * Hosts the main screen: a sliding left menu, a title bar, and a four-page ViewPager kept in step
 * with the bottom radio buttons in both directions. onCreate sets the behind view and the menu
 * before ViewUtils.inject, which binds the fields and @OnClick handlers below, including those for
 * left-menu items. It then sets up the pager and title bar, opens the tab named by the intent's
 * "tabIndex" extra, and registers a connectivity receiver. On resume and on network changes it
 * refreshes the task page, taken as the first fragment in the fragment manager. Leaving finishes
 * every activity in MyApplication.activityList and opens the login screen.
 */
package net.telvonix.mobile.activity.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import net.telvonix.android.slidingMenu.lib.SlidingFragmentActivity;
import net.telvonix.android.slidingMenu.lib.SlidingMenu;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.login.LoginActivity;
import net.telvonix.mobile.activity.temp.LightActivity;
import net.telvonix.mobile.activity.temp.MeasureShakeTempActivity;
import net.telvonix.mobile.activity.temp.MeasureTemperatureTempActivity;
import net.telvonix.mobile.chat.ui.ChatSplashActivity;
import net.telvonix.mobile.note.activity.NoteActivity;
import net.telvonix.mobile.photo.photomanager.PicExploreAty;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.widget.AlertDialog;
import net.telvonix.mobile.widget.TitleView;

/**
 * 程序主窗体，包括缓冲栏菜单和底部菜单
 *
 */
@ContentView(R.layout.frame_content)
public class MainActivity extends SlidingFragmentActivity {
	/**
	 * Page indices shared with MainFragmentAdapter.getItem and both tab-switching switches; they
	 * must stay equal to the page positions.
	 */
	public static final int TAB_TASK = 0;
	public static final int TAB_TEMP = 1;
	public static final int TAB_COUNT = 2;
	public static final int TAB_SET = 3;

	@ViewInject(R.id.viewpager)
	private ViewPager mViewPager;
	@ViewInject(R.id.tab_btn_task)
	private RadioButton tab_btn_task;
	@ViewInject(R.id.tab_btn_temp)
	private RadioButton tab_btn_temp;
	@ViewInject(R.id.tab_btn_count)
	private RadioButton tab_btn_count;
	@ViewInject(R.id.tab_btn_set)
	private RadioButton tab_btn_set;
	@ViewInject(R.id.titleview)
	private TitleView titleview;

	/**
	 * Task page as last read from the fragment manager by onResume or setNetStatus.
	 */
	private TaskHomeNewActivity taskHome;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBehindContentView(R.layout.left_menu);

		initSlidingMenu();
		ViewUtils.inject(this);
		/**
		 * ViewPager 及相关设置
		 */
		MainFragmentAdapter fragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager());
		// A limit of 4 with four pages keeps every page's fragment alive while the user switches
		// tabs, so none is torn down and rebuilt.
		mViewPager.setOffscreenPageLimit(MainFragmentAdapter.TAB_COUNT);
		mViewPager.setAdapter(fragmentAdapter);
		// A swipe checks the matching radio button; tabOnClick handles the opposite direction.
		mViewPager.setOnPageChangeListener(onPageChangeListener);

		initTitleView();

		Intent intent = getIntent();
		if (intent != null) {
			processExtraData(intent);
		}

		// Both registrations are undone in onDestroy.
		registerReceiver();
		MyApplication.getInstance().registerUploadReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		// The task page is refreshed only while it is the current tab and its view has been
		// created; getIsCreated keeps initData from running before that.
		if (fragmentList != null && mViewPager.getCurrentItem() == TAB_TASK) {
			// Index 0 is assumed to be the task page.
			taskHome = (TaskHomeNewActivity) fragmentList.get(0);
			if (taskHome != null && taskHome.getIsCreated())
				taskHome.initData();
		}
	}

	private void processExtraData(Intent intent) {
		if (intent != null) {
			// With no extra the pager opens TAB_TASK.
			int tabIndex = intent.getIntExtra("tabIndex", 0);
			mViewPager.setCurrentItem(tabIndex);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent, and then the tab
		// switches for a relaunch of the existing instance.
		setIntent(intent);
		processExtraData(intent);
	}

	private void initTitleView() {
		titleview.setBackButtonBackGround(R.drawable.list_btn_selector);
		titleview.setBackButtonClickListener(new TitleViewListButtonClickListener());
		titleview.setRefreshButtonBackGround(R.drawable.exit_btn_selector);
		titleview.setRefreshButtonClickListener(new TitleViewRefreshButtonClickListener());
		titleview.setTitle(getResources().getString(R.string.app_title));
	}

	private final class TitleViewListButtonClickListener implements
			TitleView.OnBackButtonClickListener {

		@Override
		public void onClick(View backbutton) {
			getSlidingMenu().showMenu(); // 显示菜单
		}

	}

	private final class TitleViewRefreshButtonClickListener implements
			TitleView.OnRefreshButtonClickListener {
		@Override
		public void onClick(View v) {
			// Asks for confirmation before logging out; only the positive button calls
			// exitProgram.
			new AlertDialog(MainActivity.this).builder().setTitle("退出当前账号")
					.setMsg("确定要退出？")
					.setPositiveButton("退出", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							exitProgram();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back never reaches the superclass, so it does not just close this screen: it always goes
		// through exitProgram to the login screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitProgram();// 启动系统退出功能
			b = false;// 不继续执行父类其它点击事件
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Finishes every registered activity, opens the login screen, and finishes this one as well,
	 * which also covers the case where it is not in the list.
	 */
	protected void exitProgram() {
		final Activity current = this;
		if (MyApplication.activityList.size() > 0) {
			// The size is read once before the loop; null entries are skipped.
			int size = MyApplication.activityList.size();
			for (int i = 0; i < size; i++) {
				Activity activity = MyApplication.activityList.get(i);
				if (activity != null) {
					activity.finish();
				}
			}
		}
		Intent tologin = new Intent(current, LoginActivity.class);
		startActivity(tologin);
		current.finish();
	}

	/**
	 * ViewPager 切换监听
	 */
	ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {

			switch (position) {
			case TAB_TASK:
				tab_btn_task.setChecked(true);
				break;
			case TAB_TEMP:
				tab_btn_temp.setChecked(true);
				break;
			case TAB_COUNT:
				tab_btn_count.setChecked(true);
				break;
			case TAB_SET:
				tab_btn_set.setChecked(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 底部菜单点击事件，切换页面
	 *
	 * @param v
	 */
	@OnClick({ R.id.tab_btn_task, R.id.tab_btn_temp, R.id.tab_btn_count,
			R.id.tab_btn_set })
	public void tabOnClick(View v) {
		switch (v.getId()) {
		case R.id.tab_btn_task: // 任务

			mViewPager.setCurrentItem(TAB_TASK);
			break;
		case R.id.tab_btn_temp:

			mViewPager.setCurrentItem(TAB_TEMP);
			break;
		case R.id.tab_btn_count: // 查询统计

			mViewPager.setCurrentItem(TAB_COUNT);
			break;
		case R.id.tab_btn_set: // 设置

			mViewPager.setCurrentItem(TAB_SET);
			break;

		default:
			break;
		}
	}

	/**
	 * 设置缓冲栏
	 */
	private void initSlidingMenu() {
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);// 设置左菜单
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setSecondaryShadowDrawable(R.drawable.shadowright);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0f);
		sm.setBehindOffset(280);
		sm.setBehindScrollScale(0);
		sm.setBehindScrollScale(0);
	}

	/**
	 * 左侧菜单。设置点击事件
	 */
	@OnClick(R.id.measure_temp_layout)
	public void measure_temp_intent(View v) {
		Intent measure_iIntent = new Intent(MainActivity.this,
				MeasureTemperatureTempActivity.class);
		startActivity(measure_iIntent);
	}
	@OnClick(R.id.measure_shark_layout)
	public void measure_shake_intent(View v) {
		Intent measure_iIntent = new Intent(MainActivity.this,
				MeasureShakeTempActivity.class);
		startActivity(measure_iIntent);
	}
	@OnClick(R.id.takephoto_layout)
	public void takephoto_intent(View v){
		Intent photo_mian = new Intent(MainActivity.this,PicExploreAty.class);
		startActivity(photo_mian);
	}
	@OnClick(R.id.chatrom_layout)
	public void chatroom_intent(View v){
		Intent chat_main = new Intent(MainActivity.this,ChatSplashActivity.class);
		startActivity(chat_main);
	}
	@OnClick(R.id.note_layout)
	public void note_intent(View v){
		Intent note_main = new Intent(MainActivity.this,NoteActivity.class);
		startActivity(note_main);
	}
	@OnClick(R.id.shoudiant_layout)
	public void shoudiant_intent(View v){
		Intent shoudiant_main = new Intent(MainActivity.this,LightActivity.class);
		startActivity(shoudiant_main);
	}
	@OnClick(R.id.set_layout)
	public void set_intent(View v){
		// The menu is toggled shut before the pager moves to the settings page.
		getSlidingMenu().toggle();
		mViewPager.setCurrentItem(TAB_SET);
	}

	/**
	 * Called by the receiver on every broadcast; forwards the state only once the task page's view
	 * has been created.
	 */
	public void setNetStatus(boolean isNetOn) {
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		if (fragmentList != null) {
			taskHome = (TaskHomeNewActivity) fragmentList.get(0);
			if (taskHome != null && taskHome.getIsCreated())
				taskHome.setNetStatus(isNetOn);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterReceiver();
		MyApplication.getInstance().unRegisterUploadReceiver();
		MyApplication.getInstance().setPbBeans(null);
	}

	/**
	 * Kept so that onDestroy can unregister it; it stays null if registration never ran.
	 */
	private ConnectionChangeBroadcastHome netStatusReceiver = null;

	private void registerReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// BATTERY_CHANGED is a sticky broadcast, so onReceive also runs right after registration,
		// which gives an initial network check.
		mIntentFilter.addAction("android.intent.action.BATTERY_CHANGED"); // USB
		// 线插入状态
		netStatusReceiver = new ConnectionChangeBroadcastHome();
		registerReceiver(netStatusReceiver, mIntentFilter);
	}

	private void unRegisterReceiver() {
		if (netStatusReceiver != null)
			unregisterReceiver(netStatusReceiver);
	}

	/**
	 * 监听网络状态变化的广播接收者
	 */
	public class ConnectionChangeBroadcastHome extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast, whatever its action, recomputes the whole state from current data.
			System.out.println("receive intent " + intent.getAction());
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo can return null for a network type the device lacks, which is why
			// both results are checked for null.
			NetworkInfo mobileNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// 移动网络、wifi 和 usb 网络都未连接时视为断网
			if ((mobileNetInfo == null || !mobileNetInfo.isConnected())
					&& (wifiNetInfo == null || !wifiNetInfo.isConnected())
					&& !FunctionUtil.isUsbOnUse()) {
				// Example: mobile off, wifi connected. The second clause is false, so the else
				// branch reports the network as on.
				setNetStatus(false);
			} else {
				setNetStatus(true);
			}
		}

	}
}
