/*
 * A TextView that sets the title font from the assets fonts folder, but only when the view comes
 * from XML with attributes. Each constructor calls applyFont once super returns. The code-only
 * constructor passes null, which bypasses the font. If the asset fails to load, the stack trace is
 * printed and the existing typeface stays.
 */
package com.selrarex.screenrecorder.view.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class TitleTextView extends TextView {

    public TitleTextView(Context context) {
        super(context);
        // With null attrs the font step is skipped entirely.
        applyFont(null);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs) {
        if (attrs != null) {
            String font = "russoone_regular.ttf"; // font file in the assets/fonts folder
            try {
                // The asset path is "fonts/russoone_regular.ttf". A load exception is caught
                // below, so inflation never fails on a bad font.
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/" + font);
                setTypeface(tf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
