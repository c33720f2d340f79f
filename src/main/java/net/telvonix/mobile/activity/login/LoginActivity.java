/*
 * Handles sign-in with a username and password, and sends the user on to the card, gesture,
 * network-setting and about screens. On creation it builds the views, opens server setup when no
 * server Url is configured, and starts an update check. Each resume reloads stored accounts into
 * the username picker. Unless the intent carries a "LOGIN" extra, it may also jump to gesture
 * login. Login goes to the remote service when the network is up and to a local task otherwise.
 * Both paths share one progress dialog and open MainActivity on success.
 */
package net.telvonix.mobile.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.telvonix.app.update.AppUpdate;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.advancedsetting.AdvancedSettingServerConnActivity;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.activity.setting.SettingAboutActivity;
import net.telvonix.mobile.entity.OnlineUser;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.RequestUtil;
import net.telvonix.mobile.util.ShowToast;
import net.telvonix.mobile.util.UserLoginTask;
import net.telvonix.mobile.util.UserSaveTask;
import net.telvonix.mobile.widget.spinerpopwindow.AbstractSpinerAdapter;
import net.telvonix.mobile.widget.spinerpopwindow.SpinerPopWindow;

/**
 * Acts as the click listener for every button here and as the item listener of the account
 * drop-down.
 */
