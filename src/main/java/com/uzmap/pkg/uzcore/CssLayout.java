/*
 * Parses a position and size spec (x, y, w, h and four margins, given as CSS pixel strings) into
 * ints and turns them into RelativeLayout parameters. mergeFrom overlays another spec key by key.
 * buildLayoutParams turns overflow past the parent into negative end margins and aligns to the
 * bottom or right edge when only that margin is set.
 */
package com.uzmap.pkg.uzcore;

import android.widget.RelativeLayout;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.external.ViewUtils;

import org.json.JSONObject;

public class CssLayout {
	static final int defaultSize = ViewUtils.defaultLayoutWidth;

	private JSONObject json;

	private int top;
	private int left;
	private int width;
	private int height;
	private int marginTop;
	private int marginLeft;
	private int marginBottom;
	private int marginRight;

	public CssLayout(JSONObject json) {
		this.json = json;
		parseAll();
	}

	// "auto" fills the parent: the default size.
	private int parsePixel(String val) {
		return "auto".equals(val) ? defaultSize : UZCoreUtil.parseCssPixel(val);
	}
	
	/**
	 * Missing x and y default to 0 and missing w and h to "auto". With no JSON at all, only width
	 * and height are set and every offset and margin stays 0.
	 */
	private CssLayout parseAll() {
		if (!hasJson()) {
			width = defaultSize;
			height = defaultSize;
			return this;
		}
		
		left  = parsePixel(json.optString("x", "0"));
		top   = parsePixel(json.optString("y", "0"));
		width = parsePixel(json.optString("w", "auto"));
		height= parsePixel(json.optString("h", "auto"));

		marginTop   = parsePixel(json.optString("marginTop", "0"));
		marginLeft  = parsePixel(json.optString("marginLeft", "0"));
		marginRight = parsePixel(json.optString("marginRight", "0"));
		marginBottom= parsePixel(json.optString("marginBottom", "0"));
		return this;
	}

	/**
	 * Copies only fields whose key is present and not null in the other JSON, so an unset key
	 * keeps this layout's value even if the other's parsed default differs.
	 */
	public CssLayout mergeFrom(CssLayout other) {
		if (other == null) {
			return this;
		}

		if (other.hasValue("x")) {
			this.left = other.left;
		}

		if (other.hasValue("y")) {
			this.top = other.top;
		}

		if (other.hasValue("w")) {
			this.width  = other.width;
		}

		if (other.hasValue("h")) {
			this.height = other.height;
		}

		if (other.hasValue("marginLeft")) {
			this.marginLeft  = other.marginLeft;
		}

		if (other.hasValue("marginTop")) {
			this.marginTop   = other.marginTop;
		}

		if (other.hasValue("marginRight")) {
			this.marginRight = other.marginRight;
		}

		if (other.hasValue("marginBottom")) {
			this.marginBottom= other.marginBottom;
		}

		return this;
	}

	public boolean hasJson() {
		return json != null;
	}

	public boolean isVisibleWithin(int parentWidth, int parentHeight) {
		return width * height == 0 ||  marginTop > parentHeight || marginLeft > parentWidth ;
	}

	public boolean hasValue(String key) {
		return json != null && !StringUtils.isEmpty(key) && !json.isNull(key);
	}

	public RelativeLayout.LayoutParams buildLayoutParams(int parentWidth, int parentHeight) {
		RelativeLayout.LayoutParams lp = ViewUtils.createRelativeLayoutParams(width, height);

		// Example: parent width 1080, left 900 and width 300 give 1200, so rightMargin becomes
		// -120 and marginRight is not applied.
		int widthOffset = left + width;
		if (widthOffset > parentWidth) {
			lp.rightMargin = parentWidth - widthOffset;
		} else {
			lp.rightMargin = 0;
			lp.rightMargin += marginRight;
		}

		int heightOffset = top + height;
		if (heightOffset > parentHeight) {
			lp.bottomMargin = parentHeight - heightOffset;
		} else {
			// Reached when top plus height is 0. The increment changes the field itself, so later
			// calls start from top 1.
			if (heightOffset == 0) {
				// shift the top by one pixel when nothing has been laid out vertically
				top++;
				lp.bottomMargin = 0;
			} else {
				lp.bottomMargin = 0;
				lp.bottomMargin += marginBottom;
			}
		}

		lp.leftMargin = left;
		lp.leftMargin += marginLeft;
		lp.topMargin = top;
		lp.topMargin += marginTop;

		// Only a bottom margin with no positive top margin pins the view to the parent's bottom;
		// the same rule applies to right versus left.
		if (marginTop <= 0 && marginBottom > 0) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		}

		if (marginLeft <= 0 && marginRight > 0) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		}

		return lp;
	}
}
