/*
 * Draws a white rounded rectangle filling the canvas, with a circular notch cut into the middle of
 * the top edge and another in the bottom edge. Each draw rebuilds a rounded-rectangle path and a
 * path of two circles, sized from the screen density. It then paints the rectangle only outside
 * the circles. The Path and RectF objects are fields reused across draws; alpha and colour filter
 * calls are ignored.
 */
package com.daltara.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public class TicketCutoutDrawable extends Drawable {

    private final float density;

    private final Paint paint = new Paint();

    private final Path path = new Path();

    private final Path circles;

    private final RectF rect;

    public TicketCutoutDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        rect = new RectF();
        circles = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // At density 2 the corner radius is 24 px and the circle radius 60 px. Each circle is
        // centred 30 px beyond an edge, so a notch cuts 30 px deep and about 104 px wide.
        int cornerRadius = (int)(12f * density);
        int circleRadius = (int)(30f * density);
        int offset = (int)(15f * density);

        path.reset();
        circles.reset();
        rect.set(0, 0, width, height);
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The centres sit offset beyond the top and bottom edges, so only a shallow cap of each
        // circle overlaps the rectangle.
        circles.addCircle(width / 2, -offset, circleRadius, Path.Direction.CW);
        circles.addCircle(width / 2, height + offset, circleRadius, Path.Direction.CW);
        // Clipping out the circles before drawing leaves the notches unpainted. The clip is undone
        // afterwards, so what is drawn after the drawable (a view's content) is not clipped.
        canvas.save();
        canvas.clipPath(circles, Region.Op.DIFFERENCE);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
