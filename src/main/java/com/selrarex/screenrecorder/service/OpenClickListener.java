/*
 * Handles the widget's open button by launching MainActivity's video list, the same call the
 * video-list button makes.
 */
package com.selrarex.screenrecorder.service;

import android.view.View;

import com.selrarex.screenrecorder.view.activity.MainActivity;

class OpenClickListener implements View.OnClickListener {
  final FloatingViewService service;

  OpenClickListener(FloatingViewService service) {
    this.service = service;
  }

  @Override
  public void onClick(View v) {
    MainActivity.startVideoList(service);
  }
}
