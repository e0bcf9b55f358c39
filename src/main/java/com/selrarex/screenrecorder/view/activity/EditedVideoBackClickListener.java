/*
 * Sends taps on the screen's back button through onBackPressed, so they pass the same ad check as
 * the back key.
 */
package com.selrarex.screenrecorder.view.activity;

import android.view.View;

class EditedVideoBackClickListener implements View.OnClickListener {
    final EditedVideoListActivity listActivity;

    EditedVideoBackClickListener(EditedVideoListActivity activity) {
        listActivity = activity;
    }

    @Override
    public void onClick(View v) {
        listActivity.onBackPressed();
    }
}
