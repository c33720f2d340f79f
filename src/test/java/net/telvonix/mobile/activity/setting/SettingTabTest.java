package net.telvonix.mobile.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.advancedsetting.AdvancedSettingActivity;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab of MainActivity after a login against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {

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
    public void advancedPasswordIsCheckedByTheServer() throws Exception {
        final MainActivity main = JobTestSupport.loginToMain("zhangsan", "123456");
        main.findViewById(R.id.tab_btn_set).performClick();

        enterAdvancedPassword(main, "1234");
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(JobTestSupport.started(main, AdvancedSettingActivity.class));

        enterAdvancedPassword(main, "8888");
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return JobTestSupport.started(main, AdvancedSettingActivity.class) != null;
            }
        });
        assertNotNull(JobTestSupport.started(main, AdvancedSettingActivity.class));
    }

    private static void enterAdvancedPassword(MainActivity main, String password) {
        main.findViewById(R.id.gaojishezhi).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.managerEt)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
