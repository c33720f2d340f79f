/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves:
 * the loading row shown at the start or the end of a PullToRefreshBase while the user pulls and while
 * it refreshes. The tree never names this type; it only sets its labels through
 * getLoadingLayoutProxy(..). When idle the row is empty and takes no height.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {

    private final TextView textView;
    private String pullLabel;
    private String releaseLabel;
    private String refreshingLabel;
    private String lastUpdatedLabel;

    public LoadingLayout(Context context, String pullLabel, String releaseLabel, String refreshingLabel) {
        super(context);
        this.pullLabel = pullLabel;
        this.releaseLabel = releaseLabel;
        this.refreshingLabel = refreshingLabel;
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setVisibility(GONE);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public void setLastUpdatedLabel(String lastUpdatedLabel) {
        this.lastUpdatedLabel = lastUpdatedLabel;
    }

    /** 正在拉动：未到刷新距离显示 pullLabel，已到显示 releaseLabel */
    void pulling(boolean readyToRelease) {
        show(readyToRelease ? releaseLabel : pullLabel);
    }

    void refreshing() {
        show(refreshingLabel);
    }

    void reset() {
        textView.setVisibility(GONE);
    }

    private void show(String label) {
        textView.setText(lastUpdatedLabel == null ? label : label + "\n" + lastUpdatedLabel);
        textView.setVisibility(VISIBLE);
    }
}
