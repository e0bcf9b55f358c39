package com.selrarex.screenrecorder.util;

/**
 * Receives the recording states posted on RecordingEventBus: 4 started, 5 stopped.
 */
public interface RecordingStateListener {
    void onRecordingStateChanged(int state);
}
