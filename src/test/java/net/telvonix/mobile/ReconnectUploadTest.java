package net.telvonix.mobile;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.mobile.activity.main.TaskAreaActivity;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The reconnect trigger of MyApplication (registered by MainActivity): work saved while
 * offline is uploaded through PostTaskBroadcast once the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectUploadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private InspectionServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void itemsSavedOfflineAreUploadedWhenTheNetworkComesBack() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
        TaskAreaActivity area = JobTestSupport.openTask(main, "T1001").get();

        // offline, region P01 is cancelled: kept on the device only
        JobTestSupport.networkOff();
        area.findViewById(R.id.title_right_btn).performClick();
        // Taps row 1 of the region list, which this test takes to be region P01.
        JobTestSupport.list(area).performItemClick(null, 1, 1);
        area.findViewById(R.id.btn_cancel).performClick();
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.managerEt)).setText("泵房停电");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.waitIdle();
        // The toast is the app's sign that the cancel was stored locally instead of being sent.
        assertEquals("当前网络不可用，已保存到本地", ShadowToast.getTextOfLatestToast());
        final TTaskItemsDao dao = new TTaskItemsDao(app);
        final List<IcIsdByIptNoBean> cancelled = dao.querySomeData("REL_NO=? AND IPT_NO=?", new String[] {"T1001", "P01"});
        assertEquals(3, cancelled.size());
        for (IcIsdByIptNoBean item : cancelled) {
            // Before reconnecting, each item is still not uploaded locally and still "N" on the
            // server.
            assertEquals(0, item.getFLG_UPLOAD());
            assertEquals("N", result(item.getISD_NO()).getString("rellSta"));
        }

        // networkBack makes Wi-Fi active and sends CONNECTIVITY_ACTION, which reaches the
        // reconnect trigger.
        JobTestSupport.networkBack();
        // The upload runs in the background, so the table is queried again on every poll; waitFor
        // fails after 10 s.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                for (IcIsdByIptNoBean item : dao.querySomeData("REL_NO=? AND IPT_NO=?", new String[] {"T1001", "P01"})) {
                    if (item.getFLG_UPLOAD() != 1) {
                        return false;
                    }
                }
                return true;
            }
        });
        // This reuses the item numbers captured before reconnecting to look up each server row.
        for (IcIsdByIptNoBean item : cancelled) {
            JSONObject row = result(item.getISD_NO());
            assertEquals("05", row.getString("flgTyp"));
            assertEquals("泵房停电", row.getString("valDsc"));
        }
        // region P02 was not touched
        assertEquals("N", result("I004").getString("rellSta"));
    }

    /** the stand-in's result row of item isdNo of task T1001 */
    private JSONObject result(String isdNo) {
        for (Object o : server.data().getJSONArray("results")) {
            JSONObject row = (JSONObject) o;
            if ("T1001".equals(row.getString("relNo")) && isdNo.equals(row.getString("isdNo"))) {
                return row;
            }
        }
        throw new AssertionError("no result row T1001/" + isdNo);
    }
}
