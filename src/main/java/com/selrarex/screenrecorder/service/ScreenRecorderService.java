/*
 * Records the screen into a file while a media projection from App is available. onStartCommand
 * reads the call type and runs startRecording, which prepares a MediaRecorder through
 * RecorderSetup, creates a virtual display feeding it, starts it and stores a RecordingInfo row.
 * stopRecording releases all of this and publishes the file; ProjectionCallback and onDestroy both
 * reach it. OrientationListener shares virtualDisplay, display and lastRotation so it can rebuild
 * the display on rotation, and a shake detector registered in onCreate can trigger a stop.
 */
package com.selrarex.screenrecorder.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.selrarex.screenrecorder.database.RecordingDatabase;
import com.selrarex.screenrecorder.data.RecordingInfo;
import com.selrarex.screenrecorder.job.JobLauncher;
import com.selrarex.screenrecorder.util.Logger;
import com.selrarex.screenrecorder.util.MediaUtils;
import com.selrarex.screenrecorder.util.PrefsManager;
import com.selrarex.screenrecorder.util.RecorderSetup;
import com.selrarex.screenrecorder.util.RecordingNotification;
import com.selrarex.screenrecorder.util.ShakeDetector;
import com.selrarex.screenrecorder.view.App;
import com.selrarex.screenrecorder.view.activity.VideoViewActivity;
import com.selrarex.screenrecorder.view.activity.WindowPermissionActivity;

/**
 * Screen recording service.
 */
public class ScreenRecorderService extends Service {

  private int callType = 0;
  private MediaProjection mediaProjection;
  VirtualDisplay virtualDisplay;
  private MediaRecorder mediaRecorder;
  private ProjectionCallback projectionCallback;
  private OrientationListener orientationListener;

  private int screenDensity;
  private int screenWidth;
  private int screenHeight;

  int lastRotation;
  Display display;
  private WindowManager windowManager;

  private String videoPath;
  private RecordingDatabase recordingDatabase;
  /**
   * handleFailure clears this flag, and destroyProcess passes it to the notification refresh.
   */
  private boolean recordingEnabled = true;

  private SensorManager sensorManager;
  private ShakeDetector shakeDetector;

  @Override public void onCreate() {
    Logger.log("ScreenRecorderService", "onCreate");
    super.onCreate();

    recordingDatabase = new RecordingDatabase(this);

    DisplayMetrics metrics = getResources().getDisplayMetrics();
    screenDensity = metrics.densityDpi;
    screenWidth = metrics.widthPixels;
    screenHeight = metrics.heightPixels;
    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    display = windowManager.getDefaultDisplay();

    /*
     * Shake detector
     */

    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    shakeDetector = new ShakeDetector();
    shakeDetector.setListener(new ShakeStopListener(this));
    // The detector stays registered until destroyProcess unregisters it.
    sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    /*
     * Call type.
     * */
    try {
      // A null intent, as on a system restart, throws here and is ignored, so callType keeps its
      // previous value, which is 0 on a fresh instance.
      callType = intent.getIntExtra("extra_call_type", 0);
    } catch (Exception ignored) {
    }

    // Audio is always requested first; startRecording itself falls back to recording without
    // audio.
    startRecording(true);
    return super.onStartCommand(intent, flags, startId);
  }

  @Override public void onDestroy() {
    errorCount = 0;
    destroyProcess();
    super.onDestroy();
  }

