/*
 * Routes the activity's content through a SlidingMenu: every setContentView overload ends in the
 * three-argument one. That one puts the view in the menu's above layer and installs the
 * SlidingMenu as the window content. setBehindContentView fills the behind layer. findViewById
 * falls back to the menu, so views inside layers not yet in the window can still be found. The
 * menu only exists after onCreate, so subclasses must call super.onCreate before using these
 * methods.
 */
package net.telvonix.android.slidingMenu.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * 带侧滑菜单的 FragmentActivity：setContentView 设置的内容放在 SlidingMenu 上层，
 * setBehindContentView 设置的菜单在下层。
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先建菜单，恢复中的 Fragment 查找容器时 findViewById 已可用
        mSlidingMenu = new SlidingMenu(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // With a null parent the root's layout_ attributes are dropped; the full-size params of
        // the next overload apply instead.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mSlidingMenu.setContent(view, params);
        // The caller's params go to the view inside the above layer, while the window content is
        // the SlidingMenu at full size.
        super.setContentView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置菜单(下层)布局
     */
    public void setBehindContentView(int layoutResID) {
        // Each call replaces any earlier menu view.
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * 先在窗口中查找；内容尚未设置时再到菜单中查找
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null) {
            return v;
        }
        // Reached only when the window holds no view with this id.
        return mSlidingMenu.findViewById(id);
    }
}
