/*
 * PushMessage.parse produces this for type MSG_NOTICE; it adds nothing to its parent.
 */
package com.uzmap.pkg.uzsocket.message;

/**
 * A notice from the push server.
 */
public class NoticeMessage extends PushMessage {

	public NoticeMessage(int type, String content, String text) {
		super(type, content, text);
	}
}
