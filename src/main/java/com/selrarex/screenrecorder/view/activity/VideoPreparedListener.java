/*
 * Once the video is prepared, hands the MediaPlayer to the activity, where pause, resume and the
 * play button use it, and then starts playback.
 */
package com.selrarex.screenrecorder.view.activity;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoViewActivity videoActivity;

    VideoPreparedListener(VideoViewActivity activity) {
        videoActivity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoActivity.mediaPlayer = mp;
        videoActivity.videoView.start();
    }
}
