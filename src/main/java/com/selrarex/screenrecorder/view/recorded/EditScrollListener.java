/*
 * Pages the edit grid. onScrolled records a positive dy in the fragment's shared lastScrollDy.
 * When the scroll state changes with the last row fully in view, a further page of five is
 * requested.
 */
package com.selrarex.screenrecorder.view.recorded;

import android.support.v7.widget.RecyclerView;

class EditScrollListener extends RecyclerView.OnScrollListener {
    final EditRecordedFragment editFragment;

    EditScrollListener(EditRecordedFragment fragment) {
        this.editFragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if(editFragment.recyclerView.getAdapter() == null) {
            return;
        }

        int lastVisibleItemPosition = editFragment.layoutManager.findLastCompletelyVisibleItemPosition();
        boolean atLastItem;
        // With an empty adapter both sides are -1, because findLastCompletelyVisibleItemPosition
        // returns RecyclerView.NO_POSITION when nothing is visible. That case therefore also
        // counts as being at the last row.
        if(lastVisibleItemPosition != editFragment.recyclerView.getAdapter().getItemCount() - 1) {
            atLastItem = false;
        } else {
            atLastItem = true;
        }

        // Loads at most one page per downward scroll. lastScrollDy is positive only after
        // onScrolled saw dy > 0, and it is set to -1 before loading.
        if(atLastItem && editFragment.lastScrollDy > 0) {
            editFragment.lastScrollDy = -1;
            editFragment.loadNextPage();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if(dy > 0) {
            editFragment.lastScrollDy = dy;
        }

    }
}
