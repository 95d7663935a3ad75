/*
 * Draws its drawable without calling ImageView's onDraw, so scale type and image matrix are not
 * applied. When android:gravity is exactly bottom, the drawable is shifted down so its intrinsic
 * height ends at the canvas bottom.
 */
package com.daltara.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

public class GravityImageView extends ImageView {

    private final int gravity;

    private static final int[] ATTRS = new int[] { android.R.attr.gravity };

    public GravityImageView(Context context) {
        this(context, null);
    }

    public GravityImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GravityImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(attrs, ATTRS);
        // Index 0 is the single entry in ATTRS; with no attribute, gravity stays 0 and there is no
        // shift.
        gravity = attributes.getInt(0, 0);
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();
        if(drawable == null) {
            return;
        }

        canvas.save();

        // Only the plain bottom value matches, not combined flags; for example, a 200 px tall
        // drawable on a 300 px canvas moves down 100 px.
        if(gravity == Gravity.BOTTOM) {
            canvas.translate(0, - drawable.getIntrinsicHeight() + canvas.getHeight());
        }

        drawable.draw(canvas);

        canvas.restore();
    }
}
