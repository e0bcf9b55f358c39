/*
 * Swipe-out callback for the welcome pager. Its onSwipeOut has an empty body, so swiping out of
 * the welcome view has no effect.
 */
package com.selrarex.screenrecorder.view.customview;

class WelcomeSwipeListener implements SwipeOutListener {

    final WelcomeView welcomeView;
    WelcomeSwipeListener(WelcomeView welcomeView) {
        this.welcomeView = welcomeView;
    }

    @Override
    public void onSwipeOut() {
    }
}
