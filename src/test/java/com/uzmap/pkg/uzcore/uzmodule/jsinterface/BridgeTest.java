/*
 * Exercises the bridge objects that a page of the running app exposes. It covers dialogs whose
 * buttons answer the page's callbacks, the forbidden preference and access list that stop calls,
 * the message sent for an unbound name, and localStorage that lasts across activity restarts. Each
 * test reads the interface registered on the page's WebView shadow, then inspects the last
 * recorded script or the latest dialog.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Jobs 2, 3 and 9: the page's bridge objects of the running app, its security policy, the
 * dialogs it opens and the page's localStorage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class BridgeTest {

    /**
     * Casts whatever is registered under BridgeScript.bridgeName. If nothing is registered, the
     * next call on the result throws.
     */
    private static ApiModule bridge(FrameWebView page) {
        return (ApiModule) shadowOf((WebView) page).getJavascriptInterface(BridgeScript.bridgeName);
    }

    /**
     * Throws when no script has been recorded, since index -1 is out of range.
     */
    private static String lastScript(FrameWebView page) {
        List<String> scripts = AppHarness.scripts(page);
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void dialogsAnswerThePageWithTheButtonAndText() {
        FrameWebView page = AppHarness.page(AppHarness.start().get(), "root");
        ApiModule api = bridge(page);
        assertEquals("alert", api.A(31));

        // The whole answer script starts with the bridge name and ends with true. The Ok button
        // answers as buttonIndex 1.
        api.G(31, "{\"arg\":{\"title\":\"T\",\"msg\":\"M\"},\"cbId\":1}");
        AppHarness.press("Ok");
        assertEquals(BridgeScript.bridgeName + "$cb.on('1',JSON.parse('{\\\"buttonIndex\\\":1}'), '',true);",
                lastScript(page));

        // one button only: it is the first
        api.G(32, "{\"arg\":{\"msg\":\"M\",\"buttons\":[\"Go\"]},\"cbId\":2}");
        AppHarness.press("Go");
        assertTrue(lastScript(page).contains("'2',JSON.parse('{\\\"buttonIndex\\\":1}')"));

        // With two buttons, Yes is index 2, and the typed text travels in the same answer.
        api.G(33, "{\"arg\":{\"msg\":\"M\",\"buttons\":[\"No\",\"Yes\"]},\"cbId\":3}");
        AppHarness.type("typed");
        AppHarness.press("Yes");
        assertTrue(lastScript(page).contains("'3',JSON.parse('{\\\"buttonIndex\\\":2,\\\"text\\\":\\\"typed\\\"}')"));
    }

    @Test
    public void untrustedPageAndForbiddenCallsAnswerNothing() {
        ActivityController<EntranceActivity> app = AppHarness.start();
        FrameConfig config = AppRuntime.getInstance().getStartupConfig();
        // Once api.confirm is listed as forbidden, the call with id 32 returns null and shows no
        // dialog.
        config.preferences.put("forbidden", "api.confirm");
        FrameWebView page = AppHarness.page(app.get(), "root");
        assertNull(bridge(page).G(32, "{\"arg\":{\"msg\":\"M\"},\"cbId\":1}"));
        assertNull(ShadowDialog.getLatestDialog());

        // a page whose config trusts one origin, showing a page of another or of a look-alike host
        config.access.clear();
        config.access.add("https://trusted.example");
        // Access changes only reach a new activity, so the old one is torn down before the app
        // starts again.
        app.pause().stop().destroy();
        page = AppHarness.page(AppHarness.start().get(), "root");
        // Neither another host nor a host that only begins with the trusted name lets the call
        // with id 31 show a dialog.
        for (String url : new String[] {"https://other.example/page.html", "https://trusted.example.evil.net/page.html"}) {
            page.loadUrl(url);
            AppHarness.idle();
            bridge(page).G(31, "{\"arg\":{\"msg\":\"M\"},\"cbId\":1}");
            assertNull(ShadowDialog.getLatestDialog());
        }
        // A page on the exact trusted origin gets the AlertDialog.
        page.loadUrl("https://trusted.example/page.html");
        AppHarness.idle();
        bridge(page).G(31, "{\"arg\":{\"msg\":\"M\"},\"cbId\":1}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void unboundModuleMessageGoesToThePageFunction() {
        FrameWebView page = AppHarness.page(AppHarness.start().get(), "root");
        // For the name alert, the page receives a script calling alert with a non-empty quoted
        // string.
        bridge(page).R("alert");
        AppHarness.idle();
        assertTrue(lastScript(page).matches("alert\\(\".+\"\\);"));
    }

    @Test
    public void localStorageLastsAcrossRestarts() {
        ActivityController<EntranceActivity> app = AppHarness.start();
        // Storage has its own interface, registered under FrameWebView.LOCAL_STORAGE apart from
        // the main bridge.
        LocalStorageBridge storage = (LocalStorageBridge) shadowOf((WebView) AppHarness.page(app.get(), "root"))
                .getJavascriptInterface(FrameWebView.LOCAL_STORAGE);
        storage.setItem("a", "1");
        storage.setItem("b", "2");
        storage.removeItem("b");
        // After a full teardown and restart, a is still there and b, removed before, stays absent.
        // clear then empties the store.
        app.pause().stop().destroy();
        storage = (LocalStorageBridge) shadowOf((WebView) AppHarness.page(AppHarness.start().get(), "root"))
                .getJavascriptInterface(FrameWebView.LOCAL_STORAGE);
        assertEquals("1", storage.getItem("a"));
        assertNull(storage.getItem("b"));
        storage.clear();
        assertNull(storage.getItem("a"));
    }
}
