/*
 * Settings screen with a switch that turns the assist floating button on or off and remembers the
 * choice. The switch starts from a boolean stored in the "setting_preference_name" preferences.
 * Each toggle writes the new value back and tells MyApplication to show or hide the button.
 */
package net.telvonix.mobile.activity.setting;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.telvonix.mobile.MyApplication;
import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.util.SharePreferenceUtil;
import net.telvonix.mobile.widget.SwitchButton;

/**
 * 设置界面
 */
@ContentView(R.layout.activity_setting_assist)
public class AssistActivity extends BaseActivity {

    public static final String RESPONSE_RATE = "RESPONSE_RETE";
    public static final int MINI_RESPONSE_RATE = 16;
    /**
     * Used as the fallback when no response rate has been stored.
     */
    public static final int DEFAULT_RESPONSE_RATE = 18;


    @ViewInject(R.id.assistOnOff)
    private SwitchButton assistSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.inject(this);

        initTitleView("辅助设置");

        initSensor();
        initListener();
        isTouch = false;
    }


    private void initListener() {
        new SharePreferenceUtil(this, "setting_preference_name").getInt(RESPONSE_RATE, DEFAULT_RESPONSE_RATE);

        boolean isChecked = new SharePreferenceUtil(this, "setting_preference_name").getBoolean("assist_setting_preference_name");
        // The stored state is applied before the listener is attached, so loading it neither
        // writes it back nor changes the button.
        assistSwitch.setChecked(isChecked);
        assistSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAssistOnOff(isChecked);
            }
        });

    }

    /**
     * Writes the preference and updates the button together, so the saved flag and what is on
     * screen agree.
     */
    private void setAssistOnOff(boolean isChecked) {
        if (isChecked) {
            new SharePreferenceUtil(this, "setting_preference_name").setBoolean("assist_setting_preference_name", true);
            MyApplication.getInstance().setTopFloatBtnVisiable(true);
        } else {
            new SharePreferenceUtil(this, "setting_preference_name").setBoolean("assist_setting_preference_name", false);
            MyApplication.getInstance().setTopFloatBtnVisiable(false);
        }
    }

}
