/*
 * Holds three login tests, with the server started before each and stopped after. The online test
 * checks the session user, its org, a 32-character key, and the stored ONLINE_USER and
 * USER_GRP_LNK rows. The wrong-password test checks the toast and that login neither moved on nor
 * set a user. The offline test first logs in online with remember me checked, then turns the
 * network off. It fails once with a wrong password and then succeeds with the stored one.
 */
package net.telvonix.mobile.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Password login from the launcher: online against the server stand-in, offline against ONLINE_USER. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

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
    public void onlineLoginReachesMainAndStoresTheUser() throws Exception {
        assertNotNull(JobTestSupport.login("zhangsan", "123456"));

        assertEquals("ZHANGSAN", Session.getOnlineUser().getUserName());
        assertEquals("1001", Session.getOnlineUser().getOrgNo());
        // Only the key's length is checked, because its value changes with every login.
        assertEquals(32, Session.getSessionKey().length());
        Cursor user = MyApplication.getDbHelper().open().rawQuery(
                "select USR_PSD, IMG_ID from ONLINE_USER where USR_NAM = ?", new String[]{"ZHANGSAN"});
        assertTrue(user.moveToFirst());
        // The password is stored as typed; IMG_ID holds the gesture pattern that GestureLoginTest
        // draws.
        assertEquals("123456", user.getString(0));
        assertEquals("01258", user.getString(1));
        user.close();
        Cursor groups = MyApplication.getDbHelper().open().rawQuery(
                "select GRP_NO from USER_GRP_LNK where USER_ID = ?", new String[]{"ZHANGSAN"});
        // Only the first group row is checked; the user may have more.
        assertTrue(groups.moveToFirst());
        assertEquals("G01", groups.getString(0));
        groups.close();
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() throws Exception {
        final LoginActivity login = JobTestSupport.openLogin();
        ((EditText) login.findViewById(R.id.username_edittext)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.password_edittext)).setText("654321");
        login.findViewById(R.id.login_button).performClick();
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                // Waits for any toast, then checks its text below.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A failed login keeps the screen open, starts no main, and leaves no session user.
        assertFalse(login.isFinishing());
        assertNull(JobTestSupport.started(login, MainActivity.class));
        assertNull(Session.getOnlineUser());
    }

    @Test
    public void rememberedUserLogsInOfflineAgainstTheStoredUser() throws Exception {
        // This first online login with remember me checked stores the user, so the later offline
        // screen can fill in the name.
        LoginActivity first = JobTestSupport.openLogin();
        ((EditText) first.findViewById(R.id.username_edittext)).setText("lisi");
        ((EditText) first.findViewById(R.id.password_edittext)).setText("654321");
        ((CheckBox) first.findViewById(R.id.remember_me_checkbox)).setChecked(true);
        first.findViewById(R.id.login_button).performClick();
        JobTestSupport.waitIdle();

        // From here the server is unreachable, so the login must check against the stored
        // ONLINE_USER row.
        JobTestSupport.networkOff();
        final LoginActivity login = JobTestSupport.openLogin();
        // the remembered user fills the name and the drop-down
        assertEquals("LISI", ((EditText) login.findViewById(R.id.username_edittext)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.selUserBtn).getVisibility());
        ((EditText) login.findViewById(R.id.password_edittext)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        JobTestSupport.waitIdle();
        // The offline failure message differs from the online wrong-password message in the test
        // above.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.password_edittext)).setText("654321");
        login.findViewById(R.id.login_button).performClick();
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return JobTestSupport.started(login, MainActivity.class) != null;
            }
        });
        assertEquals("LISI", Session.getOnlineUser().getUserName());
    }
}
