/*
 * Value object for a view's slide offset and duration, with factories for an explicit state, a
 * hidden state (both offsets -1) and a zero state (both offsets 0), the last two with duration
 * 300. mergeWith builds a new state and takes the target's values only when the target is marked
 * animated.
 */
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzcore.external.NumberUtils;

public class AnimationState {

	public int offsetX;
	public int offsetY;

	public long duration;

	public static AnimationState of(int x, int y, long duration) {
		AnimationState info = new AnimationState();
		info.offsetX = x;
		info.offsetY = y;
		info.duration = duration;
		return info;
	}

	public static AnimationState createHidden() {
		AnimationState info = new AnimationState();
		info.setHidden();
		return info;
	}

	public static AnimationState createZero() {
		AnimationState info = new AnimationState();
		info.clear();
		return info;
	}

	/**
	 * The result comes from of, so its animated flag is false whatever either input had; with a
	 * null or non-animated target, this state's own offsets and duration carry over.
	 */
	public AnimationState mergeWith(AnimationState target) {
		boolean replaceValue = target != null && target.isAnimated();

		int x = offsetX;
		int y = NumberUtils.valueOr(offsetY, -1);
		long newDuration = duration;

		if (replaceValue) {
			x = target.offsetX;
			y = target.offsetY;
			newDuration = target.duration;
		}

		return AnimationState.of(x, y, newDuration);
	}

	public void clear() {
		this.offsetX = 0;
		this.offsetY = 0;
		this.duration = 300L;
	}

	private boolean animated = false;

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public void setHidden() {
		this.offsetX = -1;
		this.offsetY = -1;
		this.duration = 300L;
	}

	public  boolean isAnimated() {
		return this.animated;
	}

	/**
	 * Only offsetX is checked, so of(-1, 50, d) also counts as hidden.
	 */
	public boolean isHidden() {
		return this.offsetX == -1;
	}
}
