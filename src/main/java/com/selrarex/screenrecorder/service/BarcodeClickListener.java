/*
 * Opens the barcode scanner screen when the floating widget's barcode button is tapped.
 */
package com.selrarex.screenrecorder.service;

import android.content.Intent;
import android.view.View;

import com.selrarex.screenrecorder.view.activity.BarcodeScannerActivity;

class BarcodeClickListener implements View.OnClickListener {
  final FloatingViewService service;

  BarcodeClickListener(FloatingViewService service) {
    this.service = service;
  }

  @Override
  public void onClick(View v) {
    Intent codeScannerIntent = new Intent(service, BarcodeScannerActivity.class);
    // The context is a service, not an activity, so the launch needs a new task.
    codeScannerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    service.startActivity(codeScannerIntent);
  }
}
