/*
 * A first-run screen container that picks a two-column or a single-column arrangement on every
 * measure pass. onFinishInflate looks up the child views by id. onMeasure then reorients
 * imageAndContent, resizes contentWrapper and pads mainLayout from the top before the normal
 * FrameLayout measurement.
 */
package com.ralbetra.browser.via.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetra.browser.R;

public class FirstRunView extends FrameLayout {

    private LinearLayout imageAndContent;
    private LinearLayout contentWrapper;
    private View mainLayout;


    public FirstRunView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onMeasure uses these three fields, so the inflated layout must contain their ids before
        // the first measure.
        mainLayout = findViewById(R.id.fre_main_layout);
        imageAndContent = findViewById(R.id.fre_image_and_content);
        contentWrapper = findViewById(R.id.fre_content_wrapper);
        TextView mangoTextView = findViewById(R.id.mango_title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        final MarginLayoutParams layoutParams =
                (MarginLayoutParams) contentWrapper.getLayoutParams();
        final int minMainHeight;
        // Two columns need a width greater than the height and at least twice the carousel width,
        // e.g. 900x500 with a 400px carousel width qualifies, while 700x500 does not.
        if (width  >=  getResources().getDimension(R.dimen.signin_image_carousel_width)*2
                && width > height) {
            imageAndContent.setOrientation(LinearLayout.HORIZONTAL);

            int margins = getResources().getDimensionPixelSize(R.dimen.fre_margin);
            // Width 0 and no top margin place the content beside the image; minMainHeight counts
            // half the image, one large headline and one spacing.
            layoutParams.width = 0;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.topMargin = 0;
            int imageHeight = getResources().getDimensionPixelSize(R.dimen.fre_image_height);
            minMainHeight = imageHeight / 2 + getResources().getDimensionPixelSize(R.dimen.headline_size_large)
                    + getResources().getDimensionPixelSize(R.dimen.fre_vertical_spacing);
        } else {
            // Single column layout
            imageAndContent.setOrientation(LinearLayout.VERTICAL);
            // Stacked mode zeroes the height instead and adds a top margin; minMainHeight here
            // counts the full image, two headlines and two spacings.
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = 0;
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.fre_vertical_spacing);
            minMainHeight = getResources().getDimensionPixelSize(R.dimen.headline_size_large) * 2
                    + getResources().getDimensionPixelSize(R.dimen.fre_vertical_spacing)
                    + getResources().getDimensionPixelSize(R.dimen.fre_image_height)
                    + getResources().getDimensionPixelSize(R.dimen.fre_vertical_spacing);
        }

        // Pads the top with half the height minus minMainHeight, clamped at 0, e.g. height 1600
        // and minimum 500 give 300, while height 800 gives 0.
        int topPadding = Math.max(0, height / 2 - minMainHeight);
        mainLayout.setPadding(mainLayout.getPaddingLeft(), topPadding, mainLayout.getPaddingRight(),
                mainLayout.getPaddingBottom());
        contentWrapper.setLayoutParams(layoutParams);
        // Params and padding are updated before super.onMeasure so that children are measured with
        // them in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
