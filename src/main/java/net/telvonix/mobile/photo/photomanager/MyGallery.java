/*
 * Gallery that turns every fling into a single left or right key step, so one swipe moves one
 * picture whatever its speed.
 */
package net.telvonix.mobile.photo.photomanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 浏览大图的 Gallery：一次滑动只翻一张。
 */
public class MyGallery extends Gallery {

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 向右滑看上一张，向左滑看下一张
        if (velocityX > 0) {
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        // super.onFling is never called, so Gallery's own momentum scroll does not run.
        return true;
    }
}
