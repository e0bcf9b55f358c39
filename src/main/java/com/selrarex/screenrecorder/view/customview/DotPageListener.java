/*
 * Keeps three indicator dots in step with the welcome pager. When a page is selected, that page's
 * dot is shown with the active drawable and the other two with the inactive one. The scroll
 * callbacks are left empty because only the final selection matters.
 */
package com.selrarex.screenrecorder.view.customview;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.selrarex.screenrecorder.R;

class DotPageListener implements ViewPager.OnPageChangeListener {
    final WelcomeView welcomeView;
    final ImageView dot1, dot2, dot3;
    DotPageListener(WelcomeView welcomeView, ImageView dot1, ImageView dot2, ImageView dot3) {
        this.welcomeView = welcomeView;
        this.dot1 = dot1;
        this.dot2 = dot2;
        this.dot3 = dot3;
    }

    /**
     * The dots change only on selection, not during a drag, so this callback does nothing.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Only indexes 0 to 2 have a case, matching the adapter's three pages; any other index
        // leaves the dots as they were. For example, selecting 1 marks dot2 active and dot1 and
        // dot3 inactive.
        switch (i){
            case 0:
                dot1.setImageResource(R.drawable.calling_single_dot_1);
                dot2.setImageResource(R.drawable.calling_single_dot_2);
                dot3.setImageResource(R.drawable.calling_single_dot_2);
                break;
            case 1:
                dot1.setImageResource(R.drawable.calling_single_dot_2);
                dot2.setImageResource(R.drawable.calling_single_dot_1);
                dot3.setImageResource(R.drawable.calling_single_dot_2);
                break;
            case 2:
                dot1.setImageResource(R.drawable.calling_single_dot_2);
                dot2.setImageResource(R.drawable.calling_single_dot_2);
                dot3.setImageResource(R.drawable.calling_single_dot_1);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
