/*
 * Shows the about screen: sets the layout and title, then reads this app's own package info and
 * writes the version name and version code into the version text view.
 */
package net.telvonix.mobile.activity.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;

/**
 * 关于:应用名称和版本
 */
public class SettingAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        initTitleView("关于");

        TextView versionText = (TextView) findViewById(R.id.about_version_code);
        try {
            // Flag 0 asks for no extra package details. If the lookup throws, only the stack trace
            // is printed and the text keeps whatever the layout set.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("版本：" + info.versionName + "（" + info.versionCode + "）");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
