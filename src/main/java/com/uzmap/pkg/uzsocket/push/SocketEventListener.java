/*
 * PushServiceCore implements this. Implementations must move any main-thread work over themselves,
 * and each text frame triggers exactly one of the four message methods.
 */
package com.uzmap.pkg.uzsocket.push;

import com.uzmap.pkg.uzsocket.message.MsmMessage;
import com.uzmap.pkg.uzsocket.message.NoticeMessage;
import com.uzmap.pkg.uzsocket.message.PushMessage;
import com.uzmap.pkg.uzsocket.message.UnknownMessage;

/**
 * Events of a PushSocket, called on the socket's thread; each message by its type.
 */
public interface SocketEventListener {

	void onOpen();

	void onClose(int code, String reason, boolean remote);

	void onError(Exception ex);

	void onPushMessage(PushMessage message);

	void onNoticeMessage(NoticeMessage message);

	void onMsmMessage(MsmMessage message);

	void onUnknownMessage(UnknownMessage message);
}
