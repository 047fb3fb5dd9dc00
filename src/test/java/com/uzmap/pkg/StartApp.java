package com.uzmap.pkg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.DrawerContainer;
import com.uzmap.pkg.uzcore.DrawerPageView;
import com.uzmap.pkg.uzcore.FrameRefreshView;
import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.WebViewPager;
import com.uzmap.pkg.uzcore.page.PageHost;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start command (see README): starts the app from the launcher under Robolectric, prints
 * what it shows, then plays the page calls and user actions of -Dcalls=FILE, one JSON line each:
 * {"page": name, "object": "bridge"|"localStorage", "method": m, "args": [...]}, or
 * {"user": "back"|"press"|"type"|"restart", "text": ...}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class StartApp {

    private ActivityController<EntranceActivity> app;

    @Test
    public void run() throws Exception {
        app = AppHarness.start();
        print();
        String file = System.getProperty("calls");
        if (file == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            java.util.Map<FrameWebView, Integer> seen = new java.util.HashMap<FrameWebView, Integer>();
            for (FrameWebView page : AppHarness.pages(app.get().getWindow().getDecorView())) {
                seen.put(page, AppHarness.scripts(page).size());
            }
            play(new JSONObject(line));
            AppHarness.settle(app.get());
            // A moment for work the step started off the main thread (clearCache's) to answer.
            Thread.sleep(200);
            AppHarness.idle();
            for (java.util.Map.Entry<FrameWebView, Integer> entry : seen.entrySet()) {
                List<String> scripts = AppHarness.scripts(entry.getKey());
                for (String script : scripts.subList(Math.min(entry.getValue(), scripts.size()), scripts.size())) {
                    System.out.println("  to page " + entry.getKey().getName() + ": " + script);
                }
            }
            print();
        }
    }

    private void play(JSONObject step) throws Exception {
        String user = step.optString("user", null);
        if ("back".equals(user)) {
            app.get().onBackPressed();
        } else if ("press".equals(user)) {
            AppHarness.press(step.getString("text"));
        } else if ("pull".equals(user)) {
            AppHarness.pull(AppHarness.page(app.get(), step.getString("page")));
        } else if ("type".equals(user)) {
            AppHarness.type(step.getString("text"));
        } else if ("restart".equals(user)) {
            app.pause().stop().destroy();
            app = AppHarness.start();
        } else if (user == null) {
            call(step);
            return;
        }
    }

    private void call(JSONObject step) throws Exception {
        FrameWebView page = AppHarness.page(app.get(), step.optString("page", "root"));
        String object = step.optString("object", "bridge");
        Object target = shadowOf((WebView) page).getJavascriptInterface(
                "bridge".equals(object) ? BridgeScript.bridgeName : object);
        JSONArray args = step.optJSONArray("args");
        int count = args != null ? args.length() : 0;
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(step.getString("method")) && method.getParameterTypes().length == count) {
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    values[i] = type == int.class ? args.getInt(i) : args.isNull(i) ? null : args.get(i).toString();
                }
                System.out.println("  answer: " + method.invoke(target, values));
                return;
            }
        }
        System.out.println("  no such method");
    }

    /** The window stack, bottom to top, with each window's widget, then each frame. */
    private void printWindows(android.view.ViewGroup container) {
        StringBuilder stack = new StringBuilder("  windows:");
        List<String> frames = new java.util.ArrayList<String>();
        for (int i = 0; i < container.getChildCount(); i++) {
            android.view.View child = container.getChildAt(i);
            if (!(child instanceof PageHost)) {
                continue;
            }
            stack.append(' ').append(((PageHost) child).getName());
            if (child instanceof DrawerContainer) {
                // A drawer layout: its main page, then its panes, each open or closed.
                DrawerContainer drawer = (DrawerContainer) child;
                stack.append("{");
                for (int j = 0; j < drawer.getChildCount(); j++) {
                    DrawerPageView pane = (DrawerPageView) drawer.getChildAt(j);
                    stack.append(j > 0 ? " " : "").append(pane.getName()).append(j == 0 ? ""
                            : drawer.isDrawerOpen(pane) ? ":open" : ":closed");
                }
                child = drawer.getChildAt(0);
                stack.append("}");
            }
            if (!(child instanceof DrawerPageView)) {
                continue;
            }
            DrawerPageView window = (DrawerPageView) child;
            stack.append('[').append(window.getFrameConfig().id).append(']');
            for (int j = 0; j < window.getChildCount(); j++) {
                if (window.getChildAt(j) instanceof WebViewPager) {
                    // A frame group shows the frame at its scroll position.
                    WebViewPager group = (WebViewPager) window.getChildAt(j);
                    for (int k = 0; k < group.getChildCount(); k++) {
                        android.view.View shown = group.getChildAt(k);
                        if (shown.getLeft() == group.getScrollX()) {
                            FrameWebView page = AppHarness.pages(shown).get(0);
                            frames.add("  group " + group + " in " + window.getName() + " at " + group.getLeft() + ","
                                    + group.getTop() + " shows " + group.getCurrentItem() + ": " + page.getName() + " "
                                    + page.getCurrentUrl());
                        }
                    }
                } else if (window.getChildAt(j) instanceof FrameRefreshView) {
                    FrameRefreshView frame = (FrameRefreshView) window.getChildAt(j);
                    FrameWebView page = AppHarness.pages(frame).get(0);
                    String header = shownText(frame);
                    frames.add("  frame " + page.getName() + " in " + window.getName() + " at " + frame.getLeft()
                            + "," + frame.getTop() + " " + frame.getWidth() + "x" + frame.getHeight() + " "
                            + page.getCurrentUrl() + (header != null ? " refresh: " + header : ""));
                }
            }
        }
        System.out.println(stack);
        for (String frame : frames) {
            System.out.println(frame);
        }
    }

    /** The first text shown under the view, outside its pages. */
    private static String shownText(android.view.View view) {
        if (view.getVisibility() != android.view.View.VISIBLE || view instanceof WebView) {
            return null;
        }
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = shownText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private void print() {
        EntranceActivity activity = app.get();
        System.out.println("== " + (activity.isFinishing() ? "finished" : "running"));
        for (FrameWebView page : AppHarness.pages(activity.getWindow().getDecorView())) {
            System.out.println("  page " + page.getName() + " " + page.getCurrentUrl()
                    + " bridge=" + (shadowOf((WebView) page).getJavascriptInterface(BridgeScript.bridgeName) != null)
                    + " localStorage=" + (shadowOf((WebView) page).getJavascriptInterface(FrameWebView.LOCAL_STORAGE) != null));
        }
        if (activity.getPageManager() == null) {
            System.out.println("  shows: " + AppHarness.text(activity.getWindow().getDecorView()));
        } else {
            printWindows(activity.getPageManager().getContainer());
        }
        Dialog dialog = AppHarness.dialog();
        if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
            System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
                    + shadowOf((AlertDialog) dialog).getMessage());
        } else if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + AppHarness.texts(dialog.getWindow().getDecorView()));
        }
    }
}
