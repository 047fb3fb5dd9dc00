/*
 * Turns x, y, w, h and margin attributes from module parameters into RelativeLayout parameters.
 * Values are parsed once, in the constructor, with UZCoreUtil.parseCssPixel. mergeFrom copies only
 * the attributes another config actually has. toLayoutParams places the view in a w by h
 * container, turning overflow into negative end margins. A config built from ready LayoutParams
 * skips parsing and returns those params unchanged.
 */
package com.uzmap.pkg.uzcore;

import android.widget.RelativeLayout;

import com.uzmap.pkg.base.view.LayoutFactory;
import com.uzmap.pkg.base.util.StringUtils;
import com.uzmap.pkg.uzcore.layout.tab.TabLayoutParams;
import com.uzmap.pkg.uzcore.uzmodule.ModuleParamsBase;

public class ViewLayoutConfig {

    static final int DEFAULT_SIZE = LayoutFactory.DEFAULT_SIZE;

    private RelativeLayout.LayoutParams params;
    private ModuleParamsBase attrs;

    public int positionX, positionY;
    public int width, height;
    public int marginLeft, marginTop;
    public int marginBottom, marginRight;

    /**
     * Copied onto the TabLayoutParams created in toLayoutParams.
     */
    public boolean fixed = false;

    public ViewLayoutConfig() {
        parseAttributes();
    }

    public ViewLayoutConfig(ModuleParamsBase attrs) {
        this.attrs = attrs;
        parseAttributes();
    }

    public ViewLayoutConfig(RelativeLayout.LayoutParams params) {
        this.params = params;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * Without attributes, width and height fall back to DEFAULT_SIZE and position and margins stay
     * 0. Otherwise a missing key defaults to "0", or to "auto" for w and h.
     */
    private ViewLayoutConfig parseAttributes() {
        if (!hasAttrs()) {
            width = DEFAULT_SIZE;
            height = DEFAULT_SIZE;
            return this;
        }

        positionX = parseCssValue(this.attrs.optString("x", "0"));
        positionY = parseCssValue(this.attrs.optString("y", "0"));

        width = parseCssValue(this.attrs.optString("w", "auto"));
        height = parseCssValue(this.attrs.optString("h", "auto"));

        marginTop = parseCssValue(this.attrs.optString("marginTop", "0"));
        marginLeft = parseCssValue(this.attrs.optString("marginLeft", "0"));
        marginRight = parseCssValue(this.attrs.optString("marginRight", "0"));
        marginBottom = parseCssValue(this.attrs.optString("marginBottom", "0"));

        return this;
    }

    public boolean hasAttr(String key) {
        if (this.attrs == null) {
            return false;
        }

        if (StringUtils.isEmpty(key)) {
            return false;
        }

        // A key counts as present only if it exists with a non-null value.
        return !this.attrs.isNull(key);
    }

    public boolean hasAttrs() {
        return this.attrs != null;
    }

    /**
     * Overrides only the fields whose keys c has, using the values c already parsed. Example: if c
     * has only w=100, width changes to 100 and every other field is kept.
     */
    public ViewLayoutConfig mergeFrom(ViewLayoutConfig c) {
        if (c == null) {
            return this;
        }

        if (c.hasAttr("x")) {
            this.positionX = c.positionX;
        }
        if (c.hasAttr("y")) {
            this.positionY = c.positionY;
        }
        if (c.hasAttr("w")) {
            this.width = c.width;
        }
        if (c.hasAttr("h")) {
            this.height = c.height;
        }
        if (c.hasAttr("marginLeft")) {
            this.marginLeft = c.marginLeft;
        }
        if (c.hasAttr("marginTop")) {
            this.marginTop = c.marginTop;
        }
        if (c.hasAttr("marginRight")) {
            this.marginRight = c.marginRight;
        }
        if (c.hasAttr("marginBottom")) {
            this.marginBottom = c.marginBottom;
        }

        return this;
    }

    /**
     * Out of bounds when width or height is 0, or when the top or left margin is larger than the
     * container.
     */
    public boolean isOutOfBounds(int w, int h) {
        if (width * height == 0 || this.marginTop > h ||
                this.marginLeft > w) {
            return true;
        }
        return false;
    }

    public RelativeLayout.LayoutParams toLayoutParams(int w, int h) {
        if (this.params != null) {
            return this.params;
        }

        TabLayoutParams lp = LayoutFactory.createParams(width, height);

        lp.setFixed(fixed);

        // Example: positionX 300, width 200 and w 400 give 500 > 400, so rightMargin becomes -100
        // and marginRight is ignored; the vertical case works the same way.
        int rawXWidth = positionX + width;

        if (rawXWidth > w) {
            lp.rightMargin = w - rawXWidth;
        } else {
            lp.rightMargin = 0;
            lp.rightMargin += marginRight;
        }

        int rawYHeight = positionY + height;

        if (rawYHeight > h) {
            lp.bottomMargin = h - rawYHeight;
        } else if (rawYHeight == 0) {
            positionY += 1;
            lp.bottomMargin = 0;
        } else {
            lp.bottomMargin = 0;
            lp.bottomMargin += marginBottom;
        }

        lp.leftMargin = positionX;
        lp.leftMargin += marginLeft;

        lp.topMargin = positionY;
        lp.topMargin += marginTop;

        // With only marginBottom given, the view is pinned to the parent's bottom; in the same
        // way, marginRight alone pins it to the right.
        if (!hasAttr("marginTop") && hasAttr("marginBottom")) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }

        if (!hasAttr("marginLeft") && hasAttr("marginRight")) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }

        return lp;
    }

    private int parseCssValue(String value) {
        return UZCoreUtil.parseCssPixel(value);
    }

}
