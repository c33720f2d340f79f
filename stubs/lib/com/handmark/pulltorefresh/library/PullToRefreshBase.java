/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves:
 * PullToRefreshBase, written from its uses in this tree. It wraps a refreshable view; a drag down
 * while that view is at its start, or up while it is at its end, in a direction the Mode allows,
 * shows the pull label in that loading row, and once released far enough calls the refresh
 * listener(s) and shows the refreshing label until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 允许拉动的方向 */
    public static enum Mode {
        /**
         * Only three modes exist here; the library's Mode also has DISABLED and
         * MANUAL_REFRESH_ONLY.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 松开后触发刷新所需的拉动距离 (dp) */
    private static final int PULL_DISTANCE_DP = 60;

    protected final LoadingLayout headerLayout;
    protected final LoadingLayout footerLayout;
    private final T refreshableView;
    private final int touchSlop;
    private final float pullDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private float initialY;
    /** 正在拉动的方向，未拉动时为 null */
    private Mode dragMode;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footerLayout = new LoadingLayout(context, "上拉加载", "松开加载", "正在加载...");
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    /** 创建被包裹的 View，并放好 headerLayout / footerLayout */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 被包裹的 View 是否已在最前 */
    protected abstract boolean isReadyForPullStart();

    /** 被包裹的 View 是否已在最后 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
    }

    /** 当前（最近一次）刷新的方向：PULL_FROM_START 或 PULL_FROM_END */
    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.addLayout(headerLayout);
        }
        if (includeEnd) {
            proxy.addLayout(footerLayout);
        }
        return proxy;
    }

    /** 结束刷新状态 */
    public void onRefreshComplete() {
        // The labels reset at once and nothing scrolls back, because this stub never moves the
        // content. The library animates the header back out of view.
        refreshing = false;
        headerLayout.reset();
        footerLayout.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragMode = null;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event.getY());
                break;
        }
        return dragMode != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - initialY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragMode = null;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event.getY());
                if (dragMode != null) {
                    loadingLayoutOf(dragMode).pulling(Math.abs(dy) >= pullDistance);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragMode != null) {
                    // A refresh starts after at least 60 dp of raw finger travel. The library
                    // divides the pull by a friction factor and compares the result with its
                    // loading layout's size.
                    if (Math.abs(dy) >= pullDistance) {
                        startRefresh(dragMode);
                    } else {
                        loadingLayoutOf(dragMode).reset();
                    }
                    dragMode = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragMode != null) {
                    loadingLayoutOf(dragMode).reset();
                    dragMode = null;
                }
                break;
        }
        // This stub consumes every event. The library returns false when no pull is under way.
        return true;
    }

    private void checkDragStart(float y) {
        if (dragMode != null || refreshing) {
            return;
        }
        float dy = y - initialY;
        if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
            dragMode = Mode.PULL_FROM_START;
        } else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
            dragMode = Mode.PULL_FROM_END;
        }
    }

    private LoadingLayout loadingLayoutOf(Mode pullMode) {
        return pullMode == Mode.PULL_FROM_START ? headerLayout : footerLayout;
    }

    private void startRefresh(Mode pullMode) {
        refreshing = true;
        currentMode = pullMode;
        loadingLayoutOf(pullMode).refreshing();
        // When both listeners are set, both are called. In the library, each setOnRefreshListener
        // clears the other kind, so only one listener ever runs.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        if (onRefreshListener2 != null) {
            if (pullMode == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
