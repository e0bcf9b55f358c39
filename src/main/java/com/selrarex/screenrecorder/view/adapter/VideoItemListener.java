package com.selrarex.screenrecorder.view.adapter;

/**
 * What the recordings list asks of its screen.
 */
public interface VideoItemListener {
    void onVideoClick(String path);

    void onStopRecording();

    void onItemChanged();
}
