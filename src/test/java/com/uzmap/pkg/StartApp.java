/*
 * Runs the app as a scripted session and prints each state it reaches, so it can be followed from
 * the console. run() starts the activity, optionally starts the stub servers and restarts the app
 * pointed at them, then reads the calls file line by line. Each step goes through play() to a
 * server stub, a user action or call(). Afterwards the harness settles the activity, requested
 * services are started, and print() reports new scripts, intents, toasts, notifications, pages,
 * windows and dialogs. The fields carry state between steps: the current controller, the hosts,
 * the service controllers, and what has already been printed.
 */
package com.uzmap.pkg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.DrawerContainer;
import com.uzmap.pkg.uzcore.DrawerPageView;
import com.uzmap.pkg.uzcore.FrameRefreshView;
import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.WebViewPager;
import com.uzmap.pkg.uzcore.external.widget.DebugFloatView;
import com.uzmap.pkg.uzcore.page.PageHost;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.DebugTool;
import stubs.McmServer;
import stubs.PushServer;
import stubs.UpdateServer;

/**
 * The start command (see README): starts the app from the launcher under Robolectric, prints
 * what it shows, then plays the page calls and user actions of -Dcalls=FILE, one JSON line each:
 * {"page": name, "object": "bridge"|"localStorage", "method": m, "args": [...]},
 * {"user": "back"|"press"|"type"|"pull"|"restart", "text": ..., "field": n}, or, with -Dstubs
 * (the stand-ins started and the app pointed at them), the servers' side: {"server": "push",
 * "userId"|"groupName": ..., "messages": [...]}, {"server": "update", "version", "tip", "force",
 * "date"}, {"server": "update", "package": incNo, "silent", "files": {name: text}}, or
 * {"server": "debug", "sync": folder}. As the host, it starts the services the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class StartApp {

    /** The debug tool's port, known beforehand: the user types it into the connect dialog. */
    private static final int DEBUG_PORT = 17817;

    /**
     * The current launch. start() replaces it on each restart, and every step reads the activity
     * from it.
     */
    private ActivityController<EntranceActivity> app;
    /**
     * Maps preference keys to stub server hosts. It stays empty unless -Dstubs is set, and start()
     * checks whether it is empty.
     */
    private final Map<String, String> hosts = new HashMap<String, String>();
    private PushServer push;
    private UpdateServer update;
    private DebugTool debug;
    /**
     * One controller per service component, so each service is created once and later intents only
     * reach its start command.
     */
    private final Map<ComponentName, ServiceController<?>> services = new HashMap<ComponentName, ServiceController<?>>();
    /**
     * Notifications already printed; print() lists only those this set has not seen.
     */
    private final Set<Notification> notified = new HashSet<Notification>();
    /**
     * How many toasts have been printed so far, used as an index into Robolectric's shown-toast
     * list.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        start();
        if (System.getProperty("stubs") != null) {
            McmServer mcm = McmServer.start();
            push = new PushServer();
            update = UpdateServer.start();
            debug = new DebugTool(DEBUG_PORT);
            hosts.put("mcmHost", mcm.host());
            hosts.put("pushHost", push.url());
            hosts.put("updateHost", update.url());
            System.out.println("stand-ins: " + hosts + ", debug tool 127.0.0.1 port " + debug.getPort());
            // As the widget config's preferences: set, then the app started again, whose update
            // check at start asks the stand-in.
            AppRuntime.getInstance().getStartupConfig().preferences.putAll(hosts);
            start();
        }
        // Services requested during start are started before the first print, so their effects
        // show in it.
        startServices();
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
            // Each page's script count before the step, so that only scripts sent during the step
            // are printed after it.
            java.util.Map<FrameWebView, Integer> seen = new java.util.HashMap<FrameWebView, Integer>();
            for (FrameWebView page : AppHarness.pages(app.get().getWindow().getDecorView())) {
                seen.put(page, AppHarness.scripts(page).size());
            }
            play(new JSONObject(line));
            AppHarness.settle(app.get());
            // Services requested by the step are started before the pause, so their work can
            // answer within the same step.
            startServices();
            // A moment for work the step started off the main thread (clearCache's) to answer.
            Thread.sleep(200);
            AppHarness.idle();
            for (java.util.Map.Entry<FrameWebView, Integer> entry : seen.entrySet()) {
                List<String> scripts = AppHarness.scripts(entry.getKey());
                // Math.min keeps subList in range if a page now holds fewer scripts than were
                // counted. With 3 before and 5 after, the last two are printed.
                for (String script : scripts.subList(Math.min(entry.getValue(), scripts.size()), scripts.size())) {
                    System.out.println("  to page " + entry.getKey().getName() + ": " + script);
                }
            }
            print();
        }
    }

    /** Starts the app from the launcher; a new start keeps the stand-ins' hosts. */
    private void start() {
        if (app != null) {
            // The previous activity goes through pause, stop and destroy before the new launch, so
            // only one activity is live.
            app.pause().stop().destroy();
        }
        app = AppHarness.start();
        if (!hosts.isEmpty()) {
            // hosts is empty when stubs are off, so this only runs in stub sessions.
            AppRuntime.getInstance().getStartupConfig().preferences.putAll(hosts);
        }
    }

    /** As the host does: each service the app asked to start is started (created once). */
    private void startServices() throws Exception {
        // Drains Robolectric's queue of started-service intents: each getNextStartedService call
        // removes one, and the loop ends at null.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            System.out.println("  service started: " + intent);
            ServiceController<?> service = services.get(intent.getComponent());
            if (service == null) {
                // The class is loaded by the intent's component name and must be a Service
                // subclass, or asSubclass throws.
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create();
                services.put(intent.getComponent(), service);
            }
            // Every intent, first or repeated, gets a start command carrying that intent, with
            // flags 0 and start id 0.
            service.withIntent(intent).startCommand(0, 0);
        }
    }

    private void play(JSONObject step) throws Exception {
        // The null fallback tells a missing key from an empty one. A step naming both server and
        // user counts as a server step, because the server branches are tested first.
        String user = step.optString("user", null);
        String server = step.optString("server", null);
        if ("push".equals(server)) {
            System.out.println("  answer: reached " + push.push(step.optString("userId", null),
                    step.optString("groupName", null), step.getJSONArray("messages").toString()) + " device(s)");
        } else if ("update".equals(server) && step.has("package")) {
            // Builds the widget package zip in memory. Each key of files is an entry name and its
            // value is the entry's UTF-8 text, so {"index.html":"<p>hi</p>"} gives one entry.
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            JSONObject files = step.getJSONObject("files");
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (java.util.Iterator<String> names = files.keys(); names.hasNext();) {
                    String name = names.next();
                    out.putNextEntry(new ZipEntry(name));
                    out.write(files.getString(name).getBytes(StandardCharsets.UTF_8));
                }
            }
            // silent is false when absent.
            update.addPackage(step.getInt("package"), step.optBoolean("silent"), zip.toByteArray());
            System.out.println("  answer: offers widget package " + step.getInt("package"));
        } else if ("update".equals(server)) {
            // The app package: 20 kB of zeros.
            update.release(step.getString("version"), step.optString("tip"), step.optBoolean("force"),
                    step.optString("date"), new byte[20000]);
            System.out.println("  answer: offers version " + step.getString("version"));
        } else if ("debug".equals(server)) {
            System.out.println("  answer: synced " + debug.sync(new File(step.getString("sync"))) + " files");
        } else if ("back".equals(user)) {
            AppHarness.back(app.get());
        } else if ("float".equals(user)) {
            // A tap on the Wi-Fi debug float button.
            DebugFloatView button = DebugFloatView.getInstance(app.get());
            // A down and then an up at the same point (1,1) and time 0 make a tap.
            button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        } else if ("press".equals(user)) {
            AppHarness.press(step.getString("text"));
        } else if ("pull".equals(user)) {
            AppHarness.pull(AppHarness.page(app.get(), step.getString("page")));
        } else if ("type".equals(user)) {
            // field is 1 when absent.
            AppHarness.type(step.getString("text"), step.optInt("field", 1));
        } else if ("restart".equals(user)) {
            start();
        } else if (user == null && server == null) {
            call(step);
            return;
        }
    }

    private void call(JSONObject step) throws Exception {
        // page defaults to "root" and object to "bridge". "bridge" maps to the bridge's registered
        // name, and any other object name is looked up as given.
        FrameWebView page = AppHarness.page(app.get(), step.optString("page", "root"));
        String object = step.optString("object", "bridge");
        Object target = shadowOf((WebView) page).getJavascriptInterface(
                "bridge".equals(object) ? BridgeScript.bridgeName : object);
        JSONArray args = step.optJSONArray("args");
        int count = args != null ? args.length() : 0;
        // Invokes the first public method whose name and parameter count both match; args [5,"x"],
        // for example, only match two-parameter methods.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(step.getString("method")) && method.getParameterTypes().length == count) {
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    // int parameters take args.getInt. Any other parameter gets null for a JSON
                    // null and otherwise the value's text, so the object {"a":1} arrives as the
                    // string "{\"a\":1}".
                    values[i] = type == int.class ? args.getInt(i) : args.isNull(i) ? null : args.get(i).toString();
                }
                // Method.invoke returns null for void methods, so those print "answer: null".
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
            // Only PageHost children are windows; other views in the container are skipped.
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
                    // The first pane is the main page and gets no state. Later panes get :open or
                    // :closed from isDrawerOpen, as in {main left:open}.
                    stack.append(j > 0 ? " " : "").append(pane.getName()).append(j == 0 ? ""
                            : drawer.isDrawerOpen(pane) ? ":open" : ":closed");
                }
                // From here on the drawer's main page stands for the window, so its frames are
                // listed like those of a plain window.
                child = drawer.getChildAt(0);
                stack.append("}");
            }
            if (!(child instanceof DrawerPageView)) {
                continue;
            }
            DrawerPageView window = (DrawerPageView) child;
            // The window's frame config id follows its name, in brackets.
            stack.append('[').append(window.getFrameConfig().id).append(']');
            for (int j = 0; j < window.getChildCount(); j++) {
                if (window.getChildAt(j) instanceof WebViewPager) {
                    // A frame group shows the frame at its scroll position.
                    WebViewPager group = (WebViewPager) window.getChildAt(j);
                    for (int k = 0; k < group.getChildCount(); k++) {
                        android.view.View shown = group.getChildAt(k);
                        // The shown child is the one whose left edge equals the pager's scroll
                        // offset, and the first web page inside it is reported.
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
                    // Null when no visible text view lies under the frame outside its page; no
                    // refresh part is printed then.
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
        // An invisible view or a web view ends the search down that branch with null.
        if (view.getVisibility() != android.view.View.VISIBLE || view instanceof WebView) {
            return null;
        }
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first in child order, returning the first non-null text found.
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
        // Drains the activity's started-activity queue, printing each intent and its extras when
        // there are any.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
            System.out.println("  activity started: " + intent.toInsecureString()
                    + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Only toasts shown since the last print, since toasts holds how many were printed before.
        for (Toast toast : shown.subList(toasts, shown.size())) {
            System.out.println("  toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        toasts = shown.size();
        for (Notification notification : shadowOf((NotificationManager) activity.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Set.add returns false for a notification already seen, so each is printed once.
            if (notified.add(notification)) {
                System.out.println("  notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " / "
                        + notification.extras.get(Notification.EXTRA_TEXT));
            }
        }
        System.out.println("== " + (activity.isFinishing() ? "finished" : "running"));
        for (FrameWebView page : AppHarness.pages(activity.getWindow().getDecorView())) {
            System.out.println("  page " + page.getName() + " " + page.getCurrentUrl()
                    + " bridge=" + (shadowOf((WebView) page).getJavascriptInterface(BridgeScript.bridgeName) != null)
                    + " localStorage=" + (shadowOf((WebView) page).getJavascriptInterface(FrameWebView.LOCAL_STORAGE) != null));
        }
        // Without a page manager the activity shows only a text view, such as a start error, so
        // that text is printed in place of windows.
        if (activity.getPageManager() == null) {
            System.out.println("  shows: " + AppHarness.text(activity.getWindow().getDecorView()));
        } else {
            printWindows(activity.getPageManager().getContainer());
        }
        Dialog dialog = AppHarness.dialog();
        // Alert dialogs print their title and message from the shadow; any other dialog prints all
        // the texts in its window.
        if (dialog instanceof AlertDialog) {
            System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
                    + shadowOf((AlertDialog) dialog).getMessage());
        } else if (dialog != null) {
            System.out.println("  dialog: " + AppHarness.texts(dialog.getWindow().getDecorView()));
        }
        if (dialog != null) {
            List<String> buttons = new java.util.ArrayList<String>();
            // Buttons are listed by their texts for any dialog, alert or not.
            for (android.widget.TextView button : AppHarness.buttons(dialog.getWindow().getDecorView())) {
                buttons.add(button.getText().toString());
            }
            System.out.println("  buttons: " + buttons);
        }
    }
}
