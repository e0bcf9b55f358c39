/*
 * Supplies the three welcome pages to a ViewPager. Each page inflates the single_image layout and
 * fills its image from a drawable found by name at runtime. It adds the page to the container and
 * returns the view itself as the page key, which isViewFromObject then compares by identity.
 */
package com.selrarex.screenrecorder.view.customview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrarex.screenrecorder.R;

public class WelcomeAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;

    public WelcomeAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Fixed at three pages; the welcome_N drawables and the three indicator dots must match
        // this count.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.single_image, container, false);

        ImageView imageView = (ImageView) v.findViewById(R.id.img_welcome);
        // Positions are zero-based but the drawable names start at 1, so position 0 looks up
        // "welcome_1".
        String imageName = "welcome_" + (position+1);
        // getIdentifier returns 0 when no drawable has that name, so a missing image is not caught
        // here.
        imageView.setImageResource(context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));

        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the single_image root must be a
        // LinearLayout or this cast throws ClassCastException.
        container.removeView((LinearLayout)object);
    }
}
