/*
 * Broadcast receiver for SMS send and delivery result intents: the delivered action is recognised
 * by name and any other action counts as a send result, then the receiver's result code chooses
 * the message handed to the callback in a JSON object. setCallback swaps the callback and release
 * detaches it.
 */
package com.uzmap.pkg.uzapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.uzmap.pkg.device.SmsSender;
import com.uzmap.pkg.uzcore.external.JsonParams;

/**
 * Receives the sent and delivered results of SmsSender's messages and hands each to the current
 * callback as {status, msg}: msg is "sent" or "delivered" on success, else why it failed.
 */
public class UPMessage extends BroadcastReceiver {

	private SmsSender.SmsCallback callback;

	public UPMessage(SmsSender.SmsCallback callback) {
		this.callback = callback;
	}

	public void setCallback(SmsSender.SmsCallback callback) {
		this.callback = callback;
	}

	public void release() {
		// After release, onReceive returns at once, so later broadcasts are dropped.
		callback = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The callback is read once into a local, so the whole method uses that one callback even
		// if it is swapped meanwhile.
		SmsSender.SmsCallback cb = callback;
		if (cb == null) {
			return;
		}
		boolean delivered = "APICLOUD.SMS.DELIVERED".equals(intent.getAction());
		int code = getResultCode();
		boolean ok = code == Activity.RESULT_OK;
		String msg;
		if (ok) {
			msg = delivered ? "delivered" : "sent";
		} else if (delivered) {
			msg = "not delivered";
		} else if (code == SmsManager.RESULT_ERROR_NO_SERVICE) {
			msg = "no service";
		} else if (code == SmsManager.RESULT_ERROR_RADIO_OFF) {
			msg = "radio off";
		} else if (code == SmsManager.RESULT_ERROR_NULL_PDU) {
			msg = "null pdu";
		} else {
			msg = "generic failure";
		}
		JsonParams params = new JsonParams();
		// status is true exactly when the result code is RESULT_OK, for sends and deliveries
		// alike.
		params.put("status", ok);
		params.putValue("msg", msg);
		cb.onResult(params);
	}
}
