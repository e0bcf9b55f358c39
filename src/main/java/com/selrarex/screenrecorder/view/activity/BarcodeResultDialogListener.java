/*
 * Handles the result dialog's positive button: it dismisses the dialog first, then finishes the
 * scanner activity so the screen closes along with it.
 */
package com.selrarex.screenrecorder.view.activity;

import android.content.DialogInterface;

class BarcodeResultDialogListener implements DialogInterface.OnClickListener {
    final BarcodeScannerActivity scannerActivity;

    BarcodeResultDialogListener(BarcodeScannerActivity activity) {
        scannerActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        scannerActivity.finish();
    }
}
