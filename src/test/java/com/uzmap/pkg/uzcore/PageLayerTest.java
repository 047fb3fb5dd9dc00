/*
 * Plays windows, frames, pull-to-refresh, page events and widgets through the bridges of the
 * running app's pages, then checks the window stack, view positions, loaded URLs and recorded
 * callback scripts. call hands an id and a JSON argument to the named page's bridge without
 * settling, so each test settles explicitly where an animation or posted work must finish. windows
 * reads the page manager's container, whose children are the window views in stack order. The
 * CssLayout test checks the layout rules on their own, with no page involved.
 */
package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.cache.CacheStore;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.ApiModule;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 4, 5, 8 and 14: windows, frames with pull-to-refresh, page events and widgets, played
 * from the pages of the running app; and the rules they rest on (frame rect, back-key order,
 * delivery to listeners only).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PageLayerTest {

    private EntranceActivity app = AppHarness.start().get();

    /**
     * No settling happens here, so a test can still see an animation set on a view right after
     * opening it.
     */
    private void call(String page, int id, String json) {
        FrameWebView view = AppHarness.page(app, page);
        ((ApiModule) shadowOf((WebView) view).getJavascriptInterface(BridgeScript.bridgeName)).G(id, json);
    }

    private String calls(String page) {
        return AppHarness.scripts(AppHarness.page(app, page)).toString();
    }

    /** The window stack: each window's name and widget id. */
    private List<String> windows() {
        List<String> names = new ArrayList<String>();
        // Each child is cast to DrawerPageView, and a child of any other type would throw. Entries
        // read name@id, for example root@A0000000000001 for the root window.
        ViewGroup container = app.getPageManager().getContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            DrawerPageView window = (DrawerPageView) container.getChildAt(i);
            names.add(window.getName() + "@" + window.getFrameConfig().id);
        }
        return names;
    }

    @Test
    public void windowsOpenAnimatedCloseAndBackKeyGoesPageWindowThenPrompt() {
        call("root", 7, "{\"arg\":{\"name\":\"w2\",\"url\":\"index.html?2\",\"animation\":{\"type\":\"push\"}}}");
        View w2 = (View) AppHarness.page(app, "w2").getHost();
        // a push from the right in the default duration
        assertEquals(300, w2.getAnimation().getDuration());
        AppHarness.settle(app);
        // Once the app settles, the finished animation is cleared from the view.
        assertNull(w2.getAnimation());
        call("w2", 7, "{\"arg\":{\"name\":\"w3\",\"url\":\"index.html?3\"}}");
        // Page w3 closes itself with id 12, which leaves root and w2 on the stack.
        call("w3", 12, "{}");
        AppHarness.settle(app);
        assertEquals("[root@A0000000000001, w2@A0000000000001]", windows().toString());
        assertEquals("file:///android_asset/widget/index.html?2", AppHarness.page(app, "w2").getCurrentUrl());

        // back: first the page's history, then the window, then the exit prompt
        // the page went on to a second URL (Robolectric's web view keeps no history by itself)
        shadowOf((WebView) AppHarness.page(app, "w2")).pushEntryToHistory("index.html?2");
        shadowOf((WebView) AppHarness.page(app, "w2")).pushEntryToHistory("index.html?next");
        // With two history entries, the first back goes back inside w2's page and both windows
        // remain. The second back closes w2. At the root, the third back shows a dialog, and
        // pressing Ok finishes the activity.
        app.onBackPressed();
        AppHarness.settle(app);
        assertEquals(2, windows().size());
        app.onBackPressed();
        AppHarness.settle(app);
        assertEquals("[root@A0000000000001]", windows().toString());
        assertNull(AppHarness.dialog());
        app.onBackPressed();
        AppHarness.press("Ok");
        assertTrue(app.isFinishing());
    }

    @Test
    public void frameAtItsRectRefreshesWhenPulledAndAnimates() {
        call("root", 15, "{\"arg\":{\"name\":\"f\",\"url\":\"index.html?f\",\"rect\":{\"x\":10,\"y\":20,\"w\":100}}}");
        AppHarness.settle(app);
        // The frame's page sits inside a FrameRefreshView, whose parent is the window view.
        FrameRefreshView frame = (FrameRefreshView) AppHarness.page(app, "f").getParent();
        View window = (View) frame.getParent();
        // No h was given, so the frame fills down from y: its height is the window height minus
        // 20, and its width is the given w of 100.
        assertEquals("10,20 100x" + (window.getHeight() - 20), frame.getLeft() + "," + frame.getTop() + " "
                + frame.getWidth() + "x" + frame.getHeight());

        // Registers refreshing with callback 4 and a textDown label. A pull fires the callback and
        // switches the header text, child 1 of the frame view, to the refreshing text.
        call("f", 25, "{\"arg\":{\"textDown\":\"down\"},\"cbId\":4}");
        AppHarness.pull(AppHarness.page(app, "f"));
        assertTrue(calls("f").contains("$cb.on('4',JSON.parse('{}'), '',false)"));
        assertEquals(UiStrings.refreshingText, AppHarness.text(frame.getChildAt(1)));
        // After the call with id 26 the header shows the textDown label again.
        call("f", 26, "{}");
        AppHarness.settle(app);
        assertEquals("down", AppHarness.text(frame.getChildAt(1)));
        // The call with id 29 fires callback 4 with no pull, so two callback-4 scripts are
        // recorded. Splitting on the prefix gives one more piece than there are matches, hence
        // length - 1.
        call("f", 29, "{}");
        AppHarness.settle(app);
        assertEquals(2, calls("f").split("\\$cb.on\\('4'").length - 1);

        // A translation of x 30 moves the frame's left edge from 10 to 40. This callback script
        // ends with true rather than false.
        call("f", 20, "{\"arg\":{\"translation\":{\"x\":30}},\"cbId\":5}");
        AppHarness.settle(app);
        assertEquals(40, frame.getLeft());
        assertTrue(calls("f").contains("$cb.on('5',JSON.parse('{}'), '',true)"));
        // Closing the frame by name from root removes it from lookup.
        call("root", 19, "{\"arg\":{\"name\":\"f\"}}");
        assertNull(AppHarness.page(app, "f"));
    }

    @Test
    public void cssRectFillsWithAutoAndAnchorsToTheGivenMargin() throws Exception {
        // With x 10 and no w or h, both sizes become MATCH_PARENT and x becomes the left margin.
        // marginBottom 5 becomes the bottom margin and aligns the view to the parent's bottom.
        RelativeLayout.LayoutParams auto = new CssLayout(new JSONObject("{\"x\":10,\"marginBottom\":5}"))
                .buildLayoutParams(300, 400);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, auto.width);
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, auto.height);
        assertEquals(10, auto.leftMargin);
        assertEquals(5, auto.bottomMargin);
        assertEquals(RelativeLayout.TRUE, auto.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // past the right edge: the overflow is a negative right margin
        assertEquals(-100, new CssLayout(new JSONObject("{\"x\":250,\"w\":150}")).buildLayoutParams(300, 400).rightMargin);
    }

    @Test
    public void eventsReachListeningPagesOnlyAndScriptsTheNamedPage() {
        // Root listens for a different event name with callback 1, so sending ev must reach
        // nothing on root.
        call("root", 27, "{\"arg\":{\"name\":\"other\"},\"cbId\":1}");
        call("root", 7, "{\"arg\":{\"name\":\"w2\",\"url\":\"index.html\"}}");
        call("w2", 15, "{\"arg\":{\"name\":\"f\",\"url\":\"index.html\"}}");
        // a window's page and its frame each listen
        call("f", 27, "{\"arg\":{\"name\":\"ev\"},\"cbId\":2}");
        call("w2", 27, "{\"arg\":{\"name\":\"ev\"},\"cbId\":3}");
        // Sending ev with extra {k:1} hands each listener the extra wrapped under value.
        call("root", 77, "{\"arg\":{\"name\":\"ev\",\"extra\":{\"k\":1}}}");
        String value = "JSON.parse('{\\\"value\\\":{\\\"k\\\":1}}'), '',false)";
        assertTrue(calls("f").contains("$cb.on('2'," + value));
        assertTrue(calls("w2").contains("$cb.on('3'," + value));
        assertFalse(calls("root").contains("$cb.on('1'"));

        // After w2 stops listening with id 28, the second send reaches only f. w2 keeps one
        // callback-3 script while f counts two callback-2 scripts.
        call("w2", 28, "{\"arg\":{\"name\":\"ev\"}}");
        call("root", 77, "{\"arg\":{\"name\":\"ev\"}}");
        assertEquals(1, calls("w2").split("\\$cb.on\\('3'").length - 1);
        assertEquals(2, calls("f").split("\\$cb.on\\('2'").length - 1);

        // A script aimed at frame f of window w2 runs in f's page. It is the last recorded entry,
        // so the printed list ends with go(1)].
        call("root", 14, "{\"arg\":{\"name\":\"w2\",\"frameName\":\"f\",\"script\":\"go(1)\"}}");
        assertTrue(calls("f").endsWith("go(1)]"));
    }

    @Test
    public void widgetOpensOverTheAppAndClosingAnswersItsOpener() throws Exception {
        // Writes a config.xml into W2's cache folder so that opening by id W2 finds a widget
        // there.
        File folder = new File(CacheStore.getInstance().getAppPath("W2"));
        Files.write(new File(folder, "config.xml").toPath(), ("<widget id=\"W2\" version=\"1\"><name>w</name>"
                + "<content src=\"index.html\"/></widget>").getBytes("UTF-8"));
        // Opening W2 pushes a window whose root page loads index.html from that folder, answered
        // later through callback 6.
        call("root", 4, "{\"arg\":{\"id\":\"W2\"},\"cbId\":6}");
        AppHarness.settle(app);
        assertEquals("[root@A0000000000001, root@W2]", windows().toString());
        FrameWebView page = AppHarness.pages(app.getPageManager().getContainer()).get(1);
        assertEquals("file://" + folder + "/index.html", page.getCurrentUrl());
        // by path: the synced project's own folder
        ApiModule api = (ApiModule) shadowOf((WebView) page).getJavascriptInterface(BridgeScript.bridgeName);
        api.G(4, "{\"arg\":{\"path\":\"widget://\"}}");
        AppHarness.settle(app);
        assertEquals("[root@A0000000000001, root@W2, root@W2]", windows().toString());
        ((ApiModule) shadowOf((WebView) AppHarness.pages(app.getPageManager().getContainer()).get(2))
                .getJavascriptInterface(BridgeScript.bridgeName)).G(5, "{}");
        AppHarness.settle(app);

        // Closing W2 with retData removes it and answers its opener's callback 6 with that data,
        // ending with true.
        api.G(5, "{\"arg\":{\"retData\":{\"r\":2}}}");
        AppHarness.settle(app);
        assertEquals("[root@A0000000000001]", windows().toString());
        assertTrue(calls("root").contains("$cb.on('6',JSON.parse('{\\\"r\\\":2}'), '',true)"));
        // An unknown id answers callback 7 with an empty second argument and the message in the
        // third.
        call("root", 4, "{\"arg\":{\"id\":\"none\"},\"cbId\":7}");
        assertTrue(calls("root").contains("$cb.on('7','',JSON.parse('{\\\"msg\\\":\\\"no widget none\\\"}'),true)"));
        // by path: the app's bundled widget
        call("root", 4, "{\"arg\":{\"path\":\"widget://\"}}");
        AppHarness.settle(app);
        // Both windows carry the same id, so the stack holds two root windows.
        assertEquals("[root@A0000000000001, root@A0000000000001]", windows().toString());
    }
}
