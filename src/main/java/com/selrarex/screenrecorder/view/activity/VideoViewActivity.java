/*
 * Plays one recorded video named by the "video_path" extra, either at once or after the play
 * button is tapped, with close and rotate buttons. Playback state lives in videoView and the
 * MediaPlayer handed back by VideoPreparedListener, and lastPosition carries the position across
 * pause and resume. While the screen is visible, and when AdManager allows it for this video's
 * length, a countdown timer ticks once a second. It tries to show an ad when tickCount reaches the
 * trigger count.
 */
package com.selrarex.screenrecorder.view.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.selrarex.screenrecorder.R;
import com.selrarex.screenrecorder.util.AdManager;
import com.selrarex.screenrecorder.util.Logger;
import com.selrarex.screenrecorder.util.MediaUtils;
import com.selrarex.screenrecorder.util.VideoFileUtils;

public class VideoViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only after showAd succeeds, so this screen shows at most one ad.
     */
    private boolean adShown = false;
    private String videoPath;
    private RelativeLayout rootLayout;
    /**
     * Treated as seconds by startTimer, which multiplies it by 1000 to get the countdown length.
     */
    private int videoDuration = 0;

    VideoView videoView;
    private ImageView thumbView;
    private ImageView playButton;
    private CountDownTimer countDownTimer = null;
    /**
     * Ticks of the current timer, advanced by VideoCountdownTimer and reset to 0 by each
     * startTimer.
     */
    int tickCount = 0;

    // Last known playback position when activity paused
    private int lastPosition;
    /**
     * Null until the video is first prepared; the play button and pause/resume check it.
     */
    MediaPlayer mediaPlayer;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags and requestWindowFeature come before setContentView, since a window
        // feature cannot be requested after content is added.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_activity);
        rootLayout = (RelativeLayout) findViewById(R.id.main_bg);
        videoPath = getIntent().getStringExtra("video_path");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        videoDuration = VideoFileUtils.getVideoDuration(videoPath, retriever);
        boolean autoStart = getIntent().getBooleanExtra("is_auto_start", false);
        videoView = (VideoView) findViewById(R.id.video_view);
        thumbView = (ImageView) findViewById(R.id.image_view_thumb);

        ImageView closeBtn = (ImageView) findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);
        ImageView rotateButton = (ImageView) findViewById(R.id.imb_rotate);
        rotateButton.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);

        // With auto start, playback begins here; otherwise the thumbnail and play button wait for
        // a tap.
        if (autoStart) {
            playButton.setVisibility(View.GONE);
            startPlayback();
        } else {
            thumbView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }

        MediaUtils.loadThumbnail(videoPath, thumbView);
        AdManager.init();
        if (!AdManager.isAdLoaded()) {
            onNoAdsAvailable();
        }
    }

    private void startPlayback() {
        thumbView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        rootLayout.setBackgroundResource(R.color.transparent);
        videoView.setMediaController(new MediaController(this, false));
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.requestFocus();
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.imb_rotate:
                try {
                    // Switches to the orientation opposite the current one; the sensor variants
                    // still allow either side within portrait or landscape. If the request throws,
                    // a toast appears instead.
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "This device not support it", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.play_btn:
                // Loads the video when nothing has been prepared yet or the player is not playing;
                // a tap while the video plays does nothing.
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    startPlayback();
                }
                break;
        }
    }

    final void markAdShown() {
        // showAd is tried only while no ad has been shown. If it returns false the flag stays
        // unset, so the trigger in a later timer run can try again.
        if (!adShown && AdManager.showAd()) {
            adShown = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer stops first, so no ad tick fires while the screen is hidden; on resume it
        // starts again from tick 0.
        stopTimer();
        lastPosition = videoView.getCurrentPosition();
        Logger.log("VideoScreen", "onPause>>lastPlayingPosition:" + lastPosition);
        videoView.pause();
        if (mediaPlayer != null) {
            try {
                // pause throws when the player is in a state that does not allow it; that error is
                // ignored here.
                mediaPlayer.pause();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Continues from where onPause left off, also once a recreated surface prepares again.
        videoView.seekTo(lastPosition);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException ignored) {
            }
        }
        Logger.log("VideoScreen", "onResume>>>" + videoDuration + ":value:" + AdManager.shouldCountdown(videoDuration));
        // Because a restart resets tickCount, a trigger count of 5 means the ad attempt comes on
        // the fifth tick after this resume, not after first playback.
        if (AdManager.shouldCountdown(videoDuration)) {
            startTimer();
        }
    }

    private void onNoAdsAvailable() {
    }

    private void startTimer() {
        if (countDownTimer == null) {
            Logger.log("VideoScreen", "startTimer");
            tickCount = 0;
            // For a 20-second video this gives 20000 ms, with one tick every 1000 ms.
            countDownTimer = new VideoCountdownTimer(this, videoDuration * 1000,
                    1000L);
            countDownTimer.start();
        }
    }

    final void stopTimer() {
        Logger.log("VideoScreen", "stopTimer");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Clearing the field lets startTimer create a fresh timer next time; the timer's
            // onFinish also calls this method.
            countDownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }
}
