/*
 * Click listener that makes the welcome pager skip when the skip text is tapped.
 */
package com.selrarex.screenrecorder.view.customview;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final WelcomeView welcomeView;
    final AutoScrollViewPager pager;
    SkipClickListener(WelcomeView welcomeView, AutoScrollViewPager pager) {
        this.welcomeView = welcomeView;
        this.pager = pager;
    }

    @Override
    public void onClick(View view) {
        pager.skip();
    }
}
