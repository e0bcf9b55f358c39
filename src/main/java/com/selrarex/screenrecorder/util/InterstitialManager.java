/*
 * Keeps one lazily created interstitial ad and the single action waiting on it. loadAd builds the
 * ad once, registers this object as its listener and starts a load; showAd either shows a loaded
 * ad and parks the callback, or runs the callback at once. When the ad is dismissed the parked
 * callback runs once and a new load starts, so a later showAd can find an ad ready.
 */
package com.selrarex.screenrecorder.util;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.selrarex.screenrecorder.R;
import com.selrarex.screenrecorder.view.App;

/**
 * Holds one full-screen ad. showAd runs the waiting action once the ad is closed, or at once when
 * no ad is ready.
 */
public class InterstitialManager implements InterstitialAdListener {
    private static InterstitialManager instance;
    private InterstitialAd interstitialAd;
    private RecordingCallback pendingCallback;

    public static InterstitialManager getInstance() {
        if (instance == null)
            instance = new InterstitialManager();
        return instance;
    }

    public void loadAd() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(App.getInstance(), App.getInstance().getString(R.string.fb_bannar_id));
            interstitialAd.setAdListener(this);
        }
        // No reload while a loaded ad is still unshown.
        if (!interstitialAd.isAdLoaded())
            interstitialAd.loadAd();
    }

    public boolean isAdReady() {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    public boolean shouldShowAd() {
        return isAdReady();
    }

    public void showAd(RecordingCallback callback) {
        // The callback is parked only when show() reports success; if no ad is ready or show
        // fails, the action still runs now.
        if (isAdReady() && interstitialAd.show()) {
            pendingCallback = callback;
        } else {
            callback.onComplete();
        }
    }

    public void release() {
        if (interstitialAd != null) {
            // The field is nulled after destroy so the next loadAd builds a fresh ad.
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (pendingCallback != null) {
            // Cleared before the call, so a second dismiss, or a showAd made from inside the
            // callback, does not run it twice.
            RecordingCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onComplete();
        }
        loadAd();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
