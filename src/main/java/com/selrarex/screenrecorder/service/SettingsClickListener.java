/*
 * Handles the floating widget's settings button by opening the settings screen through
 * MainActivity.startSettings, with the service as context.
 */
package com.selrarex.screenrecorder.service;

import android.view.View;

import com.selrarex.screenrecorder.view.activity.MainActivity;

class SettingsClickListener implements View.OnClickListener {
  final FloatingViewService service;

  SettingsClickListener(FloatingViewService service) {
    this.service = service;
  }

  @Override
  public void onClick(View v) {
    MainActivity.startSettings(service);
  }
}
