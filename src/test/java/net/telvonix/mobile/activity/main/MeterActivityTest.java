/*
 * Covers two MeterActivity cases against InspectionServer. In the first, the reading 1.5 on an
 * item limited to 0.2 to 1.2 shows the hint as soon as it is typed. Submitting it is refused with
 * the data_false dialog, and after that dialog is confirmed the reading is saved under 重大隐患 with a
 * description. In the second, the task list moves to the next group and tomorrow's copy of the
 * meter item opens: its field is disabled, and its submit only shows the modify_hint toast.
 */
package net.telvonix.mobile.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

/**
 * Meter reading: a reading above the item's HIGH limit brings the out-of-range warning
 * instead of a save; confirming it switches the handling type to 重大隐患, which saves the reading
 * with a description. An item of a task that is not yet due cannot be edited.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterActivityTest {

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
    public void readingAboveHighShowsWarning() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
        // region P02: meter (LOW 0.2, HIGH 1.2), halt, observation
        Intent intent = JobTestSupport.openItem(main, "T1001", "P02", 0);
        MeterActivity screen = Robolectric.buildActivity(MeterActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.dushu_value_edittext)).setText("1.5");
        // The hint shows on input, before any submit, because 1.5 exceeds HIGH 1.2.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.measure_hint_text).getVisibility());
        screen.findViewById(R.id.run_tijiao_button).performClick();
        // Lets the warning dialog appear before it is looked up.
        JobTestSupport.waitIdle();

        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(screen.getString(R.string.data_false),
                ((TextView) warning.findViewById(R.id.txt_msg)).getText().toString());
        // Nothing is saved while the warning is showing, so the item is still 未检.
        assertEquals("未检", item().getISD_STA());

        warning.findViewById(R.id.btn_pos).performClick(); // 确定: handle as 重大隐患
        assertEquals("重大隐患", ((TextView) screen.findViewById(R.id.spinner_checktype)).getText().toString());
        ((EditText) screen.findViewById(R.id.item_desc)).setText("压力超上限");
        screen.findViewById(R.id.run_tijiao_button).performClick();
        // The second submit is accepted because the handling type is now 重大隐患, and it stores 1.5
        // with FLG_TYP 02 and the typed description.
        JobTestSupport.waitIdle();

        IcIsdByIptNoBean item = item();
        assertEquals("已检", item.getISD_STA());
        assertEquals("1.5", item.getVAL_NUM());
        assertEquals("02", item.getFLG_TYP());
        assertEquals("压力超上限", item.getVAL_DSC());
    }

    @Test
    public void nextPeriodTaskCannotBeEdited() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("ZHANGSAN", "123456");
        // next_group switches the list to the next period, so the test waits for the task list
        // again before opening an item from it.
        main.findViewById(R.id.next_group).performClick();
        JobTestSupport.waitForTaskList();
        // tomorrow's task: its period has not begun and it lies past the current one
        Intent intent = JobTestSupport.openItem(main, "T1101", "P02", 0);
        MeterActivity screen = Robolectric.buildActivity(MeterActivity.class, intent).setup().get();

        EditText reading = (EditText) screen.findViewById(R.id.dushu_value_edittext);
        assertFalse(reading.isEnabled());
        // The text is set in code even though the field is disabled, which shows that the submit
        // itself is refused and not only the input.
        reading.setText("0.8");
        screen.findViewById(R.id.run_tijiao_button).performClick();
        JobTestSupport.waitIdle();

        assertEquals(screen.getString(R.string.modify_hint), ShadowToast.getTextOfLatestToast());
        IcIsdByIptNoBean item = new TTaskItemsDao(RuntimeEnvironment.getApplication())
                .queryOneData("T1101", "P02", "I004").get(0);
        // T1101's I004 stays 未检, so the refused submit wrote nothing.
        assertEquals("未检", item.getISD_STA());
    }

    /**
     * Always reads T1001's item; the next-period test queries T1101 directly.
     */
    private IcIsdByIptNoBean item() {
        return new TTaskItemsDao(RuntimeEnvironment.getApplication()).queryOneData("T1001", "P02", "I004").get(0);
    }
}
