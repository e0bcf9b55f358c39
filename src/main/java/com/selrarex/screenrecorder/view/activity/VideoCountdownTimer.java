/*
 * Counts countdown ticks into the activity's tickCount and asks it to show an ad on the tick equal
 * to AdManager's trigger count. When the countdown ends, it calls stopTimer so the activity drops
 * the reference and can start a new timer.
 */
package com.selrarex.screenrecorder.view.activity;

import android.os.CountDownTimer;

import com.selrarex.screenrecorder.util.AdManager;
import com.selrarex.screenrecorder.util.Logger;

class VideoCountdownTimer extends CountDownTimer {
    final VideoViewActivity videoActivity;

    VideoCountdownTimer(VideoViewActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        videoActivity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        videoActivity.tickCount = videoActivity.tickCount + 1;
        Logger.log("VideoScreen", "onTick>>>count:" + videoActivity.tickCount + ":" + AdManager.getTriggerCount());
        // tickCount is at least 1 here, so this matches on one tick only, and a trigger count of 0
        // never matches.
        if (videoActivity.tickCount == AdManager.getTriggerCount()) {
            Logger.log("VideoScreen", "onTick>>>showad");
            videoActivity.markAdShown();
        }
    }

    @Override
    public void onFinish() {
        videoActivity.stopTimer();
    }
}