  private void destroyProcess() {
    RecordingNotification.refreshNotifications(this, recordingEnabled);

    stopRecording("destroyProcess");

    // If the floating widget is still enabled, it comes back after recording: through a scheduled
    // job from Android O on, or through startService before that.
    if (PrefsManager.getInstance(App.getInstance()).getBoolean("key_floating_show")) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        JobLauncher.schedule("floating_job");
      } else {
        startService(new Intent(ScreenRecorderService.this, FloatingViewService.class));
      }
    }

    sensorManager.unregisterListener(shakeDetector);
  }

  /**
   * Counts IllegalStateException failures in startRecording: the first leads to one retry without
   * audio, and a second stops the service.
   */
  int errorCount = 0;

  private void startRecording(boolean enableAudio) {
    try {
      if (enableAudio) {
        // The recording notification is updated only on the audio-enabled attempt, not again on
        // the retry without audio.
        RecordingNotification.updateRecordingNotification(this);
      }

      recordingEnabled = true;
      // One callback instance is kept for the service's lifetime and registered on each new
      // projection.
      if (projectionCallback == null) projectionCallback = new ProjectionCallback(this);
      mediaProjection = App.getMediaProjection();

      // Without a projection nothing can be captured, so the service stops and opens
      // WindowPermissionActivity with the call type.
      if (mediaProjection == null) {
        handleFailure(false);
        return;
      }

      mediaRecorder = new MediaRecorder();

      mediaProjection.registerCallback(projectionCallback, null);

      orientationListener = new OrientationListener(this, ScreenRecorderService.this);
      if (orientationListener.canDetectOrientation()) orientationListener.enable();

      long startTime = System.currentTimeMillis();
      // Names use seconds: a start time of 123456789 ms gives Recording-123456, or Audio-123456
      // when callType is 1.
      String videoName = "Recording-".concat(String.valueOf(startTime / 1000));
      if (callType == 1) {

        /*
         * Formate is audio
         * */

        videoName = "Audio-".concat(String.valueOf(startTime / 1000));
      }

      videoPath = MediaUtils.getRecordingFilePath(videoName, callType);
      mediaRecorder = RecorderSetup.prepareRecorder(mediaRecorder, windowManager, screenWidth,
          screenHeight, enableAudio, null, videoPath, callType);

      // The virtual display is created only after prepare and is handed the prepared recorder; the
      // recorder starts once the display exists.
      mediaRecorder.prepare();

      virtualDisplay = createVirtualDisplay();
      mediaRecorder.start();

      RecordingInfo recordingInfo = new RecordingInfo();
      recordingInfo.setName(videoName);
      recordingInfo.setTime(startTime);
      recordingInfo.setPath(videoPath);
      recordingDatabase.insert(recordingInfo);
    } catch (SecurityException e) {
      handleFailure(false);
    } catch (IllegalStateException e) {
      // Example: the first failure makes errorCount 1, shows a toast and retries without audio; if
      // that also fails, errorCount 2 is above 1 and the service stops.
      errorCount++;
      if (errorCount > 1) {
        handleFailure(true);
      } else {
        Toast.makeText(ScreenRecorderService.this, "Recording only video formate",
            Toast.LENGTH_SHORT).show();
        // The failed attempt's recorder, display and listener are released before the retry.
        mediaRecorder.release();
        if (virtualDisplay != null) virtualDisplay.release();
        if (orientationListener != null) orientationListener.disable();
        startRecording(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
      handleFailure(true);
    }
  }

  /**
   * Display metrics are read again on each call, so a display rebuilt after rotation gets the new
   * width and height.
   */
  final VirtualDisplay createVirtualDisplay() {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    screenDensity = metrics.densityDpi;
    screenWidth = metrics.widthPixels;
    screenHeight = metrics.heightPixels;

    return RecorderSetup.createVirtualDisplay(mediaProjection, mediaRecorder, this, screenWidth,
        screenHeight, screenDensity);
  }

  private void releaseProjection() {
    // The callback is unregistered before stop(), so ending the projection here does not call back
    // into stopRecording through ProjectionCallback.
    if (mediaProjection != null) {
      mediaProjection.unregisterCallback(projectionCallback);
      mediaProjection.stop();
      mediaProjection = null;
    }
  }

  void stopRecording(String reason) {
    Logger.log("ScreenRecorderService", "stopRecorderAndScreen>>>" + reason);
    // Returns early unless both the projection and the recorder are live, so a second call, such
    // as from onDestroy after the projection's onStop, does nothing.
    if (mediaProjection == null || mediaRecorder == null) return;

    // A failed stop is only printed; the recorder, projection, display and listener are released
    // either way.
    try {
      mediaRecorder.stop();
    } catch (Exception e) {
      e.printStackTrace();
    }
    mediaRecorder.release();
    mediaRecorder = null;
    releaseProjection();

    if (virtualDisplay != null) virtualDisplay.release();
    if (orientationListener != null) orientationListener.disable();
    recordingEnabled = true;

    // The file is complete once the recorder has stopped, so it is scanned and previewed now.
    MediaUtils.addToMediaGallery(this, videoPath);
    Logger.log("ScreenRecorderService", "show preview>>>" + videoPath);
    // The preview opens only when key_preview is set.
    if (PrefsManager.getInstance(App.getInstance()).getBoolean("key_preview")) {
      Intent intent = new Intent(this, VideoViewActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("video_path", videoPath);
      startActivity(intent);
    }
  }

  /**
   * Both branches stop the service; with stopOnly false it also opens WindowPermissionActivity and
   * passes the call type on.
   */
  private void handleFailure(boolean stopOnly) {
    recordingEnabled = false;
    if (!stopOnly) {
      stopSelf();
      Intent permissionIntent = new Intent(App.getInstance(), WindowPermissionActivity.class);
      permissionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      permissionIntent.putExtra("extra_call_type", callType);
      startActivity(permissionIntent);
    } else {
      stopSelf();
    }
  }
}
