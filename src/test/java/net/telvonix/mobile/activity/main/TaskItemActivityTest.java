/*
 * Logs ZHANGSAN in before each test against an InspectionServer, then opens region P01 of task
 * T1001 and works its item list. One test taps each row and checks which measuring activity starts
 * and which IPT_NO and NOW_POS it receives. The other selects items in batch mode, confirms, waits
 * until the items are flagged as uploaded and compares the local rows with the server's result
 * rows. It then executes the remaining item and expects the screen to finish.
 */
package net.telvonix.mobile.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The check items of one region, reached from the task list and the region screen: the
 * measuring screen each item type opens, and batch execute with its upload.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskItemActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private InspectionServer server;
    /**
     * Logged in during setUp, before each test opens its task and region.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServer();
        main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachItemOpensTheMeasuringScreenOfItsType() throws Exception {
        TaskItemActivity screen = JobTestSupport.openRegion(JobTestSupport.openTask(main, "T1001"), "P01").get();
        ListView items = JobTestSupport.list(screen);
        // P01 holds a vibration, a temperature and a listening item, in that order
        Class<?>[] expected = {MeasureShakeActivity.class, MeasureTemperatureActivity.class, StethoActivity.class};
        for (int row = 0; row < expected.length; row++) {
            // Rows are shifted by one header position, so list position row + 1 maps to NOW_POS
            // row: position 1 gives 0, position 3 gives 2.
            items.performItemClick(null, row + 1, row + 1);
            // Each click starts one activity, and taking the next started one keeps each
            // iteration's check to its own start.
            Intent measure = shadowOf(screen).getNextStartedActivity();
            assertEquals(expected[row].getName(), measure.getComponent().getClassName());
            assertEquals("P01", measure.getStringExtra("IPT_NO"));
            assertEquals(row, measure.getIntExtra("NOW_POS", -1));
        }
    }

    @Test
    public void batchExecuteChecksTheItemsAndTheServerReceivesThem() throws Exception {
        ActivityController<TaskItemActivity> controller =
                JobTestSupport.openRegion(JobTestSupport.openTask(main, "T1001"), "P01");
        TaskItemActivity screen = controller.get();

        // menu 批量执行, then the first two items
        screen.findViewById(R.id.title_right_btn).performClick();
        // The title button opens a popup menu, and entry 0 of its list switches the screen to
        // batch execute.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ((ListView) menu.getContentView().findViewById(R.id.listview)).performItemClick(null, 0, 0);
        ListView items = JobTestSupport.list(screen);
        // Positions 1 and 2 select the first two items, I001 and I002, which the counter then
        // shows as 2.
        items.performItemClick(null, 1, 1);
        items.performItemClick(null, 2, 2);
        assertEquals(screen.getString(R.string.taskitem_selected, 2),
                ((TextView) screen.findViewById(R.id.num_selected)).getText().toString());
        // btn_cancel is the batch action button in this mode, and a confirm dialog follows it.
        screen.findViewById(R.id.btn_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

        final TTaskItemsDao dao = new TTaskItemsDao(app);
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                // FLG_UPLOAD 1 on both rows shows that the batch has been sent, so the server's
                // result rows can be read after this.
                return dao.queryOneData("T1001", "P01", "I001").get(0).getFLG_UPLOAD() == 1
                        && dao.queryOneData("T1001", "P01", "I002").get(0).getFLG_UPLOAD() == 1;
            }
        });
        IcIsdByIptNoBean checked = dao.queryOneData("T1001", "P01", "I001").get(0);
        assertEquals("已检", checked.getISD_STA());
        assertEquals("00", checked.getFLG_TYP());
        assertEquals("正常", checked.getVAL_NUM());
        JSONObject received = result("T1001", "P01", "I002");
        // On the server, rellSta is "Y" for a checked item and "N" for one still to do, as the
        // I003 assert shows.
        assertEquals("Y", received.getString("rellSta"));
        assertEquals("正常", received.getString("jgDsc"));
        assertEquals("确认正常", received.getString("valDsc"));
        assertEquals("ZHANGSAN", received.getString("usrId"));
        // the third item stays to do, on both sides, and the region stays open
        assertEquals("未检", dao.queryOneData("T1001", "P01", "I003").get(0).getISD_STA());
        assertEquals("N", result("T1001", "P01", "I003").getString("rellSta"));
        // With one item still unchecked, the region screen stays open.
        assertFalse(screen.isFinishing());

        // the last one done, the region closes
        screen.findViewById(R.id.title_right_btn).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview))
                .performItemClick(null, 0, 0);
        // left_text selects all in batch mode; with only I003 unchecked, executing the selection
        // completes the region, and the screen finishes.
        screen.findViewById(R.id.left_text).performClick();
        screen.findViewById(R.id.btn_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        JobTestSupport.waitIdle();
        assertTrue(screen.isFinishing());
    }

    /** the stand-in's result row of one item of a task */
    private JSONObject result(String relNo, String iptNo, String isdNo) {
        // A linear search over the server's results array on relNo, iptNo and isdNo, in which the
        // first matching row wins.
        for (Object o : server.data().getJSONArray("results")) {
            JSONObject row = (JSONObject) o;
            if (relNo.equals(row.getString("relNo")) && iptNo.equals(row.getString("iptNo"))
                    && isdNo.equals(row.getString("isdNo"))) {
                return row;
            }
        }
        // A missing row fails the test with its key in the message instead of returning null.
        throw new AssertionError("no result row " + relNo + "/" + iptNo + "/" + isdNo);
    }
}
