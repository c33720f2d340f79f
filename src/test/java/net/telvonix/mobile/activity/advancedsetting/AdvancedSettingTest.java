/*
 * Holds two tests, each with the server started before it and stopped after it.
 * openAdvancedSettings logs in, enters the advanced password, waits until main has started
 * AdvancedSettingActivity, and builds that screen. Each test then clicks one entry and builds the
 * sub-screen from getNextStartedActivity. The emissivity test serves FtdiSensors on the app's USB
 * device, reads the default, writes 0.8 and reads it back. The retention test sets the days kept
 * to 3 and seeds tasks with addTask. After the next login, it checks with count which rows were
 * kept.
 */
package net.telvonix.mobile.activity.advancedsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Advanced settings, opened with the server-checked password from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingTest {

    /**
     * Assigned in startServer before each test; addTask appends to its data, so it needs the
     * server started first.
     */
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
    public void emissivityWrittenToTheGunReadsBack() throws Exception {
        // The 0.95 given here matches the first value the default button puts into the field, as
        // asserted below.
        FtdiSensors sensors = new FtdiSensors().temperature(36.5f, 25.0f, 0.95f);
        sensors.attach(RuntimeEnvironment.getApplication());
        // Serving the app's USB device lets the emissivity screen talk to the sensor.
        sensors.serve(MyApplication.getUsbDevice());
        try {
            AdvancedSettingActivity advanced = openAdvancedSettings();
            advanced.findViewById(R.id.fashelvshezhi).performClick();
            ActivityController<AdvancedSettingEmissivityActivity> controller = Robolectric.buildActivity(
                    AdvancedSettingEmissivityActivity.class, shadowOf(advanced).getNextStartedActivity()).setup();
            final AdvancedSettingEmissivityActivity emissivity = controller.get();
            final EditText fsl = (EditText) emissivity.findViewById(R.id.fsl_edittext);

            // The wait ends when writeInBtn becomes visible, which the test takes as the end of
            // the read.
            emissivity.findViewById(R.id.defaultBtn).performClick();
            JobTestSupport.waitFor(new JobTestSupport.Condition() {
                @Override
                public boolean met() {
                    return emissivity.findViewById(R.id.writeInBtn).getVisibility() == View.VISIBLE;
                }
            });
            assertEquals("0.95", fsl.getText().toString());

            fsl.setText("0.8");
            emissivity.findViewById(R.id.writeInBtn).performClick();
            JobTestSupport.waitFor(new JobTestSupport.Condition() {
                @Override
                public boolean met() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals("测温发射率被置为:0.8", ShadowToast.getTextOfLatestToast());

            // Clearing the field first means the non-empty wait can only end when the read refills
            // it. Reading 0.8 then shows that the write reached the gun, not that the field kept
            // its old text.
            fsl.setText("");
            emissivity.findViewById(R.id.defaultBtn).performClick();
            JobTestSupport.waitFor(new JobTestSupport.Condition() {
                @Override
                public boolean met() {
                    return fsl.getText().length() > 0;
                }
            });
            assertEquals("0.8", fsl.getText().toString());

            // leaving the screen releases the gun
            controller.pause().stop().destroy();
            assertFalse(MyApplication.getUsbDevice().isOpened());
        } finally {
            // Detached in finally, so the sensor is removed even when an assertion fails.
            sensors.detach();
        }
    }

    @Test
    public void daysKeptAreStoredAndUsedByTheTaskHomeCleanUp() throws Exception {
        AdvancedSettingActivity advanced = openAdvancedSettings();
        advanced.findViewById(R.id.shujubaoliu).performClick();
        HoldDataSettingsActivity hold = Robolectric.buildActivity(
                HoldDataSettingsActivity.class, shadowOf(advanced).getNextStartedActivity()).setup().get();
        // The screen starts at 7 days kept, and moving the seek bar to 3 updates the label at
        // once.
        assertEquals("7天", ((TextView) hold.findViewById(R.id.hold_days)).getText().toString());
        ((SeekBar) hold.findViewById(R.id.seekBar)).setProgress(3);
        assertEquals("3天", ((TextView) hold.findViewById(R.id.hold_days)).getText().toString());

        // tasks of 5 and of 2 days ago are on the server and on the handheld; the next login's
        // task home cleans up
        addTask("OLD5", -5);
        addTask("OLD2", -2);
        // This login runs the task home cleanup with 3 days kept. The task dated 5 days ago is
        // older than that, so its rows go from both tables. The task dated 2 days ago is within
        // the limit, so it stays.
        JobTestSupport.loginToMain("zhangsan", "123456");

        assertEquals(0, count("select count(*) from T_TASKINFO where REL_NO = 'OLD5'"));
        assertEquals(0, count("select count(*) from T_TASK_ITEMS where REL_NO = 'OLD5'"));
        assertEquals(1, count("select count(*) from T_TASKINFO where REL_NO = 'OLD2'"));
        assertEquals(1, count("select count(*) from T_TASK_ITEMS where REL_NO = 'OLD2'"));
    }

    /** Logs in as zhangsan and opens advanced settings with the right password. */
    private static AdvancedSettingActivity openAdvancedSettings() throws Exception {
        // Declared final because the anonymous condition reads it.
        final MainActivity main = JobTestSupport.loginToMain("zhangsan", "123456");
        JobTestSupport.enterAdvancedPassword(main, "8888");
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return JobTestSupport.started(main, AdvancedSettingActivity.class) != null;
            }
        });
        // Fetched again after the wait; assertNotNull fails the test clearly if no intent was
        // found.
        Intent intent = JobTestSupport.started(main, AdvancedSettingActivity.class);
        assertNotNull(intent);
        return Robolectric.buildActivity(AdvancedSettingActivity.class, intent).setup().get();
    }

    /**
     * Adds one task to the server's tasks array and matching rows to T_TASKINFO and T_TASK_ITEMS,
     * dated daysFromToday from now. Calendar.add rolls across month and year, so -5 on the 3rd of
     * a month gives a date in the previous month, formatted yyyy-MM-dd.
     */
    private void addTask(String relNo, int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // Passing true makes the fastjson object keep its keys in insertion order.
        JSONObject onServer = new JSONObject(true);
        onServer.put("relNo", relNo);
        onServer.put("irtNo", "L01");
        onServer.put("grpNo", "G01");
        onServer.put("tskDtm", date);
        onServer.put("daytimDtm", "00:00");
        onServer.put("relDsc", "一号机组每日巡检");
        onServer.put("relSta", "02");
        onServer.put("entUsrId", "ZHANGSAN");
        onServer.put("overdueFlg", "0");
        // The server entry uses camelCase keys, while the local rows below use column names; both
        // share the same relNo and date.
        server.data().getJSONArray("tasks").add(onServer);

        SQLiteDatabase db = MyApplication.getDbHelper().open();
        ContentValues task = new ContentValues();
        task.put("REL_NO", relNo);
        task.put("GRP_NO", "G01");
        task.put("TSK_DTM", date);
        task.put("REL_STA", "02");
        db.insert("T_TASKINFO", null, task);
        // The item row is tied to its task only by REL_NO, which the count queries filter on.
        ContentValues item = new ContentValues();
        item.put("REL_NO", relNo);
        item.put("IPT_NO", "P01");
        item.put("ISD_NO", "I001");
        db.insert("T_TASK_ITEMS", null, item);
    }

    /**
     * Reads the first column of the first row. This suits count(*), which always returns exactly
     * one row; the cursor is closed before returning.
     */
    private static int count(String sql) {
        Cursor c = MyApplication.getDbHelper().open().rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
