/*
 * A Scroller whose animation length is multiplied by an adjustable factor. The factor defaults to
 * 1, which keeps the requested duration unchanged.
 */
package com.selrarex.screenrecorder.view.customview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
    private double scaleFactor = 1;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Scales every scroll's duration and truncates it to an int; a duration of 250 with a
        // factor of 2.5 gives 625, and a factor of 0 gives an instant jump.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
    }

}
