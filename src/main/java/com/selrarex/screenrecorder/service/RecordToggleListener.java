/*
 * Toggles recording from the floating widget based on the service's recording flag. Stopping goes
 * through the stop broadcast; starting collapses the widget and launches the recorder.
 */
package com.selrarex.screenrecorder.service;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.selrarex.screenrecorder.broadcastreceiver.RecordingBroadcastReceiver;
import com.selrarex.screenrecorder.job.JobLauncher;
import com.selrarex.screenrecorder.util.MediaUtils;
import com.selrarex.screenrecorder.util.RecordingNotification;
import com.selrarex.screenrecorder.view.App;

class RecordToggleListener implements View.OnClickListener {
  final FloatingViewService service;

  RecordToggleListener(FloatingViewService service) {
    this.service = service;
  }

  @Override
  public void onClick(View v) {
    // This stop path matches the one ShakeStopListener uses when the phone is shaken.
    if (service.recording) {
      final Intent stopIntent = new Intent(App.getInstance(), RecordingBroadcastReceiver.class);
      stopIntent.setAction(RecordingNotification.stopAction);
      service.sendBroadcast(stopIntent);
      MediaUtils.sendStopSignal();
    } else {
      service.collapseView.setVisibility(View.VISIBLE);
      service.expandedContainer.setVisibility(View.GONE);

      final Intent recorderIntent = new Intent(service, ScreenRecorderService.class);
      // From Android O, a scheduled job replaces the direct start, so recorderIntent is only used
      // on older versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        JobLauncher.schedule("cleaner_service_job_tag");
      } else {
        service.startService(recorderIntent);
      }
      MediaUtils.sendStartSignal();
    }
  }
}
