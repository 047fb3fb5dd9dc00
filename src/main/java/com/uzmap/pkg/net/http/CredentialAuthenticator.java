/*
 * Authenticator installed as the JVM default that, when a connection asks for credentials, posts
 * the request to the main thread and blocks the connecting thread on this object's monitor until
 * an AuthWaiter notifies it. The main-thread handler passes URL and prompt to the AuthCallback; if
 * the callback declines, the waiter is completed and signaled at once. Credentials are returned
 * only when both username and password are non-empty, otherwise null.
 */
package com.uzmap.pkg.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.uzmap.pkg.common.util.Logger;
import com.uzmap.pkg.common.util.StringUtils;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class CredentialAuthenticator extends Authenticator {

    public static interface AuthCallback {

        boolean onAuthRequest(String url, String message, AuthWaiter callback);
    }

    private static CredentialAuthenticator instance;

    /**
     * Runs on the main looper, so the callback runs on the UI thread; the bundle keys must match
     * those set in requestCredentials.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            AuthWaiter waiter = (AuthWaiter) msg.obj;
            String prompt = msg.getData().getString("acount");
            String url = msg.getData().getString("url");
            if (!callback.onAuthRequest(url, prompt, waiter)) {
                // complete runs first and only sets pending; signal then replays it and wakes the
                // waiting thread.
                waiter.complete();
                waiter.signal();
            }
        }
    };
    private AuthCallback callback;

    private CredentialAuthenticator(Context context) {

    }

    /**
     * 在主线程发起凭据请求，并阻塞当前线程直到被通知
     */
    private AuthWaiter requestCredentials(String url, String message) {
        if (callback == null) {
            return null;
        }
        AuthWaiter waiter = new AuthWaiter(this);
        Message msg = handler.obtainMessage(0, waiter);
        msg.getData().putString("url", url);
        msg.getData().putString("acount", message);
        // The message is sent while holding this monitor, and the waiter's notify must take the
        // same monitor, so the notify cannot happen before wait releases it.
        synchronized (this) {
            handler.sendMessage(msg);
            try {
                // No timeout: the thread blocks until notified; an interruption is logged and the
                // waiter is still returned.
                wait();
            } catch (InterruptedException e) {
                Log.e("httpauth", "Caught exception while waiting for authentication");
                Log.e("httpauth", Log.getStackTraceString(e));
            }
        }
        return waiter;
    }

    /**
     * 安装认证管理器，保证仅有一个实例并将其设为默认认证器
     *
     * @param context 上下文
     */
    public static final void install(Context context) {
        if (instance == null) {
            instance = new CredentialAuthenticator(context);
        }
        setDefault(instance);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        Logger.log("getPasswordAuthentication", this);
        String url = null;
        // Without a requesting site no prompt is made and null is returned.
        if (getRequestingSite() != null) {
            url = getRequestingSite().toString();
        }
        PasswordAuthentication pa = null;
        if (url != null) {
            AuthWaiter waiter = requestCredentials(url, getRequestingPrompt());
            String username = null;
            if (waiter != null) {
                username = waiter.getUsername();
            }
            String password = null;
            if (waiter != null) {
                password = waiter.getPassword();
            }
            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
                pa = new PasswordAuthentication(username, password.toCharArray());
            }
        }
        return pa;
    }
}
