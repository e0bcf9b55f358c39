/*
 * Opens EditedVideoListActivity when the edited-list button of RecordedFragment is tapped,
 * building the intent from the fragment's current activity and launching it through the fragment
 * itself.
 */
package com.selrarex.screenrecorder.view.recorded;

import android.content.Intent;
import android.view.View;

import com.selrarex.screenrecorder.view.activity.EditedVideoListActivity;

class OpenEditedListListener implements View.OnClickListener {
    final RecordedFragment fragment;

    OpenEditedListListener(RecordedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), EditedVideoListActivity.class);
        fragment.startActivity(intent);
    }
}
