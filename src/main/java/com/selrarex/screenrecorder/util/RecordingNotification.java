/*
 * Builds and updates the main recording notification, whose start and stop buttons target
 * RecordingBroadcastReceiver, plus a separate dismissable "press" notification. Each is held in a
 * static manager and builder pair that is created lazily on first show and then reused. Later
 * calls therefore edit the same builder before reposting it under a fixed id.
 * cancelRecordingNotification clears the main pair so the next show starts fresh, and
 * refreshNotifications combines cancel and re-show according to the "key_noti_show" preference.
 */
package com.selrarex.screenrecorder.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selrarex.screenrecorder.R;
import com.selrarex.screenrecorder.broadcastreceiver.RecordingBroadcastReceiver;
import com.selrarex.screenrecorder.view.App;
import com.selrarex.screenrecorder.view.activity.MainActivity;

public class RecordingNotification {


    /**
     * Main channel id; the press notification appends "_2", so each gets its own channel.
     */
    static String channelId = "channel_id_record";
    public static String startAction = "ACTION_IS_START";
    public static String stopAction = "ACTION_IS_STOP";
    /**
     * Main notification state: both fields are null until the first show and are reset together on
     * cancel.
     */
    private static NotificationManager notificationManager;
    private static NotificationCompat.Builder notificationBuilder;
    /**
     * Press notification state, which cancelRecordingNotification never clears.
     */
    private static NotificationManager secondaryNotificationManager;
    private static NotificationCompat.Builder secondaryNotificationBuilder;

    /**
     * Creating a channel whose id already exists keeps the user's settings for it, which lets
     * every show call this.
     */
    private static void createNotificationChannel(NotificationManager manager, String id) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = App.getInstance().getString(R.string.my_notification);
            String description = App.getInstance().getString(R.string.channel_des);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            try{
                channel.setVibrationPattern(null);
            }catch (Exception ignored){}
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);

        }
    }

    public static void showRecordingNotification(boolean shouldStart, Context context) {

        // The builder is created only when missing, so its content, flags and actions carry over
        // between calls.
        if (notificationManager == null || notificationBuilder == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
        }
        createNotificationChannel(notificationManager, channelId);

        Intent openApp = new Intent(context, MainActivity.class);
        openApp.putExtra("selected_tab", 0);
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // All three pending intents use request code 111000; the two broadcasts stay distinct
        // because their actions differ.
        PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, 111000, openApp, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT
        );
        notificationBuilder.setContentIntent(openAppPendingIntent);

        Intent startIntent = new Intent(context, RecordingBroadcastReceiver.class);
        startIntent.setAction(startAction);

        Intent stopIntent = new Intent(context, RecordingBroadcastReceiver.class);
        stopIntent.setAction(stopAction);

        if (!PrefsManager.getInstance(context).getBoolean("key_noti_show"))
            notificationBuilder.setAutoCancel(false);

        notificationBuilder.setContentTitle(context.getString(R.string.start_record_txt));
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, 111000, startIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT
        );

        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, 111000, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
        // With shouldStart true, the Start button gets no intent, so tapping it does nothing, and
        // only Stop sends a broadcast. Otherwise both buttons send their actions.
        if (shouldStart) {
            notificationBuilder.addAction(R.drawable.play_rec_noti, context.getString(R.string.start), null);
            notificationBuilder.addAction(R.drawable.stop_rec_noti, context.getString(R.string.stop), stopPendingIntent);
        } else {
            notificationBuilder.addAction(R.drawable.play_rec_noti, context.getString(R.string.start), startPendingIntent);
            notificationBuilder.addAction(R.drawable.stop_rec_noti, context.getString(R.string.stop), stopPendingIntent);
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.start_recording);
        // Ongoing is reset to false here and set true below only when "key_noti_show" is on, so
        // the notification can be swiped away only while that preference is off.
        notificationBuilder.setLargeIcon(largeIcon).setSmallIcon(android.R.drawable.star_on).setOngoing(false).setAutoCancel(false);

        if (PrefsManager.getInstance(App.getInstance()).getBoolean("key_noti_show"))
            notificationBuilder.setOngoing(true);

        try {
            notificationBuilder.setVibrate(null);
        } catch (Exception ignored) {
        }
        // Posting under the same id replaces the earlier notification rather than adding another.
        notificationManager.notify(111000, notificationBuilder.build());


    }

    /**
     * If no main state exists, this first shows the notification with an inert Start button, then
     * adds the start sound, title and ongoing flag. Otherwise it adds the sound and title and
     * removes the intent of the first action.
     */
    public static void updateRecordingNotification(Context context) {
        if (notificationManager == null || notificationBuilder == null) {
            showRecordingNotification(true, context);
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/start_recording");
            notificationBuilder.setSound(soundUri);
            notificationBuilder.setContentTitle("Start recording.......");
            notificationBuilder.setOngoing(true);
            notificationManager.notify(111000, notificationBuilder.build());
        } else {
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/start_recording");
            notificationBuilder.setSound(soundUri);
            notificationBuilder.setContentTitle(context.getString(R.string.start_record));
            // mActions is the builder's action list; clearing the intent at index 0 makes that
            // button inert in the reposted notification.
            notificationBuilder.mActions.get(0).actionIntent = null;
            notificationManager.notify(111000, notificationBuilder.build());

        }

    }

    /**
     * Cancels the main notification and optionally posts the press one. It re-shows the main
     * notification with both buttons active only when "key_noti_show" is on.
     */
    public static void refreshNotifications(Context context, boolean showPress) {
        cancelRecordingNotification();
        if (showPress)
            showPressNotification(context);
        if (PrefsManager.getInstance(App.getInstance()).getBoolean("key_noti_show"))
            showRecordingNotification(false, context);
    }

    /**
     * Uses its own channel, manager pair and id 222000, so it can coexist with the main
     * notification and is not removed by cancelRecordingNotification.
     */
    public static void showPressNotification(Context context) {

        if (secondaryNotificationManager == null || secondaryNotificationBuilder == null) {
            secondaryNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            secondaryNotificationBuilder = new NotificationCompat.Builder(context, channelId + "_2");
        }
        createNotificationChannel(secondaryNotificationManager,channelId + "_2");

        Intent openApp = new Intent(context, MainActivity.class);
        openApp.putExtra("selected_tab", 0);
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, 222000, openApp, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT
        );
        secondaryNotificationBuilder.setContentIntent(openAppPendingIntent);


        secondaryNotificationBuilder.setContentTitle(context.getString(R.string.press_show));

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        secondaryNotificationBuilder.setLargeIcon(largeIcon).setSmallIcon(android.R.drawable.star_on).setOngoing(false).setAutoCancel(true);

        Notification secondNotification = secondaryNotificationBuilder.build();
        // The auto-cancel flag is also set on the built Notification itself so a tap dismisses it.
        secondNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        secondaryNotificationManager.notify(222000, secondNotification);



    }

    /**
     * Does nothing if the main notification was never shown. Otherwise it cancels id 111000 and
     * drops the builder, so the next show rebuilds it without the earlier title, sound or actions.
     */
    public static void cancelRecordingNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(111000);
            notificationManager = null;
            notificationBuilder = null;
        }


    }
}
