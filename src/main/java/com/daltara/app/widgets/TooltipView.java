/*
 * A FrameLayout that places itself next to an anchor view and draws an arrow pointing at it.
 * setArrowLocation picks the side and builds the arrow triangle. Each layout pass reads the
 * anchor's screen position, computes the tooltip's x and y and the arrow's offset, and moves the
 * tooltip with setX and setY. dispatchDraw then paints the arrow over the children. While
 * attached, the tooltip is its parent's touch listener and reports touches outside its bounds to
 * an OutsideTouchListener.
 */
package com.daltara.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ourcartapp.R;
import com.daltara.app.utils.NumberUtils;

public class TooltipView extends FrameLayout implements View.OnTouchListener {

    private final Point tooltipPosition = new Point();
    private final Path arrowPath = new Path();
    private final Paint fillPaint, borderPaint;
    /**
     * The x value is the arrow's base width and y is its depth toward the anchor; for RIGHT the
     * path lays the depth along x instead.
     */
    private final Point arrowSize;
    private final int arrowMargin;
    private final int strokeWidth;
    private View anchor;
    private int arrowDirection;
    private final int anchorId;
    /**
     * The position of the arrow path's origin in this view's coordinates, set in onLayout and read
     * in dispatchDraw.
     */
    private Point arrowOffset = new Point();
    private OutsideTouchListener outsideTouchListener;
    private final DisplayMetrics displayMetrics;

    private Rect visibleFrame = new Rect();

