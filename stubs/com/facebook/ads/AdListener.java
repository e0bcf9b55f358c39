// Stand-in for the ad network's SDK, which is not served: no ad is ever filled.
package com.facebook.ads;

/**
 * Stand-in: answers to a load.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
