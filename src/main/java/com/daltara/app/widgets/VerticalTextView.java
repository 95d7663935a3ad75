/*
 * A TextView drawn turned a quarter turn. Measuring and the frame swap width and height, so the
 * view takes up the rotated size. draw rotates the canvas before the normal text drawing. Bottom
 * vertical gravity selects counter-clockwise rotation and is rewritten to top; any other gravity
 * rotates clockwise.
 */
package com.daltara.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class VerticalTextView extends TextView {
    final boolean rotateClockwise;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int gravity = getGravity();
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            // The horizontal part of the gravity is kept and the vertical part becomes top.
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            rotateClockwise = false;
        } else {
            rotateClockwise = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (rotateClockwise) {
            // The canvas is shifted right by the text's height and then turned 90 degrees, so the
            // text runs downward inside the view.
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getWidth());
            // The canvas is shifted down by the text's length and then turned -90 degrees, so the
            // text runs upward from the bottom.
            canvas.rotate(-90);
        }

        // REPLACE drops the canvas's existing clip and clips to the text's own rectangle in
        // rotated coordinates.
        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);

        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs and the result are both swapped, so text that measures 300 wide and 40 tall
        // gives a view 40 wide and 300 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Left and top are kept and the extents swapped, so inside draw getWidth is the text's
        // length (300) and getHeight its height (40).
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }
}
