// Stand-in for the ad network's SDK, which is not served: no ad is ever filled.
package com.facebook.ads;

/**
 * Stand-in: answers to a full-screen ad's load and display.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
