/*
 * A TextInputLayout that, once built, uses reflection to open up the text paint field inside its
 * private collapsing text helper.
 */
package com.ralbetra.browser.via.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any reflection failure is caught and ignored, so construction still completes with the
        // standard layout.
        try {
            Field collapsingTextHelperField = TextInputLayout.class.getDeclaredField("mCollapsingTextHelper");
            collapsingTextHelperField.setAccessible(true);
            Object collapsingTextHelper = collapsingTextHelperField.get(this);

            Field textPaintField = collapsingTextHelper.getClass().getDeclaredField("mTextPaint");
            textPaintField.setAccessible(true);
        }
        catch (Exception ignored) {
        }
    }
}
