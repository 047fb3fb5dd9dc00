/*
 * Builds the paired Animation objects used for page transitions, plus four standalone slide
 * animations. createAnimation hands an AnimationSpec's type, subType and duration to build, which
 * picks a builder by type; each builder picks the motion by sub type and returns an AnimationPair
 * or null. In the sliding families, sub types 999-1002 move opposite to 0-3, with 999 reversing 0,
 * 1000 reversing 1, and so on. When no builder yields a pair, build substitutes two motionless
 * scale animations, so every caller gets a prepared pair with a positive duration. The slide
 * methods work on their own and start directly on a given view.
 */
package com.uzmap.pkg.uzcore.external;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.uzmap.pkg.uzcore.AnimationSpec;
import com.uzmap.pkg.uzcore.AnimationPair;

/**
 * 本地页面动画打包工厂
 * 
 */
public final class AnimationFactory {

	/**
	 * Entry point: spec.type chooses the animation family and spec.subType the direction within
	 * it; spec.duration is not checked here and gets its default inside build.
	 */
	public static AnimationPair createAnimation(AnimationSpec spec) {
		return AnimationFactory.build(spec.type, spec.subType, spec.duration);
	}

	// Sub types 999-1002 are the closing counterparts of sub types 0-3
	public static int toExtendedType(int type) {
		// Maps a base sub type to its counterpart by a fixed offset, e.g. 2 becomes 1001, which in
		// buildTranslate turns the top-to-bottom pair into its bottom-to-top mirror.
		return type + 999;
	}

	/**
	 * An unset duration (-1) is the default 300 ms.
	 */
	public static int resolveDuration(int type, int duration) {
		// Only the exact value -1 is replaced, so 0 or -5 come back unchanged; build later turns
		// any non-positive duration into 300 as well.
		if (-1 == duration) {
			duration = 300;
		}
		return duration;
	}

	private static AnimationPair build(int type, int value, long duration) {
		// Any non-positive duration falls back to 300 ms, e.g. 0 or -1 both become 300, while 450
		// is kept.
		if (duration <= 0) {
			duration = 300;
		}
		AnimationPair ap = null;
		// Types 0, 1, 2 and 4 have builders that return pairs for sub types 0-3 and 999-1002; any
		// other type, or any other sub type, leaves ap null and reaches the fallback below.
		switch (type) {
		case 0:
			ap = buildTranslate(value);
			break;
		case 1:
			ap = buildTranslateScale(value);
			break;
		case 2:
			ap = buildAlpha(value);
			break;
		case 3:
			ap = buildReserved1(value);
			break;
		case 4:
			ap = buildScaleTranslate(value);
			break;
		case 5:
			ap = buildReserved2(value);
			break;
		case 6:
			ap = buildReserved3(value);
			break;
		case 7:
			ap = buildReserved4(value);
			break;
		case 8:
			ap = buildReserved5(value);
			break;
		case 9:
			ap = buildReserved6(value);
			break;
		}
		// The fallback pair scales from 1 to 1 on both axes, which leaves the views unchanged. Its
		// duration is forced to 200 ms, overriding the caller's value, e.g. a 500 ms request for
		// type 3 runs for 200 ms.
		if (null == ap) {
			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), new ScaleAnimation(1, 1, 1, 1));

