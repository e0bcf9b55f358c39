/*
 * Single-method callback that WelcomeView passes to its pager through setOnSwipeOutListener.
 */
package com.selrarex.screenrecorder.view.customview;

public interface SwipeOutListener {
    void onSwipeOut();
}
