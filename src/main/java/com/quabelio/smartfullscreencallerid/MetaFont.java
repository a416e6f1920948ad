/*
 * A text view that replaces its typeface with FontRobotoRegular.ttf from the app assets whenever
 * it is inflated with XML attributes.
 */
package com.quabelio.smartfullscreencallerid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MetaFont extends AppCompatTextView {

    private static final int[] ATTRS =
            new int[]{
                    android.R.attr.textSize, android.R.attr.text, android.R.attr.textColor
            };

    public MetaFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs) {

        // Views constructed without attributes return here and keep the default typeface.
        if (attrs == null) return;

        TypedArray textAppearance = getContext().obtainStyledAttributes(attrs, ATTRS);

        // Loads the asset anew for each view instance.
        Typeface typeface =
                Typeface.createFromAsset(
                        getContext().getAssets(), "FontRobotoRegular.ttf");

        setTypeface(typeface);

        textAppearance.recycle();
    }
}
