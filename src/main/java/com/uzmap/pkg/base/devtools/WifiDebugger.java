/*
 * Runs the debug link on several threads. connect opens the socket on a short-lived thread,
 * startReader parses incoming lines on a second one, and a single sender thread writes outgoing
 * messages; every listener call is posted to the main thread. The shared state is the socket
 * field, guarded by this object's lock: close clears it, and a reader reports a drop only while
 * its own socket is still the current one. configure should run before connect, because hello and
 * every synced file's path use the values it sets.
 */
package com.uzmap.pkg.base.devtools;

import android.content.Context;
import android.util.Base64;

import com.uzmap.pkg.common.util.MainThreadExecutor;
import com.uzmap.pkg.devtools.PrefsStore;
import com.uzmap.pkg.uzcore.cache.CacheStore;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's link to the desktop debug tool: a TCP connection to the address kept in PrefsStore
 * (the connect dialog's "ws://host:port"), one JSON object per line each way. The app sends
 * "hello" (appId, version, debug) on connecting, "event" and "info"; the tool sends a project
 * as "sync" (uids: the files' paths, comma separated; length), one "file" each (uid, index,
 * length, data in Base64), then "syncEnd", and a page to preview as "preview" (url). A synced
 * project's files go to CacheStore's app folder of the app id, where loader mode reads it.
 */
public class WifiDebugger {

    /**
     * Created on the first getInstance call and kept for the process; the context given to later
     * calls is ignored.
     */
    private static WifiDebugger sInstance;

    private final Context context;
    private WifiDebugListener listener;
    private Socket socket;
    private boolean debugMode;
    private String appId;
    private String version;
    /** Sends one message at a time, in the order they are given. */
    private final Executor sender = Executors.newSingleThreadExecutor();

    private WifiDebugger(Context context) {
        // The application context is kept, so the long-lived singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized WifiDebugger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiDebugger(context);
        }
        return sInstance;
    }

    public void configure(boolean debugMode, String appId, String version) {
        this.debugMode = debugMode;
        this.appId = appId;
        this.version = version;
    }

    public void setListener(WifiDebugListener listener) {
        this.listener = listener;
    }

    /**
     * Connects again to the saved address, if any, when not connected.
     */
    public void start() {
        if (!isConnected() && PrefsStore.getInstance(context).getTcpAddress() != null) {
            connect();
        }
    }

    public void stop() {
        close();
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * Connects in the background and tells the listener the status on the main thread.
     */
    public void connect() {
        // The address is read once, here. If it is unset or malformed, URI.create or the connect
        // throws, and the attempt is reported as status 0.
        final String address = PrefsStore.getInstance(context).getTcpAddress();
        new Thread("wifidebug") {
            @Override
            public void run() {
                int status = 0;
                try {
                    URI uri = URI.create(address);
                    Socket s = new Socket();
                    // Opening the connection waits at most 5000 ms, so a host that never answers
                    // ends as status 0 instead of blocking this thread.
                    s.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 5000);
                    // Any older connection is closed before the new socket is stored, under the
                    // same lock that isConnected uses. The old reader then finds that the current
                    // socket is not its own and exits without reporting.
                    synchronized (WifiDebugger.this) {
                        close();
                        socket = s;
                    }
                    // hello passes send's isConnected check because the socket was stored above;
                    // the actual write happens later, on the sender thread.
                    startReader(s);
                    send("hello", new String[] { "version", version, "debug", String.valueOf(debugMode) });
                    status = 1;
                } catch (Exception e) {
                    status = 0;
                }
                // Each connect attempt reports exactly one status: 1 when the socket opened and
                // hello was queued, 0 for any exception.
                notifyStatus(status);
            }
        }.start();
    }

    private void notifyStatus(final int status) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStatusChanged(status);
                }
            }
        });
    }

    /**
     * Reads the tool's lines until the connection ends; an end that this side did not make is
     * told as status 0.
     */
    private void startReader(final Socket s) {
        new Thread("wifidebug-read") {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    // Each line must be one JSON object. A line that is not JSON throws and ends
                    // the reading, just as a read error does.
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        handle(new JSONObject(line));
                    }
                } catch (Exception e) {
                }
                // If the socket is no longer current, close or a newer connect on this side ended
                // it, so no status is told.
                synchronized (WifiDebugger.this) {
                    if (socket != s) {
                        return;
                    }
                    close();
                }
                // Reached when the connection ended while its socket was still current; the socket
                // is closed and the listener hears 0.
                notifyStatus(0);
            }
        }.start();
    }

    private void handle(JSONObject msg) throws Exception {
        // Missing keys read as "" or 0, so a message without index or length reports 0 for them.
        final String cmd = msg.optString("cmd");
        final String uid = msg.optString("uid");
        final int index = msg.optInt("index");
        final int length = msg.optInt("length");
        // Files land under the app folder for the configured app id. A uid "html/index.html"
        // becomes folder/html/index.html, with its parent directories created first.
        final String folder = CacheStore.getInstance().getAppPath(appId);
        if ("file".equals(cmd)) {
            File file = new File(folder, uid);
            file.getParentFile().mkdirs();
            // The file is written whole, replacing any existing one, and closed before the post
            // below. So when the listener hears progress for a uid, that file is already complete
            // on disk.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(Base64.decode(msg.optString("data"), Base64.DEFAULT));
            } finally {
                out.close();
            }
        }
        // For sync this is the uid list and for the other commands the url; file and syncEnd never
        // use it.
        final String text = "sync".equals(cmd) ? msg.optString("uids") : msg.optString("url");
        // The listener is read at run time on the main thread; commands other than the four below
        // post nothing to it.
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if ("sync".equals(cmd)) {
                    listener.onSyncStart(text, length);
                } else if ("file".equals(cmd)) {
                    listener.onSyncProgress(uid, index, length);
                } else if ("syncEnd".equals(cmd)) {
                    // Reports the app folder the files were written into.
                    listener.onSyncComplete(folder);
                } else if ("preview".equals(cmd)) {
                    listener.onDebugMessage(text);
                }
            }
        });
    }

    /**
     * Every value goes as a string; step 3, for example, is sent as "3".
     */
    public void sendEvent(int step, String type, String extra) {
        send("event", new String[] { "step", String.valueOf(step), "type", type, "extra", extra });
    }

    public void sendInfo(String appVersion, String errorType, String errorMsg) {
        send("info", new String[] { "appVersion", appVersion, "errorType", errorType, "errorMsg", errorMsg });
    }

    private void send(final String cmd, final String[] pairs) {
        // When not connected the message is dropped; nothing is kept for a later connection.
        if (!isConnected()) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("cmd", cmd);
                    json.put("appId", appId);
                    // Keys and values alternate. The i + 1 < length test skips a trailing key that
                    // has no value, and org.json's put leaves out a key whose value is null.
                    for (int i = 0; i + 1 < pairs.length; i += 2) {
                        json.put(pairs[i], pairs[i + 1]);
                    }
                    // The write holds the object lock, so close cannot swap the socket mid-message
                    // and each message goes out as one whole line.
                    synchronized (WifiDebugger.this) {
                        OutputStream out = socket.getOutputStream();
                        out.write((json.toString() + "\n").getBytes("UTF-8"));
                        out.flush();
                    }
                } catch (Exception e) {
                    // Any failure in building or writing, including a socket closed since the
                    // check, closes the connection. The reader then finds the socket is no longer
                    // its own and reports nothing.
                    close();
                }
            }
        });
    }

    /**
     * Does nothing when there is no socket; errors from close are ignored, and the field is
     * cleared either way.
     */
    private synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
            }
            socket = null;
        }
    }
}
