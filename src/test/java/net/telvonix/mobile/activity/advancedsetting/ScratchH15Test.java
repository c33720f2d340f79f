package net.telvonix.mobile.activity.advancedsetting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.SettingTrafficActivity;
import net.telvonix.mobile.activity.setting.*;
import net.telvonix.stubs.device.FtdiSensors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchH15Test {
    @Test
    public void screensOpen() {
        Robolectric.buildActivity(DisplaySettingsActivity.class).setup();
        Robolectric.buildActivity(StandbySettingsActivity.class).setup();
        Robolectric.buildActivity(SoundSettingsActivity.class).setup();
        Robolectric.buildActivity(AssistActivity.class).setup();
        Robolectric.buildActivity(AdvancedSettingActivity.class).setup();
        Robolectric.buildActivity(DateTimeSettingActivity.class).setup();
        Robolectric.buildActivity(HoldDataSettingsActivity.class).setup();
        Robolectric.buildActivity(AdvancedSettingSensorActivity.class).setup();
        Robolectric.buildActivity(AdvancedSettingShakeActivity.class).setup();
        Robolectric.buildActivity(DeviceCheckActivity.class).setup();
        Robolectric.buildActivity(SettingSimActivity.class).setup();
        Robolectric.buildActivity(SettingTrafficActivity.class).setup();
    }

    @Test
    public void emissivity() throws Exception {
        FtdiSensors sensors = new FtdiSensors().temperature(36.5f, 25f, 0.95f);
        sensors.attach(RuntimeEnvironment.getApplication());
        sensors.serve(MyApplication.getUsbDevice());
        AdvancedSettingEmissivityActivity a = Robolectric.buildActivity(AdvancedSettingEmissivityActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.fsl_edittext)).setText("0.80");
        a.findViewById(R.id.defaultBtn).performClick();
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end && a.findViewById(R.id.writeInBtn).getVisibility() != View.VISIBLE) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("fsl=" + ((EditText) a.findViewById(R.id.fsl_edittext)).getText());
        ((EditText) a.findViewById(R.id.fsl_edittext)).setText("0.80");
        a.findViewById(R.id.writeInBtn).performClick();
        end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end && ShadowToast.getTextOfLatestToast() == null) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        sensors.detach();
    }

    @Test
    public void sim() throws Exception {
        net.telvonix.stubs.phone.SmsInbox inbox = net.telvonix.stubs.phone.SmsInbox.install();
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+8613800000000");
        shadowOf(tm).setSimOperator("46000");
        SettingSimActivity a = Robolectric.buildActivity(SettingSimActivity.class).setup().get();
        System.out.println("sent=" + shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        inbox.receive(a, "10086", "尊敬的客户，您的账户余额12.50元。");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        System.out.println("phone=" + ((TextView) a.findViewById(R.id.phone_number)).getText() + " bill=" + ((TextView) a.findViewById(R.id.account_bill)).getText());
    }

    @Test
    public void traffic() throws Exception {
        org.robolectric.shadows.ShadowTrafficStats.setMobileRxBytes(2 * 1024 * 1024);
        org.robolectric.shadows.ShadowTrafficStats.setMobileTxBytes(1024 * 1024);
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowTrafficStats.setMobileRxBytes(512 * 1024);
        org.robolectric.shadows.ShadowTrafficStats.setMobileTxBytes(512 * 1024);
        SettingTrafficActivity a = Robolectric.buildActivity(SettingTrafficActivity.class).setup().get();
        System.out.println("total=" + ((TextView) a.findViewById(R.id.totalTextView)).getText() + " daily=" + ((TextView) a.findViewById(R.id.dailyTextView)).getText()+ " date=" + ((TextView) a.findViewById(R.id.dateTextView)).getText());
        com.github.mikephil.charting.charts.HorizontalBarChart c = (com.github.mikephil.charting.charts.HorizontalBarChart) a.findViewById(R.id.barChart);
        System.out.println("vis=" + c.getVisibility());
    }

    private static void waitFor(android.app.Activity a, int id) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end && ((TextView) a.findViewById(id)).getText().length() == 0) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(a.getResources().getResourceEntryName(id) + "=" + ((TextView) a.findViewById(id)).getText());
    }

    @Test
    public void deviceCheck() throws Exception {
        FtdiSensors sensors = new FtdiSensors().temperature(36.5f, 25f, 0.95f).card("0123456789abcdef0123456789abcdef")
            .vibration(1.5f, 2.25f, 30, new int[] {1, 2, 3}, 30f).host(1.2f, "0102030405060708090a0b0c");
        sensors.attach(RuntimeEnvironment.getApplication());
        sensors.serve(MyApplication.getUsbDevice());
        DeviceCheckActivity a = Robolectric.buildActivity(DeviceCheckActivity.class).setup().get();
        a.findViewById(R.id.temp_measure).performClick();
        waitFor(a, R.id.current_temp_edittext);
        a.findViewById(R.id.card_read).performClick();
        waitFor(a, R.id.card_id);
        a.findViewById(R.id.out_jsd_btn).performClick();
        waitFor(a, R.id.jsd_edittext);
        a.findViewById(R.id.out_wy_btn).performClick();
        waitFor(a, R.id.wy_edittext);
        a.findViewById(R.id.sensorBtn).performClick();
        waitFor(a, R.id.lmd_edittext);
        a.findViewById(R.id.device_info_btn).performClick();
        waitFor(a, R.id.device_id);
        waitFor(a, R.id.device_version);
        sensors.detach();
    }

    @Test
    public void sensorAndShake() throws Exception {
        FtdiSensors sensors = new FtdiSensors().vibration(1.5f, 2.25f, 30, new int[] {1, 2, 3}, 30f);
        sensors.attach(RuntimeEnvironment.getApplication());
        sensors.serve(MyApplication.getUsbDevice());
        AdvancedSettingSensorActivity a = Robolectric.buildActivity(AdvancedSettingSensorActivity.class).setup().get();
        a.findViewById(R.id.sensorBtn).performClick();
        waitFor(a, R.id.lmd_edittext);
        ((EditText) a.findViewById(R.id.lmd_edittext)).setText("45");
        a.findViewById(R.id.writeInBtn).performClick();
        long end = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < end && ShadowToast.getTextOfLatestToast() == null) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(AdvancedSettingSensorActivity.class).get(); 
        AdvancedSettingShakeActivity b = Robolectric.buildActivity(AdvancedSettingShakeActivity.class).setup().get();
        b.findViewById(R.id.lp_collect_btn).performClick();
        waitFor(b, R.id.lp_flag_edittext);
        waitFor(b, R.id.jsd_edittext);
        b.findViewById(R.id.zd_check_btn).performClick();
        waitFor(b, R.id.check_flag_edittext);
        b.findViewById(R.id.clear_btn).performClick();
        b.findViewById(R.id.inner_check_btn).performClick();
        waitFor(b, R.id.check_flag_edittext);
        waitFor(b, R.id.wy_checkedittext);
        sensors.detach();
    }

    @Test
    public void holdAndDate() throws Exception {
        HoldDataSettingsActivity h = Robolectric.buildActivity(HoldDataSettingsActivity.class).setup().get();
        ((android.widget.SeekBar) h.findViewById(R.id.seekBar)).setProgress(0);
        System.out.println("hold=" + ((TextView) h.findViewById(R.id.hold_days)).getText() + " pref=" + new net.telvonix.mobile.util.SharePreferenceUtil(h, "setting_preference_name").getInt("hold_data_settings", 7));
        DateTimeSettingActivity d = Robolectric.buildActivity(DateTimeSettingActivity.class).setup().get();
        d.findViewById(R.id.set_date_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d.mDialogView.findViewById(R.id.btn_confirm).performClick();
        d.findViewById(R.id.set_time_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d.mDialogView.findViewById(R.id.btn_confirm).performClick();
        System.out.println("date=" + ((TextView) d.findViewById(R.id.date_text)).getText() + " " + ((TextView) d.findViewById(R.id.time_text)).getText());
        d.findViewById(R.id.datetime_setting_confirm_btn).performClick();
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        AssistActivity as = Robolectric.buildActivity(AssistActivity.class).setup().get();
        as.findViewById(R.id.assistOnOff).performClick();
        System.out.println("assist=" + new net.telvonix.mobile.util.SharePreferenceUtil(as, "setting_preference_name").getBoolean("assist_setting_preference_name"));
        AdvancedSettingActivity ad = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
        ad.findViewById(R.id.kqOnOff).performClick();
        System.out.println("kq=" + new net.telvonix.mobile.util.SharePreferenceUtil(as, "setting_preference_name").getIsAttendance());
        ad.findViewById(R.id.shujubaoliu).performClick();
        System.out.println("next=" + shadowOf(ad).getNextStartedActivity());
        SoundSettingsActivity so = Robolectric.buildActivity(SoundSettingsActivity.class).setup().get();
        so.findViewById(R.id.buttonshake_switch).performClick();
        so.findViewById(R.id.soundsilence_switch).performClick();
        System.out.println("sound=" + ((TextView) so.findViewById(R.id.sound_value)).getText() + " haptic=" + android.provider.Settings.System.getInt(so.getContentResolver(), "haptic_feedback_enabled"));
        StandbySettingsActivity st = Robolectric.buildActivity(StandbySettingsActivity.class).setup().get();
        ((android.widget.SeekBar) st.findViewById(R.id.seekBar)).setProgress(5);
        System.out.println("standby=" + android.provider.Settings.System.getInt(st.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT));
    }
}
