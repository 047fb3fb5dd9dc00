/*
 * Holds four immutable edge coordinates; nothing checks that right is at least left or bottom at
 * least top.
 */
package com.uzmap.pkg.uzcore.external.widget.layout;

/**
 * A view's edges in pixels.
 */
public class Bounds {

    public final int left, top, right, bottom;

    public Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
