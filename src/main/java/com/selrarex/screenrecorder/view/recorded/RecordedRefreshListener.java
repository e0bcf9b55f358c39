package com.selrarex.screenrecorder.view.recorded;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh handler for the recorded list.
 */
class RecordedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final RecordedFragment fragment;
    final SwipeRefreshLayout pullTorefresh;

    RecordedRefreshListener(RecordedFragment fragment, SwipeRefreshLayout refreshLayout) {
        this.fragment = fragment;
        this.pullTorefresh = refreshLayout;
    }

    @Override
    public void onRefresh() {
        fragment.refreshVideoList();
        // The spinner stops immediately, because the reload runs on a background thread.
        pullTorefresh.setRefreshing(false);
    }
}
