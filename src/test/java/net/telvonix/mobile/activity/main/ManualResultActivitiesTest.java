package net.telvonix.mobile.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Stethoscope, halt check, observation and leak check: the result picked from
 * the item's own list (CHK_TYP) is saved as the item's value, and the screen moves on to the next
 * unchecked item of the region (wrapping round to the first); saving the region's last unchecked
 * item closes the region.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualResultActivitiesTest {

    private InspectionServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachSavesChosenResultAndMovesToNextItem() throws Exception {
        // LISI works in both groups, so both of today's tasks are his
        main = JobTestSupport.loginToMain("LISI", "654321");

        // P01: vibration, temperature, stethoscope (正常;异响)
        Activity stetho = pick(StethoActivity.class, "T1001", "P01", 2, 1);
        assertEquals("异响", item("T1001", "P01", "I003").getVAL_NUM());
        assertNotNull(JobTestSupport.started(stetho, MeasureShakeActivity.class));

        // P02: meter, halt (已停机;未停机), observation (正常;渗漏;锈蚀)
        Activity halt = pick(HaltActivity.class, "T1001", "P02", 1, 1);
        assertEquals("未停机", item("T1001", "P02", "I005").getVAL_NUM());
        assertNotNull(JobTestSupport.started(halt, ObserveActivity.class));

        Activity observe = pick(ObserveActivity.class, "T1001", "P02", 2, 2);
        assertEquals("锈蚀", item("T1001", "P02", "I006").getVAL_NUM());
        assertNotNull(JobTestSupport.started(observe, MeterActivity.class));

        // P03: leak (无泄漏;轻微泄漏;严重泄漏), temperature
        Activity leak = pick(LeakActivity.class, "T1002", "P03", 0, 0);
        assertEquals("无泄漏", item("T1002", "P03", "I007").getVAL_NUM());
        assertNotNull(JobTestSupport.started(leak, MeasureTemperatureActivity.class));

        // the meter is the last unchecked item of P02: saving it closes the region
        Intent intent = JobTestSupport.openItem(main, "T1001", "P02", 0);
        MeterActivity meter = Robolectric.buildActivity(MeterActivity.class, intent).setup().get();
        ((EditText) meter.findViewById(R.id.dushu_value_edittext)).setText("0.8");
        shadowOf(meter).clearNextStartedActivities();
        meter.findViewById(R.id.run_tijiao_button).performClick();
        JobTestSupport.waitIdle();
        assertTrue(meter.isFinishing());
        assertNull(shadowOf(meter).peekNextStartedActivity());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("net.telvonix.mobile.activity.finish", broadcasts.get(broadcasts.size() - 1).getAction());

        for (IcIsdByIptNoBean saved : new IcIsdByIptNoBean[] {item("T1001", "P01", "I003"),
                item("T1001", "P02", "I005"), item("T1001", "P02", "I006"), item("T1002", "P03", "I007")}) {
            assertEquals("已检", saved.getISD_STA());
            assertEquals(saved.getVAL_NUM(), saved.getVAL_DSC());
        }
    }

    /**
     * Opens the item in row of the region from TaskItemActivity, picks result choice in the
     * result picker and submits.
     */
    private <T extends Activity> T pick(Class<T> screenClass, String relNo, String iptNo, int row, int choice)
            throws Exception {
        Intent intent = JobTestSupport.openItem(main, relNo, iptNo, row);
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        screen.findViewById(R.id.spinner_checkvalue).performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        choices.performItemClick(null, choice, 0);
        screen.findViewById(R.id.run_tijiao_button).performClick();
        JobTestSupport.waitIdle();
        return screen;
    }

    private IcIsdByIptNoBean item(String relNo, String iptNo, String isdNo) {
        return new TTaskItemsDao(RuntimeEnvironment.getApplication()).queryOneData(relNo, iptNo, isdNo).get(0);
    }
}
