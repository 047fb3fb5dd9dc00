/*
 * Wraps one child view built from the widget info passed to initialize, and destroy detaches and
 * releases it. Every public method returns at once while that child is null.
 */
package com.uzmap.pkg.openapi;

import android.content.Context;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.a.j;
import com.uzmap.pkg.uzcore.external.l;
import com.uzmap.pkg.uzcore.i;
import com.uzmap.pkg.uzcore.uzmodule.e;

final class APICloudWidget extends FrameLayout {
    
    /**
     * Null until initialize runs and null again after destroy.
     */
    private i widgetView;

    APICloudWidget(Context context) {
        super(context);
    }

    void initialize(Context context, e wgtInfo) {
        j.a(wgtInfo);
        widgetView = new i(context, wgtInfo);
        widgetView.a();
        FrameLayout.LayoutParams parm = l.d(l.d_3, l.d_3);
        widgetView.setLayoutParams(parm);
        widgetView.b(false);
        widgetView.b(1);
        // The child is attached to this layout before the final call on it, so that call runs with
        // the child already in place.
        addView(widgetView);
        widgetView.d();
    }

    public void sendEvent() {
        if(widgetView == null) {
            return;
        }
    }

    public void addEventListener() {
        if(widgetView == null) {
            return;
        }
    }

    public void execScript(String winName, String frameName, String script) {
        if(widgetView == null) {
            return;
        }
    }

    public void loadUrl(String url) {
        if(widgetView == null) {
            return;
        }
    }

    public void destroy() {
        if(widgetView == null) {
            return;
        }
        // The child is detached first and the field is cleared last, so a second destroy stops at
        // the null guard.
        removeView(widgetView);
        widgetView.p();
        widgetView = null;
    }
}
