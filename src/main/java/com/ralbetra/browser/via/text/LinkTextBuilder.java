package com.ralbetra.browser.via.text;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Turns marked parts of a text, such as "Read the <LINK>terms</LINK>", into clickable spans. The
 * markers are removed; the text between them calls the target's listener when clicked.
 */
public final class LinkTextBuilder {

    public static class LinkTarget {
        final String start;
        final String end;
        final LinkClickListener listener;

        public LinkTarget(String start, String end, LinkClickListener listener) {
            this.start = start;
            this.end = end;
            this.listener = listener;
        }
    }

    private LinkTextBuilder() {
    }

    /**
     * @throws IllegalArgumentException when the text lacks a target's start marker or, after it,
     *         its end marker.
     */
    public static SpannableString build(String text, LinkTarget... targets) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (final LinkTarget target : targets) {
            String current = builder.toString();
            int start = current.indexOf(target.start);
            int end = start < 0 ? -1 : current.indexOf(target.end, start + target.start.length());
            if (end < 0) {
                throw new IllegalArgumentException("Missing " + target.start + "..." + target.end + " in: " + text);
            }
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    target.listener.onClick(widget);
                }
            }, start + target.start.length(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Deleting the markers moves the spans along with the text.
            builder.delete(end, end + target.end.length());
            builder.delete(start, start + target.start.length());
        }
        return new SpannableString(builder);
    }
}
