/*
 * enable attaches one global-layout listener per activity to the first child of the content frame.
 * The listener is kept in a weak map, so a finished activity's entry can be collected. disable
 * detaches it and restores full height. Each layout pass compares the visible frame's bottom with
 * the last one seen and resizes only when it has moved.
 */
package com.uzmap.pkg.uzcore.external;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the content above the soft keyboard while the window is full screen or has a translucent
 * status bar, where the window's adjust-resize no longer shrinks it: the content's view is given
 * the height that the keyboard leaves visible. Windows that pan for the keyboard need no help
 * (StatusBarHelper skips them).
 */
public final class ImmersiveHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final Map<Activity, ImmersiveHelper> helpers = new WeakHashMap<Activity, ImmersiveHelper>();

    private final View content;
    private final Rect visible = new Rect();
    private int lastBottom;

    private ImmersiveHelper(View content) {
        this.content = content;
    }

    public static void enable(Activity activity) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        // A second enable for the same activity does nothing, as does an activity whose content
        // frame is missing or empty.
        if (helpers.containsKey(activity) || parent == null || parent.getChildCount() == 0) {
            return;
        }
        ImmersiveHelper helper = new ImmersiveHelper(parent.getChildAt(0));
        helpers.put(activity, helper);
        helper.content.getViewTreeObserver().addOnGlobalLayoutListener(helper);
    }

    public static void disable(Activity activity) {
        ImmersiveHelper helper = helpers.remove(activity);
        if (helper != null) {
            helper.content.getViewTreeObserver().removeOnGlobalLayoutListener(helper);
            // Restoring full height undoes any shrink left from a keyboard that was open at the
            // time.
            helper.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onGlobalLayout() {
        content.getWindowVisibleDisplayFrame(visible);
        // Skipping unchanged bottoms matters because setHeight requests a layout, which calls this
        // again.
        if (visible.bottom == lastBottom) {
            return;
        }
        lastBottom = visible.bottom;
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        // The root view's height stands for the screen, so the keyboard's share is whatever lies
        // below the visible bottom.
        int screen = content.getRootView().getHeight();
        // A keyboard takes more than a quarter of the screen; smaller changes are bars.
        if (screen - visible.bottom > screen / 4) {
            setHeight(visible.bottom - location[1]);
        } else {
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // Only a real change requests a layout, and a view with no layout params is left alone.
        if (lp != null && lp.height != height) {
            lp.height = height;
            content.requestLayout();
        }
    }
}
