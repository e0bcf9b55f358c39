package com.selrarex.screenrecorder.view.activity;

import android.support.v4.view.am;

class MainPageChangeListener implements am {
    final MainActivity mainActivity;

    MainPageChangeListener(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void a(int i, float v, int i1) {
    }

    /**
     * Only 0 and 1 update selectedTab, matching the two tabs; other values leave it unchanged.
     */
    @Override
    public void b(int i) {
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
    public void a(int i) {
    }
}
