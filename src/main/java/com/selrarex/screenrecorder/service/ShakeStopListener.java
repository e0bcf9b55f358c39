/*
 * Stops an ongoing recording when ScreenRecorderService's shake detector reports a shake, unless
 * shake-to-stop is turned off. It sends the same stop broadcast and signal as the widget's record
 * button.
 */
package com.selrarex.screenrecorder.service;

import android.content.Intent;

import com.selrarex.screenrecorder.broadcastreceiver.RecordingBroadcastReceiver;
import com.selrarex.screenrecorder.util.Logger;
import com.selrarex.screenrecorder.util.MediaUtils;
import com.selrarex.screenrecorder.util.PrefsManager;
import com.selrarex.screenrecorder.util.RecordingNotification;
import com.selrarex.screenrecorder.view.App;

class ShakeStopListener implements com.selrarex.screenrecorder.util.ShakeListener {
  final ScreenRecorderService service;

  ShakeStopListener(ScreenRecorderService service) {
    this.service = service;
  }

  @Override
  public void onShake(int count) {
    Logger.log("mShakeDetector", "mShakeDetector>>>count:" + count);
    // This preference counts as on until it is stored as false; the shake count is only logged.
    if (PrefsManager.getInstance(App.getInstance()).getBooleanDefaultTrue("key_shake_phone")) {
      Logger.log("mShakeDetector", "mShakeDetector>>>destroy process");

      final Intent stopIntent = new Intent(App.getInstance(), RecordingBroadcastReceiver.class);
      stopIntent.setAction(RecordingNotification.stopAction);
      service.sendBroadcast(stopIntent);
      MediaUtils.sendStopSignal();
    }
  }
}
