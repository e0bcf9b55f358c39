/*
 * Receives the PIN dialog's outcome for the settings PIN switch and stores it in preferences, then
 * has the fragment re-read every switch. The enabled field is the switch's new state. When turning
 * the PIN on, entering a PIN saves key_set_pin true with the PIN, and cancelling leaves it off.
 * When turning it off, entering a PIN clears the flag, and cancelling keeps it on.
 */
package com.selrarex.screenrecorder.view.recorded;

import com.selrarex.screenrecorder.util.PinCallback;
import com.selrarex.screenrecorder.util.PrefsManager;

class PinCallbackImpl implements PinCallback {
    final boolean enabled;
    final SettingsFragment fragment;
    PinCallbackImpl(SettingsFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public void onPinEntered(String pin) {
        // When turning on, the PIN is stored together with the flag; when turning off, only the
        // flag is cleared, and the old key_pin value stays in preferences.
        if (enabled){

            PrefsManager.getInstance(fragment.activity).putBoolean("key_set_pin", true);
            PrefsManager.getInstance(fragment.activity).putString("key_pin", pin);
        }else {
            PrefsManager.getInstance(fragment.activity).putBoolean("key_set_pin", false);
        }
        fragment.refreshSettings();
    }

    @Override
    public void onPinCancelled() {
        // Cancelling restores the state from before the tap, the opposite of enabled, so the
        // switch that refreshSettings redraws snaps back.
        if (enabled){
            PrefsManager.getInstance(fragment.activity).putBoolean("key_set_pin", false);
        }else {
            PrefsManager.getInstance(fragment.activity).putBoolean("key_set_pin", true);
        }
        fragment.refreshSettings();
    }
}
