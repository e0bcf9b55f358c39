package com.selrarex.screenrecorder.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.view.WindowManager;

/**
 * Sets up the recorder and the mirrored display that feeds it.
 */
public class RecorderSetup {

    /**
     * Configures a surface-fed MPEG-4/H.264 recording of width x height into videoPath, with
     * microphone AAC audio only when enableAudio. The window manager, profile and call type are
     * accepted for the callers' signature; ScreenRecorderService passes no profile.
     */
    public static MediaRecorder prepareRecorder(MediaRecorder recorder, WindowManager windowManager,
                                                int width, int height, boolean enableAudio,
                                                CamcorderProfile profile, String videoPath, int callType) {
        if (enableAudio)
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(videoPath);
        recorder.setVideoSize(width, height);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (enableAudio)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        recorder.setVideoFrameRate(30);
        return recorder;
    }

    /**
     * Mirrors the projected screen into the recorder's input surface.
     */
    public static VirtualDisplay createVirtualDisplay(MediaProjection projection, MediaRecorder recorder,
                                                      Context context, int width, int height, int density) {
        return projection.createVirtualDisplay("ScreenRecorder", width, height, density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
    }
}
