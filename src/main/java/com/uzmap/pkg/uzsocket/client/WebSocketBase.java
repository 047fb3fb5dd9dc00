/*
 * Wraps Java-WebSocket's client so subclasses receive the opening handshake as a HandshakeData,
 * and lets callers cap how long the TCP connect may wait.
 */
package com.uzmap.pkg.uzsocket.client;

import com.uzmap.pkg.uzsocket.handshake.HandshakeData;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The WebSocket client the push code builds on: Java-WebSocket's client, opened with a
 * HandshakeData and a connect timeout that can be set before connect.
 */
public abstract class WebSocketBase extends WebSocketClient {

	public WebSocketBase(URI serverURI) {
		super(serverURI);
	}

	public WebSocketBase(URI serverURI, Draft draft) {
		super(serverURI, draft);
	}

	/**
	 * Final, so subclasses can only see the handshake through the HandshakeData overload below.
	 */
	@Override
	public final void onOpen(ServerHandshake handshake) {
		onOpen(new HandshakeData(handshake));
	}

	public abstract void onOpen(HandshakeData handshake);

	/**
	 * Milliseconds the connect may take, 0 for no limit; takes effect on the next connect.
	 */
	public void setConnectTimeout(final int timeout) {
		// The replacement socket ignores the timeout the library passes and connects with the
		// captured value instead.
		setSocket(new Socket() {
			@Override
			public void connect(SocketAddress endpoint, int ignored) throws IOException {
				super.connect(endpoint, timeout);
			}
		});
	}
}
