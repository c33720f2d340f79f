/*
 * Drives a three-step gesture-password change. On start it asks the server whether a pattern
 * exists, then shows either the create screen or the drawing panel. The heading text doubles as
 * the step marker: each drawn pattern is routed by comparing mHeadTextView's current text with
 * tipArr, taking first the original pattern, then the new one, then its confirmation. A matching
 * confirmation reveals the submit button, and modifyPatternPwd sends both patterns to the server,
 * saving the new one to the local user record on success. Returning from the creation activity
 * re-runs the existence check.
 */
package net.telvonix.mobile.activity.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.LoginRequest;
import net.telvonix.mobile.SOA.util.SOAClient;
import net.telvonix.mobile.SOA.util.SOAHandler;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.dao.OnlineUserDao;
import net.telvonix.mobile.entity.OnlineUser;
import net.telvonix.mobile.widget.pattern.CreateGesturePasswordActivity2;
import net.telvonix.mobile.widget.pattern.LockPatternView;

public class SettingPwdPatternFragment extends Fragment {
    /**
     * Request code for the pattern-creation activity; onActivityResult re-checks existence on this
     * code whatever the result code is.
     */
    public static final int UNLOCK_CODE = 111;

    private Button gesturepwd_unlock_forget;//提交修改手势密码按钮
    private TextView mHeadTextView;
    private TextView txtNetworkSetting;
    private LockPatternView mLockPatternView;
    private Toast mToast;
    private Animation mShakeAnim;
    /**
     * Reset to 0 when a lockout countdown finishes.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    /**
     * Holds the 30-second lockout timer started by attemptLockout.
     */
    private CountDownTimer mCountdownTimer = null;

    private Handler mHandler = new Handler();
    /**
     * These three headings are also the state of the drawing flow: onPatternDetected compares the
     * heading's current text with these entries, so editing one string here changes which step a
     * drawing is treated as.
     */
    private String[] tipArr = {"请输入原有密码", "请输入新密码", "请再次输入新密码"};
    /**
     * Encoded by getPatternStr at step one and sent as the image id; null until the first pattern
     * is drawn.
     */
    private String orignalPatternPwd;//原始手势密码
    /**
     * Set at step two; the confirmation drawing must equal it before the submit button is shown.
     */
    private String newPatternPwd;//新的手势密码
    private LinearLayout firstLL;//首次创建手势密码界面
    private LinearLayout unlockLL;//手势密码校验界面
    /**
     * Set from the server reply in getPatterExists; a failed request also sets it true, so the
     * drawing panel is shown rather than the create screen.
     */
    private boolean isPatternExists = false;//手势密码是否存在

    /**
     * Only one dialog is tracked; closeProgressDialog nulls it, so a second close does nothing.
     */
    private ProgressDialog pDialog;

    private ScrollView createUnlockSv;

