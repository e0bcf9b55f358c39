/*
 * Closes the floating widget and saves that choice: clearing key_floating_show keeps
 * ScreenRecorderService from bringing it back after a recording, and stopSelf removes the overlay
 * in onDestroy.
 */
package com.selrarex.screenrecorder.service;

import android.view.View;

import com.selrarex.screenrecorder.util.PrefsManager;
import com.selrarex.screenrecorder.view.App;

class FloatingCloseListener implements View.OnClickListener {
  final FloatingViewService service;

  FloatingCloseListener(FloatingViewService service) {
    this.service = service;
  }

  @Override
  public void onClick(View v) {
    PrefsManager.getInstance(App.getInstance()).putBoolean("key_floating_show", false);
    service.stopSelf();
  }
}
