/*
 * Builds and converts Android layout params. It has factories for each layout type. toFrameParams
 * copies size and margins and turns RelativeLayout parent-alignment rules into a FrameLayout
 * gravity through the static rule table. toAbsoluteParams uses the left and top margins as the
 * position. scaleParams scales size and margins in place, rounding with scaleDimension. The only
 * shared state is the rule table, filled once when the class loads.
 */
package com.uzmap.pkg.permission;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * 对Layout相关辅助方法
 * 
 */
public final class LayoutHelper {

	/**
	 * Same values as the platform's MATCH_PARENT (-1) and WRAP_CONTENT (-2). scaleParams relies on
	 * both being negative so it leaves them unscaled.
	 */
	public static int MATCH_PARENT = -1;
	public static int WRAP_CONTENT = -2;

	/**
	 * Keyed by RelativeLayout rule verb, which is also that rule's index in getRules().
	 * toFrameParams ORs together the gravities of the set rules it finds here and ignores any rule
	 * missing from the map, such as sibling-relative ones.
	 */
	static final HashMap<Integer, Integer> GRAVITY_BY_RULE = new HashMap<Integer, Integer>();

	static {
		// 对位置与gravity做映射
		GRAVITY_BY_RULE.put(RelativeLayout.ALIGN_PARENT_TOP, Gravity.TOP);
		GRAVITY_BY_RULE.put(RelativeLayout.ALIGN_PARENT_BOTTOM, Gravity.BOTTOM);
		GRAVITY_BY_RULE.put(RelativeLayout.ALIGN_PARENT_START,
				Gravity.START);
		GRAVITY_BY_RULE.put(RelativeLayout.ALIGN_PARENT_END,
				Gravity.END);
		GRAVITY_BY_RULE.put(RelativeLayout.ALIGN_PARENT_LEFT,
				Gravity.LEFT);
		GRAVITY_BY_RULE.put(RelativeLayout.ALIGN_PARENT_RIGHT,
				Gravity.RIGHT);
		GRAVITY_BY_RULE.put(RelativeLayout.CENTER_IN_PARENT,
				Gravity.CENTER);
		GRAVITY_BY_RULE.put(RelativeLayout.CENTER_HORIZONTAL,
				Gravity.CENTER_HORIZONTAL);
		GRAVITY_BY_RULE.put(RelativeLayout.CENTER_VERTICAL,
				Gravity.CENTER_VERTICAL);
	}

	/**
	 * Rounds half up for non-negative products: 3 * 1.5 = 4.5, plus 0.5 is 5.0, giving 5. For
	 * negative products the int cast truncates toward zero, so -3 * 1.5 + 0.5 = -4.0 gives -4.
	 */
	static int scaleDimension(final int src, final float scale) {
		// 四舍五入
		return (int) (src * scale + 0.5F);
	}

	public static ViewGroup.LayoutParams createLayoutParams(final int width,
			final int height) {
		return new ViewGroup.LayoutParams(width, height);
	}

	public static AbsoluteLayout.LayoutParams createAbsoluteParams(
			final int width, final int height, final int x, final int y) {
		return new AbsoluteLayout.LayoutParams(width, height, x, y);
	}

	/**
	 * 把LayoutParams转换成FrameLayout.LayoutParams
	 */
	public static FrameLayout.LayoutParams toFrameParams(
			final ViewGroup.LayoutParams src) {
		// Width and height are copied unchanged, so MATCH_PARENT and WRAP_CONTENT carry over.
		int w = src.width;
		int h = src.height;
		FrameLayout.LayoutParams params = createFrameParams(w, h);

		// 计算gravity
		int gravity = 0;
		if (src instanceof ViewGroup.MarginLayoutParams) {
			// 复制margin
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) src;
			params.leftMargin = lp.leftMargin;
			params.topMargin = lp.topMargin;
			params.rightMargin = lp.rightMargin;
			params.bottomMargin = lp.bottomMargin;
		}
		
