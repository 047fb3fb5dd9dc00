/*
 * Connects to the push server with a HandshakeDraft, turns every text frame into a typed message,
 * and forwards socket events to one listener that can be swapped. With no listener set, events are
 * dropped, which is how PushServiceCore detaches a socket it has let go.
 */
package com.uzmap.pkg.uzsocket.push;

import com.uzmap.pkg.uzsocket.client.WebSocketBase;
import com.uzmap.pkg.uzsocket.draft.HandshakeDraft;
import com.uzmap.pkg.uzsocket.handshake.HandshakeData;
import com.uzmap.pkg.uzsocket.message.MsmMessage;
import com.uzmap.pkg.uzsocket.message.NoticeMessage;
import com.uzmap.pkg.uzsocket.message.PushMessage;
import com.uzmap.pkg.uzsocket.message.UnknownMessage;

import java.net.URI;

/**
 * The socket to the push server: connects with the draft's credentials and hands each message,
 * by its type, to the event listener.
 */
public class PushSocket extends WebSocketBase {

	private SocketEventListener listener;

	public PushSocket(URI serverURI, HandshakeDraft draft) {
		super(serverURI, draft);
	}

	/**
	 * PushServiceCore sets the listener before connect and clears it when disconnecting.
	 */
	public void setEventListener(SocketEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Text sent while the socket is not open is dropped.
	 */
	@Override
	public void send(String text) {
		if (isOpen()) {
			super.send(text);
		}
	}

	@Override
	public void onOpen(HandshakeData handshake) {
		if (listener != null) {
			listener.onOpen();
		}
	}

	@Override
	public void onMessage(String text) {
		// Without a listener, the text is not even parsed.
		if (listener == null) {
			return;
		}
		PushMessage message = PushMessage.parse(text);
		// The subclasses are tested first because every message is a PushMessage; only an exact
		// PushMessage, of type MSG_PUSH, reaches onPushMessage.
		if (message instanceof NoticeMessage) {
			listener.onNoticeMessage((NoticeMessage) message);
		} else if (message instanceof MsmMessage) {
			listener.onMsmMessage((MsmMessage) message);
		} else if (message instanceof UnknownMessage) {
			listener.onUnknownMessage((UnknownMessage) message);
		} else {
			listener.onPushMessage(message);
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		if (listener != null) {
			listener.onClose(code, reason, remote);
		}
	}

	@Override
	public void onError(Exception ex) {
		if (listener != null) {
			listener.onError(ex);
		}
	}
}
