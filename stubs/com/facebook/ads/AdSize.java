// Stand-in for the ad network's SDK, which is not served: no ad is ever filled.
package com.facebook.ads;

/**
 * Stand-in: the banner sizes asked for.
 */
public enum AdSize {
    BANNER_HEIGHT_50
}
