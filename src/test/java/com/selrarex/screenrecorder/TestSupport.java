/*
 * Static helpers shared by the tests. reset() is called before each test and uses reflection to
 * null the app's cached singletons. idle() waits out the app's threads and then advances the main
 * looper. The remaining helpers supply what the system would return, such as granted permissions,
 * the permission dialog's result and the media projection consent data, or they seed a recording
 * file with its database row. grantProjection() builds on consentData(), so the projection handed
 * to App is backed by an IdleProjection binder.
 */
package com.selrarex.screenrecorder;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;

import com.selrarex.screenrecorder.data.RecordingInfo;
import com.selrarex.screenrecorder.database.RecordingDatabase;
import com.selrarex.screenrecorder.view.App;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The OS's part in the tests, and the reset of the app's process-wide singletons between tests
 * (Robolectric gives each test a new App, but static fields live on).
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Clears the singletons that keep an earlier test's context or state. */
    public static void reset() {
        // Classes and fields are named by string, so renaming one breaks reset() at run time
        // (AssertionError from classFor, or a reflection error), not at compile time.
        String util = "com.selrarex.screenrecorder.util.";
        for (String name : new String[]{"PrefsManager", "RecordingEventBus", "InterstitialManager"})
            ReflectionHelpers.setStaticField(classFor(util + name), "instance", null);
        for (String field : new String[]{"notificationManager", "notificationBuilder",
                "secondaryNotificationManager", "secondaryNotificationBuilder"})
            ReflectionHelpers.setStaticField(classFor(util + "RecordingNotification"), field, null);
        // Also drops any projection an earlier test left on App.
        App.setMediaProjection(null);
    }

    private static Class<?> classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wrapped as an unchecked AssertionError so callers need no throws clause and the test
            // fails with the cause attached.
            throw new AssertionError(e);
        }
    }

    public static void grantRecordingPermissions() {
        // These permissions are granted on the shadow application, so permission checks pass
        // without any dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The user answers the permission dialog the activity opened. */
    public static void answerPermissions(Activity activity, int... results) {
        // The next activity started for a result must be the system permission request; anything
        // else fails with that intent's text.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction()))
            throw new AssertionError("no permission dialog but " + dialog);
        // Replies as the permission screen would: the requested names are echoed, and results
        // pairs with them by position. Calling it with PERMISSION_GRANTED (0) and
        // PERMISSION_DENIED (-1) grants the first requested name and denies the second.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** What the consent screen returns: the binder of a projection whose methods do nothing. */
    public static Intent consentData() {
        Intent data = new Intent();
        // The extra's key is a hidden constant, so it is read by reflection. The value is the
        // IdleProjection binder that getMediaProjection unwraps.
        data.putExtra(ReflectionHelpers.getStaticField(MediaProjectionManager.class, "EXTRA_MEDIA_PROJECTION"),
                new IdleProjection().asBinder());
        return data;
    }

    /** A real MediaProjection from the framework, over consentData(). */
    public static void grantProjection() {
        MediaProjectionManager manager = RuntimeEnvironment.getApplication().getSystemService(MediaProjectionManager.class);
        // -1 is Activity.RESULT_OK; getMediaProjection returns null for any other result code.
        App.setMediaProjection(manager.getMediaProjection(-1, consentData()));
    }

    /** A recording made by the test: a non-empty file and its database row. */
    public static File addRecording(String name, long time, boolean visible) throws IOException {
        // mkdirs() returns false when the folder already exists, which is fine here.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Screen_Recorder_videos");
        dir.mkdirs();
        // Visible recordings get .mp4; hidden ones get .nomedia.
        File file = new File(dir, name + (visible ? ".mp4" : ".nomedia"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 2048 zero bytes, so the file is not empty.
            out.write(new byte[2048]);
        }
        RecordingInfo info = new RecordingInfo();
        info.setName(name);
        info.setTime(time);
        info.setPath(file.getAbsolutePath());
        RecordingDatabase database = new RecordingDatabase(RuntimeEnvironment.getApplication());
        // insert returns the new row id, which the hidden case needs to find its row.
        long id = database.insert(info);
        if (!visible)
            database.updateVisibility(String.valueOf(id), file.getAbsolutePath(), 0);
        return file;
    }

    /** Runs the main looper for a second, first waiting out the app's background loads. */
    public static void idle() {
        // Twenty rounds of 50 ms give one second of looper time. Each round first joins, for up to
        // 10 s each, any thread whose class is declared in the app's package. A plain
        // java.lang.Thread running an app Runnable does not match and is not waited for.
        for (int i = 0; i < 20; i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith("com.selrarex.screenrecorder")) {
                    try {
                        thread.join(10000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * A binder for IMediaProjection whose start, stop and callback calls do nothing. It reports
     * itself valid, allows video but not audio, and returns virtual display flags unchanged.
     */
    static class IdleProjection extends IMediaProjection.Stub {
        public void start(IMediaProjectionCallback callback) {}
        public void stop() {}
        public boolean canProjectAudio() { return false; }
        public boolean canProjectVideo() { return true; }
        public boolean canProjectSecureVideo() { return false; }
        public int applyVirtualDisplayFlags(int flags) { return flags; }
        public void registerCallback(IMediaProjectionCallback callback) {}
        public void unregisterCallback(IMediaProjectionCallback callback) {}
        public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        public int getTaskId() { return -1; }
        public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {}
        public void setTaskId(int taskId) {}
        public boolean isValid() { return true; }
        public void notifyVirtualDisplayCreated(int displayId) {}
    }
}
