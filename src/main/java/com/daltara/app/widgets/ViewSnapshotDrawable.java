/*
 * Darkens its canvas with translucent black and clears the area covered by a snapshot of a given
 * view, placed at the view's window position. The constructor builds the view's drawing cache,
 * keeps that bitmap and records the position once. draw does nothing when no bitmap was produced.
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

public class ViewSnapshotDrawable extends Drawable {

    private final Bitmap snapshot;
    private final Paint paint;
    private final int[] location = new int[2];

    public ViewSnapshotDrawable(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        view.getLocationInWindow(location);
        // getDrawingCache can return null, for example for a view of zero size, and draw checks
        // for that.
        snapshot = view.getDrawingCache();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void draw(Canvas canvas) {
        if (snapshot != null) {
            canvas.drawColor(Color.argb(110, 0, 0, 0));
            // With CLEAR, the pixels under the snapshot are set to transparent instead of being
            // painted with its colours, leaving a hole in the dimming.
            canvas.drawBitmap(snapshot, location[0], location[1], paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
