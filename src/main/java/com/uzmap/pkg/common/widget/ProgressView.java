/*
 * A view that paints a filled rectangle whose width is in proportion to its progress and repaints
 * on each setProgress.
 */
package com.uzmap.pkg.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A thin bar in one colour, filled from the left by its progress (0 to 10000).
 */
public class ProgressView extends View {

    public static final int MAX = 10000;

    private final Paint paint = new Paint();
    private int progress;

    public ProgressView(Context context, int color) {
        super(context);
        paint.setColor(color);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 12000 becomes 10000 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill scales to the current width; with a width of 200 px and progress 2500, it
        // paints 50 px.
        canvas.drawRect(0, 0, (float) getWidth() * progress / MAX, getHeight(), paint);
    }
}
