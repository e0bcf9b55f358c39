/*
 * Drives paging of the recordings grid through the fragment's lastScrollDy. onScrolled keeps the
 * last downward delta, and onScrollStateChanged calls loadNextPage once the final row is
 * completely visible.
 */
package com.selrarex.screenrecorder.view.recorded;

import android.support.v7.widget.RecyclerView;

class RecordedScrollListener extends RecyclerView.OnScrollListener {
    final RecordedFragment fragment;

    RecordedScrollListener(RecordedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // No adapter exists until the first non-empty load, so there is nothing to page yet.
        if(fragment.recyclerView.getAdapter() == null) {
            return;
        }

        int lastVisibleItemPosition = fragment.layoutManager.findLastCompletelyVisibleItemPosition();
        boolean atLastItem;
        // For zero items both sides are -1 (NO_POSITION), which also counts as the end.
        if(lastVisibleItemPosition != fragment.recyclerView.getAdapter().getItemCount() - 1) {
            atLastItem = false;
        } else {
            atLastItem = true;
        }


        // The -1 reset means the next page loads only once until another downward scroll makes
        // lastScrollDy positive.
        if(atLastItem  && fragment.lastScrollDy>0){
            fragment.lastScrollDy = -1;
            fragment.loadNextPage();
        }

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if(dy > 0) {
            fragment.lastScrollDy = dy;
        }

    }
}
