/*
 * Shows the screen-off timeout in whole minutes on a slider capped at 30 and writes each slider
 * change back to the system SCREEN_OFF_TIMEOUT setting in milliseconds.
 */
package net.telvonix.mobile.activity.setting;

import android.os.Bundle;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;

@ContentView(R.layout.activity_standby_setting)
public class StandbySettingsActivity extends BaseActivity
{

	/**
	 * Minutes shown when the system setting cannot be read.
	 */
	public static int STANDBY_DEFAULT_VALUE = 7;
	public static int STANDBY_MAX_VALUE = 30;
	@ViewInject(R.id.seekBar)
	private SeekBar seekBar;
	@ViewInject(R.id.standby_value)
	private TextView standby_value;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		isTouch =  false;

		initTitleView("待机时间设置");
		initView();
	}

	private void initView()
	{
		// 获取系统屏幕常亮的时间
		int current = STANDBY_DEFAULT_VALUE;
		try
		{
			// The stored value is in milliseconds, and integer division drops the remainder, so
			// 90000 becomes 1 and anything under 60000 becomes 0.
			current = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT);
			// 毫秒
			current = current / 1000 / 60;
		} catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}

		seekBar.setMax(STANDBY_MAX_VALUE);
		// Set before the listener is attached, so opening the screen writes nothing; the slider
		// clamps any value above 30 to its max.
		seekBar.setProgress(current);
		standby_value.setText(current + "分钟");

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser)
			{

				// Pushing the slider back to 1 runs this callback again with progress 1, and that
				// call saves the one-minute value.
				if (progress < 1)
				{
					// 最少一分钟
					seekBar.setProgress(1);
					return;
				}
				// Example: progress 5 gives 5 × 60 × 1000 = 300000 ms stored.
				standby_value.setText(progress + "分钟");
				// 保存到数据库
				int miao = progress * 60 * 1000;
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, miao);
			}
		});

	}
}
