// Stand-in for the ad network's SDK, which is not served: no ad is ever filled.
package com.facebook.ads;

/**
 * Stand-in: why a load failed. The stand-in only ever answers NO_FILL.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError();
}
