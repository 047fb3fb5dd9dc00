/*
 * PushMessage.parse produces this for type MSG_MSM; it adds nothing to its parent.
 */
package com.uzmap.pkg.uzsocket.message;

/**
 * An msm message from the push server.
 */
public class MsmMessage extends PushMessage {

	public MsmMessage(int type, String content, String text) {
		super(type, content, text);
	}
}
