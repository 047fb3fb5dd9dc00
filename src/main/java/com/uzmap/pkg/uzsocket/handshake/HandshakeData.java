/*
 * Holds the library's server handshake for WebSocketBase's onOpen(HandshakeData) overload.
 */
package com.uzmap.pkg.uzsocket.handshake;

import org.java_websocket.handshake.ServerHandshake;

/**
 * The server's answer to a socket's opening handshake.
 */
public class HandshakeData {

	private final ServerHandshake handshake;

	public HandshakeData(ServerHandshake handshake) {
		this.handshake = handshake;
	}
}
