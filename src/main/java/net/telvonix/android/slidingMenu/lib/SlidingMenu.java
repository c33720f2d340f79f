/*
 * A ViewGroup with two FrameLayout layers, behind for the menu and above for the content. The
 * constructor adds the above layer last, so it draws over the menu and gets touches first. One
 * float, mOffset, is the content's horizontal shift; showMenu, toggle and drags change it, and
 * each change goes through updatePositions, which moves both layers, hides the menu at 0 and
 * redraws. onMeasure and onLayout size the menu to the width minus behindOffset and place it on
 * the side set by setMode. dispatchDraw paints a fade and an edge shadow over the uncovered menu,
 * and horizontal drags settle open or closed on release.
 */
package net.telvonix.android.slidingMenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单(behind)在下层，内容(above)在上层。打开菜单时内容向一侧滑开，
 * 露出菜单，内容留在屏幕上的宽度为 behindOffset。
 */
public class SlidingMenu extends ViewGroup {

    /** 菜单在左侧 */
    public static final int LEFT = 0;
    /** 菜单在右侧 */
    public static final int RIGHT = 1;

    /** 只能从屏幕边缘滑出菜单 */
    public static final int TOUCHMODE_MARGIN = 0;
    /** 内容任意位置都可滑出菜单 */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /**
     * Width in dp of the edge strip that can start a drag in margin mode; the constructor converts
     * it to pixels, so 48 dp at density 2 is 96 px.
     */
    private static final int MARGIN_THRESHOLD_DIP = 48;
    /**
     * Duration of the open and close animations in milliseconds.
     */
    private static final int ANIMATION_DURATION = 250;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;

    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    /**
     * Pixels of content left visible when the menu is open; the menu's width is the view width
     * minus this, never below 0.
     */
    private int mBehindOffset;
    /**
     * The default 0 keeps the menu still while the content slides.
     */
    private float mBehindScrollScale;
    /**
     * The default 0 draws no fade.
     */
    private float mFadeDegree;
    private Drawable mShadowDrawable;
    private Drawable mSecondaryShadowDrawable;
    /**
     * At 0 no shadow is drawn even if a drawable is set.
     */
    private int mShadowWidth;

