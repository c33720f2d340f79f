/*
 * Splash screen that signs the current app user into the Bmob chat service and then opens
 * ChatMainActivity. onCreate initializes BmobChat and registers a receiver that closes this screen
 * on a "register.success.finish" broadcast. After a 2-second delay it either goes straight home,
 * when the SDK already has a current user, or starts the login path. That path looks up a Bmob
 * user named after Session's online user, logs in if one exists and otherwise signs one up, always
 * with the password in userPwd.
 */
package net.telvonix.mobile.chat.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.bmob.im.BmobChat;
import cn.bmob.im.util.BmobLog;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.chat.bean.User;
import net.telvonix.mobile.chat.config.Config;

public class ChatSplashActivity extends ChatBaseActivity {

	/**
	 * Message codes for mHandler: GO_HOME opens the main chat screen, and GO_LOGIN starts the user
	 * lookup.
	 */
	private static final int GO_HOME = 100;
	private static final int GO_LOGIN = 200;
	private MyBroadcastReceiver receiver = new MyBroadcastReceiver();
	/**
	 * 用户密码
	 **/
	private String userPwd = "1234";
	ProgressDialog progress;
	private BaiduReceiver mReceiver;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				startAnimActivity(ChatMainActivity.class);
				finish();
				break;
			case GO_LOGIN:
                queryUser(Session.getOnlineUser().getUserName(), userPwd);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initTitleView(getResources().getString(R.string.login_progress));
		BmobChat.DEBUG_MODE = true;
		BmobChat.getInstance(this).init(Config.applicationId);
		
		initLocClient();
		IntentFilter filter = new IntentFilter();
		filter.addAction("register.success.finish");
		registerReceiver(receiver, filter);

		// userManager is inherited from the base activity. A non-null current user means a session
		// already exists, so its info is refreshed and no lookup or login happens.
		if (userManager.getCurrentUser() != null) {
			updateUserInfos();
			mHandler.sendEmptyMessageDelayed(GO_HOME, 2000);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_LOGIN, 2000);
		}
		// The dialog is created after the delayed messages are posted. queryUser shows it only 2
		// seconds later, so the field is set by then.
		progress = new ProgressDialog(this);
	}

	private void initLocClient() {
	}
	
	/**
	 * Closes this activity when registration succeeds. registerUser sends this same action itself,
	 * so every registered splash instance finishes.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
			} else {
				String action = intent.getAction();
				if ("register.success.finish".equals(action)) {
					finish();
				}
			}
		}
	}

	/**
	 * 查询改用户名是否已经被注册
	 */
	private void queryUser(String name, final String password) {
		progress.setMessage("正在加载...");
		progress.setCanceledOnTouchOutside(true);
		progress.show();
		BmobQuery<User> query = new BmobQuery<User>();
		query.addWhereEqualTo("username", name);
		query.findObjects(this,findListener);
	}
	
	FindListener<User> findListener = new FindListener<User>() {

		@Override
		public void onSuccess(List<User> object) {
			progress.dismiss();
			// Users are matched by exact username, so the first result is used for login. An empty
			// result leads to sign-up under the online user's name.
			if(object.size()>=1){//已经注册
				login(object.get(0).getUsername(),userPwd);
			}else{
                registerUser(Session.getOnlineUser().getUserName(), userPwd);
			}
		}

		@Override
		public void onError(int code, String msg) {
			// A failed lookup only closes the dialog, and the splash screen stays open with no
			// further step.
			BmobLog.i("find失败:" + msg);
			progress.dismiss();
		}
	};
	/**注册
	 */
	private void registerUser(String name, final String password) {
		// This local dialog shadows the progress field, so each step shows and dismisses its own
		// dialog.
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage("正在加载...");
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		final User bu = new User();
		bu.setUsername(name);
		bu.setPassword(password);
		bu.setDeviceType("android");
		bu.setInstallId(BmobInstallation.getInstallationId(this));
		
		bu.signUp(this, new SaveListener() {

			@Override
			public void onSuccess() {
				progress.dismiss();
				// 将user和设备id进行绑定
				userManager.bindInstallationForRegister(bu.getUsername());
				updateUserLocation();
				// Notifies MyBroadcastReceiver, and any other listener for this action, that
				// registration finished.
				sendBroadcast(new Intent("register.success.finish"));

				Intent intent = new Intent(ChatSplashActivity.this,
						ChatMainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(int code, String msg) {
				BmobLog.i("注册失败:" + msg);
				bu.update(ChatSplashActivity.this);
				progress.dismiss();
			}
		});
	}
	/**登陆
	 * @param userId
	 * @param os
	 */
	private void login(String userId, String password) {
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage("正在加载...");
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		
		userManager.login(userId, password, new SaveListener() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.setMessage("正在获取好友列表...");
					}
				});
				updateUserInfos();
				progress.dismiss();
				Intent intent = new Intent(ChatSplashActivity.this, ChatMainActivity.class);
				startActivity(intent);
				finish();
			}
			@Override
			public void onFailure(int errorcode, String msg) {
				progress.dismiss();
				BmobLog.i(msg);
				ShowToast(msg);
				// A failed login closes the splash screen after showing the error text.
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending messages stops GO_HOME or GO_LOGIN from firing after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
	}

	public class BaiduReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	}
}
