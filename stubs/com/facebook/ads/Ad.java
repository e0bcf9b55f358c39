// Stand-in for the ad network's SDK, which is not served: no ad is ever filled.
package com.facebook.ads;

/**
 * Stand-in: an ad placement, as handed to its listener.
 */
public interface Ad {
}