public class LoginActivity extends FragmentActivity implements
        AbstractSpinerAdapter.IOnItemSelectListener, View.OnClickListener {

	private EditText username_edittext;
	private EditText password_edittext;
	private CheckBox remember_me_checkbox;
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Holds the stored accounts in the same order as the names given to the drop-down, so a
	 * drop-down position indexes straight into this list. It is replaced on every successful
	 * record query.
	 */
	private List<OnlineUser> userList = new ArrayList<OnlineUser>();
	/**
	 * Only one dialog is tracked at a time; closeProgressDialog clears it so later calls do
	 * nothing.
	 */
	private ProgressDialog pDialog;
	private ImageButton selUserBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
        initView();

        // This runs after initView. If the server Url is missing, the setup screen opens on top,
        // and this activity stays underneath to be returned to.
        confirmSettingProp();

        //检查并更新
        new AppUpdate(LoginActivity.this, true).update();

	}

	private void initView(){
		username_edittext = (EditText) findViewById(R.id.username_edittext);
		password_edittext = (EditText) findViewById(R.id.password_edittext);
		remember_me_checkbox = (CheckBox) findViewById(R.id.remember_me_checkbox);
		Button login_button = (Button) findViewById(R.id.login_button);
		TextView cardLoginTV=(TextView)findViewById(R.id.card_login);
		TextView fastLoginTV=(TextView)findViewById(R.id.fast_login);
        TextView txtNetworkSetting = (TextView)findViewById(R.id.txtNetworkSetting);
		selUserBtn = (ImageButton)findViewById(R.id.selUserBtn);
		ImageView aboutImg=(ImageView)findViewById(R.id.aboutImg);

		txtNetworkSetting.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

		//初始化下拉列表
		mSpinerPopWindow=new SpinerPopWindow(this, R.layout.spiner_window_layout,
				R.layout.spinner_item,null);
		mSpinerPopWindow.setItemListener(this);


		login_button.setOnClickListener(this);
		cardLoginTV.setOnClickListener(this);
		fastLoginTV.setOnClickListener(this);
		selUserBtn.setOnClickListener(this);
        txtNetworkSetting.setOnClickListener(this);
		aboutImg.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume picks up accounts that were saved or changed while another
		// screen was in front.
		getRecordData();   //获取本地存储的登录信息并赋值
		// Screens that open this activity with a "LOGIN" extra keep the user here. Without that
		// extra, the stored gesture preference may send the user straight to FastLoginActivity.
		if(this.getIntent().getStringExtra("LOGIN")==null){
			redirectToGestureLogin();
		}
	}

	/**
	 * 确认设置安全服务器配置信息
	 */
	private void confirmSettingProp(){
		Properties prop;
		// Setup is needed when the config is absent or its "Url" property is null or empty.
		if (((prop = MyApplication.getInstance().loadConfigProp())==null)
			||TextUtils.isEmpty(prop.getProperty("Url"))) {  // 没有安全服务器配置信息,跳转到系统启动设置页面
			Intent intent = getRedirectIntent(AdvancedSettingServerConnActivity.class);
            // Passes isBack as false to the setup screen.
            intent.putExtra("isBack",false);
			startActivity(intent);
		}
	}

	private void redirectToGestureLogin(){
		// Only the value 1 redirects; a missing key reads as 0 and leaves the user on this screen.
		int defaultLogin= getApplicationContext().getSharedPreferences("DJ_FILE", Context.MODE_PRIVATE)
				.getInt("defaultPatternLogin", 0);
		if (1==defaultLogin) {
			Intent intent = getRedirectIntent(FastLoginActivity.class);
			// finish is called before startActivity, so this screen is removed from the back stack
			// and Back will not return to it.
			finish();
			startActivity(intent);
		}
	}

	public Intent getRedirectIntent(Class<?> clazz){
		Intent intent=new Intent(this, clazz);
		return intent;
	}

	private void cardLoginTxtClick() {
		Intent intent=getRedirectIntent(CardLoginActivity.class);
		startActivity(intent);
		finish();
	}

	private void fastLoginTxtClick() {
		Intent intent=getRedirectIntent(FastLoginActivity.class);
		startActivity(intent);
		finish();
	}
	private void username_edittextClick(){	

		// Sets the drop-down width to the username field's width so the list lines up under it.
		mSpinerPopWindow.setWidth(username_edittext.getWidth());
		mSpinerPopWindow.showAsDropDown(username_edittext);


	}

	@Override
	public void onItemClick(View view,int pos){
		// Positions outside the current list are ignored, which guards against a click arriving
		// after userList was replaced by a shorter list.
		if (pos>=0 && pos<userList.size()) {
			username_edittext.setText(userList.get(pos).getUserName());
			password_edittext.setText(userList.get(pos).getPassword());
		}
	}
	private void login_buttonClick() {		
		// Both fields are trimmed, so input made only of spaces counts as empty and shows the
		// prompt instead of a request.
		String username=username_edittext.getText().toString().trim();
		String password=password_edittext.getText().toString().trim();
		if (!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(password)) {
			verifyUser(username,password);
		}else {
			ShowToast.showToastShort(this, "请输入用户名和密码!");
		}
	}


    //网络设置
    private void OnnetworkSetting(){
		Intent intent = getRedirectIntent(AdvancedSettingServerConnActivity.class);
		startActivity(intent);
    }

	/**
	 * 是否保存登录信息,返回为记住密码标志,记住密码默认也会记住用户
	 * @return
	 */
	public Boolean getRememberMe() {
		// The password is stored only when this box is checked.
		return remember_me_checkbox.isChecked();
	}


	//获取本地数据库存储记录
	private void getRecordData(){
		RequestUtil<List<OnlineUser>> reqUtil=new RequestUtil<List<OnlineUser>>(LoginActivity.this);
		reqUtil.setSOAListener(new RequestUtil.SOAResultListener<List<OnlineUser>>() {
			@Override
			public void doResult(List<OnlineUser> list) {
				// The password field is cleared on every reload, even when the query fails.
				password_edittext.setText("");
				if (list==null) { //数据库查询失败，请检查后台数据库连接
					// A null list means the query failed, so the picker button is hidden.
					selUserBtn.setVisibility(View.GONE);
					return;
				}
				selUserBtn.setVisibility(View.VISIBLE);   
				userList=list;

				// The first stored record fills the username field, and the drop-down is refreshed
				// with index 0 selected to match it.
				OnlineUser user=list.get(0);
				username_edittext.setText(user.getUserName());
				List<String> users=new ArrayList<String>();
				for(int i=0;i<list.size();i++){
					users.add(list.get(i).getUserName());
				}
				mSpinerPopWindow.refreshData(users, 0);   // 刷新数据
			}
		});
		// The query runs asynchronously, and doResult above is called with its result.
		reqUtil.queryRecordUser("1");
	}

	/**
	 * 用户登录验证
	 * @param username
	 * @param password
	 */
	private void verifyUser(final String username, final String password) {
		// The dialog is opened before the network check because both the online and the offline
		// branch close it in their callbacks.
		showProgressDialog(getString(R.string.login_progress_hint));
		if (FunctionUtil.isNetAvailable(LoginActivity.this)) {			
			RequestUtil<OnlineUser> reqUtil=new RequestUtil<OnlineUser>(LoginActivity.this);
			reqUtil.setSOAListener(new RequestUtil.SOAResultListener<OnlineUser>() {
				@Override
				public void doResult(OnlineUser user) {
					String sessionKey=user.getSessionKey();
					// The login reply reports failure through the session key field. Each of the
					// three values checked here shows a toast and closes the dialog. Any other
					// value is taken as a real session key.
					if ("10002".equals(sessionKey)) {
						Toast.makeText(LoginActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
						LoginActivity.this.closeProgressDialog();
					}else if ("10003".equals(sessionKey)) {
						Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
						LoginActivity.this.closeProgressDialog();
					}else if ("10004".equals(sessionKey)) {
						Toast.makeText(LoginActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
						LoginActivity.this.closeProgressDialog();
					}else {
						Session.setSessionKey(sessionKey);
						// An empty organisation number is replaced with "-1" before the user is
						// stored in Session.
						if (TextUtils.isEmpty(user.getOrgNo())){
							user.setOrgNo("-1");
						}
						Session.setOnlineUser(user);
						// The typed password and the remember flag are set on the user object, and
						// UserSaveTask then saves that object locally.
						user.setPassword(password);
						if (getRememberMe())
							user.setIsRecordPwd(1);
						else 
							user.setIsRecordPwd(0);
						final UserSaveTask userTask=new UserSaveTask(LoginActivity.this);
						userTask.setResultListener(new UserSaveTask.TaskSaveResultListener() {
							@Override
							public void doResult(boolean result) {
								// The save result is ignored, so MainActivity opens even if saving
								// fails.
								LoginActivity.this.closeProgressDialog();

								Intent intent =getRedirectIntent(MainActivity.class);
								LoginActivity.this.startActivity(intent);
								LoginActivity.this.finish();
							}
						});
						userTask.execute(user);
					}
				}
			});
			reqUtil.reqWordLogin(username, password);
		}else {

			// Without a network, UserLoginTask gets the remember flag as the string "1" or "0" and
			// passes a user on success or null on failure.
			UserLoginTask loginTask = new UserLoginTask(LoginActivity.this);
			loginTask.setResultListener(new UserLoginTask.TaskLoginResultListener() {
				@Override
				public void doResult(OnlineUser result) {
					LoginActivity.this.closeProgressDialog();
					if (result != null) {
						Intent intent = getRedirectIntent(MainActivity.class);
						LoginActivity.this.startActivity(intent);
						LoginActivity.this.finish();
					} else {
						FunctionUtil.showToast(LoginActivity.this, "登录失败");
					}
				}
			});

			String rememberMe;
			if (getRememberMe())
				rememberMe = "1";
			else
				rememberMe = "0";
			loginTask.execute(username, password, rememberMe);
		}
	}


	private void showProgressDialog(String msg) {

		// The dialog is indeterminate and cancelable, so Back can close it while the request keeps
		// running.
		pDialog = ProgressDialog.show(this, null, msg, true, true);
	}

	private void closeProgressDialog() {

		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private void about(){
		Intent intent=new Intent(this, SettingAboutActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through and do nothing.
		switch (v.getId()) {
		case R.id.aboutImg:
			about();
			break;
        case R.id.txtNetworkSetting:
            OnnetworkSetting();
            break;
		case R.id.selUserBtn: //选择用户
			username_edittextClick();
			break;
		case R.id.login_button: //登录
			login_buttonClick();
			break;
		case R.id.card_login:   //刷卡登录
			cardLoginTxtClick();
			break;
		case R.id.fast_login:    //手势登录
			fastLoginTxtClick();
			break;

		}
	}

}
