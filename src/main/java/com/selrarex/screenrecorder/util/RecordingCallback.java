/*
 * Callback with a single no-argument completion method.
 */
package com.selrarex.screenrecorder.util;

public interface RecordingCallback {
    void onComplete();
}
