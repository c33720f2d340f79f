/*
 * Lets the user pick a date and a time on wheel dialogs and then sets the system clock from them.
 * initView writes the current date and time into two text views. Each row's tap opens its wheel
 * view paired with its text view. confirm parses the two texts together and passes the result to
 * SystemClock.
 */
package net.telvonix.mobile.activity.advancedsetting;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;
import net.telvonix.mobile.util.ShowToast;

/**
* desc:日期和时间设置Activity
*/
@ContentView(R.layout.date_time_setting)
public class DateTimeSettingActivity extends BaseActivity{
	
	private View mDateView = null;
	private View mTimeView = null;
	private int y,m,d,f,s;

	@ViewInject(R.id.date_text)
	private TextView date_text;
	@ViewInject(R.id.time_text)
	private TextView time_text;
	@ViewInject(R.id.set_date_layout)
	private RelativeLayout set_date_layout;
	@ViewInject(R.id.set_time_layout)
	private RelativeLayout set_time_layout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initTitleView("日期和时间设置");
		initView();
		initListener();
	}

	private void initListener() {
		set_date_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row passes its wheel view together with the text view it belongs to;
				// confirm later reads only the two text views.
				initWheelDefaultDate(mDateView,date_text);
				showWheelDialog(mDateView);
			}
		});

		set_time_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initWheelTime1(mTimeView,time_text);
				showWheelDialog(mTimeView);
			}
		});
	}

	/**
	 * 初始化布局显示
	 */
	private void initView() {
		// Both wheel layouts are inflated once here and reused by every tap on the date or time
		// row.
		mDateView = LayoutInflater.from(this).inflate(
				R.layout.layout_wheel_three, null);

		mTimeView = LayoutInflater.from(this).inflate(
				R.layout.layout_wheel_two, null);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
		String str = sdf.format(new Date(System.currentTimeMillis()));
		date_text.setText(str);
		time_text.setText(sdf1.format(new Date(System.currentTimeMillis())));
	}

	@OnClick(R.id.datetime_setting_confirm_btn)
	private void confirm(View view){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH:mm");
			// The texts are joined with _ to match the pattern, so a time text of 08:30 gives a
			// string ending in _08:30. Seconds and milliseconds come out as zero. Text in any
			// other form throws ParseException, whose message is shown in the toast.
			Date date = sdf.parse(date_text.getText()+"_"+time_text.getText());
			long currTime = date.getTime();

			// A false result, meaning the system did not accept the change, shows the failure
			// toast.
			boolean success = SystemClock.setCurrentTimeMillis(currTime);
			if (success) {
				ShowToast.showToastShort(this, "设置系统时间成功!");
			} else {
				ShowToast.showToastShort(this, "设置系统时间失败!");
			}
		} catch (ParseException e) {
			e.printStackTrace();
			ShowToast.showToastShort(this, "设置系统时间失败:" + e.getMessage());
		}
	}
}
