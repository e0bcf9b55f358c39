/*
 * Closes the scanner screen when the toolbar navigation icon is tapped, by finishing the activity
 * it was given.
 */
package com.selrarex.screenrecorder.view.activity;

import android.view.View;

class BarcodeBackClickListener implements View.OnClickListener {
    final BarcodeScannerActivity scannerActivity;

    BarcodeBackClickListener(BarcodeScannerActivity activity) {
        scannerActivity = activity;
    }

    @Override
    public void onClick(View view) {
        scannerActivity.finish();
    }
}
