/*
 * Stops the recording, with "on stop" as the reason, when the media projection it is registered on
 * ends.
 */
package com.selrarex.screenrecorder.service;

import android.media.projection.MediaProjection;

class ProjectionCallback extends MediaProjection.Callback {
  final ScreenRecorderService service;

  ProjectionCallback(ScreenRecorderService service) {
    this.service = service;
  }

  @Override
  public void onStop() {
    service.stopRecording("on stop");
  }
}
