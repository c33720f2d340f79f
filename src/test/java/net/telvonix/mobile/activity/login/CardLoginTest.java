/*
 * Before each test, the server is started and FtdiSensors is set to present one card number on the
 * app's USB device. After each test, both are removed in reverse order. The test goes from login
 * to the card screen, taps scan, and waits up to 15 seconds for main to start. It then checks the
 * shown card number, the session user, that user's two group links, and that the card screen is
 * finishing.
 */
package net.telvonix.mobile.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.util.Session;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.stubs.device.FtdiSensors;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Card login from the launcher with the USB RFID reader. */
@RunWith(RobolectricTestRunner.class)
public class CardLoginTest {

    private InspectionServer server;
    private FtdiSensors sensors;

    @Before
    public void startServer() throws Exception {
        server = JobTestSupport.startServer();
        // The card number the reader reports; the card info text must match it exactly.
        sensors = new FtdiSensors().card("fedcba9876543210fedcba9876543210");
        sensors.attach(RuntimeEnvironment.getApplication());
        sensors.serve(MyApplication.getUsbDevice());
    }

    @After
    public void stop() {
        // The sensor is detached before the server stops, the reverse of setup.
        sensors.detach();
        server.stop();
    }

    @Test
    public void employeeCardReachesMain() throws Exception {
        LoginActivity login = JobTestSupport.openLogin();
        login.findViewById(R.id.card_login).performClick();
        Intent card = JobTestSupport.started(login, CardLoginActivity.class);
        assertNotNull(card);
        final CardLoginActivity cardLogin = Robolectric.buildActivity(CardLoginActivity.class, card).setup().get();

        cardLogin.findViewById(R.id.scan_imageview).performClick();
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return JobTestSupport.started(cardLogin, MainActivity.class) != null;
            }
        }, 15000);

        assertEquals("fedcba9876543210fedcba9876543210",
                ((TextView) cardLogin.findViewById(R.id.cardinfo_textview)).getText().toString());
        // The card maps to a different user from the password login, stored with an upper-case
        // name.
        assertEquals("LISI", Session.getOnlineUser().getUserName());
        Cursor groups = MyApplication.getDbHelper().open().rawQuery(
                "select GRP_NO from USER_GRP_LNK where USER_ID = ?", new String[]{"LISI"});
        // Exactly two group rows: the card login stored both of that user's group links.
        assertEquals(2, groups.getCount());
        groups.close();
        assertTrue(cardLogin.isFinishing());
    }
}
