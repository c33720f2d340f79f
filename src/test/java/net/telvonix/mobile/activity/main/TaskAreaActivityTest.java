/*
 * Drives TaskAreaActivity under Robolectric against an InspectionServer that setUp starts before
 * each test and tearDown stops after it, with a logged-in MainActivity opening task T1001 or
 * T1002. Each test acts as the user would: it taps list rows, sends NFC tags through the
 * foreground-dispatch PendingIntent, reads a card from a USB sensor device, returns a camera
 * result and presses dialog buttons. It then checks the intent that starts TaskItemActivity, the
 * local DAO rows and the JSON the server received. Background work such as uploads and status
 * changes is awaited with JobTestSupport.waitFor conditions, so the asserts run only after it has
 * landed.
 */
package net.telvonix.mobile.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SOA.entity.request.IcinplaceBean;
import net.telvonix.mobile.SOA.entity.response.IcIsdByIptNoBean;
import net.telvonix.mobile.SOA.entity.response.TaskByUserIdBean;
import net.telvonix.mobile.dao.TICinplaceDao;
import net.telvonix.mobile.dao.TTaskInfoDao;
import net.telvonix.mobile.dao.TTaskItemsDao;
import net.telvonix.mobile.dao.VTaskRegions;
import net.telvonix.mobile.util.SharePreferenceUtil;
import net.telvonix.mobile.widget.zxing.activity.CaptureActivity;
import net.telvonix.stubs.device.FtdiSensors;
import net.telvonix.stubs.device.MifareCard;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The regions of a downloaded task, opened from the task list of MainActivity: entering a
 * region by tap, NFC card and USB RFID card, the attendance record, submitting and cancelling.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskAreaActivityTest {

    /** region card numbers of the stand-in's data (regions P01 and P02 of task T1001) */
    private static final String CARD_P01 = "11112222333344445555666677778888";
    /**
     * Both are 32-digit numbers; holdNfcCard writes one into block 4 of a MifareCard, and the
     * tests expect the matching region's IPT_NO in the started intent.
     */
    private static final String CARD_P02 = "22223333444455556666777788889999";

    /**
     * The Robolectric application, shared by the DAOs, shadows and preferences the tests touch.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private InspectionServer server;

    @Before
    public void setUp() throws Exception {
        // the handheld has an NFC reader, switched on
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // holdNfcCard asserts that the screen registered foreground dispatch, so the NFC hardware,
        // the feature flag and an enabled default adapter are all put in place first.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        // Started before each test and stopped in tearDown, so each test reads server.data() of
        // its own server instance.
        server = JobTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tapOnRegionOpensItsItems() throws Exception {
        ActivityController<TaskAreaActivity> area = JobTestSupport.openTask(zhangsan(), "T1001");

        ListView regions = JobTestSupport.list(area.get());
        // List positions count header and footer rows, so the number of regions is getCount()
        // minus both; with one header row, for example, getCount() is 3 for these two regions.
        assertEquals(2, regions.getCount() - regions.getHeaderViewsCount() - regions.getFooterViewsCount());
        VTaskRegions second = (VTaskRegions) regions.getItemAtPosition(2);
        assertEquals("一号除氧间", second.bean.getIPT_SHT());
        assertEquals(3, second.cnt);

        // The view argument can be null because only the position and id are used here; position 2
        // is the region read just above.
        regions.performItemClick(null, 2, 2);
        // started returns the intent of a launched TaskItemActivity, or null when none was
        // started, as the asserts in this class rely on.
        Intent items = JobTestSupport.started(area.get(), TaskItemActivity.class);
        assertNotNull(items);
        assertEquals("T1001", items.getStringExtra("REL_NO"));
        assertEquals("P02", items.getStringExtra("IPT_NO"));
    }

    @Test
    public void nfcCardEntersItsRegionAndRecordsAttendance() throws Exception {
        // Written before the screen is opened, so the setting is already in place when
        // TaskAreaActivity starts.
        new SharePreferenceUtil(app, "setting_preference_name").setIsAttendance(true);
        ActivityController<TaskAreaActivity> area = JobTestSupport.openTask(zhangsan(), "T1001");

        // with attendance on, a region with nothing checked yet opens only by card
        JobTestSupport.list(area.get()).performItemClick(null, 2, 2);
        assertNull(JobTestSupport.started(area.get(), TaskItemActivity.class));

        // Block 4 carries P02's number; the tag reaches the screen through foreground dispatch,
        // which both opens P02 and stores one attendance row.
        holdNfcCard(area, new MifareCard().block(4, CARD_P02));
        Intent items = JobTestSupport.started(area.get(), TaskItemActivity.class);
        assertNotNull(items);
        assertEquals("P02", items.getStringExtra("IPT_NO"));

        // the attendance record is stored and uploaded by PostAttendanceBroadcast
        final TICinplaceDao places = new TICinplaceDao(app);
        List<IcinplaceBean> records = places.queryAllData();
        // Exactly one row: the P02 card read is the only attendance event in this test.
        assertEquals(1, records.size());
        final String placeId = records.get(0).getPLACEID();
        // The upload runs in the background; FLG_UPLOAD turns to "1" after the row is sent, so
        // waiting on it orders the server checks below after the send.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return "1".equals(places.queryOneData(placeId).getFLG_UPLOAD());
            }
        });
        // The first inplace entry on the server must be the same record: the same PLACEID, the
        // card number as IPT_DSC, the task and the user zhangsan() logs in as.
        JSONObject uploaded = server.data().getJSONArray("inplace").getJSONObject(0);
        assertEquals(placeId, uploaded.getString("PLACEID"));
        assertEquals(CARD_P02, uploaded.getString("IPT_DSC"));
        assertEquals("T1001", uploaded.getString("REL_NO"));
        assertEquals("ZHANGSAN", uploaded.getString("USR_ID"));
    }

    @Test
    public void rfidCardEntersItsRegionAlsoAfterComingBack() throws Exception {
        ActivityController<TaskAreaActivity> area = JobTestSupport.openTask(zhangsan(), "T1001");
        // into a region and back first: the screen must take card reads again once resumed
        JobTestSupport.list(area.get()).performItemClick(null, 2, 2);
        // Takes the start the tap caused off Robolectric's queue of started activities, so it is
        // not confused with what the card starts later.
        shadowOf(area.get()).getNextStartedActivity();
        // The full pause, stop, restart and resume cycle of leaving for the item screen and coming
        // back; card reads must work again after it.
        area.pause().stop();
        area.restart().resume();

        // A simulated sensor set holding P01's card number, attached to the application and served
        // on the USB device MyApplication returns.
        FtdiSensors sensors = new FtdiSensors().card(CARD_P01);
        sensors.attach(app);
        sensors.serve(MyApplication.getUsbDevice());
        try {
            final TaskAreaActivity screen = area.get();
            // For this user the scan button starts a card read; the region opens asynchronously,
            // hence the wait for a TaskItemActivity start.
            screen.findViewById(R.id.scan_imageview).performClick();
            JobTestSupport.waitFor(new JobTestSupport.Condition() {
                @Override
                public boolean met() {
                    return JobTestSupport.started(screen, TaskItemActivity.class) != null;
                }
            });
            assertEquals("P01", JobTestSupport.started(screen, TaskItemActivity.class).getStringExtra("IPT_NO"));
        } finally {
            // Detached in finally so a failing assert does not leave the device attached for later
            // tests.
            sensors.detach();
        }
    }

    @Test
    public void qrCodeEntersItsRegionForCameraUsers() throws Exception {
        // LISI scans region codes with the camera
        MainActivity main = JobTestSupport.loginToMain("LISI", "654321");
        // LISI opens T1002, whose region P03 carries the 32-digit code fed back below.
        ActivityController<TaskAreaActivity> area = JobTestSupport.openTask(main, "T1002");
        area.get().findViewById(R.id.scan_imageview).performClick();
        Intent scan = JobTestSupport.started(area.get(), CaptureActivity.class);
        assertNotNull(scan);
        // Delivers the camera screen's result as if CaptureActivity had returned RESULT_OK with
        // the code in the "result" extra, which the region screen then matches against its
        // regions.
        shadowOf(area.get()).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "33334444555566667777888899990000"));
        Intent items = JobTestSupport.started(area.get(), TaskItemActivity.class);
        assertNotNull(items);
        assertEquals("P03", items.getStringExtra("IPT_NO"));
    }

    @Test
    public void wrongCardEntersNoRegion() throws Exception {
        ActivityController<TaskAreaActivity> area = JobTestSupport.openTask(zhangsan(), "T1001");

        // 32 digits of no region of this task
        holdNfcCard(area, new MifareCard().block(4, "33334444555566667777888899990000"));
        assertNull(JobTestSupport.started(area.get(), TaskItemActivity.class));
        // This number is P03's, which belongs to T1002 and not to T1001, so it reads as a
        // well-formed card that matches no region here.
        assertEquals("没有匹配的区域!", ShadowToast.getTextOfLatestToast());

        // not a region card at all
        holdNfcCard(area, new MifareCard().block(4, "0123456789abcdef0123456789abcdef"));
        assertNull(JobTestSupport.started(area.get(), TaskItemActivity.class));
        // A read that is no region card gets a different toast from an unknown region's number.
        assertEquals("刷卡错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedTaskIsSubmittedOnBothSides() throws Exception {
        ActivityController<TaskAreaActivity> area = JobTestSupport.openTask(zhangsan(), "T1001");
        // Both regions of T1001 are executed first, so when the region screen comes back the task
        // is finished and the submit offer appears.
        JobTestSupport.executeRegion(area, "P01");
        JobTestSupport.executeRegion(area, "P02");
        // as if the first region had been checked an hour earlier
        String earlier = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600 * 1000L));
        TTaskItemsDao items = new TTaskItemsDao(app);
        // Every item of P01 gets the earlier check time; updateOneData takes the task, item and
        // region numbers, in that order, as its key.
        for (IcIsdByIptNoBean item : items.querySomeData("REL_NO=? AND IPT_NO=?", new String[] {"T1001", "P01"})) {
            item.setCHK_DTM(earlier);
            items.updateOneData("T1001", item.getISD_NO(), "P01", item);
        }

        // back on the region screen the finished task offers to be submitted
        clickPositive(ShadowDialog.getLatestDialog());
        // on mobile data the app asks before sending
        clickPositive(ShadowDialog.getLatestDialog());
        // The third dialog takes the memo text that must reach the server.
        AlertDialog memo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) memo.findViewById(R.id.managerEt)).setText("设备运行正常");
        memo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final TTaskInfoDao tasks = new TTaskInfoDao(app);
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                // REL_STA "02" marks the task as submitted locally, so the wait holds until the
                // submit has run.
                return "02".equals(tasks.queryOneData("T1001").getREL_STA());
            }
        });
        // Index 1 of the server's tasks array is T1001's row, as the relNo assert confirms.
        JSONObject task = server.data().getJSONArray("tasks").getJSONObject(1);
        assertEquals("T1001", task.getString("relNo"));
        assertEquals("02", task.getString("relSta"));
        assertEquals("设备运行正常", task.getString("memo"));
        // the run is sent from its first to its last check
        assertEquals(earlier.substring(0, 16), task.getString("beginDtm"));
        // Timestamps in the same fixed-width format compare in time order as strings, so endDtm
        // must lie after the begin an hour earlier.
        assertTrue(task.getString("endDtm").compareTo(task.getString("beginDtm")) > 0);
    }

    @Test
    public void cancellingTheWholeTaskReachesTheServer() throws Exception {
        ActivityController<TaskAreaActivity> area = JobTestSupport.openTask(zhangsan(), "T1001");
        TaskAreaActivity screen = area.get();

        // 批量 → 全选 → 取消区域, all regions selected: the whole task is cancelled, first offline
        JobTestSupport.networkOff();
        // The select-all control stays hidden until the title button turns batch mode on.
        assertEquals(View.GONE, screen.findViewById(R.id.left_text).getVisibility());
        screen.findViewById(R.id.title_right_btn).performClick();
        screen.findViewById(R.id.left_text).performClick();
        // After select-all the counter shows 2, the number of T1001's regions, which makes the
        // cancel cover the whole task.
        assertEquals(screen.getString(R.string.num_selected, 2),
                ((TextView) screen.findViewById(R.id.num_selected)).getText().toString());
        screen.findViewById(R.id.btn_cancel).performClick();
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.managerEt)).setText("设备检修停运");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final TTaskInfoDao tasks = new TTaskInfoDao(app);
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                // Offline the task only reaches REL_STA "04"; the "03" awaited below comes once
                // the server has been reached.
                return "04".equals(tasks.queryOneData("T1001").getREL_STA());
            }
        });
        // back online, the screen offers the cancel again and sends it
        JobTestSupport.networkBack();
        // A pause and resume makes the screen offer the pending cancel again, in a fresh reason
        // dialog.
        area.pause().resume();
        reason = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.managerEt)).setText("设备检修停运");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return "03".equals(tasks.queryOneData("T1001").getREL_STA());
            }
        });
        // The reason is stored locally in REL_DSC and reaches the server as memo.
        TaskByUserIdBean local = tasks.queryOneData("T1001");
        assertEquals("设备检修停运", local.getREL_DSC());
        JSONObject task = server.data().getJSONArray("tasks").getJSONObject(1);
        assertEquals("03", task.getString("relSta"));
        assertEquals("设备检修停运", task.getString("memo"));
    }

    private static MainActivity zhangsan() throws Exception {
        return JobTestSupport.loginToMain("ZHANGSAN", "123456");
    }

    /** Holds the card to the reader: foreground dispatch sends its tag to the region screen. */
    private void holdNfcCard(ActivityController<TaskAreaActivity> area, MifareCard card) throws Exception {
        // ShadowNfcAdapter keeps the PendingIntent given to enableForegroundDispatch, so a null
        // value means the screen has not registered for tags.
        PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent();
        assertNotNull("foreground dispatch is on", dispatch);
        // Sent with the card's tag intent as fill-in, the pending intent makes Robolectric record
        // an activity start instead of delivering it, so the recorded intent is handed to the
        // screen through newIntent, which runs onNewIntent.
        dispatch.send(app, 0, card.tagIntent());
        area.newIntent(shadowOf(app).getNextStartedActivity());
        // Waits for idle so that the card's effects are in place before the caller asserts.
        JobTestSupport.waitIdle();
    }

    /** Taps the confirm button of one of the app's own AlertDialogs (widget.AlertDialog). */
    private static void clickPositive(Dialog dialog) throws Exception {
        assertTrue(dialog.isShowing());
        // btn_pos is the confirm button's id in these dialogs; waiting for idle lets the next
        // dialog or the started screen appear before the caller goes on.
        dialog.findViewById(R.id.btn_pos).performClick();
        JobTestSupport.waitIdle();
    }
}
