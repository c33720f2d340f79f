/*
 * Logs in once by password to store a user, then sets the defaultPatternLogin preference in
 * DJ_FILE to 1. The launcher opened afterwards must start FastLoginActivity and finish itself. The
 * gesture screen lists the stored users. Drawing the stored pattern on the lock view must start
 * main and give a session key different from the first one.
 */
package net.telvonix.mobile.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Gesture login, which the launcher opens once gesture login is the default. */
@RunWith(RobolectricTestRunner.class)
public class GestureLoginTest {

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
    public void drawnPatternOfAStoredUserReachesMain() throws Exception {
        JobTestSupport.login("zhangsan", "123456");
        // Saved so the final assertion can show that the gesture login made a new server login
        // rather than reusing this session.
        String firstKey = Session.getSessionKey();
        // the task home sets gesture login as the default after a login
        RuntimeEnvironment.getApplication().getSharedPreferences("DJ_FILE", Context.MODE_PRIVATE).edit()
                .putInt("defaultPatternLogin", 1).commit();

        LoginActivity launcher = JobTestSupport.openLogin();
        Intent gesture = JobTestSupport.started(launcher, FastLoginActivity.class);
        assertNotNull(gesture);
        assertTrue(launcher.isFinishing());
        final FastLoginActivity fast = Robolectric.buildActivity(FastLoginActivity.class, gesture).setup().get();
        JobTestSupport.waitIdle();

        LinearLayout users = (LinearLayout) fast.findViewById(R.id.contentLL);
        // One child per stored user, and only one user has logged in.
        assertEquals(1, users.getChildCount());
        assertEquals("张三", ((TextView) users.getChildAt(0).findViewById(R.id.userNameTxt)).getText().toString());
        View lock = fast.findViewById(R.id.gesturepwd_unlock_lockview);
        // A width above 0 shows the lock view is laid out before the pattern is drawn on it.
        assertTrue(lock.getWidth() > 0);
        // 01258 is the pattern stored for this user, the same value PasswordLoginTest finds in
        // IMG_ID.
        JobTestSupport.drawPattern(lock, "01258");
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return JobTestSupport.started(fast, MainActivity.class) != null;
            }
        });

        assertEquals("ZHANGSAN", Session.getOnlineUser().getUserName());
        assertNotEquals(firstKey, Session.getSessionKey());
    }
}
