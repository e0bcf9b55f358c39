package com.selrarex.screenrecorder.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrarex.screenrecorder.view.App;

/**
 * Asks for a PIN. Setting one accepts any non-empty PIN; checking one accepts only the stored
 * "key_pin". A refused PIN keeps the dialog open and is not reported.
 */
public class PinDialog implements View.OnClickListener, DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    private final Context context;
    private final PinCallback callback;
    private final String expectedPin;
    private final EditText pinInput;
    private final AlertDialog dialog;

    private PinDialog(Context context, PinCallback callback, boolean verify, boolean cancelable) {
        this.context = context;
        this.callback = callback;
        expectedPin = verify ? PrefsManager.getInstance(context).getString("key_pin") : null;
        pinInput = new EditText(context);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(verify ? "Enter PIN" : "Set a new PIN")
                .setView(pinInput)
                .setCancelable(cancelable)
                .setPositiveButton("Ok", null);
        if (cancelable)
            builder.setNegativeButton("Cancel", this).setOnCancelListener(this);
        dialog = builder.create();
    }

    private void open() {
        dialog.show();
        // Set after show so that a refused PIN does not close the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    /**
     * Sets a new PIN when verify is false, checks the stored one when it is true.
     */
    public static void show(Activity activity, PinCallback callback, boolean verify) {
        new PinDialog(activity, callback, verify, true).open();
    }

    /**
     * True while a PIN is set, so the app asks for it at start.
     */
    public static boolean isPinSet() {
        return PrefsManager.getInstance(App.getInstance()).getBoolean("key_set_pin");
    }

    /**
     * The lock at start: only the stored PIN closes it.
     */
    public static void show(Context context) {
        new PinDialog(context, null, true, false).open();
    }

    @Override
    public void onClick(View v) {
        String pin = pinInput.getText().toString();
        if (pin.isEmpty()) {
            Toast.makeText(context, "Enter a PIN", Toast.LENGTH_SHORT).show();
        } else if (expectedPin != null && !expectedPin.equals(pin)) {
            Toast.makeText(context, "Wrong PIN", Toast.LENGTH_SHORT).show();
            pinInput.setText("");
        } else {
            dialog.dismiss();
            if (callback != null)
                callback.onPinEntered(pin);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        callback.onPinCancelled();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        callback.onPinCancelled();
    }
}
