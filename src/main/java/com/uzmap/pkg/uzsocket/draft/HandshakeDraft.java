/*
 * Adds the push server's identification heads to the client side of a standard WebSocket opening
 * handshake. setCredentials must run before the socket connects, because the request reads the
 * fields when the handshake is built. copyInstance carries them into the per-connection copy, so
 * every handshake has the heads.
 */
package com.uzmap.pkg.uzsocket.draft;

import com.uzmap.pkg.uzsocket.push.PushConstants;

import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshakeBuilder;

/**
 * The standard WebSocket handshake with the heads that tell the push server who connects: the
 * app (widget) id, the device token and the user token.
 */
public class HandshakeDraft extends Draft_6455 {

	private String widgetId;
	private String deviceToken;
	private String userToken;

	public void setCredentials(String widgetId, String deviceToken, String userToken) {
		this.widgetId = widgetId;
		this.deviceToken = deviceToken;
		this.userToken = userToken;
	}

	@Override
	public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder request) {
		// The parent runs first, so the standard upgrade heads are in place before the three push
		// heads are added to the same request.
		super.postProcessHandshakeRequestAsClient(request);
		request.put(PushConstants.HEADER_APP_ID, widgetId);
		request.put(PushConstants.HEADER_DEVICE_TOKEN, deviceToken);
		request.put(PushConstants.HEADER_USER_TOKEN, userToken);
		return request;
	}

	/**
	 * Each connection works on a copy of its draft; the copy keeps the credentials.
	 */
	@Override
	public Draft copyInstance() {
		HandshakeDraft draft = new HandshakeDraft();
		draft.setCredentials(widgetId, deviceToken, userToken);
		return draft;
	}
}
