/*
 * Receives the running shake count each time ShakeDetector accepts a shake.
 */
package com.selrarex.screenrecorder.util;

public interface ShakeListener {
    void onShake(int count);
}
