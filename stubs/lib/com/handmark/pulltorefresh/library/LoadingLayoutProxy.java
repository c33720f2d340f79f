/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves:
 * what PullToRefreshBase.getLoadingLayoutProxy(includeStart, includeEnd) returns. Each label set here
 * goes to the start and/or end loading row that was asked for.
 */
package com.handmark.pulltorefresh.library;

import java.util.ArrayList;
import java.util.List;

public class LoadingLayoutProxy {

    private final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

    void addLayout(LoadingLayout layout) {
        layouts.add(layout);
    }

    public void setPullLabel(String label) {
        for (LoadingLayout layout : layouts) {
            layout.setPullLabel(label);
        }
    }

    public void setReleaseLabel(String label) {
        for (LoadingLayout layout : layouts) {
            layout.setReleaseLabel(label);
        }
    }

    public void setRefreshingLabel(String label) {
        for (LoadingLayout layout : layouts) {
            layout.setRefreshingLabel(label);
        }
    }

    public void setLastUpdatedLabel(String label) {
        for (LoadingLayout layout : layouts) {
            layout.setLastUpdatedLabel(label);
        }
    }
}
