/*
 * Draws a vertical column of text items and turns drags and flings into a pixel scroll position,
 * then snaps that position to whole items. A drag moves scrollPos directly. A release either
 * flings through the Scroller or snaps at once, and computeScroll advances the Scroller each frame
 * until justify lands exactly on an item. Only that landing commits currentItem and calls the
 * listener; setItems and setCurrentItem change the selection silently.
 */
package net.telvonix.mobile.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖直排列一列文字，上下拖动或快速滑动选择，停下时对齐到一项，居中的一项为选中项。
 */
public class AbWheelView extends View {

    /**
     * 滚动停下、选中项改变时回调。
     */
    interface OnWheelChangedListener {
        void onChanged(AbWheelView wheel, int oldIndex, int newIndex);
    }

    /** 可见行数 */
    private static final int VISIBLE_ITEMS = 5;

    private List<String> items = new ArrayList<String>();
    private int currentItem;
    private Drawable centerDrawable;
    private OnWheelChangedListener listener;

    private Paint textPaint;
    private int itemHeight;
    /** 滚动位置（像素），等于 currentItem * itemHeight 时该项正好居中 */
    private int scrollPos;
    private Scroller scroller;
    /**
     * True while a fling or snap is in flight that still needs a justify when the Scroller
     * finishes.
     */
    private boolean settling;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Last touch Y already turned into scroll. It is kept as a float so sub-pixel motion is not
     * lost.
     */
    private float lastY;

    public AbWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        // Each row is twice the text size tall, so five rows take ten text heights.
        itemHeight = (int) (textSize * 2);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 选中项背后的图（选中框）。
     */
    public void setCenterSelectDrawable(Drawable drawable) {
        centerDrawable = drawable;
        invalidate();
    }

    /**
     * 换一组文字；原选中位置超出新列表时选最后一项。
     */
    void setItems(List<String> items) {
        this.items = items;
        if (currentItem > items.size() - 1) {
            // An empty list leaves index 0, so currentItem never goes negative.
            currentItem = Math.max(items.size() - 1, 0);
        }
        // A running fling or snap is dropped so it cannot later commit an index from the old list.
        scroller.forceFinished(true);
        settling = false;
        scrollPos = currentItem * itemHeight;
        invalidate();
    }

    /**
     * 选中第 index 项（超出范围时取最近的一端），不回调监听。
     */
    void setCurrentItem(int index) {
        // An empty list also yields 0, as max(0, -1).
        currentItem = Math.max(0, Math.min(index, items.size() - 1));
        scroller.forceFinished(true);
        settling = false;
        scrollPos = currentItem * itemHeight;
        invalidate();
    }

    int getCurrentItem() {
        return currentItem;
    }

    void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wide enough for a four-digit year label plus padding.
        int width = (int) textPaint.measureText("0000年") + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getHeight() / 2;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
            centerDrawable.draw(canvas);
        }

        // For example, itemHeight 100 and scrollPos 130 give base 1 and offset 30. Item 1 is drawn
        // 30 px above centre in black, and item 2 70 px below in grey.
        int base = scrollPos / itemHeight;
        int offset = scrollPos - base * itemHeight;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float centerX = getWidth() / 2f;
        // Three rows each side of centre, one more than fit, so rows entering or leaving at the
        // edges are drawn while scrolling.
        for (int k = -(VISIBLE_ITEMS / 2 + 1); k <= VISIBLE_ITEMS / 2 + 1; k++) {
            int index = base + k;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            int y = centerY + k * itemHeight - offset;
            // 居中的一项用黑色，其余灰色
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? Color.BLACK : Color.GRAY);
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on y.
            canvas.drawText(items.get(index), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dy means the finger moved up, which scrolls toward later items.
                int dy = (int) (lastY - event.getY());
                // Only the whole pixels used are taken off lastY, so the truncated fraction
                // carries into the next move.
                lastY -= dy;
                scrollPos = Math.max(0, Math.min(scrollPos + dy, (items.size() - 1) * itemHeight));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Velocity is negated because a downward finger moves scrollPos toward 0. The
                    // fling is bounded to the same range as a drag.
                    scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, (items.size() - 1) * itemHeight);
                    settling = true;
                    invalidate();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            invalidate();
        } else if (settling) {
            settling = false;
            // A finished fling or snap always ends in justify, which either snaps again or
            // commits.
            justify();
        }
    }

    /**
     * 滚到最近的一项；已经对齐时定下选中项。
     */
    private void justify() {
        int base = scrollPos / itemHeight;
        int offset = scrollPos - base * itemHeight;
        // Rounds to the nearer item. With itemHeight 100 and scrollPos 260, the target is 300. The
        // 40 px snap runs over 200 ms, then the next justify finds it aligned and commits index 3.
        int target = (offset < itemHeight / 2 ? base : base + 1) * itemHeight;
        if (target != scrollPos) {
            scroller.startScroll(0, scrollPos, 0, target - scrollPos, 200);
            settling = true;
            invalidate();
            return;
        }
        int index = target / itemHeight;
        // Landing back on the same item calls no listener.
        if (index != currentItem) {
            int oldIndex = currentItem;
            currentItem = index;
            if (listener != null) {
                listener.onChanged(this, oldIndex, index);
            }
        }
        invalidate();
    }
}
