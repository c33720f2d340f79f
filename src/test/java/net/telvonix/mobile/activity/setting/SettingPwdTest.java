/*
 * Exercises the password settings screen after a full login: changing the gesture pattern,
 * creating a missing one, and the word-password form. Each test gets its own InspectionServer from
 * @Before, which @After stops. The user helper reads that server's JSON data, so assertions check
 * what reached the server and not only what the screen shows. Patterns are drawn with
 * JobTestSupport.drawPattern as strings of cell indexes. Asynchronous replies are awaited with
 * waitFor conditions before results are read. For the account without a pattern,
 * CreateGesturePasswordActivity2 is built separately and its result is handed back with
 * receiveResult.
 */
package net.telvonix.mobile.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.login.FastLoginActivity;
import net.telvonix.mobile.activity.login.LoginActivity;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.widget.pattern.CreateGesturePasswordActivity2;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Password settings, opened from the settings tab after a login against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingPwdTest {

    private InspectionServer server;

    @Before
    public void startServer() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void redrawnPatternIsStoredAndTakenByTheNextGestureLogin() throws Exception {
        final SettingPwdActivity pwd = openPasswordSettings();
        View lock = pwd.findViewById(R.id.gesturepwd_unlock_lockview);
        TextView head = (TextView) pwd.findViewById(R.id.gesturepwd_unlock_text);
        View submit = pwd.findViewById(R.id.gesturepwd_unlock_forget);
        // Submit stays hidden until the original pattern has been matched and a new one drawn
        // twice.
        assertEquals(View.GONE, submit.getVisibility());

        JobTestSupport.drawPattern(lock, "01258");   // the pattern the user has
        // Matching the stored pattern moves the prompt on to the new pattern.
        assertEquals("请输入新密码", head.getText().toString());
        // The new pattern is drawn twice. Only two equal drawings reveal the submit button checked
        // next.
        JobTestSupport.drawPattern(lock, "14785");
        JobTestSupport.drawPattern(lock, "14785");
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        // The change goes to the server asynchronously, and the activity finishes after the reply.
        // The toast and stored values are read only after that.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return pwd.isFinishing();
            }
        });

        assertEquals("手势密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new pattern is checked both in the server record and in the local ONLINE_USER table,
        // where the user name is stored upper-cased.
        assertEquals("14785", user("ZHANGSAN").getString("imageId"));
        Cursor local = MyApplication.getDbHelper().open().rawQuery(
                "select IMG_ID from ONLINE_USER where USR_NAM = ?", new String[]{"ZHANGSAN"});
        assertTrue(local.moveToFirst());
        assertEquals("14785", local.getString(0));
        local.close();

        // the task home made gesture login the default: the launcher opens it, the new pattern logs in
        LoginActivity launcher = JobTestSupport.openLogin();
        // started() returns the intent the launcher fired for FastLoginActivity, or null. A
        // non-null intent shows that gesture login is now the launcher's choice.
        Intent gesture = JobTestSupport.started(launcher, FastLoginActivity.class);
        assertNotNull(gesture);
        // The screen is built from the captured intent so it gets whatever extras the launcher
        // passed.
        final FastLoginActivity fast = Robolectric.buildActivity(FastLoginActivity.class, gesture).setup().get();
        JobTestSupport.waitIdle();
        JobTestSupport.drawPattern(fast.findViewById(R.id.gesturepwd_unlock_lockview), "14785");
        // Only the new pattern is drawn. MainActivity starting shows that it was accepted.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return JobTestSupport.started(fast, MainActivity.class) != null;
            }
        });
    }

    @Test
    public void aMissingPatternIsCreatedAndAWrongOriginalIsRefused() throws Exception {
        final SettingPwdActivity pwd = openPasswordSettings("wangwu", "111111");
        // This account has no pattern, so opening the screen shows the create section instead of
        // the unlock view.
        assertEquals("没有手势密码，请先创建", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.createUnlockSv).getVisibility());
        pwd.findViewById(R.id.gesturepwd_guide_btn).performClick();
        // The guide button starts the creation screen for a result. Its intent is taken from the
        // shadow and used to build that activity.
        Intent createIntent = shadowOf(pwd).getNextStartedActivityForResult().intent;
        final CreateGesturePasswordActivity2 create =
                Robolectric.buildActivity(CreateGesturePasswordActivity2.class, createIntent).setup().get();
        View createLock = create.findViewById(R.id.gesturepwd_create_lockview);
        // Drawing the same pattern twice confirms it. The screen finishes once the pattern has
        // been stored on the server.
        JobTestSupport.drawPattern(createLock, "2587");
        JobTestSupport.drawPattern(createLock, "2587");
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return create.isFinishing();
            }
        });
        assertEquals("2587", user("WANGWU").getString("imageId"));
        // Handing the result back with receiveResult makes the settings screen react as it would
        // on return, switching to the unlock layout checked next.
        shadowOf(pwd).receiveResult(createIntent, shadowOf(create).getResultCode(), null);
        JobTestSupport.waitIdle();
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.unlockLL).getVisibility());

        View lock = pwd.findViewById(R.id.gesturepwd_unlock_lockview);
        // This original does not match the stored 2587, yet two new drawings still follow. The
        // refusal only comes back after submit, which is why waitFor polls for the toast.
        JobTestSupport.drawPattern(lock, "0125");
        JobTestSupport.drawPattern(lock, "3678");
        JobTestSupport.drawPattern(lock, "3678");
        pwd.findViewById(R.id.gesturepwd_unlock_forget).performClick();
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused change leaves the screen open and the server's pattern untouched.
        assertFalse(pwd.isFinishing());
        assertEquals("2587", user("WANGWU").getString("imageId"));
        // the user can draw the original pattern again
        assertTrue(lock.isEnabled());
        assertEquals("请输入原有密码", ((TextView) pwd.findViewById(R.id.gesturepwd_unlock_text)).getText().toString());
    }

    @Test
    public void wordPasswordChangeReachesTheServer() throws Exception {
        final SettingPwdActivity pwd = openPasswordSettings();
        // Switches from the gesture tab to the word-password form.
        pwd.findViewById(R.id.ll_tab_word).performClick();
        fillWordForm(pwd, "123456", "abc789", "abc789");
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return pwd.isFinishing();
            }
        });

        // The server record holds the new password, showing that the request reached the server.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc789", user("ZHANGSAN").getString("password"));
    }

    @Test
    public void wordPasswordChangeNeedsTheOldPasswordAndTwoEqualNewOnes() throws Exception {
        final SettingPwdActivity pwd = openPasswordSettings();
        pwd.findViewById(R.id.ll_tab_word).performClick();

        fillWordForm(pwd, "123456", "abc789", "abc780");
        // The toast is read at once, with no wait, so the mismatch is caught on the spot.
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());

        // A correct confirmation with a wrong original passes the local check. Its refusal arrives
        // asynchronously.
        fillWordForm(pwd, "111111", "abc789", "abc789");
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return "原密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(pwd.isFinishing());
        assertEquals("123456", user("ZHANGSAN").getString("password"));
    }

    /** Logs in, opens the settings tab and its password entry. */
    private static SettingPwdActivity openPasswordSettings() throws Exception {
        // Defaults to the account whose stored pattern and password the other tests rely on.
        return openPasswordSettings("zhangsan", "123456");
    }

    /**
     * Waits for idle after setup so the screen's startup work is done before the caller inspects
     * it.
     */
    private static SettingPwdActivity openPasswordSettings(String user, String password) throws Exception {
        MainActivity main = JobTestSupport.loginToMain(user, password);
        main.findViewById(R.id.tab_btn_set).performClick();
        main.findViewById(R.id.mimashezhi).performClick();
        Intent intent = JobTestSupport.started(main, SettingPwdActivity.class);
        assertNotNull(intent);
        SettingPwdActivity pwd = Robolectric.buildActivity(SettingPwdActivity.class, intent).setup().get();
        JobTestSupport.waitIdle();
        return pwd;
    }

    private static void fillWordForm(SettingPwdActivity pwd, String original, String newPwd, String confirm) {
        ((EditText) pwd.findViewById(R.id.originalPwdEt)).setText(original);
        ((EditText) pwd.findViewById(R.id.newPwdEt)).setText(newPwd);
        ((EditText) pwd.findViewById(R.id.confirmNewPwdEt)).setText(confirm);
        pwd.findViewById(R.id.submitBtn).performClick();
    }

    /**
     * Linear search of the server's users array by exact userName. It returns null when nothing
     * matches, and a caller's getString would then throw NullPointerException.
     */
    private com.alibaba.fastjson.JSONObject user(String name) {
        for (Object o : server.data().getJSONArray("users")) {
            com.alibaba.fastjson.JSONObject user = (com.alibaba.fastjson.JSONObject) o;
            if (name.equals(user.getString("userName"))) {
                return user;
            }
        }
        return null;
    }
}
