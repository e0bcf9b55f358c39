/*
 * Covers how a screen recording is started and stopped: from the main screen's record button, the
 * recording notification's actions, a phone shake, and a failed start inside the recorder service.
 * Every test begins from reset state, with recording permissions granted, an accelerometer
 * registered and the preview preference on. Shared helpers start a recording directly, run a
 * started service and list it as running, verify that a service is recording into a time-stamped
 * file that has a database row and a notification, and verify after a stop that the recorder is
 * released, the file is passed to the media scanner, the player opens only with preview on, and
 * the button icon resets.
 */
package com.selrarex.screenrecorder;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.selrarex.screenrecorder.database.RecordingDatabase;
import com.selrarex.screenrecorder.job.ServiceStarterJob;
import com.selrarex.screenrecorder.service.ScreenRecorderService;
import com.selrarex.screenrecorder.util.PrefsManager;
import com.selrarex.screenrecorder.util.ShakeDetector;
import com.selrarex.screenrecorder.view.activity.MainActivity;
import com.selrarex.screenrecorder.view.activity.VideoViewActivity;
import com.selrarex.screenrecorder.view.activity.WindowPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Starting and stopping a screen recording, with the test doing only the OS's part. */
@RunWith(RobolectricTestRunner.class)
public class RecordingFlowTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Registered in setUp so the service can listen to it, and used by shake to tag each event
     * with this sensor.
     */
    final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /**
     * The most recently started recorder service, set by runStartedService and destroyed by the
     * tests that stop it.
     */
    ServiceController<ScreenRecorderService> service;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.grantRecordingPermissions();
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        // Preview on is the default here; a test that wants no player afterwards turns it off.
        PrefsManager.getInstance(app).putBoolean("key_preview", true);
    }

    @Test
    public void recordButtonStartsRecording() throws Exception {
        ImageView button = recordedTab();
        Activity main = (Activity) button.getContext();
        button.performClick();
        // Answers the consent screen the click opened with RESULT_OK and consent data, as the
        // system dialog would.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, TestSupport.consentData());
        // Once consent is given the main screen finishes, leaving the start to a scheduled job.
        assertTrue(main.isFinishing());
        JobInfo job = shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob("cleaner_service_job_tag".hashCode());
        // The 13-parameter JobParameters constructor is found by reflection and called with only
        // the job id and extras set.
        var params = java.util.Arrays.stream(JobParameters.class.getConstructors()).filter(c -> c.getParameterCount() == 13).findFirst().get();
        Robolectric.buildService(ServiceStarterJob.class).create().get().onStartJob((JobParameters) params
                .newInstance(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // The job's start must lead to a running recording.
        assertRecording(runStartedService(shadowOf(app).getNextStartedService()));
        // A freshly built main screen now shows the stop icon.
        assertEquals(R.drawable.stop_rec, icon(recordedTab()));
    }

    @Test
    public void recordButtonStopsRecording() {
        MediaRecorder recorder = recording();
        ImageView button = recordedTab();
        assertEquals(R.drawable.stop_rec, icon(button));
        button.performClick();
        assertStopped(recorder, button, true);
    }

    @Test
    public void notificationStopStopsRecording() throws Exception {
        // With preview off, stopping must not open the player.
        PrefsManager.getInstance(app).putBoolean("key_preview", false);
        MediaRecorder recorder = recording();
        ImageView button = recordedTab();
        // The notification's second action is the stop action used here.
        recordingNotification().actions[1].actionIntent.send();
        assertStopped(recorder, button, false);
    }

    @Test
    public void notificationStartWithoutProjectionAsksPermissionsAndConsent() throws Exception {
        ImageView button = recordedTab();
        View toggle = button.getRootView().findViewById(R.id.switch_view_notification);
        // The switch is set pressed before the click, as a real touch would leave it, which posts
        // the recording notification with start as its first action.
        toggle.setPressed(true);
        toggle.performClick();
        // Permissions are taken away after the notification is posted, so its start action finds
        // them missing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        recordingNotification().actions[0].actionIntent.send();
        TestSupport.idle();
        runStartedService(shadowOf(app).getNextStartedService());
        // Without a projection the service stops itself, and is destroyed as the OS would.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        Intent permission = shadowOf(app).getNextStartedActivity();
        assertEquals(WindowPermissionActivity.class.getName(), permission.getComponent().getClassName());
        // Call type 0 marks the request as coming from the notification and must survive to the
        // final service start.
        assertEquals(0, permission.getIntExtra("extra_call_type", -1));
        Activity refused = Robolectric.buildActivity(WindowPermissionActivity.class, permission).setup().get();
        TestSupport.answerPermissions(refused, 0, -1, 0); // no microphone: closes, no consent asked
        assertTrue(refused.isFinishing());
        // A new activity is built from the same intent, now with permissions granted.
        Activity consent = Robolectric.buildActivity(WindowPermissionActivity.class, permission).setup().get();
        TestSupport.grantRecordingPermissions();
        TestSupport.answerPermissions(consent, 0, 0, 0);
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, TestSupport.consentData());
        TestSupport.idle();
        Intent start = shadowOf(app).getNextStartedService();
        // The service start after consent still carries call type 0.
        assertEquals(0, start.getIntExtra("extra_call_type", -1));
        assertRecording(runStartedService(start));
        assertEquals(R.drawable.stop_rec, icon(button));
    }

    @Test
    public void shakeStopsRecordingUnlessTurnedOff() throws Exception {
        MediaRecorder recorder = recording();
        ImageView button = recordedTab();
        PrefsManager.getInstance(app).putBoolean("key_shake_phone", false);
        // A 3 g reading while shake is off must leave the recording running.
        shake(null, 0, 0, 3);
        TestSupport.idle();
        // Waits past the detector's 500 ms window so a late stop would have shown up.
        Thread.sleep(600);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertNull(shadowOf(app).getNextStoppedService());
        PrefsManager.getInstance(app).putBoolean("key_shake_phone", true);
        // With shake turned back on the same reading stops the recording.
        shake(null, 0, 0, 3);
        assertStopped(recorder, button, true);
    }

    @Test
    public void shakeNeedsMoreThan2_1gAndCountsOncePer500ms() throws Exception {
        ShakeDetector detector = new ShakeDetector();
        List<Integer> counts = new ArrayList<>();
        detector.setListener(counts::add);
        // 1 g, a phone at rest, does not count.
        shake(detector, 0, 0, 1);
        // The reading's length is about 2.06 g (the root of 1.6 squared plus 1.3 squared, 4.25),
        // just under the 2.1 g limit, so it still does not count.
        shake(detector, 0, 1.6f, 1.3f);
        assertTrue(counts.isEmpty());
        shake(detector, 0, 0, 2.15f);
        // 2.15 g is over the limit, and the listener gets the first count, 1.
        assertEquals(List.of(1), counts);
        // This reading comes within 500 ms of the counted one, so it is ignored.
        shake(detector, 3, 0, 0);
        Thread.sleep(600);
        shake(detector, 3, 0, 0);
        // After 600 ms the same reading counts, and the listener gets 2.
        assertEquals(List.of(1, 2), counts);
    }

    @Test
    public void recordButtonWithoutPermissionsAsksForThemThenForConsent() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ImageView button = recordedTab();
        Activity main = (Activity) button.getContext();
        TestSupport.answerPermissions(main, -1, -1);
        button.performClick(); // first attempt: no rationale yet, so asked directly
        TestSupport.answerPermissions(main, -1, -1);
        // Once the rationale applies, the second click must show a snackbar instead of asking for
        // consent.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        button.performClick();
        TestSupport.idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // The snackbar's action asks again; with the grant answered, consent is requested next.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        TestSupport.grantRecordingPermissions();
        TestSupport.answerPermissions(main, 0, 0);
        // The consent request must be the system's screen-capture intent.
        assertEquals(app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent().getComponent(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent());
    }

    /** A recorder that cannot be prepared, and so cannot be stopped either, as on a device. */
    @Implements(MediaRecorder.class)
    public static class UnpreparableRecorder extends ShadowMediaRecorder {
        /**
         * Every recorder whose prepare ran, in order; static so the test can reach them, and
         * therefore cleared at the start of the test.
         */
        static final List<UnpreparableRecorder> made = new ArrayList<>();

        @Implementation
        protected void prepare() {
            made.add(this);
            // Prepare always fails, and so does stop, so the service can only end each recorder by
            // releasing it.
            throw new IllegalStateException();
        }

        @Implementation
        protected void stop() {
            throw new IllegalStateException();
        }
    }

    @Test
    @Config(shadows = UnpreparableRecorder.class)
    public void failedStartRetriesWithoutAudioThenGivesUpReleasingEachRecorder() {
        UnpreparableRecorder.made.clear();
        TestSupport.grantProjection();
        // Starting the service directly with a projection granted goes straight to preparing the
        // recorder.
        runStartedService(new Intent(app, ScreenRecorderService.class));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Exactly two attempts: one retry, then the service gives up and stops itself.
        assertEquals(2, UnpreparableRecorder.made.size());
        // The first attempt records from the microphone.
        assertEquals(MediaRecorder.AudioSource.MIC, UnpreparableRecorder.made.get(0).getAudioSource());
        // The retry's source is 0, matching a recorder set up without the microphone.
        assertEquals(0, UnpreparableRecorder.made.get(1).getAudioSource());
        for (UnpreparableRecorder recorder : UnpreparableRecorder.made)
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    /** A recording in progress: the projection granted and the service started. */
    MediaRecorder recording() {
        TestSupport.grantProjection();
        return assertRecording(runStartedService(new Intent(app, ScreenRecorderService.class)));
    }

    /** The OS's part: runs the service that was started and lists it as running. */
    ScreenRecorderService runStartedService(Intent intent) {
        assertEquals(ScreenRecorderService.class.getName(), intent.getComponent().getClassName());
        // Flags 0 and start id 1; the controller is kept in the field for later destroy calls.
        service = Robolectric.buildService(ScreenRecorderService.class, intent).create().startCommand(0, 1);
        RunningServiceInfo info = new RunningServiceInfo();
        info.service = intent.getComponent();
        info.process = app.getPackageName();
        // Replaces the running-services list with this one service, so the app sees exactly one
        // recorder running.
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setServices(List.of(info));
        return service.get();
    }

    MediaRecorder assertRecording(ScreenRecorderService started) {
        // The recorder is only reachable through the service's private field.
        MediaRecorder recorder = ReflectionHelpers.getField(started, "mediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        String path = shadowOf(recorder).getOutputPath();
        // The file name carries epoch seconds, as in
        // .../Screen_Recorder_videos/Recording-1700000000.mp4 giving 1700000000; a path of another
        // shape is left unchanged and parseLong throws.
        long seconds = Long.parseLong(path.replaceAll(".*/Screen_Recorder_videos/Recording-(\\d+)\\.mp4", "$1"));
        // The time stamp must lie within 5 seconds of now.
        assertEquals(System.currentTimeMillis() / 1000.0, seconds, 5);
        try (RecordingDatabase db = new RecordingDatabase(app); Cursor row = db.queryVideos(0, 9, true)) {
            assertTrue(row.moveToLast());
            // The newest row in the query must point at the file being recorded.
            assertEquals(path, row.getString(row.getColumnIndex("file_path")));
        }
        assertNotNull(recordingNotification());
        return recorder;
    }

    /** After a stop route: the OS delivers the stop and ends the service. */
    void assertStopped(MediaRecorder recorder, ImageView button, boolean preview) {
        // Drops activities started before the stop is delivered, so the next one read is whatever
        // the stop itself opened.
        shadowOf(app).clearNextStartedActivities();
        TestSupport.idle();
        // The stop must reach the OS as a stopped service; destroying it then releases the
        // recorder.
        assertNotNull(shadowOf(app).getNextStoppedService());
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        String path = shadowOf(recorder).getOutputPath();
        // The finished file is announced to the media scanner with its file URI.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "android.intent.action.MEDIA_SCANNER_SCAN_FILE"
                .equals(i.getAction()) && Uri.fromFile(new File(path)).equals(i.getData())));
        Intent next = shadowOf(app).getNextStartedActivity();
        // The player opens exactly when preview is on, and then on the recorded path.
        assertEquals(preview, next != null && next.getComponent().getClassName().equals(VideoViewActivity.class.getName()));
        if (preview) assertEquals(path, next.getStringExtra("video_path"));
        assertEquals(R.drawable.start_recording, icon(button));
    }

    ImageView recordedTab() {
        // A new main screen each call, so its icon reflects the current recording state.
        return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.recorded_btn);
    }

    int icon(ImageView button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    Notification recordingNotification() {
        // The recording notification is posted under id 111000.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(111000);
    }

    /** An accelerometer reading in g, to the detector or else to the service's listener. */
    void shake(SensorEventListener detector, float x, float y, float z) {
        // Values are given in g and scaled by standard gravity, so (0, 0, 1) becomes (0, 0, about
        // 9.81).
        float g = SensorManager.GRAVITY_EARTH;
        var event = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x * g, y * g, z * g}).build();
        if (detector != null) detector.onSensorChanged(event);
        else shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(event);
    }
}
