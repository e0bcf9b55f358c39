/*
 * Reloads the recordings grid on pull-to-refresh and clears the spinner immediately, since
 * refreshVideoList either asks for permissions or starts a background load without waiting.
 */
package com.selrarex.screenrecorder.view.recorded;

import android.support.v4.widget.SwipeRefreshLayout;

class RecordedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final RecordedFragment fragment;
    final SwipeRefreshLayout refreshLayout;

    RecordedRefreshListener(RecordedFragment fragment, SwipeRefreshLayout refreshLayout) {
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onRefresh() {
        fragment.refreshVideoList();
        refreshLayout.setRefreshing(false);
    }
}
