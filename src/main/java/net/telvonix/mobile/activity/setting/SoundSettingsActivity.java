/*
 * Lets the user set the media volume with a slider and toggle a silent ringer, key-click sounds
 * and haptic feedback, writing each change straight to the AudioManager or the system settings
 * table. initView first reads the current state into the widgets, and only then does initListener
 * attach the switch listeners, so filling in the switches writes nothing back. The slider and the
 * silent switch drive each other: dragging to zero checks the switch, and checking the switch
 * moves the slider to zero. The two volume fields carry the level across a mute and unmute.
 */
package net.telvonix.mobile.activity.setting;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.widget.SwitchButton;

@ContentView(R.layout.activity_sound_setting)
public class SoundSettingsActivity extends BaseActivity
{

	/**
	 * Obtained in initView, which runs before initListener, so it is set before any switch
	 * callback can use it.
	 */
	private AudioManager am;
	private int maxVolume;
	/**
	 * Music stream level read back after each slider move; setSoundSilence reads it to decide what
	 * to save or restore.
	 */
	private int currentVolume;
	/**
	 * Only updated when muting from a non-zero level, so dragging the slider to zero, which also
	 * checks the silent switch, keeps the level saved earlier.
	 */
	private int volumeBeforeMute;
	@ViewInject(R.id.seekBar)
	private SeekBar seekBar;
	@ViewInject(R.id.sound_value)
	private TextView sound_value;
	@ViewInject(R.id.buttonshake_switch)
    private SwitchButton buttonshake_switch;//按钮震动
    @ViewInject(R.id.buttonsilence_switch)
    private SwitchButton buttonsilence_switch ;//按键静音
    @ViewInject(R.id.soundsilence_switch)
    private SwitchButton soundsilence_switch ;//声音静音

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		isTouch =  false;
		initTitleView("声音设置");
		initView();
		initListener();
	}

	private void initListener() {
		soundsilence_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setSoundSilence(isChecked);
			}
		});
		buttonsilence_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setButtonSilence(isChecked);
			}
		});
		buttonshake_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setButtonShake(isChecked);
			}
		});
	}

	/**
	 * 按钮震动 状态改变
	 *
	 * @param isChecked
	 */
	protected void setButtonShake(boolean isChecked) {
		if(isChecked)
		{
			Settings.System.putInt(getContentResolver(),"haptic_feedback_enabled",1);
		}else{
			Settings.System.putInt(getContentResolver(),"haptic_feedback_enabled",0);
		}
	}

	/**
	 * 按键静音 状态改变
	 *
	 * @param isChecked
	 */

	protected void setButtonSilence(boolean isChecked) {
		if(isChecked)
		{
			Settings.System.putInt(getContentResolver(),
					"sound_effects_enabled", 1);
			// Loads or unloads the key-click sounds to match the flag just written.
			am.loadSoundEffects();
		}else
		{
			Settings.System.putInt(getContentResolver(),
					"sound_effects_enabled", 0);
			am.unloadSoundEffects();
		}
	}

	/**
	 * 声音静音 状态改变
	 * @param isChecked
	 */

	protected void setSoundSilence(boolean isChecked) {
			if(isChecked)
			{
				am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				// When muting came from dragging to zero, currentVolume is already 0 and the saved
				// level is left as it was.
				if (currentVolume > 0)
				{
					volumeBeforeMute = currentVolume;
				}
				// Moving the slider runs onProgressChanged, which sets the music stream to 0 as
				// well.
				seekBar.setProgress(0);

			}else
			{
				am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				// Restores the ring stream to the volume just dragged to, or else to volumeBeforeMute,
				// which holds the music stream value from before muting.
				int volume = currentVolume > 0 ? currentVolume : volumeBeforeMute;
				am.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
				// Example: muted from 8 and then unmuted: currentVolume is 0, so 8 goes to the
				// ring stream, and moving the slider to 8 makes onProgressChanged restore the
				// music stream too.
				seekBar.setProgress(volume);

			}
	}

	private void initView()
	{
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The slider uses the music stream's own index range, so a progress value maps one-to-one
		// to a volume index.
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
		seekBar.setMax(maxVolume);
		currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
		sound_value.setText(currentVolume + "");
		// Set before the listener is attached, so opening the screen does not change the volume.
		seekBar.setProgress(currentVolume);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							/*
							 * 第一个参数为声音类型 第二个参数为音量调节的值 第三个参数为默认设置，一般为0
							 */
				am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				// The applied level is read back and pushed into the slider, so the slider, the
				// label and currentVolume all show the stream's actual value.
				currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				seekBar.setProgress(currentVolume);
				sound_value.setText(currentVolume + "");

			// Keeps the silent switch in step with the slider; once the listeners are attached, a
			// change of the switch runs setSoundSilence, which switches the ringer mode.
			if (currentVolume==0)
			{
				soundsilence_switch.setChecked(true);
			}else
			{
				soundsilence_switch.setChecked(false);
			}
			}
		});
            // Vibrate mode matches neither branch and leaves the switch as the layout sets it.
            int silencemodel = am.getRingerMode();
            if(silencemodel == AudioManager.RINGER_MODE_SILENT)
            {
                soundsilence_switch.setChecked(true);
            }else if(silencemodel == AudioManager.RINGER_MODE_NORMAL)
            {
                soundsilence_switch.setChecked(false);
            }
            // getInt without a default throws when the key is absent; the catch then leaves the
            // switch unchanged, and the haptic read below works the same way.
            try {
                int silence = Settings.System.getInt(getContentResolver(),"sound_effects_enabled");
                if(silence == 1)
                {
                    buttonsilence_switch.setChecked(true);
                }else
                {
                    buttonsilence_switch.setChecked(false);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
		try {
			int shake=Settings.System.getInt(getContentResolver(),"haptic_feedback_enabled");
			if(shake == 1)
			{
				buttonshake_switch.setChecked(true);
			}else
			{
				buttonshake_switch.setChecked(false);
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

	}
}
