/*
 * Shows the edit screen's banner container once the Facebook banner loads and hides it when
 * loading fails, so an empty slot never takes up space. Clicks and impressions need no handling
 * here.
 */
package com.selrarex.screenrecorder.view.recorded;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

class EditAdListener implements AdListener {
    final EditRecordedFragment editFragment;

    EditAdListener(EditRecordedFragment fragment) {
        this.editFragment = fragment;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        editFragment.bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        editFragment.bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

}
