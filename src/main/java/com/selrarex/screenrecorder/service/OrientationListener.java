/*
 * Rebuilds the recorder's virtual display whenever the screen rotation changes during a recording.
 * Orientation callbacks arrive often, so only a difference from the service's lastRotation
 * releases the old display and creates one from fresh metrics.
 */
package com.selrarex.screenrecorder.service;

import android.content.Context;
import android.view.OrientationEventListener;

class OrientationListener extends OrientationEventListener  {
  final ScreenRecorderService service;

  OrientationListener(ScreenRecorderService service, Context context) {
    super(context);
    this.service = service;
  }

  @Override
  public void onOrientationChanged(int i) {
    final int rotation = service.display.getRotation();
    if (rotation != service.lastRotation) {
      service.lastRotation = rotation;
      try {
        // clean up
        if (service.virtualDisplay != null) service.virtualDisplay.release();

        // re-create virtual display depending on device width / height
        service.virtualDisplay = service.createVirtualDisplay();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }
}
