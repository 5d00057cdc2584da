package com.ralbetra.browser;

/**
 * Attribute arrays for obtainStyledAttributes in the custom views; indexes follow the order here.
 */
public final class Styleables {

    /** 0: leading. */
    public static final int[] TextViewWithLeading = { R.attr.leading };

    /** 0: border, 1: border_color, 2: border_width, 3: shadow. */
    public static final int[] CircularImageView = { R.attr.border, R.attr.border_color, R.attr.border_width, R.attr.shadow };

    private Styleables() {
    }
}
