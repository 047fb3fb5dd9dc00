/*
 * Gives SocketListener implementations default behaviour that subclasses can override: a policy
 * reply built from the socket's bound port, an automatic pong for every ping, a fresh default
 * handshake response, and no action on the other events. Subclasses extend it and override only
 * the callbacks they need.
 */
package com.uzmap.pkg.uzsocket.connection;

import com.uzmap.pkg.uzsocket.exceptions.SocketProtocolException;
import com.uzmap.pkg.uzsocket.exceptions.SocketStateException;
import com.uzmap.pkg.uzsocket.framing.Frame;
import com.uzmap.pkg.uzsocket.framing.MutableFrame;
import com.uzmap.pkg.uzsocket.handshake.DefaultHandshakeResponse;
import com.uzmap.pkg.uzsocket.handshake.HandshakeRequest;
import com.uzmap.pkg.uzsocket.handshake.HandshakeResponse;
import com.uzmap.pkg.uzsocket.handshake.HandshakeResponseBuilder;
import com.uzmap.pkg.uzsocket.protocol.Protocol;

import java.net.InetSocketAddress;

/**
 * Base listener with default handling of websocket events: serves the cross
 * domain policy file, answers pings with pongs and ignores the rest.
 */
public abstract class CrossDomainPolicy implements SocketListener {

	@Override
	public String getPolicyFile(SocketConnection webSocket) throws SocketProtocolException {
		InetSocketAddress socketAddr = webSocket.getLocalAddress();
		// An unbound socket has no port to advertise, so the request fails instead of returning an
		// incomplete policy.
		if (socketAddr == null) {
			throw new SocketStateException("socket not bound");
		}

		// 90 is only a starting capacity; the fixed text plus NUL is 88 characters, so port 8080
		// gives 92 and the buffer grows.
		StringBuffer sb = new StringBuffer(90);
		sb.append("<cross-domain-policy><allow-access-from domain=\"*\" to-ports=\"");
		sb.append(socketAddr.getPort());
		sb.append("\" /></cross-domain-policy>");
		// The reply ends with a NUL character, which the Flash socket policy exchange uses to mark
		// the end of the response.
		sb.append('\0');

		return sb.toString();
	}

	@Override
	public void onPing(SocketConnection webSocket, Frame frame) {
		// The pong is built from the received ping frame, and only its opcode is then switched to
		// PONG.
		MutableFrame pong = new MutableFrame(frame);
		pong.setOpcode(Frame.Opcode.PONG);
		webSocket.sendFrame(pong);
	}

	@Override
	public void onPong(SocketConnection webSocket, Frame frame) {

	}

	@Override
	public void onMessage(SocketConnection webSocket, Frame frame) {

	}

	@Override
	public void onHandshakeRequest(SocketConnection webSocket, HandshakeRequest request, HandshakeResponse response)
			throws SocketProtocolException {

	}

	@Override
	public HandshakeResponseBuilder createHandshake(SocketConnection webSocket, Protocol protocol, HandshakeRequest request)
			throws SocketProtocolException {
		// A new response is returned on every call, no matter which protocol or request is passed.
		return new DefaultHandshakeResponse();
	}

	@Override
	public void onOpen(SocketConnection webSocket, HandshakeRequest handshakedata) throws SocketProtocolException {

	}
}
