/*
 * Copies the pager's selected page into MainActivity.selectedTab, so a delayed tab switch, or a
 * new intent without the extra, keeps the tab the user swiped to.
 */
package com.selrarex.screenrecorder.view.activity;

import android.support.v4.view.ViewPager;

class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity mainActivity;

    MainPageChangeListener(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Only indices 0 and 1 are recorded; any other index leaves selectedTab unchanged.
        switch (i) {
            case 0:
                mainActivity.selectedTab = 0;
                break;
            case 1:
                mainActivity.selectedTab = 1;
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
