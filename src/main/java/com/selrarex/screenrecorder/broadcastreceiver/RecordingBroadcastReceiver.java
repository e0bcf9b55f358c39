package com.selrarex.screenrecorder.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrarex.screenrecorder.service.ScreenRecorderService;
import com.selrarex.screenrecorder.util.MediaUtils;
import com.selrarex.screenrecorder.util.RecordingNotification;

/**
 * Start and Stop from the notification, the widget and the consent screen: start runs
 * ScreenRecorderService with the given call type, stop stops it; both post the recording state
 * so the widget and the Recorded tab follow.
 */
public class RecordingBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, ScreenRecorderService.class);
        if (RecordingNotification.startAction.equals(intent.getAction())) {
            service.putExtra("extra_call_type", intent.getIntExtra("extra_call_type", 0));
            context.startService(service);
            MediaUtils.sendStartSignal();
        } else if (RecordingNotification.stopAction.equals(intent.getAction())) {
            context.stopService(service);
            MediaUtils.sendStopSignal();
        }
    }
}
