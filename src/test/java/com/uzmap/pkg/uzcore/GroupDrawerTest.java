/*
 * Drives frame groups and the drawer layout through the root page's bridge, then checks the view
 * tree, the loaded URLs and the callback scripts the pages received. Each test gets its own
 * activity from AppHarness. call finds the named page, hands an id and a JSON argument to the
 * object registered under BridgeScript.bridgeName, and settles the app so posted UI work has run
 * before any assertion. Callback checks read the printed form of a page's recorded script list, so
 * they match by substring.
 */
package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.ApiModule;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Jobs 6 and 7: frame groups and the drawer layout, played from the pages of the running app;
 * and the rules they rest on (lazy frames load when selected, back closes a pane first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class GroupDrawerTest {

    /**
     * Every loaded page URL starts with this prefix: a relative url such as index.html?a resolves
     * under the widget folder, so the assertion expects URL + "a".
     */
    private static final String URL = "file:///android_asset/widget/index.html?";

    /**
     * JUnit builds a new test instance for each method, so every test starts its own activity.
     */
    private EntranceActivity app = AppHarness.start().get();

    private void call(String page, int id, String json) {
        FrameWebView view = AppHarness.page(app, page);
        ((ApiModule) shadowOf((WebView) view).getJavascriptInterface(BridgeScript.bridgeName)).G(id, json);
        // Without settling, posted layout and animation work would not have run yet, and position
        // or attachment checks would see stale views.
        AppHarness.settle(app);
    }

    private String calls(String page) {
        return AppHarness.scripts(AppHarness.page(app, page)).toString();
    }

    /**
     * Builds a group named g with three frames a, b and c, a rect y of 50 and callback id 3. The
     * preload text is spliced in just before frames, so a non-empty value must end with a comma,
     * as in "preload":0, .
     */
    private static String group(String preload) {
        return "{\"arg\":{\"name\":\"g\",\"rect\":{\"y\":50}," + preload + "\"frames\":[{\"name\":\"a\",\"url\":\"index.html?a\"},"
                + "{\"name\":\"b\",\"url\":\"index.html?b\"},{\"name\":\"c\",\"url\":\"index.html?c\"}]},\"cbId\":3}";
    }

    /**
     * Builds the callback-3 script that carries the selected frame's name and index, with quotes
     * escaped as they appear inside JSON.parse. For c at index 2 the data reads
     * {\"name\":\"c\",\"index\":2}.
     */
    private static String selected(String name, int index) {
        return "$cb.on('3',JSON.parse('{\\\"name\\\":\\\"" + name + "\\\",\\\"index\\\":" + index + "}'), '',false)";
    }

    @Test
    public void frameGroupOpensSwitchesOnSetIndexAndCloses() {
        call("root", 21, group(""));
        // The frame's page sits two parents below the pager, so the pager's top equals the group's
        // rect y of 50.
        View pager = (View) AppHarness.page(app, "a").getParent().getParent();
        assertEquals(50, pager.getTop());
        assertEquals(URL + "a", AppHarness.page(app, "a").getCurrentUrl());
        // Opening the group reports frame a at index 0 as selected through callback 3.
        assertTrue(calls("root").contains(selected("a", 0)));
        call("root", 23, "{\"arg\":{\"name\":\"g\",\"index\":2}}");
        assertEquals(URL + "c", AppHarness.page(app, "c").getCurrentUrl());
        assertTrue(calls("root").contains(selected("c", 2)));
        call("root", 24, "{\"arg\":{\"name\":\"g\"}}");
        // After the call with id 24, frame a can no longer be looked up and the pager has no
        // parent.
        assertNull(AppHarness.page(app, "a"));
        assertNull(pager.getParent());
    }

    @Test
    public void lazyFrameLoadsOnlyWhenSelected() {
        // With preload 0, only the first frame loads at once. Frame b has no URL until index 1 is
        // selected.
        call("root", 21, group("\"preload\":0,"));
        assertEquals(URL + "a", AppHarness.page(app, "a").getCurrentUrl());
        assertNull(AppHarness.page(app, "b").getCurrentUrl());
        call("root", 23, "{\"arg\":{\"name\":\"g\",\"index\":1}}");
        assertEquals(URL + "b", AppHarness.page(app, "b").getCurrentUrl());
    }

    @Test
    public void drawerLayoutOpensPanesAndBackClosesAPaneFirst() {
        call("root", 94, "{\"arg\":{\"name\":\"d\",\"url\":\"index.html?d\",\"leftPane\":{\"name\":\"l\",\"url\":\"index.html?l\"},"
                + "\"rightPane\":{\"name\":\"r\",\"url\":\"index.html?r\"}}}");
        // The drawer is the owner of main page d's host view. Each pane's host view is what
        // isDrawerOpen is asked about.
        DrawerContainer drawer = (DrawerContainer) AppHarness.page(app, "d").getHost().getOwner();
        View left = AppHarness.page(app, "l").getHost();
        View right = AppHarness.page(app, "r").getHost();
        assertEquals(URL + "l", AppHarness.page(app, "l").getCurrentUrl());
        call("d", 95, "{\"arg\":{\"type\":\"left\"}}");
        assertTrue(drawer.isDrawerOpen(left));
        // While the left pane is open, back closes only that pane and the drawer stays attached. A
        // later back with no pane open removes the drawer.
        app.onBackPressed();
        AppHarness.settle(app);
        assertFalse(drawer.isDrawerOpen(left));
        assertTrue(drawer.isAttachedToWindow());
        call("d", 95, "{\"arg\":{\"type\":\"right\"}}");
        assertTrue(drawer.isDrawerOpen(right));
        // The right pane's own page closes it with the call with id 96.
        call("r", 96, "{}");
        assertFalse(drawer.isDrawerOpen(right));
        app.onBackPressed();
        AppHarness.settle(app);
        assertFalse(drawer.isAttachedToWindow());
    }
}