		if (src instanceof android.widget.RelativeLayout.LayoutParams) {
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) src;
			int[] rules = lp.getRules();
			for (int i = 0, N = rules.length; i < N; i++) {
				int rule = rules[i];
				// A rule entry is non-zero when that rule is set. For example, ALIGN_PARENT_BOTTOM
				// plus CENTER_HORIZONTAL gives Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL.
				if (rule != 0) {
					Integer g = GRAVITY_BY_RULE.get(i);
					if (g != null) {
						gravity |= g;
					}
				}
			}
		}

		// gravity stays 0 for non-relative params or when no rule maps to a gravity.
		if (gravity > 0) {
			params.gravity = gravity;
		} else {
			// 默认靠上
			params.gravity = Gravity.TOP;
		}
		
		return params;
	}

	/**
	 * 指定marginParams宽高、边距缩放
	 */
	public static void scaleParams(final ViewGroup.LayoutParams orig,
			final float scale) {
		// Params without margins are left as they are, so for them the call does nothing.
		if (!(orig instanceof ViewGroup.MarginLayoutParams)) {
			return;
		}

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) orig;
		int outW = lp.width;
		int outH = lp.height;
		int leftMargin = lp.leftMargin;
		int topMargin = lp.topMargin;
		int rightMargin = lp.rightMargin;
		int bottomMargin = lp.bottomMargin;

		int scaledMarginTop = scaleDimension(topMargin, scale);
		int scaledMarginLeft = scaleDimension(leftMargin, scale);
		int scaledMarginBottom = scaleDimension(bottomMargin, scale);
		int scaledMarginRight = scaleDimension(rightMargin, scale);

		int neww = outW;
		int newh = outH;
		// Negative sizes are the MATCH_PARENT/WRAP_CONTENT markers and are kept, while margins are
		// scaled whatever their sign. At scale 1.5, width 100 becomes 150, width -2 stays -2, and
		// margin 3 becomes 5.
		if (outW >= 0) {
			neww = scaleDimension(outW, scale);
		}
		if (outH >= 0) {
			newh = scaleDimension(outH, scale);
		}

		lp.topMargin = scaledMarginTop;
		lp.leftMargin = scaledMarginLeft;
		lp.bottomMargin = scaledMarginBottom;
		lp.rightMargin = scaledMarginRight;
		lp.width = neww;
		lp.height = newh;

		// Resetting to TOP discards any gravity set earlier, for instance by toFrameParams.
		if (orig instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) orig;
			flp.gravity = Gravity.TOP;
		}
	}

	/**
	 * 把getLayoutParams转换成AbsoluteLayout.LayoutParams
	 */
	public static AbsoluteLayout.LayoutParams toAbsoluteParams(
			final ViewGroup.LayoutParams src) {
		final int x;
		final int y;
		// Left and top margins become x and y. Right and bottom margins are dropped, and params
		// without margins are placed at 0,0.
		if (src instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) src;
			y = lp.topMargin;
			x = lp.leftMargin;
			return createAbsoluteParams(lp.width, lp.height, x, y);
		}

		x = 0;
		y = 0;
		return createAbsoluteParams(src.width, src.height, x, y);
	}

	/**
	 * 创建RelativeLayout.LayoutParams
	 * 
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 */
	public static RelativeLayout.LayoutParams createRelativeParams(
			final int w, final int h) {
		return new RelativeLayout.LayoutParams(w, h);
	}

	/**
	 * 创建LinearLayout.LayoutParams
	 * 
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 */
	public static LinearLayout.LayoutParams createLinearParams(int w, int h) {
		return new LinearLayout.LayoutParams(w, h);
	}

	/**
	 * 创建FrameLayout.LayoutParams
	 * 
	 * @param w
	 *            宽度
	 * @param h
	 *            高度
	 */
	public static FrameLayout.LayoutParams createFrameParams(int w, int h) {
		return new FrameLayout.LayoutParams(w, h);
	}

}
