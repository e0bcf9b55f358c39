package com.selrarex.screenrecorder.view.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * ViewPager that turns one page every interval through AutoScrollHandler, wrapping to the first
 * page when cycling. A swipe past the last page is reported to the SwipeOutListener.
 */
public class AutoScrollViewPager extends ViewPager {
    static boolean isAutoScroll = false;

    DurationScroller scroller;
    double autoScrollFactor = 1.0;
    double swipeScrollFactor = 1.0;
    long interval = 2000;

    private final AutoScrollHandler handler = new AutoScrollHandler(this);
    private boolean isCycle = false;
    private SwipeOutListener swipeOutListener;
    private float touchStartX;

    public AutoScrollViewPager(Context context) {
        super(context);
        setViewPagerScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewPagerScroller();
    }

    /**
     * Puts a DurationScroller in place of ViewPager's own, so that the handler can scale scroll
     * durations.
     */
    private void setViewPagerScroller() {
        try {
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startAutoScroll(int delayTimeInMills) {
        interval = delayTimeInMills;
        isAutoScroll = true;
        sendScrollMessage(interval);
    }

    void sendScrollMessage(long delayTimeInMills) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayTimeInMills);
    }

    /**
     * Moves to the next page; past the last one, back to the first when cycling.
     */
    void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1)
            return;
        int next = getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            setCurrentItem(next, true);
        } else if (isCycle) {
            setCurrentItem(0, true);
        }
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    /**
     * Stops the auto scroll and shows the last page.
     */
    public void skip() {
        isAutoScroll = false;
        handler.removeMessages(0);
        if (getAdapter() != null)
            setCurrentItem(getAdapter().getCount() - 1, true);
    }

    public void setOnSwipeOutListener(SwipeOutListener listener) {
        swipeOutListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchStartX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeOutListener != null
                && getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1
                && touchStartX - ev.getX() > getWidth() / 4f) {
            swipeOutListener.onSwipeOut();
        }
        return super.onTouchEvent(ev);
    }
}
