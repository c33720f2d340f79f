/*
 * Supplies the four main pages to the ViewPager by index. Each fragment is created on its first
 * request, and the same instance is returned afterwards. The indices are MainActivity's TAB_
 * constants; any other index returns null.
 */
package net.telvonix.mobile.activity.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.telvonix.mobile.activity.BaseFragment;
import net.telvonix.mobile.activity.query.QueryAndCountActivity;
import net.telvonix.mobile.activity.setting.SettingActivity;
import net.telvonix.mobile.activity.temp.TempCheckActivity;

public class MainFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Also used by MainActivity as the pager's offscreen limit.
	 */
	public static final int TAB_COUNT = 4;
	private TaskHomeNewActivity taskHomeActivity;
	private TempCheckActivity tempCheckActivity;
	private QueryAndCountActivity queryAndCountActivity;
	private SettingActivity settingActivity;

	public MainFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		// FragmentPagerAdapter calls getItem only when its manager holds no fragment for that
		// position, so these fields cache instances only for this adapter's lifetime.
		BaseFragment fragment = null;
		switch (index) {
		case MainActivity.TAB_TASK:
			if (taskHomeActivity == null)
				taskHomeActivity = new TaskHomeNewActivity();
			fragment = taskHomeActivity;
			break;
		case MainActivity.TAB_TEMP:
			if (tempCheckActivity == null)
				tempCheckActivity = new TempCheckActivity();
			fragment = tempCheckActivity;
			break;
		case MainActivity.TAB_COUNT:
			if (queryAndCountActivity == null)
				queryAndCountActivity = new QueryAndCountActivity();
			fragment =  queryAndCountActivity;
			break;
		case MainActivity.TAB_SET:
			if (settingActivity == null)
				settingActivity = new SettingActivity();
			fragment = settingActivity;
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return TAB_COUNT;
	}

}
