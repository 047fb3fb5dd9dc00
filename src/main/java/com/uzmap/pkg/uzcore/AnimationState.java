package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzcore.external.NumberUtils;

public class AnimationState {

	public int offsetX;
	public int offsetY;

	public long duration;

	public static AnimationState of(int x, int y, long du) {
		AnimationState info = new AnimationState();
		info.offsetX = x;
		info.offsetY = y;
		info.duration = du;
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
	 * Target values win only when target is non-null and marked animated. Otherwise this state's
	 * values are kept, with offsetY passed through NumberUtils.valueOr with -1.
	 */
	public AnimationState mergeWith(AnimationState target) {
		boolean replaceValue = target != null && target.isAnimated();

		int x = offsetX;
		int y = NumberUtils.valueOr(offsetY, -1);
		long du = duration;

		if (replaceValue) {
			x = target.offsetX;
			y = target.offsetY;
			du = target.duration;
		}

		return AnimationState.of(x, y, du);
	}

	public void clear() {
		this.offsetX = 0;
		this.offsetY = 0;
		this.duration = 300L;
	}

	/**
	 * This flag is what isAnimated reports and what mergeWith checks.
	 */
	private boolean visible = false;

	public void setAnimated(boolean visible) {
		this.visible = visible;
	}

	public void setHidden() {
		this.offsetX = -1;
		this.offsetY = -1;
		this.duration = 300L;
	}

	public  boolean isAnimated() {
		return this.visible;
	}

	/**
	 * Only offsetX is tested, so any state built with an offsetX of -1 also counts as hidden.
	 */
	public boolean isHidden() {
		return this.offsetX == -1;
	}
}
