/*
 * Moves the main pager to the tab index that selectedTab holds at the moment the posted runnable
 * runs.
 */
package com.selrarex.screenrecorder.view.activity;

class MainSelectTabRunnable implements Runnable {
    final MainActivity mainActivity;

    MainSelectTabRunnable(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void run() {
        mainActivity.viewPager.setCurrentItem(mainActivity.selectedTab);
    }
}