    /**
     * Reuses one Toast, so quick successive messages replace the text instead of queueing new
     * toasts; the first call needs getActivity() for its context.
     */
    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }

        mToast.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gesturepassword_unlock2, container, false);
        createUnlockSv = (ScrollView) view.findViewById(R.id.createUnlockSv);

        unlockLL = (LinearLayout) view.findViewById(R.id.unlockLL);
        firstLL = (LinearLayout) view.findViewById(R.id.firstLL);
        // The first-creation layout stays hidden; showPage chooses between createUnlockSv and
        // unlockLL once the server replies.
        firstLL.setVisibility(View.GONE);
        mLockPatternView = (LockPatternView) view.findViewById(R.id.gesturepwd_unlock_lockview);
        // Every finished drawing goes to mChooseNewLockPatternListener, which advances the
        // three-step flow.
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        //震动
        mLockPatternView.setTactileFeedbackEnabled(true);

        //解锁提示文本
        mHeadTextView = (TextView) view.findViewById(R.id.gesturepwd_unlock_text);
        //前往网络设置按钮
        txtNetworkSetting = (TextView) view.findViewById(R.id.txtNetworkSetting);
        txtNetworkSetting.setVisibility(View.GONE);
        gesturepwd_unlock_forget = (Button) view.findViewById(R.id.gesturepwd_unlock_forget);
        //密码输入错误后的晃动动画
        mShakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_x);

        //首次创建手势密码,跳转至CreateGesturePasswordActivity2
        view.findViewById(R.id.gesturepwd_guide_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the locally held lock before launching the creation screen, whose result
                // comes back through onActivityResult.
                MyApplication.getInstance().getLockPatternUtils().clearLock();
                Intent intent = new Intent(getActivity(), CreateGesturePasswordActivity2.class);
                startActivityForResult(intent, UNLOCK_CODE);
            }
        });

        gesturepwd_unlock_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever original and new patterns the listener has captured to the
                // server.
                modifyPatternPwd();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The existence check runs here, after the activity exists, because it opens a
        // ProgressDialog and toasts that need getActivity().
        getPatterExists();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UNLOCK_CODE:
                // Any result from the creation activity, including a cancel, triggers a fresh
                // server check so the page shows whether a pattern now exists.
                getPatterExists();
                break;
        }
    }

    /**
     * 监听手势密码的创建状态
     */
    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels any queued clear so it cannot wipe a pattern the user has just started
            // drawing.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {

            if (pattern == null)
                return;
            // The heading is read as the current step; any text other than tipArr[0] or tipArr[1]
            // is handled as the confirmation step.
            String tipStr = mHeadTextView.getText().toString();
            if (tipStr.equals(tipArr[0])) {
                mHeadTextView.setText(tipArr[1]);
                // Step one stores the encoded original pattern and moves the heading to the
                // new-pattern prompt.
                orignalPatternPwd = MyApplication.getInstance().getLockPatternUtils().getPatternStr(pattern);
                mLockPatternView.clearPattern();
            } else if (tipStr.equals(tipArr[1])) {
                mHeadTextView.setText(tipArr[2]);
                newPatternPwd = MyApplication.getInstance().getLockPatternUtils().getPatternStr(pattern);
                mLockPatternView.clearPattern();
            } else {
                String secondPatternPwd = MyApplication.getInstance().getLockPatternUtils().getPatternStr(pattern);
                // On a mismatch the heading stays at the confirmation prompt, so the next drawing
                // is compared with the same newPatternPwd again.
                if (!secondPatternPwd.equals(newPatternPwd)) {
                    mLockPatternView.clearPattern();
                    showToast("新密码不一致，请重新输入");
                    mLockPatternView.clearPattern();
                } else {
                    // On a match the panel is disabled to freeze the drawing and the submit button
                    // is revealed.
                    gesturepwd_unlock_forget.setVisibility(View.VISIBLE);
                    mLockPatternView.setEnabled(false);
                }
            }
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        private void patternInProgress() {
        }
    };

    /**
     * Clears the drawing; the listener removes it from the view's queue whenever a drawing starts
     * or the pattern is cleared.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    /**
     * 手势密码已存在--判断(服务器交互)
     */
    private void getPatterExists() {
        showProgressDialog("校验手势密码");

        LoginRequest req = new LoginRequest();
        // The request carries an empty LoginRequest; only the reply body decides which page is
        // shown.
        String action = "SOADJ10023.isExistsImgPwd";
        SOAClient client = new SOAClient(action);
        client.addRequestEntity(req);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                closeProgressDialog();
                // The reply can arrive after the fragment detached; the dialog is closed first so
                // it is not left open, then the UI update is skipped.
                if (getActivity() == null) {
                    return;
                }
                String returnStr = getContent();
                // 10001 means a pattern exists and 10002 means none; any other reply toasts a
                // failure but still shows the drawing panel.
                if ("10001".equals(returnStr)) {//存在手势密码
                    isPatternExists = true;
                } else {
                    String tip = "";
                    if ("10002".equals(returnStr)) {//不存在手势密码
                        isPatternExists = false;
                        tip = "没有手势密码，请先创建";
                        showToast(tip);
                    } else {
                        isPatternExists = true;
                        tip = "请求失败";
                        showToast(tip);
                    }
                }
                showPage();
            }
        });
    }

    /**
     * 锁定手势输入并倒计时的Runnable
     */
    Runnable attemptLockout = new Runnable() {

        @Override
        public void run() {
            // Clears and disables the panel so nothing can be drawn while the countdown runs.
            mLockPatternView.clearPattern();
            mLockPatternView.setEnabled(false);
            mCountdownTimer = new CountDownTimer(30001L,
                    1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: the first tick comes at about 30001 ms left, and 30001 / 1000 - 1 =
                    // 29, so the heading counts down from 29 to 1; at about 1000 ms left the value
                    // is 0 and the draw prompt returns, then onFinish re-enables the panel and
                    // resets the failure count.
                    int secondsCountdown = (int) (millisUntilFinished / 1000) - 1;
                    if (secondsCountdown > 0) {
                        mHeadTextView.setText(secondsCountdown + " 秒后重试");
                    } else {
                        mHeadTextView.setText("请绘制手势密码");
                        mHeadTextView.setTextColor(Color.WHITE);
                    }
                }

                @Override
                public void onFinish() {
                    mLockPatternView.setEnabled(true);
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }
            }.start();
        }
    };


    /**
     * 显示页面
     */
    private void showPage() {
        // false shows the creation scroll view. true shows the drawing panel and sets the heading
        // to tipArr[0], so drawing starts at the original-password step.
        if (!isPatternExists) {
            createUnlockSv.setVisibility(View.VISIBLE);
            unlockLL.setVisibility(View.GONE);
        } else {
            createUnlockSv.setVisibility(View.GONE);
            unlockLL.setVisibility(View.VISIBLE);
            mHeadTextView.setText(tipArr[0]);
        }
    }

    /**
     * 修改手势密码(服务器交互)
     */
    private void modifyPatternPwd() {
        LoginRequest req = new LoginRequest();
        // The server checks the original pattern against its stored one; a 10002 reply restarts
        // the flow at step one.
        req.setImageId(orignalPatternPwd);
        req.setNewImgId(newPatternPwd);

        String action = "SOADJ10023.reDrawImgPwd";
        SOAClient client = new SOAClient(action);
        client.addRequestEntity(req);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                closeProgressDialog();
                String returnStr = getContent();
                String tip = "";
                // If the fragment detached before the reply, a successful change is still written
                // to the local database so it matches the server; only the UI steps are skipped.
                if (getActivity() == null) {
                    if ("10001".equals(returnStr)) {
                        updatePatternToLocalDB(newPatternPwd);
                    }
                    return;
                }

                // On success the local record is updated before the host activity is finished.
                if ("10001".equals(returnStr)) {
                    tip = "手势密码修改成功";
                    updatePatternToLocalDB(newPatternPwd);
                    getActivity().finish();
                } else if ("10002".equals(returnStr)) {
                    tip = "原密码错误";
                    // A wrong original resets the heading to tipArr[0] and re-enables the panel,
                    // which restarts the whole three-step flow.
                    mHeadTextView.setText(tipArr[0]);
                    mLockPatternView.clearPattern();
                    mLockPatternView.setEnabled(true);
                } else {
                    tip = "手势密码修改失败";
                }
                showToast(tip);
            }
        });
    }

    /**
     * 显示进度框
     */
    private void showProgressDialog(String msg) {
        // Indeterminate and cancelable; the reference is kept so the reply handler can dismiss it.
        pDialog = ProgressDialog.show(getActivity(),
                null, msg, true, true);
    }

    /**
     * 关闭进度框
     */
    private void closeProgressDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * 更新本地数据库里的手势密码
     */
    private void updatePatternToLocalDB(String patternImag) {
        // Writes under the session user's name, so Session must hold an online user when a change
        // succeeds.
        OnlineUser or = Session.getOnlineUser();
        OnlineUserDao userDao = new OnlineUserDao(MyApplication.getInstance());
        userDao.updatePatternPwd(or.getUserName(), patternImag);
    }

}
