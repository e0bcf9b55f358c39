/*
 * Shows or hides the main screen's banner container according to how the ad load ends: visible
 * once an ad loads, gone on any error. It writes the activity's field directly, and clicks and
 * impressions are ignored.
 */
package com.selrarex.screenrecorder.view.activity;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

class MainAdListener implements AdListener {
    final MainActivity mainActivity;

    MainAdListener(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        mainActivity.bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        mainActivity.bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
