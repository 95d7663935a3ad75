/*
 * Draws a circular focus indicator: an outer circle, four ticks and two inner arcs, all turned by
 * a rotation angle that one reused animation drives. The state field moves from idle (0) to
 * focusing (1) in startFocus, then to finished (2) in onFocusSucceeded or onFocusFailed; results
 * arriving in any other state are ignored. The spin starts at a base angle and goes to a random
 * offset. A finished result swings the rotation back to the base angle and colours the ticks. When
 * hiding is requested, the end listener posts a reset that hides the view and restores the default
 * center.
 */
package il.co.taldatro.infrastructure.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A view that draws a circular focus indicator with rotating ticks. While focusing the ticks
 * spin; once focusing ends they turn green on success or red on failure, and the indicator
 * hides itself shortly afterwards.
 */
public class FocusIndicator extends View {

    /**
     * Reused for every phase; each start resets it and sets a new range.
     */
    private RotationAnimation rotationAnimation = new RotationAnimation();
    /**
     * Posted by reset() and by the end listener, and removed in cancelAnimation so a pending hide
     * cannot hit a new focus attempt.
     */
    private Runnable resetRunnable = new ResetRunnable();
    private Animation.AnimationListener animationEndListener = new AnimationEndListener();

    private Paint paint;

    private int centerX;
    private int centerY;

    private int defaultX;
    private int defaultY;

    /**
     * Scratch points reused by each drawTick call, holding offsets from the center.
     */
    private Point tickStart;
    private Point tickEnd;

    private int outerStrokeWidth;
    private int strokeWidth;

    private int radius;

    private int inset;
    private int focusedColor;
    private int failedColor;

    /**
     * Degrees, written each frame by RotationAnimation and read by drawIndicator.
     */
    private int rotation;
    /**
     * Angle where a focus spin starts and where the finished animations return.
     */
    private int baseAngle;

    // 0 = idle, 1 = focusing, 2 = focus finished
    private volatile int state;

    private RectF outerBounds;
    private RectF innerBounds;

    /**
     * True only while cancelAnimation cancels the rotation, so an end callback fired during that
     * cancel schedules no reset.
     */
    private boolean cancelling;

    private boolean visible;
    private boolean focused;


    public FocusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FocusIndicator(Context context) {
        this(context, null);
    }

    //
    //   Private methods
    //
    private static void computePoint(int angle, int radius, Point out) {
        // 360 degrees = 2 * Pi radians
        double radians = (angle % 360) * (Math.PI * 2) / 360;

        // Adding 0.5 then truncating rounds non-negative values; e.g. angle 90, radius 46 gives x
        // = (int)(0 + 0.5) = 0 and y = 46, while angle 180 gives -45.5, which truncates to -45.
        out.x = (int) (Math.cos(radians) * radius + 0.5);
        out.y = (int) (Math.sin(radians) * radius + 0.5);
    }

    private void animateRotation(long duration, boolean hideWhenDone, float to) {
        // Starts from the current rotation, so the swing continues from wherever the spin stopped.
        animateRotation(duration, hideWhenDone, rotation, to);
    }

    private void animateRotation(long duration, boolean hideWhenDone, float from, float to) {
        setVisible(true);

        // Must be reset before reuse. The listener is replaced each call, and null clears one left
        // from an earlier hiding phase.
        rotationAnimation.reset();
        rotationAnimation.setDuration(duration);
        rotationAnimation.setRange(from, to);
        rotationAnimation.setAnimationListener(hideWhenDone ? animationEndListener : null);

        startAnimation(rotationAnimation);
    }

    private void init(Context context) {
        setVisible(false);

        // 1 dp
        final int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        // dp is truncated to an int, so at density 1.5 dp is 1 and the radius is 70 px.
        radius = 70 * dp;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);

        focusedColor = 0xFF00FF00;
        failedColor = 0xFFFF0000;

        outerBounds = new RectF();
        innerBounds = new RectF();
        tickStart = new Point();
        tickEnd = new Point();

        // With dp of 1, ticks run from radius 46 to 54, and the inner arcs lie on radius 46.
        inset = 24 * dp;

