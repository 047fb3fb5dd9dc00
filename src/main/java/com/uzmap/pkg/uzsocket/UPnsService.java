/*
 * Android service that hands its lifecycle work to a PushServiceCore. The static helpers build an
 * explicit intent carrying an "operate" code for stop, start or value, plus an optional "data"
 * bundle, and send it through startService, so every request ends up in onStartCommand. The core
 * is attached in the constructor, before onCreate runs.
 */
package com.uzmap.pkg.uzsocket;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.uzmap.pkg.uzsocket.push.PushConstants;
import com.uzmap.pkg.uzsocket.push.PushServiceCore;

public class UPnsService extends Service {

	private PushServiceCore core = new PushServiceCore();
	private boolean foreground;
	private static final int processId = android.os.Process.myPid();

	public static ComponentName requestStop(Context context) {
		Intent intent = new Intent();
		intent.putExtra("operate", PushConstants.OPERATE_STOP);
		// Stopping is requested by starting the service with a stop code rather than calling
		// stopService, so the core handles the shutdown itself.
		return startWithIntent(context, intent);
	}

	private static ComponentName startWithIntent(Context context, Intent intent) {
		intent.setClass(context, UPnsService.class);
		intent.setAction(PushConstants.SERVICE_ACTION);
		// Returns the started service's ComponentName, or null if the service cannot be found.
		return context.startService(intent);
	}

	public static ComponentName start(Context context, Bundle data) {
		Intent intent = new Intent();
		intent.putExtra("operate", PushConstants.OPERATE_START);
		if (null != data)
			intent.putExtra("data", data);
		return startWithIntent(context, intent);
	}

	public static ComponentName startWithValue(Context context, boolean value,
			Bundle data) {
		Intent intent = new Intent();
		intent.putExtra("operate", PushConstants.OPERATE_VALUE);
		intent.putExtra("value", value);
		if (null != data)
			intent.putExtra("data", data);
		return startWithIntent(context, intent);
	}

	public UPnsService() {
		core.attach(this);
	}

	// Service's own setForeground(boolean) is final.
	public void setForegroundFlag(boolean on) {
		// Only records the flag; nothing else in this class reads it.
		foreground = on;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is offered, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		core.onCreate();
	}

	@Override
	public void onDestroy() {
		core.onDestroy();
		// Drops the reference after shutdown so the core and its state can be collected.
		core = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		core.onStartCommand(intent, flags, startId);
		// START_STICKY makes the system recreate the service after it is killed and call this
		// method with a null intent, so the core must accept a null intent.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
	}
}