    // 内容当前的水平位移：0 为关闭，菜单在左时为正，在右时为负
    private float mOffset;
    /**
     * Only one animation runs at a time; animateTo and drags cancel the previous one.
     */
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private final int mMarginThreshold;
    private float mDownX;
    private float mDownY;
    /**
     * Offset at ACTION_DOWN, so a drag moves the content relative to where it was, not from 0.
     */
    private float mDownOffset;
    /**
     * True once a move has passed the slop check; from then on this view owns the gesture.
     */
    private boolean mDragging;
    private final Paint mFadePaint = new Paint();

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind);
        addView(mAbove);
        // Starts hidden because the menu starts closed.
        mBehind.setVisibility(View.INVISIBLE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginThreshold = (int) (MARGIN_THRESHOLD_DIP * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    /**
     * 设置内容(上层)视图
     */
    void setContent(View view, ViewGroup.LayoutParams params) {
        // Any earlier content is removed, so the above layer holds one view.
        mAbove.removeAllViews();
        mAbove.addView(view, params);
    }

    /**
     * 设置菜单(下层)视图
     */
    void setMenu(View view) {
        mBehind.removeAllViews();
        // The menu always fills the behind layer.
        mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 菜单位置：LEFT 或 RIGHT
     */
    public void setMode(int mode) {
        mMode = mode;
        // Resets to closed, because the open offset for one side has the wrong sign for the other.
        mOffset = 0;
        // requestLayout moves the menu to the new side, and updatePositions applies the closed
        // offset at once.
        requestLayout();
        updatePositions();
    }

    /**
     * 内容上的触摸方式：TOUCHMODE_MARGIN 或 TOUCHMODE_FULLSCREEN，其它值不能滑出菜单
     */
    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /**
     * 菜单打开后内容仍露出的宽度(像素)
     */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        // Only a relayout is requested; an open menu then snaps to the new open offset in
        // onLayout.
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    /**
     * 菜单随内容移动的比例：0 菜单不动，1 菜单与内容一起移动
     */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
        // Applied at once to the current offset.
        updatePositions();
    }

    /**
     * 菜单未完全打开时覆盖其上的黑色渐变程度，0 不渐变，1 最暗
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        invalidate();
    }

    /**
     * 菜单在左时，画在内容左边缘外的阴影
     */
    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * 菜单在右时，画在内容右边缘外的阴影
     */
    public void setSecondaryShadowDrawable(int resId) {
        mSecondaryShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    /**
     * 打开菜单
     */
    public void showMenu() {
        // Animates from the current offset, so a half-open menu finishes opening rather than
        // starting over.
        animateTo(openOffset());
    }

    /**
     * 菜单打开时关闭，关闭时打开
     */
    public void toggle() {
        if (isMenuShowing()) {
            animateTo(0);
        } else {
            showMenu();
        }
    }

    private boolean isMenuShowing() {
        // Any nonzero offset counts, so a menu that is partly dragged or animating reads as
        // showing.
        return mOffset != 0;
    }

    private int behindWidth() {
        // A width of 1080 and a behindOffset of 200 give 880; a behindOffset larger than the width
        // gives 0.
        return Math.max(0, getWidth() - mBehindOffset);
    }

    /** 菜单完全打开时内容的位移 */
    private int openOffset() {
        // Negative for RIGHT, because the content slides left to uncover a menu on the right.
        return mMode == RIGHT ? -behindWidth() : behindWidth();
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the live offset, so reversing partway through does not jump.
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setOffset, so the layers and the fade follow the
                // animated value.
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        mOffset = offset;
        updatePositions();
    }

    private void updatePositions() {
        mAbove.setTranslationX(mOffset);
        // The menu lags the content: fully open it sits at 0, and closed it is shifted by minus
        // openOffset times the scale; LEFT with width 880 and scale 0.5 gives -440 when closed, so
        // the menu slides in at half speed.
        mBehind.setTranslationX((mOffset - openOffset()) * mBehindScrollScale);
        // 关闭时隐藏菜单，触摸不会落到菜单上
        mBehind.setVisibility(mOffset == 0 ? View.INVISIBLE : View.VISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers; both children are then measured exactly.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        // The menu's width matches behindWidth.
        mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mAbove.layout(0, 0, width, height);
        int behindWidth = mBehind.getMeasuredWidth();
        if (mMode == RIGHT) {
            // A menu on the right is placed against the right edge.
            mBehind.layout(width - behindWidth, 0, width, height);
        } else {
            mBehind.layout(0, 0, behindWidth, height);
        }
        // 尺寸变化后，打开的菜单保持完全打开
        if (isMenuShowing() && (mAnimator == null || !mAnimator.isRunning())) {
            // Skipped while an animation runs, so the animation is not overridden.
            mOffset = openOffset();
        }
        // Translations depend on openOffset, which changes with the width, so they are applied
        // again after every layout.
        updatePositions();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // When closed there is no fade and no shadow.
        if (mOffset == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // The content's edges after the shift; LEFT with offset 300 on width 1080 gives 300 and
        // 1380.
        int contentLeft = (int) mOffset;
        int contentRight = width + (int) mOffset;
        // 菜单露出部分的渐变遮罩
        if (mFadeDegree > 0 && behindWidth() > 0) {
            float openFraction = Math.min(1f, Math.abs(mOffset) / behindWidth());
            mFadePaint.setColor(0xFF000000);
            // The fade lightens as the menu opens: degree 0.6 at half open gives alpha 255 × 0.6 ×
            // 0.5, about 76, and fully open gives 0.
            mFadePaint.setAlpha((int) (255 * mFadeDegree * (1 - openFraction)));
            if (mMode == RIGHT) {
                canvas.drawRect(contentRight, 0, width, height, mFadePaint);
            } else {
                // Only the uncovered strip of the menu on the opening side is darkened.
                canvas.drawRect(0, 0, contentLeft, height, mFadePaint);
            }
        }
        // 内容边缘的阴影
        if (mShadowWidth > 0) {
            if (mMode == RIGHT) {
                if (mSecondaryShadowDrawable != null) {
                    mSecondaryShadowDrawable.setBounds(contentRight, 0, contentRight + mShadowWidth, height);
                    mSecondaryShadowDrawable.draw(canvas);
                }
            } else if (mShadowDrawable != null) {
                // The shadow sits just outside the content's leading edge, inside the strip where
                // the menu shows.
                mShadowDrawable.setBounds(contentLeft - mShadowWidth, 0, contentLeft, height);
                mShadowDrawable.draw(canvas);
            }
        }
    }

    /** 手指按在露出的内容上 */
    private boolean isOnContent(float x) {
        // The visible span of the content after the shift, edges included.
        return x >= mOffset && x <= getWidth() + mOffset;
    }

    /** 菜单关闭时，按下的位置能否滑出菜单 */
    private boolean canOpenFrom(float x) {
        if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (mTouchModeAbove == TOUCHMODE_MARGIN) {
            // With LEFT and a 96 px threshold, a press at x 50 may open the menu and a press at x
            // 200 may not.
            return mMode == RIGHT ? x >= getWidth() - mMarginThreshold : x <= mMarginThreshold;
        }
        return false;
    }

    private boolean canTrack(float x) {
        // When open, only touches on the visible content may drag or close; when closed, the touch
        // mode decides.
        return isMenuShowing() ? isOnContent(x) : canOpenFrom(x);
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        // Drag state resets on each new gesture.
        mDownOffset = mOffset;
        mDragging = false;
    }

    /** 横向移动超过 touchSlop 且多于纵向移动时开始拖动 */
    private void checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // The start point, not the current one, must be trackable, so a drag that starts inside an
        // open menu never moves the content.
        if (!mDragging && canTrack(mDownX) && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            if (mAnimator != null) {
                // A drag takes over from any running animation.
                mAnimator.cancel();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // 菜单打开时，内容上的触摸都由本控件处理(点击关闭菜单)
                return isMenuShowing() && isOnContent(mDownX);
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                // Once this returns true, the rest of the gesture goes to onTouchEvent and the
                // children receive ACTION_CANCEL.
                return mDragging;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Returning false for a down that cannot be tracked means no later events of this
                // gesture arrive here.
                return canTrack(mDownX);
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                if (mDragging) {
                    float offset = mDownOffset + ev.getX() - mDownX;
                    int open = openOffset();
                    // Clamps between 0 and the open offset on either side: LEFT with open 880
                    // keeps 0 to 880, and RIGHT with open -880 keeps -880 to 0.
                    setOffset(Math.max(Math.min(0, open), Math.min(Math.max(0, open), offset)));
                }
                // Moves are consumed once this view has the gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // 拖过一半则打开，否则关闭
                    mDragging = false;
                    // With behindWidth 880, a release at 500 opens the menu and a release at 400
                    // closes it.
                    animateTo(Math.abs(mOffset) > behindWidth() / 2f ? openOffset() : 0);
                } else if (isMenuShowing() && isOnContent(ev.getX())) {
                    // A tap on the visible content of an open menu closes it.
                    animateTo(0);
                }
                return true;
        }
        return false;
    }
}
