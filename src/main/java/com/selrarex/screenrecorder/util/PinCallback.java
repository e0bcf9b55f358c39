package com.selrarex.screenrecorder.util;

/**
 * Outcome of a PinDialog: the accepted PIN, or a cancel.
 */
public interface PinCallback {
    void onPinEntered(String pin);

    void onPinCancelled();
}
