/*
 * Drives the stethoscope item's cancel through the shared cancel() helper in two ways. Online, the
 * test waits for the confirmation dialog and checks both the server's result row and the local
 * row. With the network off, it checks that the local row keeps the reason but stays unuploaded.
 * serverResult() searches the server's results array for the T1001/I003 row that both tests
 * inspect. The server is started before each test and stopped after it.
 */
package net.telvonix.mobile.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Cancelling one item from a measuring screen's title menu: the reason is kept locally
 * and sent with CancelByIsdNo; once the server confirms, the item counts as uploaded and the screen
 * moves on. Offline, the cancel stays local (not uploaded) and the screen moves on at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureCancelTest {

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
    public void cancelWithReasonReachesServer() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
        // P01 row 2: the stethoscope item, whose title menu holds only 取消
        Intent intent = JobTestSupport.openItem(main, "T1001", "P01", 2);
        StethoActivity screen = Robolectric.buildActivity(StethoActivity.class, intent).setup().get();

        cancel(screen, "电机检修中");
        // The online cancel finishes asynchronously; the condition passes only once a dialog
        // exists, has txt_msg, and shows 测项任务已取消.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                Dialog latest = ShadowDialog.getLatestDialog();
                TextView message = latest == null ? null : (TextView) latest.findViewById(R.id.txt_msg);
                return message != null && "测项任务已取消".equals(message.getText().toString());
            }
        });

        JSONObject result = serverResult();
        // The server row and the local row must agree: flgTyp 05 here and FLG_TYP 05 below, with
        // valDsc holding the typed reason unchanged.
        assertEquals("05", result.getString("flgTyp"));
        assertEquals("电机检修中", result.getString("valDsc"));
        IcIsdByIptNoBean item = new TTaskItemsDao(RuntimeEnvironment.getApplication())
                .queryOneData("T1001", "P01", "I003").get(0);
        assertEquals("取消", item.getISD_STA());
        assertEquals("05", item.getFLG_TYP());
        // FLG_UPLOAD 1 marks the cancel as accepted by the server; the offline test expects 0.
        assertEquals(1, item.getFLG_UPLOAD());

        // The screen moves on only after the confirmation is dismissed, and wrapping round P01
        // makes the vibration item the next unchecked one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertNotNull(JobTestSupport.started(screen, MeasureShakeActivity.class));
    }

    @Test
    public void offlineCancelStaysLocalAndMovesOn() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
        Intent intent = JobTestSupport.openItem(main, "T1001", "P01", 2);
        StethoActivity screen = Robolectric.buildActivity(StethoActivity.class, intent).setup().get();
        // The network goes off only after the item has been opened, so only the cancel itself runs
        // offline.
        JobTestSupport.networkOff();

        cancel(screen, "电机检修中");
        JobTestSupport.waitIdle();

        assertNotNull(JobTestSupport.started(screen, MeasureShakeActivity.class));
        IcIsdByIptNoBean item = new TTaskItemsDao(RuntimeEnvironment.getApplication())
                .queryOneData("T1001", "P01", "I003").get(0);
        assertEquals("取消", item.getISD_STA());
        assertEquals("电机检修中", item.getVAL_DSC());
        assertEquals(0, item.getFLG_UPLOAD());
        // The server's I003 row still reads rellSta N, so the offline cancel never reached it;
        // serverResult must find that row, or getString fails on null.
        assertEquals("N", serverResult().getString("rellSta"));
    }

    /** Picks 取消 in the title menu and confirms the reason. */
    private void cancel(StethoActivity screen, String reason) {
        // On this screen title_right_btn opens a popup menu, so the helper reads the list from the
        // latest popup window.
        screen.findViewById(R.id.title_right_btn).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview);
        // Position 0 is 取消, the only entry in this item's menu.
        menu.performItemClick(null, 0, 0);
        AlertDialog reasonDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reasonDialog.findViewById(R.id.managerEt)).setText(reason);
        // The reason must be set on managerEt before the positive button is pressed, because
        // pressing it performs the cancel.
        reasonDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the first row matching T1001/I003, or null when there is none.
     */
    private JSONObject serverResult() {
        for (Object o : server.data().getJSONArray("results")) {
            JSONObject row = (JSONObject) o;
            if ("T1001".equals(row.getString("relNo")) && "I003".equals(row.getString("isdNo"))) {
                return row;
            }
        }
        return null;
    }
}
