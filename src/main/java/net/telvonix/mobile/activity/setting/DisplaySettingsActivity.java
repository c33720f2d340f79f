/*
 * Lets the user set screen brightness with a 0 to 255 slider seeded from the system
 * SCREEN_BRIGHTNESS setting (255 if unset). The label follows the slider as it moves, and on
 * release the value is stored in system settings and applied to this window.
 */
package net.telvonix.mobile.activity.setting;

import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;

@ContentView(R.layout.activity_display_setting)
public class DisplaySettingsActivity extends BaseActivity{
	@ViewInject(R.id.seekBar)
	private SeekBar seekBar;
	@ViewInject(R.id.display_value)
	private TextView display_value;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		isTouch = false;
		initTitleView("屏幕设置");
		initView();
	}
	
	private void initView(){
		seekBar.setMax(255);

		int normal = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
		seekBar.setProgress(normal);
		display_value.setText(""+normal);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				seekBar.setProgress(progress);
				display_value.setText(""+progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int tmpInt = seekBar.getProgress();
				// Values below 70 are raised to 70: releasing at 30 stores 70.
				if (tmpInt < 70) {
					tmpInt = 70;
				}
				//保存上次进度
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, tmpInt);
				
				// Read back from system settings; if the value is missing, -1 gives a negative
				// ratio and the window brightness is left unchanged.
				tmpInt = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,-1);
				// 更改window属性
				WindowManager.LayoutParams params = getWindow().getAttributes();
				// Converts to the 0 to 1 range that window brightness uses: 128 / 255 is about
				// 0.50.
				float tmpFloat = tmpInt / 255f;
				if (tmpFloat > 0 && tmpFloat <= 1) {
					params.screenBrightness = tmpFloat;
				}
				getWindow().setAttributes(params);
			}
		});
	}
}
