package com.selrarex.screenrecorder.view;

import android.app.Application;
import android.media.projection.MediaProjection;

/**
 * The application: a process-wide context for code without one, and the screen-capture
 * projection handed from the consent screen to ScreenRecorderService.
 */
public class App extends Application {
    private static App instance;
    private static MediaProjection mediaProjection;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public static void setMediaProjection(MediaProjection projection) {
        mediaProjection = projection;
    }
}
