package com.selrarex.screenrecorder.util;

/**
 * The in-video ad pacing: the player counts seconds and, at getTriggerCount, shows the
 * interstitial if one is loaded.
 */
public class AdManager {
    private static final int TRIGGER_SECONDS = 10;

    public static void init() {
        InterstitialManager.getInstance().loadAd();
    }

    public static boolean isAdLoaded() {
        return InterstitialManager.getInstance().isAdReady();
    }

    /**
     * Shows the loaded ad; false when none could be shown.
     */
    public static boolean showAd() {
        if (!isAdLoaded())
            return false;
        InterstitialManager.getInstance().showAd(new RecordingCallback() {
            @Override
            public void onComplete() {
            }
        });
        return true;
    }

    /**
     * Counting is worth it only with an ad loaded and a video longer than the trigger.
     */
    public static boolean shouldCountdown(int durationSeconds) {
        return isAdLoaded() && durationSeconds > TRIGGER_SECONDS;
    }

    public static int getTriggerCount() {
        return TRIGGER_SECONDS;
    }
}
