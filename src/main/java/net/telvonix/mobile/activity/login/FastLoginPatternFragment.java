/*
 * Gesture-pattern quick login: after the view is built, saved users are loaded from the local
 * database on a background task and shown as a horizontally scrolling row of name tiles, and the
 * first tile is preselected. The selected tile's user name goes with every login attempt. A
 * finished pattern is turned into a string and checked either by the server, when the network is
 * available, or by a local UserLoginTask otherwise. Server status codes drive the error messages,
 * a failed-attempt counter and a 30-second lockout that disables the pattern view. On success the
 * session is stored, the user is saved and MainActivity opens. The progress dialog, username,
 * failure counter and countdown timer are shared by these paths.
 */
package net.telvonix.mobile.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.LoginRequest;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.advancedsetting.AdvancedSettingServerConnActivity;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.activity.setting.SettingAboutActivity;
import net.telvonix.mobile.dao.OnlineUserDao;
import net.telvonix.mobile.entity.OnlineUser;
import net.telvonix.mobile.util.FunctionUtil;
import net.telvonix.mobile.util.LogWriteUtil;
import net.telvonix.mobile.util.UserLoginTask;
import net.telvonix.mobile.util.UserSaveTask;
import net.telvonix.mobile.widget.pattern.CreateGesturePasswordActivity2;
import net.telvonix.mobile.widget.pattern.LockPatternView;

/**
 * 作 用：手势快速登录
 */
public class FastLoginPatternFragment extends Fragment {

    /**
     * Request code for the pattern-creation screen; onActivityResult shows the unlock page again
     * for this code whatever result code comes back.
     */
    public static final int UNLOCK_CODE = 111;

    /**
     * Width in pixels of one user tile, which is also the distance each arrow button scrolls; set
     * once in onCreate.
     */
    private int contentWidth;
    /**
     * Pixels returned by dip2px for 60, subtracted from the screen width before it is split into
     * three tiles.
     */
    private int totalSpaceWidth;

    private ScrollView createUnlockSv;
    private LinearLayout unlockLL;
    private ImageView aboutImg;
    private TextView mHeadTextView;
    private LockPatternView mLockPatternView;
    private Button gesturepwd_unlock_forget;

    private HorizontalScrollView contentHSV;
    private ImageView left_button;
    private ImageView right_btton;
    private LinearLayout contentLL;
    private TextView txtNetworkSetting;

