package com.uzmap.pkg.base.devtools;

import android.content.Context;

import com.uzmap.pkg.common.util.MainThreadExecutor;
import com.uzmap.pkg.devtools.PrefsStore;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The app's link to the desktop debug tool: a TCP connection to the address kept in PrefsStore
 * ("host:port"), over which it sends one JSON object per line.
 */
public class WifiDebugger {

    private static WifiDebugger sInstance;

    private final Context context;
    private WifiDebugListener listener;
    private Socket socket;
    private boolean debugMode;
    private String appId;
    private String version;
    private boolean started;

    private WifiDebugger(Context context) {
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

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        close();
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * Connects in the background and tells the listener the status on the main thread.
     */
    public void connect() {
        final String address = PrefsStore.getInstance(context).getTcpAddress();
        new Thread("wifidebug") {
            @Override
            public void run() {
                int status = 0;
                try {
                    int colon = address.lastIndexOf(':');
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(address.substring(0, colon),
                            Integer.parseInt(address.substring(colon + 1))), 5000);
                    synchronized (WifiDebugger.this) {
                        close();
                        socket = s;
                    }
                    status = 1;
                } catch (Exception e) {
                    status = 0;
                }
                final int result = status;
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onStatusChanged(result);
                        }
                    }
                });
            }
        }.start();
    }

    public void sendEvent(int step, String type, String extra) {
        send("event", new String[] { "step", String.valueOf(step), "type", type, "extra", extra });
    }

    public void sendInfo(String appVersion, String errorType, String errorMsg) {
        send("info", new String[] { "appVersion", appVersion, "errorType", errorType, "errorMsg", errorMsg });
    }

    private void send(final String cmd, final String[] pairs) {
        if (!isConnected()) {
            return;
        }
        new Thread("wifidebug-send") {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("cmd", cmd);
                    json.put("appId", appId);
                    for (int i = 0; i + 1 < pairs.length; i += 2) {
                        json.put(pairs[i], pairs[i + 1]);
                    }
                    synchronized (WifiDebugger.this) {
                        OutputStream out = socket.getOutputStream();
                        out.write((json.toString() + "\n").getBytes("UTF-8"));
                        out.flush();
                    }
                } catch (Exception e) {
                    close();
                }
            }
        }.start();
    }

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
