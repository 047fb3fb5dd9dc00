/*
 * Turns a touch event stream into either a tap or a fling in one of four directions, reported
 * through the abstract onTap and onFling. Each event's pointers are averaged into a focus point.
 * ACTION_DOWN arms the tap region, and moving beyond the slop or a second pointer going down
 * disarms it. On ACTION_UP, an armed region within the tap timeout yields a tap; a disarmed region
 * goes to the velocity check, and ACTION_CANCEL always does. Every event of a gesture must pass
 * through onTouchEvent in order, and it returns false.
 */
package com.uzmap.pkg.uzcore;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

abstract public class FlingGestureDetector {
	private VelocityTracker mVelocityTracker;
	private int mTouchSlopSquare;
	private boolean mAlwaysInTapRegion;
	private float mLastMotionX, mLastMotionY, mVelocityScale, mDownY, mDownX;

	public FlingGestureDetector(int touchSlop, float velocityScale) {
		mVelocityScale = velocityScale;
		// Storing the squared slop lets distances be compared without a square root. Example: a
		// slop of 8 gives 64, so a move of (6, 6), squared distance 72, leaves the tap region.
		mTouchSlopSquare = touchSlop * touchSlop;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction();
		boolean handled = false;

		boolean pointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
		// A pointer that is lifting is left out of the average. Example: pointers at x 100 and 300
		// with one lifting gives a divisor of 1, so the focus is the remaining pointer.
		final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

		float sumX = 0, sumY = 0;
		final int count = ev.getPointerCount();
		for (int i = 0; i < count; i++) {
			if (skipIndex == i)
				continue;
			sumX += ev.getX(i);
			sumY += ev.getY(i);
		}
		final int div = pointerUp ? count - 1 : count;
		final float focusX = sumX / div;
		final float focusY = sumY / div;

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			mLastMotionX = mDownX = focusX;
			mLastMotionY = mDownY = focusY;
			clearTapPending();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mLastMotionX = mDownX = focusX;
			mLastMotionY = mDownY = focusY;
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = mDownX = focusX;
			mLastMotionY = mDownY = focusY;
			mAlwaysInTapRegion = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float scrollX = mLastMotionX - focusX;
			float scrollY = mLastMotionY - focusY;
			// Until the slop is exceeded, distance is measured from the down point. After that,
			// the last position updates only when the focus moves at least 1 px.
			if (mAlwaysInTapRegion) {
				int deltaX = (int) (focusX - mDownX);
				int deltaY = (int) (focusY - mDownY);
				int distance = deltaX * deltaX + deltaY * deltaY;
				if (distance > mTouchSlopSquare) {
					mLastMotionX = focusX;
					mLastMotionY = focusY;
					mAlwaysInTapRegion = false;
				}
			} else if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
				mLastMotionX = focusX;
				mLastMotionY = focusY;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mAlwaysInTapRegion) {
				handleTapUp(ev);
			} else {
				handleFling();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			handleFling();
			break;
		}
		return handled;
	}

	private void clearTapPending() {
		mAlwaysInTapRegion = false;
	}

	private void handleTapUp(MotionEvent ev) {
		final int duration = ViewConfiguration.getTapTimeout();
		if (ev.getEventTime() - ev.getDownTime() <= duration) {
			onTap();
		}
	}

	abstract public void onTap();

	private void handleFling() {
		final VelocityTracker velocityTracker = mVelocityTracker;
		// Velocity is in pixels per second, then divided by velocityScale.
		velocityTracker.computeCurrentVelocity(1000);

		final int initialVelocityX = (int) (velocityTracker.getXVelocity() / mVelocityScale);
		final int initialVelocityY = (int) (velocityTracker.getYVelocity() / mVelocityScale);

		// The tracker is recycled after each check, so the next event obtains a fresh one.
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}

		int yAbs = initialVelocityY < 0 ? -initialVelocityY : initialVelocityY;
		int xAbs = initialVelocityX < 0 ? -initialVelocityX : initialVelocityX;
		// A fling needs its dominant axis above 1000 scaled px/s. Example: vx 1500 and vy -400
		// pass the first test and report 16.
		int theta = 1000;
		if (initialVelocityX > theta && xAbs > yAbs) {
			// right
			onFling(16);
		} else if (initialVelocityX < -theta && xAbs > yAbs) {
			// left
			onFling(15);
		} else if (initialVelocityY > theta && yAbs > xAbs) {
			// down
			onFling(18);
		} else if (initialVelocityY < -theta && yAbs > xAbs) {
			// up
			onFling(17);
		}
	}

	abstract public void onFling(int flingDirect);

}
