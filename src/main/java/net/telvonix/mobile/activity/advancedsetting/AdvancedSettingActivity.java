/*
 * Settings menu screen that links to six sub-screens and holds one switch, kqOnOff, whose state is
 * stored through SharePreferenceUtil. onCreate injects views and click handlers, sets the title,
 * then wires the switch listener and loads the saved value. Every later toggle writes the new
 * state straight back to the same preference file.
 */
package net.telvonix.mobile.activity.advancedsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.util.SharePreferenceUtil;
import net.telvonix.mobile.widget.SwitchButton;

/**
 * 高级设置
 * 
 */
@ContentView(R.layout.activity_advanced_setting)
public class AdvancedSettingActivity extends BaseActivity {

    /**
     * Switch whose checked state mirrors the stored flag read through getIsAttendance.
     */
    @ViewInject(R.id.kqOnOff)
    private SwitchButton kqOnOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills kqOnOff and binds the @OnClick handler, so it must run before
        // initListener touches the switch.
        ViewUtils.inject(this);

        initTitleView("高级设置");

        initListener();
    }

    private void initListener() {
        kqOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                setKaoqin(isChecked);
            }
        });

        // This preference name must match the one used in setKaoqin, or the switch would read from
        // one store and write to another.
        SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(
                AdvancedSettingActivity.this, "setting_preference_name");
        boolean isChecked = preferenceUtil.getIsAttendance();
        // The listener is already attached at this point, so any change notification from this
        // call only writes back the value just read.
        kqOnOff.setChecked(isChecked);
    }

    /**
     * Each listed view ID opens its own settings activity. Only these six IDs are bound, so no
     * bound view reaches the default branch.
     */
    @OnClick({ R.id.riqishijian, R.id.fashelvshezhi, R.id.lingmindushezhi,
            R.id.jiaozhunshezhi, R.id.shujubaoliu, R.id.fuwuqilianjie })
    public void onSettingClick(View view) {
        switch (view.getId()) {
            case R.id.riqishijian:
               
                Intent intentsetdate = new Intent(AdvancedSettingActivity.this,
                        DateTimeSettingActivity.class);
                startActivity(intentsetdate);
                break;
            case R.id.fashelvshezhi:
                
                Intent intentfashelv = new Intent(AdvancedSettingActivity.this,
                        AdvancedSettingEmissivityActivity.class);
                startActivity(intentfashelv);
                break;
            case R.id.lingmindushezhi:
                Intent intentlingmindu = new Intent(
                        AdvancedSettingActivity.this,
                        AdvancedSettingSensorActivity.class);
                startActivity(intentlingmindu);
                
                break;
            case R.id.jiaozhunshezhi:
                Intent intentjiaozhunshezhi = new Intent(AdvancedSettingActivity.this,
                        AdvancedSettingShakeActivity.class);
                startActivity(intentjiaozhunshezhi);
                break;
            case R.id.shujubaoliu:
                Intent intenhold = new Intent(
                        AdvancedSettingActivity.this,
                        HoldDataSettingsActivity.class);
                startActivity(intenhold);
               
                break;
            case R.id.fuwuqilianjie:
                Intent intentserverconn = new Intent(
                        AdvancedSettingActivity.this,
                        AdvancedSettingServerConnActivity.class);
                startActivity(intentserverconn);
                break;
            default:
                break;
        }
    }


    /**
     * Both branches build a fresh SharePreferenceUtil on the shared file and store the switch
     * state, so the stored flag always equals isChecked.
     */
    private void setKaoqin(boolean isChecked) {
        if (isChecked) {
            SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(
                    AdvancedSettingActivity.this, "setting_preference_name");
            preferenceUtil.setIsAttendance(true);
        } else {
            SharePreferenceUtil preferenceUtil = new SharePreferenceUtil(
                    AdvancedSettingActivity.this, "setting_preference_name");
            preferenceUtil.setIsAttendance(false);
        }
    }

}
