/*
 * Closes the edited-video list when onComplete is called after the ad shown on back, finishing the
 * navigation that onBackPressed held off.
 */
package com.selrarex.screenrecorder.view.activity;

import com.selrarex.screenrecorder.util.RecordingCallback;

class EditedVideoFinishCallback implements RecordingCallback {
    final EditedVideoListActivity listActivity;

    EditedVideoFinishCallback(EditedVideoListActivity activity) {
        listActivity = activity;
    }

    @Override
    public void onComplete() {
        listActivity.finish();
    }
}
