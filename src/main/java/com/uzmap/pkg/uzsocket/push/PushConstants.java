/*
 * Shared names that keep the starting caller, the service core and the push server in agreement;
 * changing a value on one side only breaks whichever side still uses the old one.
 */
package com.uzmap.pkg.uzsocket.push;

/**
 * Names shared by the push service, its socket and the push server: the service's action and
 * start extras, the handshake heads that say who connects, and the message types ("j") of the
 * socket's JSON messages {"j": type, "c": content}.
 */
public final class PushConstants {

	public static final String SERVICE_ACTION = "com.uzmap.pkg.uzsocket.action.UPNS";

	/** UPnsService's "operate" extra: connect, set the foreground flag and connect, stop. */
	public static final int OPERATE_START = 1;
	/**
	 * PushServiceCore reads a boolean "value" extra for OPERATE_VALUE and then falls through into
	 * the OPERATE_START handling.
	 */
	public static final int OPERATE_VALUE = 2;
	public static final int OPERATE_STOP = 4;

	/** Keys of the start's "data" bundle. */
	public static final String KEY_APP_ID = "appId";
	/**
	 * KEY_HOST holds a URI; only its host and its port are used, with 80 when no port is given.
	 */
	public static final String KEY_HOST = "host";
	public static final String KEY_DEVICE_TOKEN = "deviceToken";
	public static final String KEY_USER_TOKEN = "userToken";

	/**
	 * HandshakeDraft puts these three heads on every opening handshake.
	 */
	public static final String HEADER_APP_ID = "X-Push-AppId";
	public static final String HEADER_DEVICE_TOKEN = "X-Push-DeviceToken";
	public static final String HEADER_USER_TOKEN = "X-Push-UserToken";

	/** A message the client sends; the server's messages: push (a JSON array), notice, msm. */
	public static final int MSG_UPSTREAM = 0;
	public static final int MSG_PUSH = 1;
	public static final int MSG_NOTICE = 2;
	public static final int MSG_MSM = 3;

	private PushConstants() {
	}
}
