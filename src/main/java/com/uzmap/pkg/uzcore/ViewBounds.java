/*
 * Holds a rectangle as four integer edges, left, top, right and bottom. The edges can be copied
 * from a View's current layout position or reset to zero. Equality and hashing use only these four
 * edges, so the scale field has no effect on either. Text output has the form
 * "[left,top,right,bottom]".
 */
package com.uzmap.pkg.uzcore;

import android.view.View;

public final class ViewBounds {
    private static int counter = 1;
    public int left;
    private float scale;
    public int top;
    public int bottom;
    public int right;


    public ViewBounds(float scale) {
        this.scale = scale;
    }

    public ViewBounds() {
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * A null view leaves the current values unchanged. The values are the layout positions
     * relative to the view's parent.
     */
    public void readFrom(View view) {
        if (view != null) {
            this.left = view.getLeft();
            this.top = view.getTop();
            this.right = view.getRight();
            this.bottom = view.getBottom();
        }
    }

    /**
     * Clears the given builder before writing, so one builder can be reused across calls. For
     * example, 0, 0, 100, 50 gives "[0,0,100,50]".
     */
    public String format(StringBuilder sb) {
        sb.setLength(0);
        sb.append('[');
        sb.append(this.left);
        sb.append(',');
        sb.append(this.top);
        sb.append(",");
        sb.append(this.right);
        sb.append(',');
        sb.append(this.bottom);
        sb.append(']');
        return sb.toString();
    }

    /**
     * Zero or negative width or height counts as empty. For example, left 10 and right 10 has
     * width 0, so the result is true.
     */
    public final boolean isEmpty() {
        if (this.left >= this.right || this.top >= this.bottom) {
            return true;
        }
        return false;
    }

    public void reset() {
        this.bottom = 0;
        this.top = 0;
        this.right = 0;
        this.left = 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ViewBounds other = (ViewBounds) obj;
            if (this.left != other.left) {
                return false;
            }
            if (this.top != other.top) {
                return false;
            }
            if (this.right != other.right) {
                return false;
            }
            if (this.bottom != other.bottom) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For example, edges 1, 2, 3 and 4 give ((1*31+2)*31+3)*31+4 = 31810. This hash matches
        // equals, since both use only the four edges.
        return (((((this.left * 31) + this.top) * 31) + this.right) * 31) + this.bottom;
    }

    @Override
    public String toString() {
        return format(new StringBuilder(32));
    }
}
