/*
 * Builds a test screen with two buttons and a scrolling log. The first button binds the app to the
 * push service over HTTP through PushBinder and, only on HTTP 200, opens a PushSocket using the
 * push host and the app's credentials. The second button sends a numbered JSON message over that
 * socket. Socket lifecycle events and typed push messages come back through the
 * SocketEventListener methods, which log them and append them to the LogView. The socket field is
 * shared across these methods: it is set when connecting and cleared on close or error, so sending
 * does nothing until a bind succeeds and the next bind can reconnect.
 */
package com.uzmap.pkg.uzsocket.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzkit.UZOpenApi;
import com.uzmap.pkg.uzsocket.draft.HandshakeDraft;
import com.uzmap.pkg.uzsocket.message.MsmMessage;
import com.uzmap.pkg.uzsocket.message.NoticeMessage;
import com.uzmap.pkg.uzsocket.message.PushMessage;
import com.uzmap.pkg.uzsocket.message.UnknownMessage;
import com.uzmap.pkg.uzsocket.push.PushBinder;
import com.uzmap.pkg.uzsocket.push.PushBinder.BindCallback;
import com.uzmap.pkg.uzsocket.push.PushSocket;
import com.uzmap.pkg.uzsocket.push.SocketEventListener;

import java.net.HttpURLConnection;
import java.net.URI;

import org.json.JSONObject;

public class SocketActivity extends Activity implements SocketEventListener {

    /**
     * The push server and app id are the app's settings: the widget config's "pushHost"
     * preference and its id.
     */
    static String serverUrl() {
        return UZOpenApi.pushHost();
    }

    /**
     * Serves as the widget id for both the HTTP bind and the socket credentials.
     */
    static String appId() {
        return AppRuntime.getInstance().getStartupConfig().id;
    }

    /**
     * Null until a successful bind creates it, and reset to null by onClose and onError.
     */
    private PushSocket socket;
    private LogView logView;
    private PushBinder binder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen may run without the launcher: bring up the runtime that holds the settings.
        AppRuntime.createInstance(true).init(getApplication());
        // Must exist before the first click, since the bind button uses it.
        binder = new PushBinder();

        LinearLayout main = new LinearLayout(this);
        main.setPadding(20, 0, 20, 20);
        main.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        main.setLayoutParams(lp);
        setContentView(main);

        // 打开推送
        Button button = new Button(this);
        button.setText("打开推送");
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        blp.topMargin = 20;
        button.setLayoutParams(blp);

