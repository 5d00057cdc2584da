/*
 * Draws an ImageView's drawable clipped to a circle, with an optional ring behind it. Each onDraw
 * turns the drawable into a bitmap. Then setup scales it to a square whose side is the smaller
 * canvas dimension and installs it as a clamped shader on imagePaint. The ring and the image are
 * drawn as two concentric circles. The diameter from setup is also what onMeasure uses for
 * unspecified specs, so it stays zero until a bitmap has been drawn.
 */
package com.ralbetra.browser.via.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralbetra.browser.R;
import com.ralbetra.browser.Styleables;

public class CircularImageView extends ImageView {

    private Paint borderPaint;
    private Paint imagePaint = new Paint();
    private int borderWidth;
    private Bitmap bitmap;
    private int diameter;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circularImageViewStyle);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle );
        initialize(context, attrs, defStyle);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        imagePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        // Attributes are read by index: 0 enables the border (default true), 1 is its color
        // (default white), 2 its width, and 3 enables a shadow (default false).
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.CircularImageView, defStyle,0);

        boolean hasBorder = a.getBoolean(0, true);
        if (hasBorder) {
            final float density = getContext().getResources().getDisplayMetrics().density;
            // The default border is 4dp rounded to pixels, e.g. density 2.0 gives (int)(8 + 0.5) =
            // 8 px; without a border, borderWidth stays 0.
            int defaultBorderSize = (int) (4 * density + 0.5f);
            borderWidth = a.getDimensionPixelOffset(2, defaultBorderSize);
            requestLayout();
            invalidate();
            int borderColor = a.getColor(1, Color.WHITE);
            if (borderPaint != null) {
                borderPaint.setColor(borderColor);
            }
            invalidate();
        }

        boolean addShadow = a.getBoolean(3, false);
        if (addShadow) {
            // A software layer is used because hardware-accelerated drawing on older Android
            // levels does not render shadow layers on non-text shapes.
            setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
            borderPaint.setShadowLayer(4.0f, 0.0f, 0.0f, Color.BLACK);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                // Drawables that are not BitmapDrawable are rasterized at their intrinsic size
                // into a new ARGB_8888 bitmap on every draw.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas tmpCanvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, tmpCanvas.getWidth(), tmpCanvas.getHeight());
                drawable.draw(tmpCanvas);
            }
        }

        this.bitmap = bitmap;
        setup(canvas);

        // With diameter 100 and borderWidth 10, circleCenter is 40, so both circles are centered
        // at 50; the ring radius is 40 + 10 - 4 = 46 and the image radius 36, leaving a 10px band
        // of border.
        int circleCenter = (diameter - (borderWidth * 2)) / 2;
        if (bitmap != null) {
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, (diameter - (borderWidth * 2)) / 2 + borderWidth - 4.0f, borderPaint);
            canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, (diameter - (borderWidth * 2)) / 2 - 4.0f, imagePaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY and AT_MOST both take the full offered size; only UNSPECIFIED uses diameter.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = widthSize;
        } else {
            measuredWidth = diameter;
        }

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = diameter;
        }

        // Two pixels are added to the measured height in every mode, beyond the spec size.
        measuredHeight += 1 * 2;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private void setup(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        // The diameter is the smaller canvas side, e.g. 120x80 gives 80, and the bitmap is
        // stretched to that square without filtering.
        diameter = canvas.getWidth();
        if (canvas.getHeight() < diameter) {
            diameter = canvas.getHeight();
        }

        BitmapShader shader;
        shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, diameter, diameter, false),
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(shader);
    }



}
