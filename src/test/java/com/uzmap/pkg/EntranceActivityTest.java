package com.uzmap.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Job 1: the launcher brings up the runtime and shows the widget's start page with the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class EntranceActivityTest {

    static EntranceActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<EntranceActivity> controller =
                Robolectric.buildActivity(EntranceActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void startShowsStartPageWithBridge() {
        EntranceActivity activity = launch();
        FrameWebView page = activity.getPageManager().getContainer().getChildCount() > 0
                ? (FrameWebView) ((android.view.ViewGroup) activity.getPageManager().getContainer()
                        .getChildAt(0)).getChildAt(0)
                : null;
        assertNotNull(page);
        ShadowWebView web = shadowOf((WebView) page);
        assertEquals("file:///android_asset/widget/index.html", web.getLastLoadedUrl());
        assertSame(page.getApiModule(), web.getJavascriptInterface(BridgeScript.bridgeName));
        assertNotNull(web.getJavascriptInterface(FrameWebView.LOCAL_STORAGE));
    }
}
