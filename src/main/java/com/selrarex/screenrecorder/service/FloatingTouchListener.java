/*
 * Drags the floating widget with the finger and turns a near-still tap on the collapsed icon into
 * an expand. On each down event it saves the window position and the raw touch point. Each move
 * then offsets the shared layout params by the finger's travel and pushes them to the service's
 * window manager.
 */
package com.selrarex.screenrecorder.service;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

class FloatingTouchListener implements View.OnTouchListener {
  private int startX;
  private int startY;
  // Initial touch coordinates
  private float startRawX;
  private float startRawY;
  final FloatingViewService service;
  final WindowManager.LayoutParams params;

  FloatingTouchListener(FloatingViewService service, WindowManager.LayoutParams params) {
    this.service = service;
    this.params = params;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        startX = params.x;
        startY = params.y;
        startRawX = event.getRawX();
        startRawY = event.getRawY();
        return true;

      case MotionEvent.ACTION_UP:
        int dX = (int) (event.getRawX() - startRawX);
        int dY = (int) (event.getRawY() - startRawY);

        // A small movement counts as a click and expands the widget
        if (Math.abs(dX) < 10 && Math.abs(dY) < 10 && service.isCollapsed()) {
          service.collapseView.setVisibility(View.GONE);
          service.expandedContainer.setVisibility(View.VISIBLE);
        }
        return true;

      case MotionEvent.ACTION_MOVE:
        params.x = startX + (int) (event.getRawX() - startRawX);
        params.y = startY + (int) (event.getRawY() - startRawY);
        service.windowManager.updateViewLayout(service.floatingView, params);
        return true;
    }

    return false;
  }
}