			duration = 200;
		}
		// Every returned pair, fallback included, goes through prepare and then setDuration, in
		// that order.
		ap.prepare();
		ap.setDuration(duration);
		return ap;
	}

	/**
	 * Slides both views: the first animation brings a view in from one parent-sized step away and
	 * the second pushes the other view the same distance out. TranslateAnimation arguments are
	 * fromX, toX, fromY, toY, each as a fraction of the parent's size.
	 */
	private static AnimationPair buildTranslate(int subType) {
		AnimationPair ap = null;
		switch (subType) {
		case 0:
			// Sub type 0: the first view moves from x = 1.0 (one parent width to the right) to 0
			// while the second moves from 0 to -1.0, so both travel leftward together.
			TranslateAnimation enterFromRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			TranslateAnimation exitToLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			ap = new AnimationPair(enterFromRight, exitToLeft);
			break;
		case 1:
			TranslateAnimation enterFromLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			TranslateAnimation exitToRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			ap = new AnimationPair(enterFromLeft, exitToRight);
			break;
		case 2:
			TranslateAnimation enterFromTop = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			TranslateAnimation exitToBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f);
			ap = new AnimationPair(enterFromTop, exitToBottom);
			break;
		case 3:
			TranslateAnimation enterFromBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			TranslateAnimation exitToTop = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f);
			ap = new AnimationPair(enterFromBottom, exitToTop);
			break;

		// Sub type 999 reverses sub type 0: the first view comes from -1.0 and the second leaves
		// to 1.0, so both travel rightward; 1000-1002 reverse 1-3 the same way.
		case 999:
			TranslateAnimation returnFromLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			TranslateAnimation closeToRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			ap = new AnimationPair(returnFromLeft, closeToRight);
			break;

		case 1000:
			TranslateAnimation returnFromRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			TranslateAnimation closeToLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			ap = new AnimationPair(returnFromRight, closeToLeft);
			break;

		case 1001:
			TranslateAnimation returnFromBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			TranslateAnimation closeToTop = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f);
			ap = new AnimationPair(returnFromBottom, closeToTop);
			break;
		case 1002:
			TranslateAnimation returnFromTop = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			TranslateAnimation closeToBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f);
			ap = new AnimationPair(returnFromTop, closeToBottom);
			break;
		}
		return ap;
	}

	/**
	 * Only one view moves here. For 0-3 the sliding animation is the first of the pair and the
	 * second is motionless, e.g. sub type 3 slides the first view up from one parent height below.
	 */
	private static AnimationPair buildTranslateScale(int subType) {
		AnimationPair ap = null;
		switch (subType) {
		case 0:
			TranslateAnimation enterFromRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			// A scale from 1 to 1 on both axes keeps the view as it is for the pair's duration,
			// serving as the idle half.
			ap = new AnimationPair(enterFromRight, new ScaleAnimation(1, 1, 1, 1));

			break;

		case 1:
			TranslateAnimation enterFromLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			ap = new AnimationPair(enterFromLeft, new ScaleAnimation(1, 1, 1, 1));
			break;

		case 2:
			TranslateAnimation enterFromTop = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0);
			ap = new AnimationPair(enterFromTop, new ScaleAnimation(1, 1, 1, 1));
			break;

		case 3:
			TranslateAnimation enterFromBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
			ap = new AnimationPair(enterFromBottom, new ScaleAnimation(1, 1, 1, 1));
			break;

		// For 999-1002 the sliding animation is passed second and moves out from 0 to one parent
		// size away, and the pair is then reversed; e.g. 999 moves it right from 0 to 1.0.
		case 999:

			TranslateAnimation closeToRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), closeToRight);
			ap.reverse();
			break;

		case 1000:

			TranslateAnimation closeToLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), closeToLeft);
			ap.reverse();
			break;

		case 1001:
			TranslateAnimation closeToTop = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f);
			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), closeToTop);
			ap.reverse();
			break;
		case 1002:

			TranslateAnimation closeToBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f);
			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), closeToBottom);
			ap.reverse();
			break;
		}
		return ap;
	}

	/**
	 * Fades instead of sliding, so direction has no effect: both ranges of sub types build the
	 * same fade-in/fade-out pair, and any other sub type returns null.
	 */
	private static AnimationPair buildAlpha(int subType) {
		AnimationPair ap = null;
		switch (subType) {
		case 0:
		case 1:
		case 2:
		case 3:
			// The incoming fade starts at 0.2 opacity rather than 0, while the outgoing fade goes
			// all the way to 0.
			AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1.0f);
			AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
			ap = new AnimationPair(fadeIn, fadeOut);
			break;
		case 999:
		case 1000:
		case 1001:
		case 1002:
			AlphaAnimation returnFadeIn = new AlphaAnimation(0.2f, 1.0f);
			AlphaAnimation closeFadeOut = new AlphaAnimation(1.0f, 0.0f);
			ap = new AnimationPair(returnFadeIn, closeFadeOut);
			break;
		}
		return ap;
	}

	/**
	 * 预留1
	 * 
	 */
	private static AnimationPair buildReserved1(int subType) {
		AnimationPair ap = null;
		switch (subType) {
		}
		return ap;
	}

	/**
	 * Every sub type here follows the 999-1002 layout of buildTranslateScale: the motionless scale
	 * comes first, the sliding animation second, and the pair is reversed. Sub type 0 moves left,
	 * 1 right, 2 down and 3 up; 999-1002 move right, left, up and down.
	 */
	private static AnimationPair buildScaleTranslate(int subType) {
		AnimationPair ap = null;
		switch (subType) {
		case 0:

			TranslateAnimation exitToLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), exitToLeft);
			ap.reverse();
			break;

		case 1:

			TranslateAnimation exitToRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), exitToRight);
			ap.reverse();
			break;

		case 2:

			TranslateAnimation exitToBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f);
			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), exitToBottom);
			ap.reverse();
			break;

		case 3:

			TranslateAnimation exitToTop = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f);

			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), exitToTop);
			ap.reverse();
			break;

		case 999:

			// -0.0f equals 0, so this slide is purely horizontal, to 1.0 of the parent width.
			TranslateAnimation closeToRight = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -0.0f);
			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), closeToRight);
			ap.reverse();
			break;

		case 1000:

			TranslateAnimation closeToLeft = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1,
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), closeToLeft);
			ap.reverse();
			break;

		case 1001:

			TranslateAnimation closeToTop = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1);
			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), closeToTop);
			ap.reverse();
			break;

		case 1002:

			TranslateAnimation closeToBottom = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
			ap = new AnimationPair(new ScaleAnimation(1, 1, 1, 1), closeToBottom);
			ap.reverse();
			break;
		}
		return ap;
	}

	private static AnimationPair buildReserved2(int subType) {
		AnimationPair ap = null;
		switch (subType) {
		}
		return ap;
	}

	private static AnimationPair buildReserved3(int subType) {
		AnimationPair ap = null;
		switch (subType) {
		}
		return ap;
	}

	private static AnimationPair buildReserved4(int subType) {
		AnimationPair ap = null;
		switch (subType) {
		}
		return ap;
	}

	private static AnimationPair buildReserved5(int subType) {
		AnimationPair ap = null;
		switch (subType) {
		}
		return ap;
	}

	private static AnimationPair buildReserved6(int subType) {
		AnimationPair ap = null;
		switch (subType) {
		}
		return ap;
	}
	
	/**
	 * The four slide methods share one pattern: motion is measured against the view's own size,
	 * lasts a fixed 300 ms, starts at once when a view is given, and the animation is returned
	 * either way so a caller can keep it or start it later. Here the view moves down from its
	 * place by its own full height.
	 */
	public static TranslateAnimation slideOutDown(View v) {

		TranslateAnimation slideOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, +1.0f);
		slideOut.setDuration(300);
		// A null view is allowed: nothing starts, but the configured animation is still returned.
		if (null != v) {
			v.startAnimation(slideOut);
		}
		return slideOut;
	}

	/**
	 * Opposite of slideOutDown: the view starts one own height below and ends in place.
	 */
	public static TranslateAnimation slideInUp(View v) {

		TranslateAnimation slideIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		slideIn.setDuration(300);
		if (null != v) {
			v.startAnimation(slideIn);
		}
		return slideIn;
	}

	/**
	 * The view moves up from its place by its own full height.
	 */
	public static TranslateAnimation slideOutUp(View v) {

		TranslateAnimation slideOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		slideOut.setDuration(300);
		if (null != v) {
			v.startAnimation(slideOut);
		}
		return slideOut;
	}

	/**
	 * The view starts one own height above and drops into place.
	 */
	public static TranslateAnimation slideInDown(View v) {

		TranslateAnimation slideIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		slideIn.setDuration(300);
		if (null != v) {
			v.startAnimation(slideIn);
		}
		return slideIn;
	}
}
