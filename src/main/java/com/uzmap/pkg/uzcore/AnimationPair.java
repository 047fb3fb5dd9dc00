/*
 * Holds the entering and exiting animations of one page transition and configures them together.
 * prepare applies fill, background and interpolator settings; reverse flips which animation draws
 * on top and records that, so a later prepare keeps the flipped order. setDuration gives both the
 * same length.
 */
package com.uzmap.pkg.uzcore;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;

import com.uzmap.pkg.uzcore.external.ViewUtils;

public class AnimationPair {

	public Animation enterAnimation;
	public Animation exitAnimation;

	public AnimationPair(Animation in, Animation out) {
		enterAnimation = in;
		exitAnimation  = out;
	}

	/**
	 * Set only by reverse and never cleared; once true, prepare leaves the z-adjustment alone.
	 */
	private boolean reversed;

	public void prepare() {
		enterAnimation.setFillEnabled(true);
		enterAnimation.setFillAfter(true);
		if (ViewUtils.sdkInt >= 14) {
			enterAnimation.setBackgroundColor(ViewUtils.hardwareAccelFlag);
		}
		enterAnimation.setDetachWallpaper(false);
		enterAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		if (ViewUtils.sdkInt >= 14) {
			exitAnimation.setBackgroundColor(ViewUtils.hardwareAccelFlag);
		}
		exitAnimation.setDetachWallpaper(false);
		exitAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		// By default the entering view draws above the exiting one; this is skipped after reverse
		// so its swap survives.
		if (!reversed) {
			enterAnimation.setZAdjustment(Animation.ZORDER_TOP);
			exitAnimation.setZAdjustment(Animation.ZORDER_NORMAL);
		}
	}

	public void setDuration(long duration) {
		enterAnimation.setDuration(duration);
		exitAnimation.setDuration(duration);
	}

	public boolean isReversed() {
		return reversed;
	}

	public void reverse() {
		reversed = true;

		enterAnimation.setZAdjustment(Animation.ZORDER_NORMAL);
		exitAnimation.setZAdjustment(Animation.ZORDER_TOP);
	}
}
