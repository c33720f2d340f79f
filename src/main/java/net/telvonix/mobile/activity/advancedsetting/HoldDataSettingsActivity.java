/*
 * Lets the user choose how many days of data to keep with a seek bar, stored as an int under
 * hold_data_settings in the setting_preference_name preferences. The saved value, or 7 when none
 * exists, is loaded into the bar. Every later change is written straight back.
 */
package net.telvonix.mobile.activity.advancedsetting;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.util.SharePreferenceUtil;

/**
 * desc:高级设置保留数据设置Activity
 */
@ContentView(R.layout.activity_holddata_setting)
public class HoldDataSettingsActivity extends BaseActivity {

    @ViewInject(R.id.seekBar)
    private SeekBar seekBar;
    @ViewInject(R.id.hold_days)
    private TextView hold_days;

    public static final String HOLD_DATA_SETTINGS = "hold_data_settings";
    /**
     * Days used when nothing is stored yet. The bar runs from 0 to HOLD_DATA_MAX_VALUE, and
     * HOLD_DATA_MIN_VALUE is enforced only in the listener.
     */
    public static int HOLD_DATA_DEFAULT_VALUE = 7;
    public static int HOLD_DATA_MIN_VALUE = 1;
    public static int HOLD_DATA_MAX_VALUE = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        isTouch = false;
        initTitleView("数据保留天数设置");
        initView();
    }

    private void initView() {
        SharePreferenceUtil spu = new SharePreferenceUtil(this, "setting_preference_name");
        int default_msg = spu.getInt(HOLD_DATA_SETTINGS, HOLD_DATA_DEFAULT_VALUE);
        seekBar.setMax(HOLD_DATA_MAX_VALUE);
        // Progress is set before the listener is attached, so loading the saved value does not
        // write it back.
        seekBar.setProgress(default_msg);
        hold_days.setText(default_msg + "天");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving to 0 snaps back to 1. setProgress calls this listener again with 1, and
                // both passes then save 1.
                if (progress < HOLD_DATA_MIN_VALUE){
                    seekBar.setProgress(HOLD_DATA_MIN_VALUE);
                }
                hold_days.setText(seekBar.getProgress() + "天");
                SharePreferenceUtil spu = new SharePreferenceUtil(HoldDataSettingsActivity.this,
                        "setting_preference_name");
                // Saved on every change rather than on release, so the value is stored even if the
                // screen is left mid-drag.
                spu.setInt(HOLD_DATA_SETTINGS, seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
