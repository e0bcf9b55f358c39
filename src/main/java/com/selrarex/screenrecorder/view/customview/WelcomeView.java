/*
 * A card that inflates the welcome layout and wires the auto-scrolling image pager together with
 * its skip button and page dots. Every constructor runs setupViews. It attaches the three-page
 * adapter, starts auto-scroll with an interval of 2000, and enables cycling. It then links the
 * skip text, dot indicators and swipe-out callback to the same pager.
 */
package com.selrarex.screenrecorder.view.customview;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrarex.screenrecorder.R;

public class WelcomeView extends CardView{
    public WelcomeView(Context context) {
        super(context);
        setupViews();
    }

    public WelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public WelcomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        // Inflating with this card as the root must come first; every findViewById below looks up
        // children that exist only after this call.
        inflate(getContext(), R.layout.welcome_view_layout, this);

        ImageView img1 = (ImageView)findViewById(R.id.img_1);
        ImageView img2 = (ImageView)findViewById(R.id.img_2);
        ImageView img3 = (ImageView)findViewById(R.id.img_3);

        WelcomeAdapter adapter = new WelcomeAdapter(getContext());
        AutoScrollViewPager viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // Scrolling starts before cycling is enabled; both run during construction, before the
        // view is attached.
        viewPager.startAutoScroll(2000);
        viewPager.setCycle(true);
        TextView skipButton = (TextView)findViewById(R.id.tv_skip);
        skipButton.setOnClickListener(new SkipClickListener(this, viewPager));
        // The dot listener only reacts to page selection, so the dots keep their layout defaults
        // until the first page change.
        viewPager.addOnPageChangeListener(new DotPageListener(this, img1, img2, img3));
        viewPager.setOnSwipeOutListener(new WelcomeSwipeListener(this));
    }
}
