/*
 * Runs the push connection for UPnsService. Start commands store the data bundle and open at most
 * one PushSocket. Socket events arrive on the socket's thread and are moved to the main thread.
 * Push contents go to the app's UPns listeners and then become notifications. The socket field is
 * the shared state: connect does nothing while it is set, and a close or error clears it so that
 * the next start reconnects. attach must come before onStartCommand, since the value and stop
 * branches use the service.
 */
package com.uzmap.pkg.uzsocket.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.uzmap.pkg.common.util.Logger;
import com.uzmap.pkg.common.util.MainThreadExecutor;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.external.NotificationPoster;
import com.uzmap.pkg.uzcore.uzmodule.contexts.NotificationContext;
import com.uzmap.pkg.uzmodules.uzpush.UPush;
import com.uzmap.pkg.uzsocket.UPnsService;
import com.uzmap.pkg.uzsocket.draft.HandshakeDraft;
import com.uzmap.pkg.uzsocket.message.MsmMessage;
import com.uzmap.pkg.uzsocket.message.NoticeMessage;
import com.uzmap.pkg.uzsocket.message.PushMessage;
import com.uzmap.pkg.uzsocket.message.UnknownMessage;

import java.net.URI;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The push service's work: keeps one socket to the push server, opened with the start's data
 * (PushConstants' keys), and hands each push message's content to the app's UPns listeners on
 * the main thread, showing its messages as notifications as the push module's setPreference set.
 */
public class PushServiceCore implements SocketEventListener {

	private UPnsService service;
	private PushSocket socket;
	/**
	 * The last start bundle received; it is kept across starts, so a start without data reconnects
	 * with the earlier settings.
	 */
	private Bundle data;

	public void attach(UPnsService service) {
		this.service = service;
	}

	public void onCreate() {
	}

	public void onDestroy() {
		disconnect();
		service = null;
	}

	public void onStartCommand(Intent intent, int flags, int startId) {
		// A service the system restarts gets no intent: it waits for the app's next start.
		if (intent == null) {
			return;
		}
		// An intent with no operate extra, or an unknown value, does nothing (the default is 0).
		switch (intent.getIntExtra("operate", 0)) {
		case PushConstants.OPERATE_VALUE:
			service.setForegroundFlag(intent.getBooleanExtra("value", false));
			// and starts like OPERATE_START
		case PushConstants.OPERATE_START:
			// If no bundle has ever been given, connect returns without opening anything.
			Bundle newData = intent.getBundleExtra("data");
			if (newData != null) {
				data = newData;
			}
			connect();
			break;
		case PushConstants.OPERATE_STOP:
			disconnect();
			service.stopSelf();
			break;
		}
	}

	/**
	 * The socket's address is the push host's, with the ws scheme. A socket open or opening is
	 * kept.
	 */
	private void connect() {
		// Repeated start commands therefore never open a second connection, and new data only
		// applies after the current socket has been dropped.
		if (socket != null || data == null) {
			return;
		}
		String host = data.getString(PushConstants.KEY_HOST);
		if (TextUtils.isEmpty(host)) {
			return;
		}
		// Any scheme and path are dropped; a host value with port 8443 keeps that port, and one
		// without a port (getPort returns -1) gets 80.
		URI hostUri = URI.create(host);
		int port = hostUri.getPort() > 0 ? hostUri.getPort() : 80;
		HandshakeDraft draft = new HandshakeDraft();
		draft.setCredentials(data.getString(PushConstants.KEY_APP_ID),
				data.getString(PushConstants.KEY_DEVICE_TOKEN),
				data.getString(PushConstants.KEY_USER_TOKEN));
		socket = new PushSocket(URI.create("ws://" + hostUri.getHost() + ":" + port), draft);
		// The listener is set before connect starts the socket's thread, so the socket's first
		// events are not lost.
		socket.setEventListener(this);
		socket.connect();
	}

	private void disconnect() {
		if (socket != null) {
			// The old socket's late events must not touch the next one.
			socket.setEventListener(null);
			// close only starts the closing handshake; the field is cleared at once so that a
			// following connect can open a new socket.
			socket.close();
			socket = null;
		}
	}

	@Override
	public void onOpen() {
		Logger.log("UPns socket open");
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Logger.log("UPns socket closed: " + code + " " + reason);
		dropSocket();
	}

	@Override
	public void onError(Exception ex) {
		Logger.log("UPns socket error: " + ex);
		dropSocket();
	}

	/**
	 * A closed socket is let go on the main thread, so the next start connects again; a late
	 * event of a socket already replaced leaves the new one.
	 */
	private void dropSocket() {
		// For example, socket A errors, then a stop and a start already queued on the main thread
		// open B; the posted check sees B, not A, and keeps it.
		final PushSocket closed = socket;
		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				if (socket == closed) {
					socket = null;
				}
			}
		});
	}

	@Override
	public void onPushMessage(final PushMessage message) {
		// The app's listeners get the content first, then the same content is shown as
		// notifications, both on the main thread.
		final Context context = service;
		MainThreadExecutor.post(new Runnable() {
			@Override
			public void run() {
				UZAppActivity.dispatchUPnsMessage(message.getContent());
				notifyMessages(context, message.getContent());
			}
		});
	}

	/**
	 * Each message ({"title", "content"}) is posted as a notification, unless setPreference turned
	 * notify off (on until set) or now is in its silence window; updateCurrent replaces the one
	 * posted last, and defaults ("all", or sound, vibrate, light) are played.
	 */
	private static void notifyMessages(Context context, String content) {
		// MODE_MULTI_PROCESS makes the read reload the file if another process changed it since it
		// was last loaded.
		SharedPreferences sp = context.getSharedPreferences(UPush.SP_NAME, Context.MODE_MULTI_PROCESS);
		if (!sp.getBoolean(UPush.PUSH_NOTIFY, true) || inSilence(sp)) {
			return;
		}
		// The match is by substring: "sound,light" turns on sound and light but not vibrate, and
		// "all" turns on all three.
		String defaults = sp.getString(UPush.PUSH_DEFAULTS, "");
		boolean all = defaults.contains("all");
		try {
			// If the content is not a JSON array, or an element is not an object, the loop stops;
			// notifications already posted stay.
			JSONArray messages = new JSONArray(content);
			for (int i = 0; i < messages.length(); i++) {
				JSONObject message = messages.getJSONObject(i);
				JSONObject arg = new JSONObject().put("notify", new JSONObject()
						.put("title", message.optString("title")).put("content", message.optString("content"))
						.put("updateCurrent", sp.getBoolean(UPush.PUSH_NOTIFY_FLAG, false)));
				if (all || defaults.contains("sound")) {
					arg.put("sound", "default");
				}
				if (all || defaults.contains("vibrate")) {
					arg.put("vibrate", new JSONArray());
				}
				// light is always present, true or false, while sound and vibrate are left out
				// when they are off.
				arg.put("light", all || defaults.contains("light"));
				NotificationPoster.notify(context, new NotificationContext(
						new JSONObject().put("arg", arg).toString(), null));
			}
		} catch (Exception e) {
			Logger.log("UPns message not shown: " + e);
		}
	}

	/**
	 * Whether now, to the minute, is in the silence window, both ends in; a window whose end comes
	 * before its start goes over midnight. None until set.
	 */
	private static boolean inSilence(SharedPreferences sp) {
		if (!sp.contains(UPush.START_HOUR)) {
			return false;
		}
		// Minutes since midnight: a start of 22:30 gives 1350, and a missing end gives 23:59,
		// which is 1439.
		int start = sp.getInt(UPush.START_HOUR, 0) * 60 + sp.getInt(UPush.START_MINUTE, 0);
		int end = sp.getInt(UPush.END_HOUR, 23) * 60 + sp.getInt(UPush.END_MINUTE, 59);
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		// For a window of 22:00 to 07:00 (1320 to 420), the window wraps, so 23:15 (1395) and
		// 06:00 (360) are silent and 12:00 (720) is not.
		return start <= end ? now >= start && now <= end : now >= start || now <= end;
	}

	/**
	 * Notice, msm and unknown messages are only logged; none of them reaches the app.
	 */
	@Override
	public void onNoticeMessage(NoticeMessage message) {
		Logger.log("UPns notice: " + message);
	}

	@Override
	public void onMsmMessage(MsmMessage message) {
		Logger.log("UPns msm: " + message);
	}

	@Override
	public void onUnknownMessage(UnknownMessage message) {
		Logger.log("UPns unknown message: " + message);
	}
}