    public TooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TooltipView, 0, 0);
        int borderColor, fillColor, arrowHeight, arrowWidth;
        arrowMargin = attributes.getDimensionPixelSize(R.styleable.TooltipView_arrowMargin, 0);
        borderColor = attributes.getColor(R.styleable.TooltipView_arrowStrokeColor, 0);
        arrowHeight = attributes.getDimensionPixelSize(R.styleable.TooltipView_arrowHeight, 0);
        arrowWidth = attributes.getDimensionPixelSize(R.styleable.TooltipView_arrowWidth, 0);
        fillColor = attributes.getColor(R.styleable.TooltipView_arrowFillColor, 0);
        strokeWidth = attributes.getDimensionPixelSize(R.styleable.TooltipView_arrowStrokeWidth, 0);
        anchorId = attributes.getResourceId(R.styleable.TooltipView_anchor, 0);
        arrowSize = new Point(arrowWidth, arrowHeight);

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        // A fill colour of 0 falls back to white, so an explicitly transparent fill also becomes
        // white.
        fillPaint.setColor(fillColor != 0 ? fillColor : Color.WHITE);
        fillPaint.setAntiAlias(true);

        attributes.recycle();
        displayMetrics = getResources().getDisplayMetrics();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so the arrow sits on top of them. For TOP the offset is
        // negative, which puts the arrow above the view's own bounds, where it shows only if the
        // parent does not clip its children.
        super.dispatchDraw(canvas);
        canvas.save();
        canvas.translate(arrowOffset.x, arrowOffset.y);
        canvas.drawPath(arrowPath, fillPaint);
        canvas.drawPath(arrowPath, borderPaint);
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        // The tooltip then becomes the parent's touch listener, replacing any listener the parent
        // had; the parent must be a ViewGroup.
        super.onAttachedToWindow();
        ((ViewGroup)getParent()).setOnTouchListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with onAttachedToWindow, so the parent neither keeps nor calls a detached tooltip.
        ((ViewGroup)getParent()).setOnTouchListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // An anchor set with setAnchor takes priority. Otherwise the anchor is looked up by id
        // under the parent once and cached in the anchor field.
        if (anchor != null || anchorId != 0) {
            if (anchor == null) {
                anchor = ((ViewGroup)getParent()).findViewById(anchorId);
            }
            int xy[] = {0, 0};
            anchor.getLocationOnScreen(xy);
            // Subtracting visibleFrame.top below turns screen y into y from the top of the
            // window's visible area, which is then passed to setY.
            anchor.getWindowVisibleDisplayFrame(visibleFrame);

            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();

            // Any direction other than the three cases leaves tooltipPosition unchanged, so the
            // tooltip goes to its last computed position, which starts at 0,0.
            switch (arrowDirection) {
                case Gravity.TOP:
                    // The tooltip is centred on the anchor, then passed to NumberUtils.clamp with
                    // the left margin and the screen width minus its width and right margin.
                    tooltipPosition.x = NumberUtils.clamp(anchor.getWidth() / 2 + xy[0] - getWidth() / 2,
                            displayMetrics.widthPixels - getWidth() - params.rightMargin, params.leftMargin);
                    // The tooltip is placed below the anchor's bottom edge with a gap of
                    // arrowMargin plus the arrow height, leaving room for the arrow.
                    tooltipPosition.y = anchor.getHeight() + xy[1] - visibleFrame.top + arrowMargin + arrowSize.y;
                    // Example: an anchor at x 100 and 80 wide, with a 20 px arrow and the tooltip
                    // at x 40, gives an offset of 140 - 10 - 40 = 90, so the arrow's tip lands at
                    // the anchor's centre.
                    arrowOffset.x = anchor.getWidth() / 2 + xy[0] - arrowSize.x / 2 - tooltipPosition.x;
                    // The arrow is lifted by its height and pushed back down by the stroke width,
                    // so its base overlaps the tooltip's top edge by one stroke.
                    arrowOffset.y = -arrowSize.y + strokeWidth;
                    break;
                case Gravity.BOTTOM:
                    tooltipPosition.x = NumberUtils.clamp(anchor.getWidth() / 2 + xy[0] - getWidth() / 2,
                            displayMetrics.widthPixels - getWidth() - params.rightMargin, params.leftMargin);
                    // For BOTTOM the tooltip is placed above the anchor, and the arrow hangs off
                    // its bottom edge.
                    tooltipPosition.y = xy[1] - visibleFrame.top - getHeight() - arrowSize.y - arrowMargin;
                    arrowOffset.x = anchor.getWidth() / 2 + xy[0] - arrowSize.x / 2 - tooltipPosition.x;
                    arrowOffset.y = getHeight() - strokeWidth;
                    break;
                case Gravity.RIGHT:
                    // For RIGHT the tooltip is placed to the anchor's left, with the arrow on its
                    // right side pointing at the anchor; no clamping is applied in this case.
                    tooltipPosition.x = xy[0] - arrowMargin - arrowSize.y - getWidth();
                    tooltipPosition.y = xy[1] - visibleFrame.top + (anchor.getHeight() / 2 - getHeight() / 2);
                    arrowOffset.x = getWidth() - strokeWidth;
                    // The arrow is centred vertically on the tooltip's side; its base width runs
                    // along y here.
                    arrowOffset.y = getHeight() / 2 - arrowSize.x / 2;
                    break;
            }
            setX(tooltipPosition.x);
            setY(tooltipPosition.y);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The hit rect is in parent coordinates, and so is the event, because the listener is set
        // on the parent. Returning false lets the parent go on handling the touch.
        Rect hitRect = new  Rect();
        getHitRect(hitRect);
        if (!hitRect.contains((int)event.getX(), (int)event.getY()) && outsideTouchListener != null) {
            outsideTouchListener.onOutsideTouch();
        }
        return false;
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
        // The new layout pass runs onLayout, which recomputes the position against the new anchor.
        requestLayout();
    }

    /**
     * Only the direction and path change here; no layout is requested, so the position is updated
     * at the next layout pass.
     */
    public void setArrowLocation(int gravity) {
        arrowDirection = gravity;
        arrowPath.reset();
        switch (arrowDirection) {
            case Gravity.TOP:
                // The paths are left open. The fill closes them implicitly, but the stroke draws
                // only the two slanted sides, so no border line crosses the arrow's base.
                arrowPath.moveTo(0, arrowSize.y);
                arrowPath.lineTo(arrowSize.x / 2, 0);
                arrowPath.lineTo(arrowSize.x, arrowSize.y);
                break;
            case Gravity.BOTTOM:
                arrowPath.moveTo(0, 0);
                arrowPath.lineTo(arrowSize.x / 2, arrowSize.y);
                arrowPath.lineTo(arrowSize.x, 0);
                break;
            case Gravity.RIGHT:
                arrowPath.moveTo(0, 0);
                // The tip lies arrowSize.y to the right, halfway down the arrowSize.x tall base.
                arrowPath.lineTo(arrowSize.y, arrowSize.x / 2);
                arrowPath.lineTo(0, arrowSize.x);
                break;
            default: break;
        }
    }

    public void setOnTouchOutsideListener(OutsideTouchListener l) {
        outsideTouchListener = l;
    }

    public interface OutsideTouchListener {
        void onOutsideTouch();
    }
}
