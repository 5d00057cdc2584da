/*
 * Makes clickable spans inside a text view reachable while touch exploration is on, when single
 * spans are hard to tap directly. Touches that miss every span and accessibility clicks go to
 * activateSpans. That method clicks a lone span at once and otherwise shows a popup menu whose
 * items click their span. A long click always shows the menu. The popupMenu field holds the open
 * menu and is cleared on dismiss, so at most one menu exists at a time. Spans are found only when
 * the text is a SpannableString.
 */
package com.ralbetra.browser.via.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.PopupMenu;

public class TextViewWithClickableSpans extends TextViewWithLeading {

    private AccessibilityManager accessibilityManager;

    private PopupMenu popupMenu;

    public TextViewWithClickableSpans(Context context) {
        super(context);
        setupLongClickListener();
    }



    public TextViewWithClickableSpans(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLongClickListener();
    }

    private void setupLongClickListener() {
        setSaveEnabled(false);
        accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without touch exploration the long click is left unhandled (false), so normal
                // TextView behavior applies.
                if (!accessibilityManager.isTouchExplorationEnabled()) {
                    return false;
                }
                showSpanMenu();
                return true;
            }
        });
    }

    private void showSpanMenu() {
        ClickableSpan[] spans = getClickableSpans();
        // Does nothing while a menu is already showing, so popups never stack; getClickableSpans
        // returns non-null only for a SpannableString, which is why the cast below holds.
        if (spans == null || spans.length == 0 || popupMenu != null) { return; }

        SpannableString text = (SpannableString) getText();
        popupMenu = new PopupMenu(getContext(), this);
        Menu menu = popupMenu.getMenu();
        for (final ClickableSpan span : spans) {
            // Each item is titled with the text its span covers, e.g. a span from 4 to 8 in "Tap
            // here now" yields "here".
            MenuItem menuItem = menu.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)));
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    span.onClick(TextViewWithClickableSpans.this);
                    return true;
                }
            });
        }
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // Clearing the field lets the next long click or activation open a fresh menu.
                popupMenu = null;
            }
        });
        popupMenu.show();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);

        // Lifting a finger, or any touch without touch exploration, keeps plain TextView handling.
        if (event.getAction() == MotionEvent.ACTION_UP || !accessibilityManager.isTouchExplorationEnabled()) {
            return handled;
        }

        // TextView might not use SpannableString, which is a requirement to have clickable spans.
        boolean touchedSpan = false;
        CharSequence text = this.getText();
        if (text instanceof SpannableString) {
            // Using a similar approach to LinkMovementMethod.
            SpannableString buffer = (SpannableString) text;
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates into layout coordinates by removing padding and adding
            // scroll, e.g. x 50 with left padding 10 and scrollX 0 gives 40.
            x -= this.getTotalPaddingLeft();
            y -= this.getTotalPaddingTop();

            x += this.getScrollX();
            y += this.getScrollY();

            Layout layout = this.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links  ;
            // A zero-width range returns the spans covering the character offset under the touch.
            links = buffer.getSpans(off, off, ClickableSpan.class);

            if(links.length > 0){
                touchedSpan = true ;
            }
        }
        // A touch that hits no span, including any touch on non-spannable text, is consumed and
        // activates the spans; a touch on a span returns the TextView result.
        if (!touchedSpan) {
            activateSpans();
            return true;
        }
        return handled;
    }


    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Accessibility clicks report handled even when there are no spans to activate.
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            activateSpans();
            return true;
        }

        return super.performAccessibilityAction(action, arguments);
    }

    private void activateSpans() {
        ClickableSpan[] spans = getClickableSpans();
        if (spans == null || spans.length == 0) { return;  }

        // One span is clicked directly; two or more need a menu to choose from.
        if (spans.length == 1) {
            spans[0].onClick(this);
        } else {
            showSpanMenu();
        }
    }


    public ClickableSpan[] getClickableSpans() {
        CharSequence text = getText();
        if (!(text instanceof SpannableString)) { return null;}
        SpannableString buffer = (SpannableString) text;
        return buffer.getSpans(0, buffer.length(), ClickableSpan.class);
    }

}