        outerStrokeWidth = 3 * dp;
        strokeWidth = 2 * dp;
        state = 0;
    }

    private void drawTick(Canvas canvas, int angle, Paint paint) {
        // draw a tick at the angle given
        computePoint(angle, radius - inset, tickStart);
        computePoint(angle, radius - inset + (inset / 3), tickEnd);
        // Points are relative to the origin, so the current center is added here.
        canvas.drawLine(tickStart.x + centerX, tickStart.y + centerY, tickEnd.x + centerX,
                tickEnd.y + centerY, paint);
    }

    private void updateBounds(int x, int y) {
        outerBounds.set(x - radius, y - radius, x + radius, y + radius);
        innerBounds.set(x - radius + inset, y - radius + inset, x + radius - inset, y + radius - inset);
    }

    private void cancelAnimation() {
        // Raised before cancel() so the end listener skips scheduling a reset.
        cancelling = true;
        removeCallbacks(resetRunnable);
        if (rotationAnimation != null) {
            rotationAnimation.cancel();
        }
        cancelling = false;
        focused = false;
        state = 0;
    }

    private int getRandomRange() {
        final int RANDOM_RANGE = 120;
        // Math.random is in [0,1), so the result runs from -60 up to 59 degrees.
        return (int) (Math.random() * RANDOM_RANGE - RANDOM_RANGE / 2);
    }

    private void setVisible(boolean visible) {
        this.visible = visible;
        invalidate();
    }

    //
    //   State modifying API
    //
    public void startFocus() {
        // Repeated calls while focusing leave the running spin alone.
        if (state == 1) {
            return;
        }

        cancelAnimation();

        baseAngle = 67;

        int range = getRandomRange();
        // Spins over 600 ms without hiding; e.g. a range of -30 turns from 67 to 37 degrees.
        animateRotation(600, false, baseAngle, baseAngle + range);
        // Set after the restart, because cancelAnimation put the state back to 0.
        state = 1;
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
        updateBounds(centerX, centerY);
    }

    public void drawIndicator(Canvas canvas) {
        // outer circle, always in the paint's base color
        paint.setStrokeWidth(outerStrokeWidth);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // Saved and restored at the end so a result colour never reaches the outer circle on the
        // next draw.
        int color = paint.getColor();
        if (state == 2) {
            paint.setColor(focused ? focusedColor : failedColor);
        }

        paint.setStrokeWidth(strokeWidth);

        // two pairs of ticks on opposite sides, turned by the current rotation
        final int TICK_DEGREES = 45;
        // With rotation 67, ticks fall at 67, 112, 247 and 292 degrees.
        drawTick(canvas, rotation, paint);
        drawTick(canvas, rotation + TICK_DEGREES, paint);
        drawTick(canvas, rotation + 180, paint);
        drawTick(canvas, rotation + 180 + TICK_DEGREES, paint);

        canvas.save();
        // On the rotated canvas, arcs from 0 and 180 span the same angles as each tick pair,
        // joining them.
        canvas.rotate(rotation, centerX, centerY);
        canvas.drawArc(innerBounds, 0, TICK_DEGREES, false, paint);
        canvas.drawArc(innerBounds, 180, TICK_DEGREES, false, paint);

        canvas.restore();

        paint.setColor(color);
    }

    public void onFocusSucceeded(boolean animate) {
        if (state != 1) {
            return;
        }

        // Swings back to baseAngle over 100 ms; animate attaches the end listener, which hides the
        // indicator 200 ms after the swing.
        animateRotation(100, animate, baseAngle);
        state = 2;
        focused = true;
    }

    public void reset() {
        cancelAnimation();
        // Hides and recenters on a later UI-thread pass, after any animation is cancelled.
        post(resetRunnable);
    }

    public void onFocusFailed(boolean animate) {
        if (state != 1) {
            return;
        }

        animateRotation(100, animate, baseAngle);
        state = 2;
        focused = false;
    }

    public int getSize() {
        return radius * 2;
    }

    /**
     * Centers the indicator within the laid-out bounds and remembers that center as the default.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // The center is in the view's own coordinates: half its width and height.
        defaultX = (r - l) / 2;
        defaultY = (b - t) / 2;
        centerX = defaultX;
        centerY = defaultY;
        updateBounds(centerX, centerY);
    }

    /**
     * Draws the focus indicator while it is visible.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (visible) {
            drawIndicator(canvas);
        }
    }

    private class RotationAnimation extends Animation {
        private float from = 1f;
        private float to = 1f;

        public RotationAnimation() {
            setFillAfter(true);
        }

        public void setRange(float from, float to) {
            this.from = from;
            this.to = to;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear in the interpolated time; e.g. 67 to 37 at time 0.5 gives 52.
            rotation = (int) (from + (to - from) * interpolatedTime);
            invalidate();
        }
    }

    private class ResetRunnable implements Runnable {
        @Override
        public void run() {
            // Returns to idle: hidden, default center, bounds recomputed and the result cleared.
            setVisible(false);
            centerX = defaultX;
            centerY = defaultY;
            state = 0;
            updateBounds(centerX, centerY);
            focused = false;
        }

    }

    private class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (!cancelling) {
                // hide and reset shortly after the animation ends
                postDelayed(resetRunnable, 200);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }
}
