/*
 * Keeps a draggable overlay widget on screen with buttons for recording, the video list, settings,
 * the barcode scanner, collapsing and closing. onCreate inflates the layout, adds it to the window
 * manager and wires one small listener class to each button. Those listeners read or change this
 * service's package-private views and recording flag. The flag and both record icons follow state
 * events from RecordingEventBus, which is registered in onCreate and unregistered in onDestroy
 * after the overlay is removed.
 */
package com.selrarex.screenrecorder.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selrarex.screenrecorder.R;
import com.selrarex.screenrecorder.util.RecordingEventBus;
import com.selrarex.screenrecorder.util.Logger;
import com.selrarex.screenrecorder.util.RecordingStateListener;

/**
 * Simple floating widget service to provide floating control button.
 */
public class FloatingViewService extends Service implements RecordingStateListener {

  WindowManager windowManager;
  View floatingView;
  View collapseView;
  View expandedContainer;
  private ImageView collapsedImage;

  // Binding is disabled
  @Override public IBinder onBind(Intent intent) {
    Logger.log("FloatingViewService", "onBind");
    return null;
  }

  @SuppressLint("InflateParams") @Override public void onCreate() {
    super.onCreate();
    RecordingEventBus.getInstance().register(this);

    Logger.log("FloatingViewService", "onCreate");
    // Create & attach the floating widget
    floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
    WindowManager.LayoutParams params;
    // Below Android O, overlays use TYPE_PHONE; from O on, apps must use TYPE_APPLICATION_OVERLAY.
    // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT,
          WindowManager.LayoutParams.TYPE_PHONE,
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
          PixelFormat.TRANSLUCENT);
    } else {
      params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT,
          WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
          PixelFormat.TRANSLUCENT);
    }

    // Position of floating widget
    params.gravity = Gravity.TOP | Gravity.LEFT;
    // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner, and
    // FloatingTouchListener changes them while dragging.
    params.x = 0;
    params.y = 100;

    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    windowManager.addView(floatingView, params);
    collapseView = floatingView.findViewById(R.id.collapse_view);
    collapsedImage = (ImageView) floatingView.findViewById(R.id.collapsed_iv);
    expandedContainer = floatingView.findViewById(R.id.expanded_container);

    closeBtn = (ImageView) floatingView.findViewById(R.id.close_btn);
    closeBtn.setOnClickListener(new FloatingCloseListener(this));

    recordBtn = (ImageView) floatingView.findViewById(R.id.record_btn);
    recordBtn.setOnClickListener(new RecordToggleListener(this));

    videoListBtn = (ImageView) floatingView.findViewById(R.id.video_list_btn);
    videoListBtn.setOnClickListener(new VideoListClickListener(this));

    settingsBtn = (ImageView) floatingView.findViewById(R.id.settings_btn);
    settingsBtn.setOnClickListener(new SettingsClickListener(this));

    barcodeBtn = (ImageView) floatingView.findViewById(R.id.bar_code_btn);
    barcodeBtn.setOnClickListener(new BarcodeClickListener(this));

    collapseButton = (ImageView) floatingView.findViewById(R.id.close_button);
    collapseButton.setOnClickListener(new CollapseClickListener(this));

    ImageView openButton = (ImageView) floatingView.findViewById(R.id.open_button);
    openButton.setOnClickListener(new OpenClickListener(this));
    // This needs collapsedImage and recordBtn to be found first; recording is still false on a
    // fresh instance, so the start icons show first.
    setRecordingIcons(recording);

    // Drag and move floating view using user's touch action.
    View rootContainer = floatingView.findViewById(R.id.root_container);
    // The touch listener gets the same params object that was added to the window manager, so its
    // edits move this window.
    rootContainer.setOnTouchListener(new FloatingTouchListener(this, params));
  }

  /**
   * Counts as collapsed when no overlay was inflated, and otherwise when the collapse view is
   * visible; the drag listener only expands from this state.
   */
  final boolean isCollapsed() {
    return (floatingView == null || floatingView.findViewById(R.id.collapse_view).getVisibility()
        == View.VISIBLE);
  }

  @Override public void onRebind(Intent intent) {
    Logger.log("FloatingViewService", "onRebind");
  }

  @Override public void onDestroy() {
    Logger.log("FloatingViewService", "onDestroy");
    super.onDestroy();
    removeFloatingView();
    RecordingEventBus.getInstance().unregister(this);
  }

  private void removeFloatingView() {
    // Removal is skipped when onCreate never inflated a view.
    if (floatingView != null) windowManager.removeView(floatingView);
  }

  private ImageView closeBtn;
  private ImageView recordBtn;
  private ImageView videoListBtn;
  private ImageView settingsBtn;
  private ImageView barcodeBtn;
  private ImageView collapseButton;

  /**
   * RecordToggleListener reads this to choose between stopping and starting; only recording state
   * events change it.
   */
  boolean recording = false;

  @Override
  public void onRecordingStateChanged(int state) {
    // Any other state value leaves the flag and the icons unchanged.
    switch (state) {
      case 4: // recording started
        recording = true;
        setRecordingIcons(true);
        break;
      case 5: // recording stopped
        recording = false;
        setRecordingIcons(false);
        break;
    }
  }

  /**
   * The collapsed icon and the expanded record button always show the same image.
   */
  private void setRecordingIcons(boolean isRecording) {
    if (isRecording) {
      collapsedImage.setImageResource(R.drawable.stop_rec);
      recordBtn.setImageResource(R.drawable.stop_rec);
    } else {
      collapsedImage.setImageResource(R.drawable.start_recording);
      recordBtn.setImageResource(R.drawable.start_recording);
    }
  }
}
