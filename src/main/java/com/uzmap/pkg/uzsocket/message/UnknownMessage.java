/*
 * PushMessage.parse produces this for text that is not a JSON object (type -1, no content) or for
 * a type no case matches.
 */
package com.uzmap.pkg.uzsocket.message;

/**
 * A message of a type the client does not know, or no JSON object.
 */
public class UnknownMessage extends PushMessage {

	public UnknownMessage(int type, String content, String text) {
		super(type, content, text);
	}
}
