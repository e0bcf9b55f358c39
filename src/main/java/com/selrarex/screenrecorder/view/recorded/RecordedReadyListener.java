/*
 * Runs when the interstitial shown by openVideoAfterCheck completes. A stored pendingPath plays
 * that video, while null means the record button asked, so recording starts.
 */
package com.selrarex.screenrecorder.view.recorded;

import com.selrarex.screenrecorder.util.RecordingCallback;

class RecordedReadyListener implements RecordingCallback {
    final RecordedFragment fragment;

    RecordedReadyListener(RecordedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        if(fragment.pendingPath != null) {
            fragment.openVideo(fragment.pendingPath);
        } else {
            fragment.startRecording();
        }

    }
}
