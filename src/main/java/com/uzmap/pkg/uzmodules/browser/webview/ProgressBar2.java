/*
 * Thin bar that animates its filled width toward a target measured in hundredths of a percent (0
 * to 10000). setTargetProgress sets the target and step, and a handler on the creating thread's
 * looper advances progress every 40ms, recomputing the drawn rectangle from the current width.
 * onLayout recomputes the rectangle when the size changes, and onDraw paints the colour drawable
 * into it.
 */
package com.uzmap.pkg.uzmodules.browser.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

public class ProgressBar2 extends ImageView {

    private int progress;
    private int targetProgress;

    private Rect bounds;
    private int progressStep;
    private Handler handler;

    ProgressBar2(Context context, int color) {
        super(context);
        this.initColor(color);

    }

    private void initColor(int color) {

        // 0 means no colour was given and selects a fixed default.
        if (color == 0) {
            color = 0xff45c01a;
        }

        this.setImageDrawable(new ColorDrawable(color));

        this.bounds = new Rect(0, 0, 0, 0);
        this.progress = 0;
        this.targetProgress = 0;
        this.handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each tick with code 42 advances by progressStep without passing the target. For
                // example, progress 3000 with step 700 gives 3700, a width of 37%. The tick
                // reschedules itself until the target is reached.
                if (msg.what == 42) {
                    progress = Math.min(targetProgress,
                            progress + progressStep);
                    bounds.right = getWidth() * progress / 10000;
                    invalidate();
                    if (progress < targetProgress) {
                        sendMessageDelayed(handler.obtainMessage(42), 40L);
                    }
                }
            }
        };
    }

    public void setColor(int color) {

        if (color == 0) {
            color = 0xff45c01a;
        }

        this.setImageDrawable(new ColorDrawable(color));
    }

    /**
     * First jumps to the previous target, then steps a tenth of the new distance, at least 1, per
     * tick. From 3000 to 10000 the step is 700, about ten ticks or 400ms. A lower target is reached
     * on the first tick, because Math.min caps at the target.
     */
    public void setTargetProgress(int target) {
        this.progress = this.targetProgress;
        this.targetProgress = target;
        this.progressStep = Math.max(1, (this.targetProgress - this.progress) / 10);
        // Dropping queued ticks keeps a single animation chain running.
        this.handler.removeMessages(42);
        this.handler.sendEmptyMessage(42);
    }

    public void onDraw(Canvas canvas) {
        Drawable progressDrawable = this.getDrawable();
        progressDrawable.setBounds(this.bounds);
        progressDrawable.draw(canvas);
    }

    public void onLayout(boolean changed, int l, int t, int r, int b) {
        this.bounds.left = 0;
        this.bounds.right = ((r - l) * this.progress / 10000);
        this.bounds.top = 0;
        this.bounds.bottom = (b - t);
    }
}
