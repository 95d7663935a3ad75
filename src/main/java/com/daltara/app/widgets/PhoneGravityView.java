/*
 * Draws, over its image, up to three short white bars going out from the centre in each of four
 * directions, showing how large the first two values given to setValues are. onDraw gives the
 * canvas a quarter turn between directions, so one bar shape drawn downward serves all four: a
 * positive second value points down, a positive first value left, a negative second value up and a
 * negative first value right. Each helper restores the canvas, so every direction starts again at
 * the centre.
 */
package com.daltara.app.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class PhoneGravityView extends AppCompatImageView {

    private float[] sensorValues = new float[3];

    Paint paint;
    RectF barRect;
    float dotWidth, barLength, cornerRadius, offset, firstOffset;

    public PhoneGravityView(Context context) {
        this(context, null);
    }

    public PhoneGravityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneGravityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        dotWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        barLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        firstOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33,
                getResources().getDisplayMetrics());
        offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17,
                getResources().getDisplayMetrics());

        paint = new Paint();
        // The bar is centred across the axis and runs from the origin along positive y, which the
        // rotations turn toward each direction.
        barRect = new RectF(-dotWidth / 2, 0, dotWidth / 2, barLength);

        paint.setColor(Color.parseColor("#ffffff"));
    }

    /**
     * One bar per threshold passed: a value of 2.0 passes 0.5 and 1.5, giving bars that start 33
     * dp and 50 dp from the centre; anything above 2.5 gives three bars.
     */
    private void drawPositive(Canvas canvas, float value) {
        int save = canvas.save();
        if(value > 0.5f) {
            canvas.translate(0, firstOffset);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
        }
        if(value > 1.5f) {
            canvas.translate(0, offset);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
        }
        if(value > 2.5f) {
            canvas.translate(0, offset);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
        }
        canvas.restoreToCount(save);
    }

    /**
     * Mirrors drawPositive for values below -0.5, -1.5 and -2.5, drawn along the same local
     * direction.
     */
    private void drawNegative(Canvas canvas, float value) {
        int save = canvas.save();
        if(value < -0.5) {
            canvas.translate(0, firstOffset);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
        }
        if(value < -1.5) {
            canvas.translate(0, offset);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
        }
        if(value < -2.5) {
            canvas.translate(0, offset);
            canvas.drawRoundRect(barRect, cornerRadius, cornerRadius, paint);
        }
        canvas.restoreToCount(save);
    }

    public void setValues(float x, float y, float z) {
        sensorValues[0] = x;
        sensorValues[1] = y;
        sensorValues[2] = z;
        // This only stores the values and schedules a redraw; the bars change when onDraw next
        // runs.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);

        for(int i = 0; i < 4; ++i) {
            float value;
            if(i == 0) {
                value = sensorValues[1];
                drawPositive(canvas, value);

            } else if(i == 1) {
                value = sensorValues[0];
                drawPositive(canvas, value);

            } else if(i == 2) {
                value = sensorValues[1];
                drawNegative(canvas, value);

            } else if(i == 3) {
                value = sensorValues[0];
                drawNegative(canvas, value);
            }

            // Four quarter turns make a full turn, so the order of the branches decides which
            // value each direction shows.
            canvas.rotate(90);
        }

        canvas.restore();
    }
}
