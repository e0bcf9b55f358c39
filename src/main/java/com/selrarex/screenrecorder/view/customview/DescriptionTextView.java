/*
 * A TextView that applies the regular font file from the assets fonts folder when inflated from
 * XML with attributes. All four constructors call applyFont after the superclass has set the view
 * up. Construction from code passes null, so no font is loaded. Any exception from loading the
 * asset is printed, and the default typeface remains.
 */
package com.selrarex.screenrecorder.view.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class DescriptionTextView extends TextView {

    public DescriptionTextView(Context context) {
        super(context);
        // Passing null skips the font, so views created in code are not restyled.
        applyFont(null);
    }

    public DescriptionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public DescriptionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DescriptionTextView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs) {
        if (attrs != null) {
            String font = "droidsans.ttf"; // font file in the assets/fonts folder
            try {
                // Resolves to "fonts/droidsans.ttf"; if the asset cannot be read, the exception
                // goes to the catch below and setTypeface is never reached.
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                        "fonts/" + font);
                setTypeface(tf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
