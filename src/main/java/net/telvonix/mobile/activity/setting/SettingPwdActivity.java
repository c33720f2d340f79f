/*
 * Password-settings screen holding two pages, pattern and text, in a ViewPager that can be
 * switched by tapping a tab or by swiping. onCreate injects the views, sets the title, builds the
 * pager from a fixed fragment list and then installs the page listener. That listener restyles the
 * tabs when a page is selected. It also closes the screen when a drag reports page 0 with no
 * offset, as when pulling right past the first page.
 */
package net.telvonix.mobile.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.R;
import net.telvonix.mobile.activity.BaseActivity;

@ContentView(R.layout.activity_setting_pwd)
public class SettingPwdActivity extends BaseActivity{

    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;
    private FragmentPagerAdapter mAdapter;
    /**
     * List order fixes the page indexes: 0 is the pattern fragment and 1 the text fragment, which
     * the tab click handlers and onPageSelected both rely on.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    @ViewInject(R.id.txt_tab_pattern)
    private TextView patternTxt;
    @ViewInject(R.id.txt_tab_word)
    private TextView wordTxt;
    @ViewInject(R.id.ll_tab_pattern)
    private LinearLayout ll_tab_pattern;
    @ViewInject(R.id.ll_tab_word)
    private LinearLayout ll_tab_word;
    private int currentPageScrollStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        isTouch = false;
        initTitleView("密码设置");
        initView();
        initListener();
    }

    private void initView() {
        SettingPwdPatternFragment tab01 = new SettingPwdPatternFragment();
        SettingPwdWordFragment tab02 = new SettingPwdWordFragment();
        mFragments.add(tab01);
        mFragments.add(tab02);

        // The adapter hands out the same two fragment instances kept in mFragments rather than
        // creating new ones per position.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }
        };
        viewpager.setAdapter(mAdapter);
    }

    @OnClick(R.id.ll_tab_pattern)
    public void clickPattern(View v) {
        viewpager.setCurrentItem(0);
    }

    @OnClick(R.id.ll_tab_word)
    public void clickWord(View v) {
        viewpager.setCurrentItem(1);
    }

    private void initListener() {
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Both tabs are reset to the unselected style first, so after the switch only the
                // chosen tab is highlighted.
                resetTabBtn();
                switch (position) {
                    case 0:
                        patternTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pwdpattern1, 0, 0, 0);
                        ll_tab_pattern.setBackgroundResource(R.color.light_blue);
                        break;
                    case 1:
                        wordTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pwdword1, 0, 0, 0);
                        ll_tab_word.setBackgroundResource(R.color.light_blue);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Position 0 with zero pixel offset while a drag is in progress happens when the
                // user pulls right on the first page. The activity then finishes with a
                // slide-right animation.
                if (arg0 == 0 && arg2 == 0 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING) {
                    finish();
                    overridePendingTransition(
                            R.anim.push_right_in,
                            R.anim.push_right_out);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The latest scroll state is kept so onPageScrolled can tell a user drag from
                // settling or idle scrolling.
                currentPageScrollStatus = state;

            }
        });
    }

    /**
     * Puts both tabs in the unselected icon and clears their backgrounds, since resource 0 means
     * no background.
     */
    protected void resetTabBtn() {
        patternTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pwdpattern2, 0, 0, 0);
        wordTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pwdword2, 0, 0, 0);
        ll_tab_pattern.setBackgroundResource(0);
        ll_tab_word.setBackgroundResource(0);
    }

}
