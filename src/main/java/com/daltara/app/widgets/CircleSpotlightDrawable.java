/*
 * Darkens the whole canvas with translucent black, then clears the area under a bitmap holding a
 * black circle, placed where a given view sits in its window. The constructor reads the view's
 * measured size and window position once, so the view must already be measured and placed when the
 * drawable is built.
 */
package com.daltara.app.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.view.View;

class CircleSpotlightDrawable extends Drawable {

    private final Paint clearPaint;
    private final Bitmap circleBitmap;
    private final int[] location = new int[2];

    CircleSpotlightDrawable(View view) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        // The radius is the larger half-dimension, so for a 200 by 100 view it is 100: the circle
        // spans the full width and is cut off at the top and bottom by the bitmap's edges.
        int radius = Math.max(centerX, centerY);
        circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(circleBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawCircle(centerX, centerY, radius, paint);
        view.getLocationInWindow(location);
        clearPaint = new Paint();
        clearPaint.setColor(Color.BLACK);
        // With CLEAR, drawing the bitmap sets the destination pixels it covers to transparent
        // instead of painting the circle's colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void draw(Canvas canvas) {
        // An alpha of 110 out of 255 makes the overlay about 43% opaque black.
        canvas.drawColor(Color.argb(110, 0, 0, 0));
        canvas.drawBitmap(circleBitmap, location[0], location[1], clearPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