    /**
     * Number of unsuccessful attempts at entering the pattern since the last
     * timeout.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    /**
     * Created only by attemptLockout; cancelled and cleared in onDestroy so it stops updating
     * views.
     */
    private CountDownTimer mCountdownTimer = null;
    private FastLoginActivity mActivity;
    /**
     * Filled on a background thread by queryHasLoginUser and read on the UI thread afterwards; its
     * order matches the child order of contentLL, which setUserSelect relies on.
     */
    private List<OnlineUser> datas;
    private OnlineUserDao userDao;
    private LayoutInflater mInflater;
    private ProgressDialog pDialog;
    /**
     * Set only by setUserSelect, so it stays null when no saved users exist and login requests
     * then carry a null name.
     */
    private String username;
    /**
     * One Toast is reused so rapid messages replace the shown text instead of queueing behind each
     * other.
     */
    private Toast mToast;
    private Animation mShakeAnim;

    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    /**
     * Handler created with the fragment on the main thread; it posts attemptLockout after a delay.
     */
    private Handler mHandler = new Handler();
    /**
     * Posted two seconds after a wrong pattern to wipe the grid.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    // clear the wrong pattern unless they have started a new one
    // already
    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        public void onPatternStart() {
            // Drop any pending clear so the pattern the user is now drawing is not wiped
            // mid-stroke.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        // Non-null patterns of any length go to login; length is checked only after the server
        // reports a wrong password.
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern != null) {
                loginPattern(pattern);
            }
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        private void patternInProgress() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (FastLoginActivity) getActivity();
        userDao = new OnlineUserDao(getActivity());

        // Example: a 1080px screen and a 180px totalSpaceWidth give (1080 - 180) / 3 = 300px
        // tiles, so three names fit and one arrow click moves exactly one tile.
        int screenWidth = MyApplication.getInstance().getScreenWidth();
        totalSpaceWidth = MyApplication.getInstance().dip2px(getActivity(), 60);
        contentWidth = (screenWidth - totalSpaceWidth) / 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The layout holds both the create-pattern section and the unlock section; showPage
        // decides which is visible.
        View view = inflater.inflate(R.layout.gesturepassword_unlock2, container, false);
        RelativeLayout userSelRl = (RelativeLayout) view.findViewById(R.id.userSelRl);
        userSelRl.setVisibility(View.VISIBLE);
        contentHSV = (HorizontalScrollView) view.findViewById(R.id.contentHSV);
        contentLL = (LinearLayout) view.findViewById(R.id.contentLL);
        left_button = (ImageView) view.findViewById(R.id.left_button);
        right_btton = (ImageView) view.findViewById(R.id.right_btton);
        aboutImg = (ImageView) view.findViewById(R.id.aboutImg);
        createUnlockSv = (ScrollView) view.findViewById(R.id.createUnlockSv);
        unlockLL = (LinearLayout) view.findViewById(R.id.unlockLL);
        txtNetworkSetting = (TextView) view.findViewById(R.id.txtNetworkSetting);
        txtNetworkSetting.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        mLockPatternView = (LockPatternView) view
                .findViewById(R.id.gesturepwd_unlock_lockview);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
        mHeadTextView = (TextView) view.findViewById(R.id.gesturepwd_unlock_text);
        gesturepwd_unlock_forget = (Button) view
                .findViewById(R.id.gesturepwd_unlock_forget);
        // The forgot-password button stays hidden on this screen.
        gesturepwd_unlock_forget.setVisibility(View.GONE);
        mShakeAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.shake_x);

        //about图片
        aboutImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), SettingAboutActivity.class);
                startActivity(intent);
            }
        });

        // 重新绘制手势密码
        view.findViewById(R.id.gesturepwd_guide_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored pattern is cleared before the creation screen opens; its result
                // returns here under UNLOCK_CODE.
                MyApplication.getInstance().getLockPatternUtils().clearLock();

                Intent intent = new Intent(getActivity(), CreateGesturePasswordActivity2.class);
                startActivityForResult(intent, UNLOCK_CODE);
            }
        });

        // 忘记密码
        gesturepwd_unlock_forget.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HorizontalScrollView clamps at its edges, so clicking at the first or last tile
                // does not scroll past the content.
                contentHSV.scrollBy(-contentWidth, 0);
            }
        });

        right_btton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentHSV.scrollBy(contentWidth, 0);
            }
        });

        txtNetworkSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), AdvancedSettingServerConnActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The unlock page is shown first so it is visible while the saved-user query is still
        // running.
        showPage();
        queryHasLoginUser(getActivity());
    }

    @Override
    public void onDestroy() {
        // Removes a pending lockout and stops a running countdown so neither touches views after
        // the fragment is destroyed.
        mHandler.removeCallbacks(attemptLockout);
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UNLOCK_CODE:
                //用户绘制好新手势密码，展示手势解锁界面
                showPage();
                break;
        }
    }

    /**
     * 展示手势解锁界面，隐藏创建手势密码界面
     */
    private void showPage() {
        createUnlockSv.setVisibility(View.GONE);
        unlockLL.setVisibility(View.VISIBLE);
    }

    /**
     * 手势登入
     *
     * @param pattern 手势密码
     */
    private void loginPattern(List<LockPatternView.Cell> pattern) {
        // When FunctionUtil reports a network, the server check runs; otherwise the pattern is
        // checked locally.
        if (FunctionUtil.isNetAvailable(getActivity())) {
            loginOnline(pattern);
        } else {
            loginOffline(pattern);
        }
    }

    /**
     * 离线登入
     *
     * @param pattern 手势密码
     */
    private void loginOffline(List<LockPatternView.Cell> pattern) {
        showProgressDialog("正在登录，请稍候");
        // Both login paths build the pattern string with the same getPatternStr call, so local and
        // server checks see the same value.
        String patternStr = MyApplication.getInstance().getLockPatternUtils().getPatternStr(pattern);
        UserLoginTask loginTask = new UserLoginTask(getActivity());
        // On a non-null user the pattern is shown as correct, MainActivity opens and the host
        // activity finishes; a null result only shows a toast and leaves the drawn pattern in
        // place.
        loginTask.setResultListener(new UserLoginTask.TaskLoginResultListener() {
            @Override
            public void doResult(OnlineUser result) {
                closeProgressDialog();
                if (null != result) {
                    closeProgressDialog();
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    FunctionUtil.showToast(getActivity(), "登录失败");
                }
            }
        });
        loginTask.execute(username, patternStr, "1", "1");
    }

