package com.ralbetra.browser.via.text;

import android.view.View;

/**
 * Called when the linked part of a text built by LinkTextBuilder is clicked.
 */
public interface LinkClickListener {
    void onClick(View view);
}
