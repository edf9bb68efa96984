/*
 * Draws a rounded speech bubble behind its children, with an upward arrow tip at a chosen x
 * position. The three setters each redraw at once; onDraw rebuilds the whole path every time, so
 * no path state carries over between frames.
 */
package com.cydator.sdk.feature.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A rounded bubble drawn behind its content, with an arrow on its top edge pointing up at the
 * anchor; offset is the arrow's distance from the left edge.
 */
public class GmBubbleView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int radius;
    private int offset;
    /**
     * Arrow height and half-width in pixels: 6 dp, fixed at construction.
     */
    private final int arrow;

    public GmBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Example: a density of 3 gives an arrow of 18 px.
        arrow = (int) (6 * getResources().getDisplayMetrics().density);
        // FrameLayout skips onDraw by default; this turns it back on so the bubble is painted.
        setWillNotDraw(false);
        // Pushes the children below the arrow. It also replaces any padding given in XML, on every
        // side.
        setPadding(0, arrow, 0, 0);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        invalidate();
    }

    public void setBackGroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // The body starts arrow pixels down, leaving the top strip for the tip.
        path.addRoundRect(0, arrow, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
        // Example: with an arrow of 18 and an offset of 100, the tip is the triangle (82, 18),
        // (100, 0), (118, 18).
        path.moveTo(offset - arrow, arrow);
        path.lineTo(offset, 0);
        path.lineTo(offset + arrow, arrow);
        path.close();
        // Until setBackGroundColor is called, the paint draws in Paint's default black.
        canvas.drawPath(path, paint);
    }
}