    /**
     * 在线登入
     *
     * @param pattern 手势密码
     */
    private void loginOnline(final List<LockPatternView.Cell> pattern) {
        showProgressDialog("正在登录，请稍候");
        String patternStr = MyApplication.getInstance().getLockPatternUtils().getPatternStr(pattern);
        LoginRequest req = new LoginRequest();
        req.setUserName(username);
        req.setImageId(patternStr);

        // The request carries the selected user name and the pattern string in its image id field.
        String action = "SOADJ10023.imageLogin";
        SOAClient client = new SOAClient(action);
        client.addRequestEntity(req);
        client.execute(new SOAHandler() {

            @Override
            public void renderView() {
                try {
                    String content = getContent();
                    // An empty reply is only logged; finally still closes the dialog, but the user
                    // gets no toast.
                    if (TextUtils.isEmpty(content)) {
                        Log.e("RequestUtil", "fastLogin content is null");
                        return;
                    }
                    OnlineUser user = new Gson().fromJson(content, OnlineUser.class);
                    String sessionKey = user.getSessionKey();
                    // A reply without a session key is reported as an unknown user.
                    if (sessionKey == null) {
                        showToast("用户不存在");
                        return;
                    }
                    // The sessionKey field doubles as a status: "10002", "10003" and "10004" are
                    // handled as errors, and any other non-null value is taken as a real session
                    // key.
                    if (("10002").equals(sessionKey)) {
                        showToast("密码错误");
                        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        // Patterns shorter than four cells are not counted as failed attempts.
                        if (pattern.size() >= 4){
                            mFailedPatternAttemptsSinceLastTimeout++;
                            // Example: the third counted failure makes the counter 3, so the
                            // header says 2 tries remain; the fifth gives retry 0, adds the
                            // 30-second toast, and the check below then posts the lockout.
                            int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                            if (retry >= 0) {
                                if (retry == 0) {
                                    showToast("您已5次输错密码，请30秒后再试");
                                }
                                mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
                                mHeadTextView.setTextColor(Color.RED);
                                mHeadTextView.startAnimation(mShakeAnim);
                            }
                        }else{
                            showToast("输入长度不够，请重试");
                        }

                        // At five failures the lockout is posted instead of the clear runnable;
                        // attemptLockout clears the pattern itself.
                        if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
                            mHandler.postDelayed(attemptLockout, 2000);
                        } else {
                            // Reset the pattern for another try
                            mLockPatternView.postDelayed(
                                    mClearPatternRunnable, 2000);
                        }
                    } else if (("10003").equals(sessionKey)) {
                        showToast("系统服务异常");
                    } else if (("10004").equals(sessionKey)) {
                        showToast("还未设置图形密码,请使用其他方式登录！");
                        // A user with no gesture password is sent to LoginActivity with the
                        // "LOGIN" extra, and this screen is finished.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("LOGIN", "login");
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        Session.setSessionKey(sessionKey);  //记录登入凭证
                        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                        // orgNo为空时置为-1
                        if (TextUtils.isEmpty(user.getOrgNo())) {
                            // The missing org number is logged before it is replaced with "-1".
                            LogWriteUtil.saveLogInfo("error_requestUtil: org_no is null");
                            user.setOrgNo("-1");
                        }

                        Session.setOnlineUser(user);
                        // The flag is set on the user already stored in Session; saveUserInfo then
                        // drops the password and gesture flag before saving.
                        user.setIsRecordPwd(1);
                        saveUserInfo(user);
                    }
                } catch (Exception e) {
                    // Any exception, such as a malformed JSON reply or a null user from Gson, ends
                    // in a toast and a cleared grid.
                    e.printStackTrace();
                    showToast("登录失败");
                    mLockPatternView.clearPattern();
                } finally {
                    // Runs on every return path; on success the save callback's later close finds
                    // pDialog already null.
                    closeProgressDialog();
                }
            }
        });
    }

    /**
     * 保存登入用户信息到数据库
     */
    private void saveUserInfo(OnlineUser user) {
        // The saved record always has gesture flag 0 and a null password.
        user.setIs_gesture(0);
        user.setPassword(null);

        UserSaveTask userTask = new UserSaveTask(getActivity());
        userTask.setResultListener(new UserSaveTask.TaskSaveResultListener() {
            @Override
            public void doResult(boolean result) {
                // MainActivity opens whether or not the save reported success.
                closeProgressDialog();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        userTask.execute(user);
    }

    /**
     * 显示进度对话框
     */
    private void showProgressDialog(String msg) {
        // The dialog is indeterminate and cancelable, so the back key can dismiss it while work
        // continues.
        pDialog = ProgressDialog.show(getActivity(), null,
                msg, true, true);
    }

    /**
     * 关闭进度对话框
     */
    private void closeProgressDialog() {
        // The null check and reset make repeated calls harmless.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * 查询本地SQLite已登录用户
     */
    private void queryHasLoginUser(final Context context) {
        // The database query runs off the UI thread, while the dialog is shown and closed on the
        // UI thread in onPreExecute and onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog("正在查询已登录用户...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                datas = userDao.queryAllData();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                closeProgressDialog();
                initUserListView();
            }
        }.execute();
    }

    private void initUserListView() {
        // With no saved users no tiles are added and username stays null.
        if (null == datas || datas.isEmpty()) return;

        for (OnlineUser user : datas) {
            View view = mInflater.inflate(R.layout.content_fast_login_text, contentLL, false);
            TextView txt = (TextView) view.findViewById(R.id.userNameTxt);
            // Each tile is one contentWidth wide and as tall as the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            txt.setLayoutParams(params);
            txt.setGravity(Gravity.CENTER);
            txt.setText(user.getUserRealName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUserSelect(v);
                }
            });
            contentLL.addView(view);
        }

        //设置默认选择
        View firstView = contentLL.getChildAt(0);
        setUserSelect(firstView);
    }

    /**
     * 设置用户的可选和不可选
     *
     * @param clickView 当前点击的View
     */
    private void setUserSelect(View clickView) {
        // If clickView is not found among the children, position stays 0 and the first user is
        // chosen.
        int position = 0;
        int childCount = contentLL.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = contentLL.getChildAt(i);
            // Every tile is dimmed to alpha 80; the chosen one is then raised to 255.
            setComponentAlpha(view, 80, false);
            if (clickView == view) {
                position = i;
            }
        }

        setComponentAlpha(clickView, 255, true);
        username = datas.get(position).getUserName();
    }

    /**
     * 设置View里面组件透明度
     *
     * @param isSel 是否被选择
     * @param alpha 透明度
     * @param view  子View
     */
    private void setComponentAlpha(View view, int alpha, boolean isSel) {
        // Alpha uses the 0–255 scale, and the name text gets the same alpha through withAlpha on
        // its color list.
        ImageView img = (ImageView) view.findViewById(R.id.fastLoginUserImg);
        img.setAlpha(alpha);
        TextView txt = (TextView) view.findViewById(R.id.userNameTxt);
        txt.setTextColor(txt.getTextColors().withAlpha(alpha));
    }

    Runnable attemptLockout = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();
            mLockPatternView.setEnabled(false);
            // The first tick reports about 30001 ms, giving 30 - 1 = 29 seconds shown; once fewer
            // than 2000 ms remain the value drops to 0 and the prompt returns in white.
            mCountdownTimer = new CountDownTimer(30001L, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
                    if (secondsRemaining > 0) {
                        mHeadTextView.setText(secondsRemaining + " 秒后重试");
                    } else {
                        mHeadTextView.setText("请绘制手势密码");
                        mHeadTextView.setTextColor(Color.WHITE);
                    }

                }

                @Override
                public void onFinish() {
                    // Input is re-enabled and the failure count reset only when the countdown
                    // ends, so five more failures are needed for the next lockout.
                    mLockPatternView.setEnabled(true);
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }
            }.start();
        }
    };
}
