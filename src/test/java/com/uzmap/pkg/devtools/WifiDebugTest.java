/*
 * Exercises Wi-Fi debugging from end to end: a DebugTool on a local port, the floating
 * DebugFloatView button and its connect dialog, syncing a project folder into the app's cache
 * path, and the root page rebooting into it. It then checks that console messages and module
 * errors are forwarded to the tool and that the JS error dialog appears. Each run is switched by a
 * boolean meta-data key written into the package info before launch. Work that ends outside the
 * main looper is awaited with waitFor, which polls in real time. tearDown closes the tool, stops
 * the debugger and clears the singletons by reflection, because they outlive the activity.
 */
package com.uzmap.pkg.devtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.base.devtools.SyncProgressDialog;
import com.uzmap.pkg.base.devtools.WifiDebugger;
import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.cache.CacheStore;
import com.uzmap.pkg.uzcore.external.widget.DebugFloatView;
import com.uzmap.pkg.web.WebViewDebugger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.DebugTool;

/**
 * Job 18: Wi-Fi debugging against the debug tool stand-in, and the JS error dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDebugTest.DebuggingWebView.class)
public class WifiDebugTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Left null by tests that do not talk to a tool; tearDown closes it only when set.
     */
    private DebugTool tool;

    @Test
    public void syncsProjectRebootsIntoItAndReportsToTheTool() throws Exception {
        File project = tmp.newFolder();
        // The config names main.html as the start page and sets the debug preference to true,
        // which later enables web view debugging and the error dialog.
        Files.write(new File(project, "config.xml").toPath(), ("<widget id=\"A0000000000001\"><content src=\"main.html\"/>"
                + "<preference name=\"debug\" value=\"true\"/></widget>").getBytes("UTF-8"));
        Files.write(new File(project, "main.html").toPath(), "<p>synced</p>".getBytes("UTF-8"));
        // The tool's port is read back with getPort instead of being fixed in the test.
        tool = new DebugTool(0);
        EntranceActivity activity = start("uz_loader");
        // After ovrri on the root page's module, the activity's DebugFloatView must be showing.
        AppHarness.page(activity, "root").getApiModule().ovrri();
        DebugFloatView button = DebugFloatView.getInstance(activity);
        assertTrue(button.isShown());

        tap(button);
        fill("127.0.0.1", String.valueOf(tool.getPort()));
        // The connection counts as made once the button is enabled again and the tool reports an
        // app.
        waitFor(() -> button.isEnabled() && tool.hasApp());
        tool.sync(project);
        // The expected start URL is the cache store's path for the widget id plus the content src
        // from config.xml.
        String start = "file://" + CacheStore.getInstance().getAppPath("A0000000000001") + "main.html";
        waitFor(() -> AppHarness.page(activity, "root") != null
                && start.equals(AppHarness.page(activity, "root").getCurrentUrl()));
        assertEquals("<p>synced</p>", new String(Files.readAllBytes(new File(start.substring(7)).toPath()), "UTF-8"));
        SyncProgressDialog progress = null;
        // The last SyncProgressDialog shown wins. If none was shown, progress stays null and the
        // next line throws.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof SyncProgressDialog ? (SyncProgressDialog) dialog : progress;
        }
        // texts joins the labels with '|', so " 2/2|" is a label ending in 2/2, matching the two
        // synced files.
        assertTrue(texts(progress.getWindow().getDecorView()).contains(" 2/2|"));
        // the synced config's debug flag with the debug state turns web view debugging on
        assertEquals(Boolean.TRUE, DebuggingWebView.calls.get(DebuggingWebView.calls.size() - 1));

        WebChromeClient chrome = shadowOf((WebView) AppHarness.page(activity, "root")).getWebChromeClient();
        chrome.onConsoleMessage(new ConsoleMessage("hello", "main.html", 1, ConsoleMessage.MessageLevel.LOG));
        // A LOG-level console message reaches the tool with its text in the "extra" field.
        waitFor(() -> tool.received.stream().anyMatch(m -> "hello".equals(m.optString("extra"))));
        AppHarness.page(activity, "root").getApiModule().E("nomodule", "run", "{}");
        // A call naming a module that does not exist reaches the tool as a message whose
        // appVersion field is "nomodule.run".
        waitFor(() -> tool.received.stream().anyMatch(m -> "nomodule.run".equals(m.optString("appVersion"))));
        chrome.onConsoleMessage(new ConsoleMessage("boom", "main.html", 2, ConsoleMessage.MessageLevel.ERROR));
        AppHarness.idle();
        // An ERROR-level message, with the synced debug flag on, opens a JsErrorDialog whose text
        // includes the message and a newline.
        assertTrue(AppHarness.dialog() instanceof JsErrorDialog);
        assertTrue(texts(AppHarness.dialog().getWindow().getDecorView()).contains("boom\n"));
    }

    /** The app started again in the same process connects from its own float view and reboots into the sync. */
    @Test
    public void syncRebootsTheAppStartedAgain() throws Exception {
        File project = tmp.newFolder();
        Files.write(new File(project, "config.xml").toPath(),
                "<widget id=\"A0000000000001\"><content src=\"main.html\"/></widget>".getBytes("UTF-8"));
        tool = new DebugTool(0);
        ActivityController<EntranceActivity> first = launch("uz_loader");
        AppHarness.page(first.get(), "root").getApiModule().ovrri();
        // The first activity is destroyed completely, while the debug singletons stay, because
        // tearDown has not run yet.
        first.pause().stop().destroy();
        EntranceActivity activity = AppHarness.start().get();
        AppHarness.page(activity, "root").getApiModule().ovrri();
        tap(DebugFloatView.getInstance(activity));
        fill("127.0.0.1", String.valueOf(tool.getPort()));
        waitFor(() -> DebugFloatView.getInstance(activity).isEnabled() && tool.hasApp());
        tool.sync(project);
        String start = "file://" + CacheStore.getInstance().getAppPath("A0000000000001") + "main.html";
        waitFor(() -> AppHarness.page(activity, "root") != null
                && start.equals(AppHarness.page(activity, "root").getCurrentUrl()));
        AppHarness.page(activity, "root").getApiModule().E("nomodule", "run", "{}");
        // The second activity's connection has to be live after the reboot, shown by an "info"
        // message reaching the tool.
        waitFor(() -> tool.received.stream().anyMatch(m -> "info".equals(m.optString("cmd"))));
    }

    @Test
    public void invalidAddressIsRefused() {
        EntranceActivity activity = start("uz_debug_state");
        AppHarness.page(activity, "root").getApiModule().ovrri();
        tap(DebugFloatView.getInstance(activity));
        // 300 is outside the 0 to 255 range of an IPv4 part, so the first toast must be the
        // address error.
        fill("300.0.0.1", "80");
        assertEquals("请输入正确的IP地址", ShadowToast.getTextOfLatestToast());
        // 70000 is above the highest port, 65535, so the second toast must be the port error.
        fill("127.0.0.1", "70000");
        assertEquals("请输入正确的端口号", ShadowToast.getTextOfLatestToast());
        // Neither refused address may be stored.
        assertNull(PrefsStore.getInstance(activity).getTcpAddress());
    }

    /** The bundled config's debug flag is off. */
    @Test
    public void pageErrorShowsNoDialogWithoutDebugFlag() {
        // No meta key is set, so the bundle is empty and the bundled config applies.
        EntranceActivity activity = start(null);
        WebChromeClient chrome = shadowOf((WebView) AppHarness.page(activity, "root")).getWebChromeClient();
        chrome.onConsoleMessage(new ConsoleMessage("boom", "index.html", 2, ConsoleMessage.MessageLevel.ERROR));
        AppHarness.idle();
        // This passes both when no dialog is shown and when a dialog of another kind is shown.
        assertFalse(AppHarness.dialog() instanceof JsErrorDialog);
    }

    /** Turning debugging off rechecks it once every 3 s, and turning it on stops that. */
    @Test
    public void webViewDebuggingRecheckNeitherPilesUpNorUndoesOn() {
        // The build type is set to userdebug before the debugger is switched.
        ShadowBuild.setType("userdebug");
        android.content.Context app = RuntimeEnvironment.getApplication();
        WebViewDebugger.setDebugEnabled(app, false);
        // The second disable must not start a second recheck; after 3 s exactly one false is
        // recorded.
        WebViewDebugger.setDebugEnabled(app, false);
        // Calls recorded before this point are dropped, so the list holds only what the rechecks
        // do.
        DebuggingWebView.calls.clear();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(List.of(false), DebuggingWebView.calls);
        WebViewDebugger.setDebugEnabled(app, true);
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        // Enabling records true and stops the recheck: 6 more seconds add no further false.
        assertEquals(List.of(false, true), DebuggingWebView.calls);
    }

    @After
    public void tearDown() throws Exception {
        if (tool != null) {
            tool.close();
        }
        WifiDebugger.getInstance(RuntimeEnvironment.getApplication()).stop();
        // the debug tools are kept for the process; each test is a new process here
        for (Class<?> type : new Class<?>[] { DebugFloatView.class, WifiDebugger.class, PrefsStore.class }) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                // Only fields of the class's own type are cleared. set(null, null) needs each of
                // them to be static.
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    private static EntranceActivity start(String metaKey) {
        return launch(metaKey).get();
    }

    /**
     * The meta-data bundle replaces the app's package info metadata before start. A null key
     * leaves it empty rather than null.
     */
    private static ActivityController<EntranceActivity> launch(String metaKey) {
        Bundle meta = new Bundle();
        if (metaKey != null) {
            meta.putBoolean(metaKey, true);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.android.yipin").applicationInfo.metaData = meta;
        return AppHarness.start();
    }

    private static void tap(View button) {
        // A DOWN then an UP at (1,1) give onTouchEvent a complete tap; idling then runs anything
        // posted, such as showing the dialog.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHarness.idle();
    }

    /** Types the address into the connect dialog and presses its connect button. */
    private static void fill(String ip, String port) {
        List<View> views = new ArrayList<View>();
        // The dialog is whatever AppHarness.dialog returns, expected to be the connect dialog. Its
        // first EditText in depth-first order takes the IP and the second takes the port.
        collect(AppHarness.dialog().getWindow().getDecorView(), views);
        List<EditText> fields = new ArrayList<EditText>();
        for (View view : views) {
            if (view instanceof EditText) {
                fields.add((EditText) view);
            }
        }
        fields.get(0).setText(ip);
        fields.get(1).setText(port);
        for (View view : views) {
            // Every TextView whose text equals the connect label is clicked.
            if (view instanceof TextView && "连接".equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
        AppHarness.idle();
    }

    /**
     * Concatenates every TextView's text in depth-first order, each followed by '|'; two labels a
     * and b give "a|b|".
     */
    private static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        List<View> views = new ArrayList<View>();
        collect(root, views);
        for (View view : views) {
            if (view instanceof TextView) {
                sb.append(((TextView) view).getText()).append('|');
            }
        }
        return sb.toString();
    }

    /**
     * Pre-order walk: a parent is added before its children, left to right.
     */
    private static void collect(View view, List<View> found) {
        found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * The wall-clock deadline is 10 s. Each round idles the main looper so posted work runs, then
     * sleeps 10 ms so other threads can progress. Running past the deadline fails with "timed
     * out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHarness.idle();
            Thread.sleep(10);
        }
    }

    /** Records the switches of web view debugging. */
    @Implements(WebView.class)
    public static class DebuggingWebView extends RecordingWebView {

        /**
         * Static and shared across the tests; webViewDebuggingRecheckNeitherPilesUpNorUndoesOn
         * clears it itself before counting.
         */
        static final List<Boolean> calls = new ArrayList<Boolean>();

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            calls.add(on);
        }
    }
}
