package com.selrarex.screenrecorder.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.r;
import android.support.v7.app.s;
import android.support.v7.app.t;
import android.support.v7.widget.Toolbar;

import com.google.a.m;
import com.selrarex.screenrecorder.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Shows a scanner view and, on a result, a dialog with its text; the Ok button closes the screen.
 */
public class BarcodeScannerActivity extends t implements me.dm7.barcodescanner.zxing.b {
    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScanner();
    }

    public void initScanner() {
        setContentView(R.layout.bar_code);
        scannerView = (ZXingScannerView) findViewById(R.id.zxingscanner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new BarcodeBackClickListener(this));
        scannerView.setResultHandler(this);
        scannerView.a();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null guard covers a pause that comes before scannerView has been assigned.
        if (scannerView != null) {
            scannerView.b();
        }
    }

    @Override
    public void a(m rawResult) {
        s dialogBuilder = new s(this);
        dialogBuilder.a("Scan result");
        dialogBuilder.b(rawResult.a());
        r dialog = dialogBuilder.b();
        // Cancelling dismisses only the dialog; the activity finishes solely through Ok.
        dialog.setCancelable(true);
        dialog.a(
                DialogInterface.BUTTON_POSITIVE,
                "Ok",
                new BarcodeResultDialogListener(this));
        dialog.show();
    }
}
