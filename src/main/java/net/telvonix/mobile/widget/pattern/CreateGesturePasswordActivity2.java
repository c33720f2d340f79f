/*
 * Runs a two-step gesture enrollment on a LockPatternView: the listener turns each finished
 * pattern into a digit string, keeps the first in mFirstPattern and compares the second against
 * it. A match disables the view and calls savePattern, which sends the string to the server and,
 * on the success reply, stores it for the session user through OnlineUserDao and finishes with
 * RESULT_OK. Errors switch the view to Wrong mode and post mClearPatternRunnable, so every new
 * stroke or reset first removes that pending callback.
 */
package net.telvonix.mobile.widget.pattern;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

/**
 * 创建手势密码：绘制两次，一致后提交服务器(SOADJ10023.reDrawImgPwd)，成功后写入本地 ONLINE_USER.IMG_ID。
 * 由手势登录、任务首页(服务器上没有手势密码时)和密码设置打开；成功时返回 RESULT_OK。
 */
public class CreateGesturePasswordActivity2 extends Activity {

    /** 手势至少连接的点数 */
    private static final int MIN_PATTERN_SIZE = 4;

    private TextView mHeaderText;
    private LockPatternView mLockPatternView;
    private String mFirstPattern;// 第一次绘制的手势，null 表示还未绘制
    /**
     * Reused for every message so the current toast's text is replaced instead of a new toast
     * being created each time.
     */
    private Toast mToast;
    private ProgressDialog pDialog;

    /**
     * Posted with a 2-second delay by showWrong; clearPattern also puts the view back into Correct
     * mode, ending the red display.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_create);
        mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);

        // 重新绘制：丢弃第一次的手势，从头开始
        Button resetBtn = (Button) findViewById(R.id.reset_btn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirstPattern = null;
                // The pending clear is removed first so it cannot fire later against the fresh
                // attempt.
                mLockPatternView.removeCallbacks(mClearPatternRunnable);
                mLockPatternView.clearPattern();
                mHeaderText.setText(R.string.lockpattern_recording_intro_header);
            }
        });
    }

    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels a pending delayed clear, which would otherwise wipe the pattern being drawn
            // now.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            mHeaderText.setText(R.string.lockpattern_recording_inprogress);
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A too-short pattern never touches mFirstPattern, so a short second attempt keeps the
            // first recording.
            if (pattern.size() < MIN_PATTERN_SIZE) {
                showWrong(R.string.lockpattern_recording_incorrect_too_short);
                return;
            }
            String patternStr = MyApplication.getInstance().getLockPatternUtils().getPatternStr(pattern);
            if (mFirstPattern == null) {
                // 第一次绘制，记下后请用户再画一次
                mFirstPattern = patternStr;
                mLockPatternView.clearPattern();
                mHeaderText.setText(R.string.lockpattern_need_to_confirm);
            } else if (!mFirstPattern.equals(patternStr)) {
                // 与第一次不一致，保留第一次的手势，再画一次
                showWrong(R.string.lockpattern_need_to_unlock_wrong);
            } else {
                mHeaderText.setText(R.string.lockpattern_pattern_confirmed_header);
                // 提交期间不能再画
                mLockPatternView.setEnabled(false);
                // The view stays disabled until the reply arrives; its onTouchEvent returns false
                // while disabled.
                savePattern(patternStr);
            }
        }
    };

    /**
     * 显示错误的手势，2秒后清除
     */
    private void showWrong(int tipRes) {
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        mHeaderText.setText(tipRes);
        // Only removing mClearPatternRunnable from the view stops this delayed clear.
        mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
    }

    /**
     * 提交新手势密码(服务器交互)，成功后更新本地数据库
     */
    private void savePattern(final String patternStr) {
        showProgressDialog("正在保存手势密码");
        LoginRequest req = new LoginRequest();
        req.setNewImgId(patternStr);

        String action = "SOADJ10023.reDrawImgPwd";
        SOAClient client = new SOAClient(action);
        client.addRequestEntity(req);
        client.execute(new SOAHandler() {
            @Override
            public void renderView() {
                closeProgressDialog();
                String returnStr = getContent();
                // Only the exact reply "10001" takes this branch; any other content, including
                // null, goes to the failure branch and leaves the local record unchanged.
                if ("10001".equals(returnStr)) {
                    OnlineUser user = Session.getOnlineUser();
                    OnlineUserDao userDao = new OnlineUserDao(CreateGesturePasswordActivity2.this);
                    // Writes the confirmed string for the session user's name, the same record
                    // that LockPatternUtils.clearLock resets through updatePatternPwd with null.
                    userDao.updatePatternPwd(user.getUserName(), patternStr);
                    showToast("手势密码创建成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast("手势密码创建失败");
                    // 可再次确认提交
                    mLockPatternView.setEnabled(true);
                    // mFirstPattern is kept, so drawing the same pattern once more resubmits it.
                    mLockPatternView.clearPattern();
                    mHeaderText.setText(R.string.lockpattern_need_to_confirm);
                }
            }
        });
    }

    private void showProgressDialog(String msg) {
        // Indeterminate and cancelable: cancelling with Back only hides the dialog, the request is
        // not stopped.
        pDialog = ProgressDialog.show(this, null, msg, true, true);
    }

    private void closeProgressDialog() {
        // The null check makes repeated calls harmless, and clearing the field makes the next call
        // a no-op.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
