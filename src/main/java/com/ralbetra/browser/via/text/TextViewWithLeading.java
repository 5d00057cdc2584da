/*
 * A TextView whose line spacing is set from a leading attribute; the protected single-argument
 * constructor reads no attributes and keeps default spacing.
 */
package com.ralbetra.browser.via.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralbetra.browser.Styleables;

public class TextViewWithLeading extends TextView {


    protected TextViewWithLeading(Context context) {
        super(context);
    }

    public TextViewWithLeading(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.TextViewWithLeading, 0, 0);
        if (ta.hasValue(0)) {
            // Extra spacing so that the distance between baselines equals the leading.
            float leading = ta.getDimension(0, 0);
            float fontSpacing = getPaint().getFontMetrics(null);
            // Adds leading minus font spacing, e.g. 24px leading over 19px font spacing adds 5px;
            // a smaller leading gives a negative extra.
            setLineSpacing(leading - fontSpacing, 1.0f);
        }
        ta.recycle();
    }

}