        main.addView(button);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bindPushService();
            }
        });

        // 发送消息
        button = new Button(this);
        button.setText("发送消息");
        blp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        blp.topMargin = 20;
        button.setLayoutParams(blp);

        main.addView(button);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        logView = new LogView(this);
        blp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        blp.topMargin = 50;
        logView.setLayoutParams(blp);

        main.addView(logView);
        // Header line; every later entry is appended below it.
        logView.appendLog("收到消息：");
    }

    @Override
    public void finish() {
        super.finish();
        // Ends the whole process rather than only this screen, so the runtime and any open push
        // socket go with it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void connectSocket() {
        // The guard keeps repeated successful binds from opening a second socket while one is
        // still alive.
        if (socket == null) {
            String host = serverUrl();
            // With no push host configured, nothing is created and sends keep being dropped.
            if (TextUtils.isEmpty(host)) {
                return;
            }
            URI u = URI.create(host);
            String protocol = "ws";
            String ip = u.getHost();
            // Only host and port are kept, and the scheme is forced to ws. URI.getPort returns -1
            // when no port is given, so such a host gets port 80, while path and query are
            // dropped.
            int port = u.getPort() > 0 ? u.getPort() : 80;
            host = protocol + "://" + ip + ":" + port;

            u = URI.create(host);

            // 创建Socket握手结构
            HandshakeDraft draft = new HandshakeDraft();
            String widgetId = appId();
            String deviceToken = UZOpenApi.getUUID();
            String userToken = UZOpenApi.getUserToken(widgetId);
            draft.setCredentials(widgetId, deviceToken, userToken);

            socket = new PushSocket(u, draft);
            // 设置监听器
            socket.setEventListener(this);
            // Events then arrive at this activity's onOpen, onClose, onError and message
            // callbacks.
            socket.connect();
        }
    }

    /**
     * Increments on every click, even when no socket exists, so the numbers the server sees can
     * skip.
     */
    protected int messageCount = 0;

    private void sendMessage() {
        messageCount++;
        JSONObject json = new JSONObject();
        try {
            // For example, the third click builds fields j = "0" and c = "Hello Socket Server 3".
            json.put("j", "0");
            json.put("c", "Hello Socket Server " + messageCount);
        } catch (Exception e) {
        }
        // Without a socket, the message is silently dropped.
        if (socket == null) {
            return;
        }
        socket.send(json.toString());
    }

    private void bindPushService() {

        BindCallback callback = new BindCallback() {

            @Override
            public void onBindResult(int statusCode, String content) {
                // Only status 200 counts as success; any other code is just logged and no socket
                // is created.
                if (HttpURLConnection.HTTP_OK == statusCode) {
                    Log.d("SocketTest", "UPns Service HTTP Bind OK");
                    connectSocket();
                } else {
                    Log.d("SocketTest", "UPns Service HTTP Bind Faild");
                }
            }
        };

        // Binding runs on every click, and connectSocket decides whether a new socket is needed.
        binder.bind(appId(), callback);
    }

    /**
     * A scrolling view with a single TextView that grows with each appended entry.
     */
    class LogView extends ScrollView {

        private TextView textView;

        public LogView(Context context) {
            super(context);
            textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(13);
            setBackgroundColor(Color.WHITE);

            addView(textView);
        }

        /**
         * Null messages are ignored. The update goes through runOnUiThread, so socket callbacks on
         * any thread can append while the TextView is only touched on the UI thread.
         */
        public void appendLog(final String msg) {
            if (msg == null) {
                return;
            }
            Runnable action = new Runnable() {

                @Override
                public void run() {
                    // The whole text is rebuilt on each call: a newline, a line of thirty '='
                    // characters, a newline, then the message.
                    String old = textView.getText().toString();
                    old = old != null ? old : "";
                    StringBuffer sb = new StringBuffer(old);
                    sb.append('\n');
                    sb.append("==============================");
                    sb.append('\n');
                    sb.append(msg);
                    textView.setText(sb.toString());
                }
            };
            runOnUiThread(action);
        }

    }

    @Override
    public void onOpen() {
        Log.d("SocketTest", " ++++++ onOpen ");
        logView.appendLog("Socket Opened!");
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d("SocketTest", " ++++++ Closed: " + code + " , " + reason + " , " + remote);
        logView.appendLog("Socket Close: " + reason);
        // Clearing the field lets the next successful bind open a fresh socket.
        socket = null;
    }

    @Override
    public void onError(Exception ex) {
        Log.d("SocketTest", " ++++++ Error: ");
        logView.appendLog("Socket Error!");
        ex.printStackTrace();
        // As with close, a failed socket is dropped so a later bind can reconnect.
        socket = null;
    }

    @Override
    public void onPushMessage(PushMessage message) {
        Log.d("SocketTest", " ++++++ onPushMessage: " + message);
        logView.appendLog("onPushMessage: " + message);
    }

    @Override
    public void onNoticeMessage(NoticeMessage message) {
        Log.d("SocketTest", " ++++++ onNoticeMessage: " + message);
        logView.appendLog("onNoticeMessage: " + message);
    }

    @Override
    public void onMsmMessage(MsmMessage message) {
        Log.d("SocketTest", " ++++++ onMsmMessage: " + message);
        logView.appendLog("onMsmMessage: " + message);
    }

    @Override
    public void onUnknownMessage(UnknownMessage message) {
        Log.d("SocketTest", " ++++++ onUnkownMessage: " + message);
        logView.appendLog("onUnkownMessage: " + message);
    }
}
