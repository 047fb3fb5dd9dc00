/*
 * Wraps a WebSocket client and forwards its open, close, error and text-message events to a single
 * WrapListener, labelling each with this wrapper's tag. The inner SocketWrapClient reads the outer
 * mSocket and mListener, so the wrapper and its client share that state. open connects only while
 * the client is not already open. write sends only on an open socket and reports whether it did.
 * After close, the inner client sees it is no longer mSocket and shuts itself down if its
 * handshake finishes late.
 */
package com.uzmap.pkg.uzsocket.api;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzsocket.client.WebSocketBase;
import com.uzmap.pkg.uzsocket.handshake.HandshakeData;

import java.net.URI;

public class SocketWrap {
    /**
     * Null after close; the inner client compares itself against this field to learn whether it
     * was discarded.
     */
    private SocketWrapClient mSocket;
    /**
     * May be null; every callback checks it before forwarding.
     */
    private WrapListener mListener;
    private String mTag;

    public SocketWrap(URI serverURI) {
        mSocket = new SocketWrapClient(serverURI);
    }

    public void open() {
        if (mSocket != null && !mSocket.isOpen()) {
            mSocket.connect();
        }
    }

    /**
     * A socket still connecting is closed once its handshake completes. Closing also drops the
     * client, so open, write and setTimeout then do nothing and the wrapper cannot reconnect.
     */
    public void close() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    public boolean write(String data) {
        if (mSocket != null && mSocket.isOpen()) {
            mSocket.send(data);
            return true;
        }
        // A false result means nothing was queued, either because the socket is not open yet or
        // because it was already closed.
        return false;
    }

    public void setTimeout(final int timeout) {
        if (mSocket != null) {
            mSocket.setConnectTimeout(timeout);
        }
    }

    public void setWrapListener(WrapListener listener) {
        mListener = listener;
    }

    public String getTag() {
        if (mTag != null) {
            return mTag;
        }
        // Computed once from the identity hash and then cached, so every event from one wrapper
        // carries the same tag; for example, hash 255 gives "ff".
        mTag = Integer.toHexString(hashCode());
        return mTag;
    }

    /**
     * Non-static, so each callback reads the enclosing wrapper's current listener and socket
     * field.
     */
    class SocketWrapClient extends WebSocketBase {

        public SocketWrapClient(URI serverURI) {
            super(serverURI);
        }

        @Override
        public void onOpen(HandshakeData handshake) {
            UZCoreUtil.logd("SocketWrap onOpen");
            // A handshake that completes after close() has nulled mSocket lands here and closes
            // this orphaned client.
            if (mSocket != this) {
                close();
            } else if (mListener != null) {
                mListener.onOpen(getTag());
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            UZCoreUtil.logd("SocketWrap onClose: " + code + " , " + reason
                    + " , " + remote);
            if (mListener != null) {
                // 1000 is the WebSocket normal-closure code; any higher code, such as 1006, is
                // reported as an error instead of a close.
                if (code > 1000) {
                    mListener.onError(getTag());
                } else {
                    mListener.onClose(getTag());
                }
            }
        }

        @Override
        public void onError(Exception ex) {
            UZCoreUtil.logd("SocketWrap onError: " + ex.getMessage());
            if (mListener != null) {
                mListener.onError(getTag());
            }
        }

        @Override
        public void onMessage(String message) {
            UZCoreUtil.logd("SocketWrap onMessage: " + message);
            if (mListener != null) {
                mListener.onMessage(getTag(), message);
            }
        }
    }
}
