/*
 * Drives a pager's automatic paging through this handler's message queue. Each message with what 0
 * advances the pager one page at the auto-scroll speed factor, then restores the swipe factor and
 * posts the next message. The pager is held weakly, so a pending message does not keep the pager
 * alive.
 */
package com.selrarex.screenrecorder.view.customview;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class AutoScrollHandler extends Handler {

    /**
     * Weak so that queued messages do not pin the pager in memory; once it has been collected,
     * get() returns null and the loop stops.
     */
    private final WeakReference<AutoScrollViewPager> pagerRef;

    public AutoScrollHandler(AutoScrollViewPager pager) {
        super();
        this.pagerRef = new WeakReference<>(pager);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 0:
                AutoScrollViewPager pager = pagerRef.get();
                // Paging continues only while the static isAutoScroll flag is set; clearing it
                // ends the chain because no further message is posted.
                if (pager != null && AutoScrollViewPager.isAutoScroll) {
                    // scroll one page with the auto-scroll speed, then restore the swipe speed
                    pager.scroller.setScaleFactor(pager.autoScrollFactor);
                    pager.scrollOnce();
                    pager.scroller.setScaleFactor(pager.swipeScrollFactor);
                    // The next tick waits for the interval plus this scroll's duration, so a new
                    // page never starts mid-animation; an interval of 2000 and a 250 ms scroll
                    // give a delay of 2250.
                    pager.sendScrollMessage(pager.interval + pager.scroller.getDuration());
                }
                break;
        }
    }
}
