/*
 * Parses each raw socket text into a typed message. PushSocket dispatches on the returned
 * subclass. The raw text is kept, so logging through toString shows the message unchanged.
 */
package com.uzmap.pkg.uzsocket.message;

import com.uzmap.pkg.uzsocket.push.PushConstants;

import org.json.JSONObject;

/**
 * A message from the push socket, {"j": type, "c": content}; as such, a push to the app, whose
 * content is a JSON array of its messages. The other types are its subclasses.
 */
public class PushMessage {

	protected final int type;
	protected final String content;
	protected final String text;

	public PushMessage(int type, String content, String text) {
		this.type = type;
		this.content = content;
		this.text = text;
	}

	/**
	 * Text that is no JSON object, or of a type not known, gives an UnknownMessage.
	 */
	public static PushMessage parse(String text) {
		JSONObject json;
		try {
			json = new JSONObject(text);
		} catch (Exception e) {
			return new UnknownMessage(-1, null, text);
		}
		// A missing "j" gives -1, which no case matches.
		int type = json.optInt("j", -1);
		Object c = json.opt("c");
		// "c" may be an array or an object, and toString keeps it as JSON text; for example, a
		// push's [{"title":"a"}] stays that string for the notifier to parse again.
		String content = c != null ? c.toString() : null;
		switch (type) {
		case PushConstants.MSG_PUSH:
			return new PushMessage(type, content, text);
		case PushConstants.MSG_NOTICE:
			return new NoticeMessage(type, content, text);
		case PushConstants.MSG_MSM:
			return new MsmMessage(type, content, text);
		default:
			return new UnknownMessage(type, content, text);
		}
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return text;
	}
}
