/*
 * Turns touch events into taps and four-direction flings, reported through onTap and onFling.
 * onTouchEvent tracks the centroid of the active pointers and records the down point. A tap
 * candidate is dropped once movement passes the touch slop or a second pointer goes down. On
 * ACTION_UP it reports a tap if still in the tap region and within the tap timeout; otherwise it
 * measures velocity from a VelocityTracker that is obtained on the first event and recycled after
 * each check. onTouchEvent always returns false, so it never consumes events.
 */
package com.uzmap.pkg.uzcore;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TapFlingDetector {
	/**
	 * Squared once so the move check compares squared distances without a square root; for
	 * example, slop 8 gives 64, and a move of (5,6) is 61, still a tap.
	 */
	private int touchSlopSquared;
	private float lastX, lastY, downX, downY;
	/**
	 * Measured velocities are divided by this before the 1000 threshold; a scale of 2 means a
	 * fling needs twice the raw speed.
	 */
	private float velocityScale;
	private VelocityTracker velocityTracker;
	/**
	 * True from ACTION_DOWN until the centroid leaves the slop circle or another pointer goes
	 * down.
	 */
	private boolean alwaysInTapRegion;

	abstract void onTap();
    abstract void onFling(int direction);


    public TapFlingDetector(int touchSlop, float velocityScale) {
        this.velocityScale = velocityScale;
        this.touchSlopSquared = (touchSlop * touchSlop);
    }

    private void clearTapPending() {
        this.alwaysInTapRegion = false;
    }


    /**
     * A press held longer than the system tap timeout, counted from the event's down time, reports
     * nothing even if it stayed inside the slop.
     */
    private void handleTap(MotionEvent event) {
        int tapTimeout = ViewConfiguration.getTapTimeout();
        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();

        if (eventTime - downTime <= tapTimeout) {
            onTap();
        }
    }

    /**
     * Velocities are in pixels per second and are scaled; the dominant axis wins if its speed
     * exceeds 1000. For example, vx 1500 and vy -300 give onFling(16), and vx -200 and vy -1200
     * give onFling(17). Equal axis speeds, or speeds of 1000 or less, report nothing. The tracker
     * is recycled here, so the next event obtains a fresh one.
     */
    private void handleFling() {

        final VelocityTracker velocityTracker = this.velocityTracker;
        velocityTracker.computeCurrentVelocity(1000);
        int initialVelocityX = (int) (velocityTracker.getXVelocity() / this.velocityScale);
        int initialVelocityY = (int) (velocityTracker.getYVelocity() / this.velocityScale);
        int minimumVelocity = 1000;

        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }

        int absX;
        int absY;

        if (initialVelocityY < 0) {
            absY = -initialVelocityY;
        } else {
            absY = initialVelocityY;
        }

        if (initialVelocityX < 0) {
            absX = -initialVelocityX;
        } else {
            absX = initialVelocityX;
        }

        if ((initialVelocityX > minimumVelocity) && (absX > absY)) {
            onFling(16);
        } else if ((initialVelocityX < -minimumVelocity) && (absX > absY)) {
            onFling(15);
        } else if ((initialVelocityY > minimumVelocity) && (absY > absX)) {
            onFling(18);
        } else if ((initialVelocityY < -minimumVelocity) && (absY > absX)) {
            onFling(17);
        }

    }

    public boolean onTouchEvent(MotionEvent event) {


        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);

        int action = event.getAction();

        // For ACTION_POINTER_UP the lifting pointer is left out of the centroid, so the focus
        // moves to the remaining fingers.
        boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;

        final int skipIndex = pointerUp ? event.getActionIndex() : -1;

        float sumX = 0, sumY = 0;
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
        }

        // For example, pointers at x 100 and 300 give 200, and when the second one lifts the
        // result is 100.
        int div = pointerUp ? count - 1 : count;
        float x = sumX / div;
        float y = sumY / div;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {

                final float lastX = this.lastX;
                final float lastY = this.lastY;

                // While a tap is possible, the distance is measured from the down point; after
                // that it is measured from the last point, which is updated only after a move of
                // at least one pixel.
                if (alwaysInTapRegion) {
                    int deltaX = (int) (x - downX);
                    int deltaY = (int) (y - downY);
                    int distance = (deltaX * deltaX + deltaY * deltaY);
                    if (distance > touchSlopSquared) {
                        this.lastX = x;
                        this.lastY = y;
                        clearTapPending();

                        return false;
                    }
                } else {
                    boolean movedAPixel = false;
                    if ((Math.abs(lastX - x) >= 1.0F) ||
                            (Math.abs(lastY - y) >= 1.0F)) {
                        movedAPixel = true;
                    }

                    if (movedAPixel) {
                        this.lastX = x;
                        this.lastY = y;

                        return false;
                    }
                }
                break;
            }
            // A second finger ends tap candidacy and re-bases both the down and last points on the
            // new centroid.
            case MotionEvent.ACTION_POINTER_DOWN: {
                this.lastX = x;
                this.downX = x;
                this.lastY = y;
                this.downY = y;
                clearTapPending();
                return false;
            }
            // Re-basing on the remaining pointers stops the next move from looking like a jump,
            // and tap candidacy is left as it was.
            case MotionEvent.ACTION_POINTER_UP: {
                this.lastX = x;
                this.downX = x;
                this.lastY = y;
                this.downY = y;
                return false;
            }
            case MotionEvent.ACTION_DOWN: {
                this.lastX = x;
                this.downX = x;
                this.lastY = y;
                this.downY = y;
                this.alwaysInTapRegion = true;
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (alwaysInTapRegion) {
                    this.handleTap(event);
                } else {
                    this.handleFling();
                }

                break;
            }
            // A cancel also runs the fling check, so a cancelled gesture can still report a fling.
            case MotionEvent.ACTION_CANCEL: {
                this.handleFling();
                break;
            }
        }

        return false;

    }
}
