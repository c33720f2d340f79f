/*
 * Base for chat screens. On create it fetches the chat user manager for subclasses. It offers a
 * toast posted to the UI thread, a page start with a slide transition, and a refresh that loads
 * the local contact list into the application as a map keyed by user name.
 */
package net.telvonix.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.bmob.im.BmobUserManager;
import cn.bmob.im.db.BmobDB;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.chat.util.CollectionUtils;

/**
 * 聊天页面的基类,持有聊天用户管理器
 */
public class ChatBaseActivity extends BaseActivity {

	protected BmobUserManager userManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set only after super.onCreate, so subclasses can use userManager only after their own
		// super.onCreate call.
		userManager = BmobUserManager.getInstance(this);
	}

	public void ShowToast(final String text) {
		// 登录等回调可能不在主线程
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ChatBaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 带切换动画打开页面
	 */
	public void startAnimActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
		// Must follow startActivity directly to replace that launch's transition.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * 从本地聊天库读取好友列表放入内存
	 */
	public void updateUserInfos() {
		MyApplication.getInstance().setContactList(
				CollectionUtils.list2map(BmobDB.create(this).getContactList()));
	}

	/**
	 * 更新当前用户的位置。应用未接入定位(MyApplication.initBaidu 为空,lastPoint 从不赋值),
	 * 没有可更新的位置,所以这里不做任何事。
	 */
	public void updateUserLocation() {
	}
}
