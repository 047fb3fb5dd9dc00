/*
 * Sends a text message to a list of phone numbers through the platform SmsManager. Send and
 * delivery results come back as broadcasts to a UPMessage receiver that carries the caller's
 * callback. sendSms returns an error object for problems it detects at once, and null when every
 * send call was handed to the system. release unregisters the receiver and drops it.
 */
package com.uzmap.pkg.device;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.telephony.SmsManager;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzapp.UPMessage;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.external.JsonParams;

import java.util.ArrayList;

public class SmsSender {

	public interface SmsCallback {
		void onResult(JsonParams result);
	}

	private Context context;

	private UPMessage receiver;

	private ContentObserver observer;
	public SmsSender(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * A null return means no send call threw; whether sending or delivery succeeded is reported
	 * later through the callback.
	 */
	public JsonParams sendSms(String[] phonelist, String msg,
			SmsCallback callback) {
		String errorMsg = "";

		// When both checks fail, the SmsManager message replaces the SIM message.
		if (!UZCoreUtil.SIMCardReady()) {
			errorMsg = "SIM card do not work";
		}

		SmsManager manager = null;
		try {
			manager = SmsManager.getDefault();
		} catch (Exception e) {}

		if (manager == null) {
			errorMsg = "can not get device smsManager";
		}

		if (!"".equals(errorMsg)) {
			JsonParams params = new JsonParams();
			params.put("status", false);
			params.putValue("msg", errorMsg);
			return params;
		}

		// One receiver is reused across calls, and its callback is replaced each time, so results
		// go to the most recent caller.
		if (receiver == null) {
			receiver = new UPMessage(callback);
		}

		receiver.setCallback(callback);

		IntentFilter filter = new IntentFilter();
		filter.addAction("APICLOUD.SMS.SEND");
		filter.addAction("APICLOUD.SMS.DELIVERED");
		// From API 33 a receiver of the app's own broadcasts must be registered as not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		Intent send = new Intent("APICLOUD.SMS.SEND");
		// Request code 0 and the same flags give the same intents for every part and recipient,
		// so the results cannot tell them apart.
		PendingIntent sendIntent = PendingIntent.getBroadcast(context, 0, send,
				PendingIntent.FLAG_IMMUTABLE);
		Intent delivered = new Intent("APICLOUD.SMS.DELIVERED");
		PendingIntent deliveredIntent = PendingIntent.getBroadcast(context, 0,
				delivered, PendingIntent.FLAG_IMMUTABLE);

		// divideMessage splits a long text into parts that each fit one SMS; every part is sent to
		// every recipient.
		ArrayList<String> txtArray = manager
				.divideMessage(msg);
		boolean hasError = false;

		for (String phone : phonelist) {
			// Null or empty numbers in the list are skipped.
			if (StringUtils.isEmpty(phone)) {
				continue;
			}
			try {
				for (String text : txtArray) {
					manager.sendTextMessage(phone, null, text, sendIntent,
							deliveredIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				hasError = true;
			}
		}
		
		if (hasError) {
			JsonParams params = new JsonParams();
			params.put("status", false);
			params.putValue("msg", "exception");
			return params;
		}
		return null;
	}

	/**
	 * Exceptions from unregisterReceiver are swallowed, so release can be called when the receiver
	 * is not registered.
	 */
	public void release() {
		if (receiver != null) {
			if (context != null) {
				try {
					context.unregisterReceiver(receiver);
				} catch (Exception e) {}
			}
			receiver.release();
		}
		receiver = null;
		unregisterObserver();
	}

	void unregisterObserver() {
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
		}
		observer = null;
	}
}
