/*
 * Tests the push module, its background service and the socket layer against a local push server.
 * A page binds a user, joins groups and sets listeners through the bridge; startService then plays
 * the host by building the service from every start intent the module queued. The server's
 * delivery counts and the scripts injected into the page show who got each message. waitFor and
 * answered are the shared polling helpers, idling the main looper between checks. Each test
 * instance makes its own server and closes it in tearDown.
 */
package com.uzmap.pkg.uzsocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.ApiModule;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;
import com.uzmap.pkg.uzsocket.api.SocketWrap;
import com.uzmap.pkg.uzsocket.api.WrapListener;
import com.uzmap.pkg.uzsocket.test.SocketActivity;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import stubs.PushServer;

/**
 * Jobs 22 and 23: the push module and its service, the socket wrapper, and the push socket test
 * screen, against the push server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PushTest {

    /**
     * JUnit builds a new instance per test, so each test gets a fresh server.
     */
    private final PushServer server;

    public PushTest() throws Exception {
        server = new PushServer();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Polls up to 500 times, 20 ms apart (about ten seconds), running main looper tasks each
     * round; fails only if done is still false at the end.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppHarness.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Backslashes are stripped, so escaped quotes in injected scripts compare as plain JSON; any
     * script for that cbId counts, progress or final.
     */
    static boolean answered(FrameWebView page, int cbId, String text) {
        for (String s : AppHarness.scripts(page)) {
            s = s.replace("\\", "");
            if (s.contains("$cb.on('" + cbId + "'") && s.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for status true in the answer; a failed call ends as a waitFor timeout.
     */
    private void call(ApiModule api, FrameWebView page, String method, String arg, int cbId)
            throws InterruptedException {
        api.E("push", method, "{\"arg\":" + arg + ",\"cbId\":" + cbId + "}");
        waitFor(() -> answered(page, cbId, "\"status\":true"));
    }

    @Test
    public void groupMessageReachesThePageListenerThroughTheService() throws Exception {
        FrameWebView page = AppHarness.page(AppHarness.start().get(), "root");
        AppRuntime.getInstance().getStartupConfig().preferences.put("pushHost", server.url());
        ApiModule api = (ApiModule) shadowOf((WebView) page).getJavascriptInterface(BridgeScript.bridgeName);
        call(api, page, "bind", "{\"userId\":\"u1\"}", 1);
        call(api, page, "joinGroup", "{\"groupName\":\"g\"}", 2);
        api.E("push", "setListener", "{\"cbId\":3}");
        // A second setListener moves the messages to its callback.
        api.E("push", "setListener", "{\"cbId\":4}");
        ServiceController<UPnsService> service = startService();

        // The server reports one delivery here, and none after leaveGroup and unbind below.
        assertEquals(1, server.push(null, "g", "[{\"text\":\"hello group\"}]"));
        // A group message reaches the listener as type 0 with the pushed array as data.
        waitFor(() -> answered(page, 4, "{\"type\":0,\"data\":[{\"text\":\"hello group\"}]}"));
        assertFalse(answered(page, 3, "hello group"));

        call(api, page, "leaveGroup", "{\"groupName\":\"g\"}", 5);
        assertEquals(0, server.push(null, "g", "[{\"text\":\"left\"}]"));
        call(api, page, "unbind", "{\"userId\":\"u1\"}", 6);
        assertEquals(0, server.push("u1", null, "[{\"text\":\"unbound\"}]"));
        api.E("push", "removeListener", "{}");
        service.destroy();
    }

    /** The host starts the service the module asked for, which connects to the server. */
    private ServiceController<UPnsService> startService() throws InterruptedException {
        // The first start intent builds the service; then it and every later queued intent go
        // through startCommand, in order, until the queue is empty.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<UPnsService> service = Robolectric.buildService(UPnsService.class, start).create();
        for (; start != null; start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            service.withIntent(start).startCommand(0, 0);
        }
        // connected() reaching 1 shows the service opened its socket to the server.
        waitFor(() -> server.connected() == 1);
        return service;
    }

    /** setPreference's notify and silence window decide whether a message is also a notification. */
    @Test
    public void messageShownAsNotificationAsSetPreferenceSays() throws Exception {
        FrameWebView page = AppHarness.page(AppHarness.start().get(), "root");
        AppRuntime.getInstance().getStartupConfig().preferences.put("pushHost", server.url());
        ApiModule api = (ApiModule) shadowOf((WebView) page).getJavascriptInterface(BridgeScript.bridgeName);
        call(api, page, "bind", "{\"userId\":\"u1\"}", 1);
        api.E("push", "setListener", "{\"cbId\":2}");
        ServiceController<UPnsService> service = startService();

        // With defaults all, the notification is expected to carry sound and lights only, not
        // vibration.
        api.E("push", "setPreference", "{\"arg\":{\"notify\":true,\"defaults\":\"all\"}}");
        server.push("u1", null, "[{\"title\":\"T1\",\"content\":\"C1\"}]");
        waitFor(() -> answered(page, 2, "C1"));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("T1", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C1", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, shown.get(0).defaults);

        // With notify off the message still reaches the page, but no notification is added.
        api.E("push", "setPreference", "{\"arg\":{\"notify\":false}}");
        server.push("u1", null, "[{\"title\":\"T2\",\"content\":\"C2\"}]");
        waitFor(() -> answered(page, 2, "C2"));
        // A window with no hours given is the whole day.
        api.E("push", "setPreference", "{\"arg\":{\"notify\":true,\"silenceTime\":{}}}");
        server.push("u1", null, "[{\"title\":\"T3\",\"content\":\"C3\"}]");
        waitFor(() -> answered(page, 2, "C3"));
        // Still one: neither C2 nor C3 added a notification.
        assertEquals(1, notifications().size());
        service.destroy();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void testScreenShowsSocketOpenAndMessage() throws Exception {
        // In the screen's main layout, child 0 opens the socket, child 1 sends a message and child
        // 2 is the log text.
        SocketActivity screen = Robolectric.buildActivity(SocketActivity.class).setup().get();
        AppRuntime.getInstance().getStartupConfig().preferences.put("pushHost", server.url());
        ViewGroup main = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        main.getChildAt(0).performClick();
        waitFor(() -> server.connected() == 1 && log(main).contains("Socket Opened!"));

        assertEquals(1, server.push(null, null, "[{\"text\":\"to all\"}]"));
        waitFor(() -> log(main).contains("onPushMessage: {\"j\":1,\"c\":[{\"text\":\"to all\"}]}"));
        main.getChildAt(1).performClick();
        // The outgoing frame carries j as the string 0.
        waitFor(() -> server.received.contains("{\"j\":\"0\",\"c\":\"Hello Socket Server 1\"}"));
    }

    @Test
    public void socketWrapReportsItsEventsWithItsTag() throws Exception {
        // The server URL's scheme is switched from http to ws.
        SocketWrap wrap = new SocketWrap(URI.create(server.url().replace("http", "ws")));
        List<String> events = new CopyOnWriteArrayList<String>();
        wrap.setWrapListener(new WrapListener() {
            public void onOpen(String tag) { events.add("open " + tag); }
            public void onClose(String tag) { events.add("close " + tag); }
            public void onError(String tag) { events.add("error " + tag); }
            public void onMessage(String tag, String message) { events.add(message); }
        });
        wrap.setTimeout(2000);
        // Writing before open and after close returns false.
        assertFalse(wrap.write("early"));
        wrap.open();
        waitFor(() -> events.contains("open " + wrap.getTag()));
        assertTrue(wrap.write("hi"));
        waitFor(() -> server.received.contains("hi"));
        wrap.close();
        waitFor(() -> events.contains("close " + wrap.getTag()));
        assertFalse(wrap.write("late"));
    }

    static String log(ViewGroup main) {
        return AppHarness.text(main.getChildAt(2));
    }
}
