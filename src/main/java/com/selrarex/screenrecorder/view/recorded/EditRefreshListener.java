/*
 * Reloads the edit grid on pull-to-refresh. The spinner is stopped at once, since refreshVideoList
 * only asks for permissions or starts a background load and doesn't wait for it.
 */
package com.selrarex.screenrecorder.view.recorded;

import android.support.v4.widget.SwipeRefreshLayout;

class EditRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final EditRecordedFragment editFragment;
    final SwipeRefreshLayout refreshLayout;

    EditRefreshListener(EditRecordedFragment fragment, SwipeRefreshLayout refreshLayout) {
        this.editFragment = fragment;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onRefresh() {
        editFragment.refreshVideoList();
        refreshLayout.setRefreshing(false);
    }
}
