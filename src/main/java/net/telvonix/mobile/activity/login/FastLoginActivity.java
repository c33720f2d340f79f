/*
 * Fast login screen that hosts a pattern fragment in a ViewPager, with tab rows that highlight the
 * selected page. After injection, initView hides pwdSelLL, shows the bottom bar and builds a pager
 * adapter over mFragments. initListener then links page changes to tab styling. Tab clicks set the
 * current page, and each page change resets both tabs before highlighting the matching one. Two
 * controls leave for password or card login and finish this screen.
 */
package net.telvonix.mobile.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.telvonix.mobile.R;

/**
 * 【快速登录】
 */

@ContentView(R.layout.activity_setting_pwd)
public class FastLoginActivity extends FragmentActivity {

    @ViewInject(R.id.viewpager)
    private ViewPager viewpager;

    private FastLoginPatternFragment tab01;

    private FragmentPagerAdapter mAdapter;
    /**
     * Backs the pager adapter, whose count and items come straight from this list; it currently
     * holds only tab01.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @ViewInject(R.id.pwdSelLL)
    private LinearLayout pwdSelLL;

    @ViewInject(R.id.txt_tab_pattern)
    private TextView patternTxt;
    @ViewInject(R.id.txt_tab_word)
    private TextView wordTxt;

    @ViewInject(R.id.bottomRl)
    private RelativeLayout bottomRl;
    @ViewInject(R.id.ll_tab_pattern)
    private LinearLayout ll_tab_pattern;
    @ViewInject(R.id.ll_tab_word)
    private LinearLayout ll_tab_word;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because initView and initListener use the injected views,
        // which are null until then.
        ViewUtils.inject(this);
        initView();
        initListener();
    }

    private void initView() {
        pwdSelLL.setVisibility(View.GONE);
        bottomRl.setVisibility(View.VISIBLE);

        tab01 = new FastLoginPatternFragment();
        mFragments.add(tab01);
        mAdapter = new FragmentPagerAdapter(
                getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                super.destroyItem(container, position, object);
            }
        };
        // The page listener is attached after this in initListener, so the first page's tab
        // styling is not set by onPageSelected at startup.
        viewpager.setAdapter(mAdapter);
    }

    @OnClick(2131492935)
    public void changeLoginTxtClick(View v) {
        Intent intent = new Intent(FastLoginActivity.this, LoginActivity.class);
        // Passes the same LOGIN extra as the card login screen does when switching to password
        // login.
        intent.putExtra("LOGIN", "login");
        startActivity(intent);
        // Finishing drops this screen from the back stack, as the card login switch also does.
        finish();
    }

    @OnClick(2131493111)
    public void cardLogin(View v) {
        Intent intent = new Intent(FastLoginActivity.this, CardLoginActivity.class);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.ll_tab_pattern)
    public void clickPattern(View view) {
        // Changing the page fires onPageSelected, which updates the tab styling.
        viewpager.setCurrentItem(0);
    }

    @OnClick(R.id.ll_tab_word)
    public void clickWord(View view) {
        viewpager.setCurrentItem(1);
    }

    private void initListener() {
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int arg0) {
                // Both tabs are reset first, so only the tab for the new page ends up highlighted.
                resetTabBtn();
                switch (arg0) {
                    case 0:
                        patternTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pwdpattern1, 0, 0, 0);
                        ll_tab_pattern.setBackgroundResource(R.color.light_blue);
                        break;
                    case 1:
                        wordTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pwdword1, 0, 0, 0);
                        ll_tab_word.setBackgroundResource(R.color.light_blue);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    protected void resetTabBtn() {
        // Resets both tabs to their unselected icons and clears their backgrounds, since resource
        // 0 sets no background.
        patternTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pwdpattern2, 0, 0, 0);
        wordTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pwdword2, 0, 0, 0);
        ll_tab_pattern.setBackgroundResource(0);
        ll_tab_word.setBackgroundResource(0);
    }

}
