/*
 * Gets what screen recording needs and then hands off to the recording receiver. It first checks
 * that write storage and record audio are granted, and if not asks for them, plus read storage,
 * with request code 11. It then asks the system for screen-capture consent with request code 1001.
 * On consent it stores the MediaProjection in App and broadcasts the start action with the
 * caller's call type. Every path ends with the activity finishing, except an unknown request code.
 */
package com.selrarex.screenrecorder.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.selrarex.screenrecorder.broadcastreceiver.RecordingBroadcastReceiver;
import com.selrarex.screenrecorder.util.Logger;
import com.selrarex.screenrecorder.util.RecordingNotification;
import com.selrarex.screenrecorder.view.App;

public class WindowPermissionActivity extends Activity {
    MediaProjectionManager projectionManager;
    /**
     * Call type from the launching intent, 0 when absent, passed on unchanged in the start
     * broadcast.
     */
    int callType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // From Android O the orientation is left unspecified; older versions fix it to portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        callType = getIntent().getIntExtra("extra_call_type", 0);
        // The permission dialog is skipped only when both checked permissions are already granted.
        // Read storage is not checked here but is requested along with them.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 1001);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE},
                    11);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Capture consent is requested next only when write storage and record audio are both
        // granted; otherwise the screen closes.
        if (requestCode == 11 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 1001);
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is logged and ignored, and the activity stays open.
        if (requestCode != 1001) {
            Logger.log("WindowPermissionActivity", "Unknown request code: " + requestCode);
            return;
        }
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The projection is built from the consent result and data and stored in App before the
        // start broadcast is sent.
        App.setMediaProjection(projectionManager.getMediaProjection(resultCode, data));
        Intent intent = new Intent(this, RecordingBroadcastReceiver.class);
        intent.putExtra("extra_call_type", callType);
        intent.setAction(RecordingNotification.startAction);
        sendBroadcast(intent);
        finish();
    }
}
