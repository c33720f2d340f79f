/*
 * Covers the entries of the settings tab one at a time: the advanced-settings password, traffic
 * statistics, SIM balance, app update, sound muting and revoking USB authorisation. Each test logs
 * in against a fresh InspectionServer and taps the entry's button. It then checks the effect
 * through Robolectric shadows (toasts, started activities, TrafficStats, SmsManager, AudioManager)
 * or through the files the server serves. Asynchronous work is awaited with JobTestSupport.waitFor
 * or by idling the main looper, sometimes for a set span of looper time.
 */
package net.telvonix.mobile.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import net.telvonix.mobile.JobTestSupport;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SettingTrafficActivity;
import net.telvonix.mobile.activity.advancedsetting.AdvancedSettingActivity;
import net.telvonix.mobile.activity.main.MainActivity;
import net.telvonix.stubs.phone.SmsInbox;
import net.telvonix.stubs.server.InspectionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

/** Entries of MainActivity's settings tab, after a login against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {

    /**
     * One mebibyte in bytes, the unit the traffic counters are set in.
     */
    private static final int MB = 1024 * 1024;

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
    public void wrongAdvancedPasswordStaysOutAndTheRightOneOpensAdvancedSettings() throws Exception {
        final MainActivity main = JobTestSupport.loginToMain("zhangsan", "123456");

        JobTestSupport.enterAdvancedPassword(main, "1234");
        // The password check answers asynchronously, so the test waits for any toast before
        // reading it.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password must not start the advanced settings activity.
        assertNull(JobTestSupport.started(main, AdvancedSettingActivity.class));

        JobTestSupport.enterAdvancedPassword(main, "8888");
        // The accepted password is also checked asynchronously, so the test polls until the
        // activity start is recorded.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return JobTestSupport.started(main, AdvancedSettingActivity.class) != null;
            }
        });
    }

    @Test
    public void trafficScreenChartsTheRowsTheShutdownReceiverWrote() throws Exception {
        SettingTrafficActivity traffic;
        try {
            // 3 MB of mobile data by the shutdown, then 1 MB since the restart
            ShadowTrafficStats.setMobileRxBytes(2 * MB);
            ShadowTrafficStats.setMobileTxBytes(MB);
            // The shutdown broadcast makes the receiver record the current counters, 2 MB received
            // plus 1 MB sent, as a row. Idling the looper lets it run before the counters are
            // lowered.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
            shadowOf(Looper.getMainLooper()).idle();
            // Lower counters after the shutdown read as a restart. 0.5 MB plus 0.5 MB is the 1 MB
            // since then.
            ShadowTrafficStats.setMobileRxBytes(MB / 2);
            ShadowTrafficStats.setMobileTxBytes(MB / 2);

            MainActivity main = JobTestSupport.loginToMain("zhangsan", "123456");
            main.findViewById(R.id.tab_btn_set).performClick();
            main.findViewById(R.id.traffic).performClick();
            Intent intent = JobTestSupport.started(main, SettingTrafficActivity.class);
            assertNotNull(intent);
            traffic = Robolectric.buildActivity(SettingTrafficActivity.class, intent).setup().get();
        } finally {
            // Robolectric keeps these counters for the next tests
            ShadowTrafficStats.setMobileRxBytes(TrafficStats.UNSUPPORTED);
            ShadowTrafficStats.setMobileTxBytes(TrafficStats.UNSUPPORTED);
        }

        Calendar today = Calendar.getInstance();
        assertEquals("本月总流量", text(traffic, R.id.monthTextView));
        // 3 MB stored at shutdown plus the 1 MB counted since then gives 4.00 MB, both for the
        // month and for today, because the row was written today.
        assertEquals("4.00", text(traffic, R.id.totalTextView));
        assertEquals("4.00", text(traffic, R.id.dailyTextView));
        HorizontalBarChart chart = (HorizontalBarChart) traffic.findViewById(R.id.barChart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        BarData data = chart.getData();
        List<BarEntry> bars = data.getDataSets().get(0).getEntries();
        // one bar a day from today back to the 1st; days without a row are 0
        assertEquals(today.get(Calendar.DAY_OF_MONTH), bars.size());
        // The first label is today as month/day, with Calendar's 0-based MONTH made 1-based. For
        // example, 15 March gives "3/15" and 15 bars.
        assertEquals((today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH), data.getXVals().get(0));
        // Today's bar carries the whole 4 MB.
        assertEquals(4.0f, bars.get(0).getVal(), 0.001f);
    }

    @Test
    public void balanceSmsReplyShows() throws Exception {
        SmsInbox inbox = SmsInbox.install();
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The number is set with a leading +86, and the screen is expected to show it without that
        // prefix.
        shadowOf(tm).setLine1Number("+8613800138000");
        shadowOf(tm).setSimOperator("46000");

        MainActivity main = JobTestSupport.loginToMain("zhangsan", "123456");
        main.findViewById(R.id.tab_btn_set).performClick();
        main.findViewById(R.id.sim).performClick();
        Intent intent = JobTestSupport.started(main, SettingSimActivity.class);
        assertNotNull(intent);
        SettingSimActivity sim = Robolectric.buildActivity(SettingSimActivity.class, intent).setup().get();

        assertEquals("13800138000", text(sim, R.id.phone_number));
        // Opening the screen sends the balance query at once. The shadow SmsManager keeps the last
        // text message sent.
        assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("cxye", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // SmsInbox delivers a reply from the queried number. Idling two seconds of looper time
        // runs work the screen posts with a delay, after which the amount is read from the message
        // body.
        inbox.receive(sim, "10086", "尊敬的客户，您的账户余额12.50元，感谢使用。");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("12.50", text(sim, R.id.account_bill));
    }

    @Test
    public void newerVersionOnTheServerIsDownloadedAndHandedToTheInstaller() throws Exception {
        final MainActivity main = JobTestSupport.loginToMain("zhangsan", "123456");
        JSONObject app = server.data().getJSONArray("apps").getJSONObject(0);
        // Raising both fields on the first app entry makes the server offer a newer build.
        app.put("version_ID", "2");
        app.put("app_NO", "2");

        main.findViewById(R.id.tab_btn_set).performClick();
        main.findViewById(R.id.auto_update).performClick();
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                // The update prompt is recognised by its message matching update_msg. isShowing is
                // also checked, because the latest dialog could be an older one.
                return dialog.isShowing() && main.getString(R.string.update_msg).equals(shadowOf(dialog).getMessage());
            }
        });
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the anonymous Condition pass the matched intent out. Started
        // activities that are not ACTION_VIEW are drained and skipped.
        final Intent[] install = new Intent[1];
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                Intent next = shadowOf(main).getNextStartedActivity();
                if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                    install[0] = next;
                }
                return install[0] != null;
            }
        });

        // The installer intent carries the APK MIME type. The file, named after the new version,
        // must hold exactly the bytes the server serves from APP_DIR.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals("update_2.apk", apk.getName());
        assertArrayEquals(Files.readAllBytes(new File(InspectionServer.APP_DIR, "inspection-update.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void unmutingSoundBringsBackTheVolumeFromBeforeMuting() throws Exception {
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A non-zero volume is set before the screen opens so there is a level for unmuting to
        // bring back.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        MainActivity main = JobTestSupport.loginToMain("zhangsan", "123456");
        main.findViewById(R.id.tab_btn_set).performClick();
        main.findViewById(R.id.shengyinshezhi).performClick();
        SoundSettingsActivity sound = JobTestSupport.open(main, SoundSettingsActivity.class).get();
        CompoundButton mute = (CompoundButton) sound.findViewById(R.id.soundsilence_switch);

        // Checking the switch drops the music stream to 0. Unchecking restores 7, and the label
        // shows it too.
        mute.setChecked(true);
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        mute.setChecked(false);
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("7", text(sound, R.id.sound_value));
    }

    @Test
    public void revokingUsbAuthorisationWaitsForTheShellOffTheUiThread() throws Exception {
        MainActivity main = JobTestSupport.loginToMain("zhangsan", "123456");
        // The toast count is snapshotted so that only toasts caused by this tap are counted.
        final int before = ShadowToast.shownToastCount();
        main.findViewById(R.id.tab_btn_set).performClick();
        main.findViewById(R.id.chexiaousb).performClick();
        // the tap returns at once; the toasts come when the main looper runs again
        assertEquals(before, ShadowToast.shownToastCount());
        // Two new toasts are expected, and the last one is the completion message.
        JobTestSupport.waitFor(new JobTestSupport.Condition() {
            @Override
            public boolean met() {
                return ShadowToast.shownToastCount() == before + 2;
            }
        });
        assertEquals("撤销usb授权完成", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a TextView's text by view id. It throws ClassCastException if the view is not a
     * TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
