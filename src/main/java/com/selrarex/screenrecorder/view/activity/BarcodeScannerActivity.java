/*
 * Scans barcodes with a camera view and shows the decoded text in a dialog. The view is wired up
 * in onCreate, and the camera runs only between onResume and onPause. Each decoded result arrives
 * in handleResult, and that dialog's OK button closes the whole screen.
 */
package com.selrarex.screenrecorder.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.zxing.Result;
import com.selrarex.screenrecorder.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScanner();
    }

    /**
     * Must run before onResume, which calls startCamera on the view found here. The result handler
     * is set so that decoded codes reach handleResult.
     */
    public void initScanner() {
        setContentView(R.layout.bar_code);
        scannerView = (ZXingScannerView) findViewById(R.id.zxingscanner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new BarcodeBackClickListener(this));
        scannerView.setResultHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on each resume, since onPause stops the camera.
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Scan result");
        dialogBuilder.setMessage(rawResult.getText());
        AlertDialog dialog = dialogBuilder.create();
        // Cancelling with the back key only dismisses the dialog; the activity finishes only
        // through the OK button's listener.
        dialog.setCancelable(true);
        dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                "Ok",
                new BarcodeResultDialogListener(this));
        dialog.show();
    }
}
