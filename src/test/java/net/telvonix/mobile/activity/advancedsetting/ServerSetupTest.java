/*
 * Opens the setup screen as the launcher does: it builds LoginActivity from the launcher intent,
 * takes the AdvancedSettingServerConnActivity intent that login started, and builds that screen.
 * One test types the running server's URL, tests it, waits for the confirm button, saves, and
 * reads the stored configuration. The other test leaves the address empty and checks that nothing
 * is saved. Only the first test starts a server.
 */
package net.telvonix.mobile.activity.advancedsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.login.LoginActivity;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The server setup screen the launcher opens when no server is set: test, then save. */
@RunWith(RobolectricTestRunner.class)
public class ServerSetupTest {

    /**
     * Stays null in the test that never starts a server, hence the null check in stopServer.
     */
    private InspectionServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * assertNotNull fails the test if LoginActivity did not start the setup screen.
     */
    private AdvancedSettingServerConnActivity openFromLauncher() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, JobTestSupport.launcherIntent())
                .setup().get();
        Intent setup = JobTestSupport.started(login, AdvancedSettingServerConnActivity.class);
        assertNotNull(setup);
        return Robolectric.buildActivity(AdvancedSettingServerConnActivity.class, setup).setup().get();
    }

    @Test
    public void savesATestedReachableAddress() throws Exception {
        server = InspectionServer.start();
        AdvancedSettingServerConnActivity setup = openFromLauncher();
        final View confirm = setup.findViewById(R.id.confirmBtn);
        // Confirm starts hidden, so an address can only be saved after a successful test.
        assertFalse(confirm.isShown());

        ((EditText) setup.findViewById(R.id.connAddrEt)).setText(server.url());
        setup.findViewById(R.id.testBtn).performClick();
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                // isShown also requires every parent to be visible, not just the button itself.
                return confirm.isShown();
            }
        });
        assertEquals("测试连接成功", ShadowToast.getTextOfLatestToast());
        confirm.performClick();

        // Saving stores the tested URL under Url and 00000 under appKey, then finishes the screen.
        assertEquals(server.url(), MyApplication.getInstance().loadConfigProp().getProperty("Url"));
        assertEquals("00000", MyApplication.getInstance().loadConfigProp().getProperty("appKey"));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void refusesAnEmptyAddress() throws Exception {
        AdvancedSettingServerConnActivity setup = openFromLauncher();
        ((EditText) setup.findViewById(R.id.connAddrEt)).setText("");
        setup.findViewById(R.id.testBtn).performClick();
        JobTestSupport.waitIdle();

        assertEquals("请填写服务器地址", ShadowToast.getTextOfLatestToast());
        assertFalse(setup.findViewById(R.id.confirmBtn).isShown());
        // Url stays unset: an empty address is refused before anything is saved.
        assertNull(MyApplication.getInstance().loadConfigProp().getProperty("Url"));
    }
}
