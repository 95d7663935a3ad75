/*
 * Fills its canvas with the primary colour and lays faint white diagonal bands over it. draw
 * builds one band across the full width in density-scaled units, then stamps it down the canvas by
 * translating between draws. The save and restore pair keeps those translations from affecting
 * later drawing on the same canvas. Alpha and colour filter calls are ignored.
 */
package com.daltara.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.ourcartapp.R;

public class StripePatternDrawable extends Drawable {

    private final float density;
    private final int color;

    private final Paint paint = new Paint();
    private final Path path = new Path();

    public StripePatternDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        color = ContextCompat.getColor(context, R.color.primary);
        paint.setColor(Color.WHITE);
        // Alpha 16 out of 255 makes each band about 6% white over the background.
        paint.setAlpha(16);
    }

    @Override
    public void draw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int spacing = (int)(150f * density);
        // The count uses the spacing, but each step moves down by twice the spacing: at density 2,
        // spacing is 300 px, so a 1200 px canvas gets 4 bands at offsets 0, 600, 1200 and 1800 px.
        int stripeCount = height / spacing;

        path.reset();
        path.moveTo(0, 0);
        // The left edge runs from y 0 to 150 dp and the right edge from -230 to -80 dp, so the
        // band rises to the right with a constant vertical thickness of 150 dp.
        path.lineTo(0, 150 * density);
        path.lineTo(width, -80 * density);
        path.lineTo(width, -230 * density);
        path.close();

        canvas.save();
        canvas.drawColor(color);
        for(int i = 0; i < stripeCount; i++) {
            canvas.drawPath(path, paint);
            canvas.translate(0, spacing * 2);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
