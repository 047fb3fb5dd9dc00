/*
 * Tracks whether the app's entrance activity is in the foreground. register installs a
 * ForegroundCallbacks listener on the application; its pause and resume callbacks flip a flag only
 * for activities whose exact class is EntranceActivity. isForeground reads that flag through the
 * single shared instance.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.uzmap.pkg.EntranceActivity;

public class AppLifecycleTracker {
	

	private static final Class<?> entranceClass = EntranceActivity.class;

	private AppLifecycleTracker() {

	}

	static void logEvent(String eventId, Object context) {
	}

	static boolean isEntranceActivity(Object activity) {
		// Exact class comparison: a subclass of EntranceActivity does not match.
		return entranceClass == activity.getClass();
	}

	private static AppLifecycleTracker instance;

	public static AppLifecycleTracker getInstance() {
		if (instance == null) {
			instance = new AppLifecycleTracker();
		}
		return instance;
	}


	/**
	 * Inner class; an instance is created in register and kept in callbacks.
	 */
	class ForegroundCallbacks implements
			Application.ActivityLifecycleCallbacks {


		/**
		 * Starts false, so between register and the entrance activity's first resume isForeground
		 * reports false.
		 */
		private boolean foreground = false;

		public boolean isForeground() {
			return foreground;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			logEvent("onActivityCreated", activity);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			logEvent("onActivityDestroyed", activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (isEntranceActivity(activity)) {
				foreground = false;
			}
			logEvent("onActivityPaused", activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			if (isEntranceActivity(activity)) {
				foreground = true;
			}
			logEvent("onActivityResumed", activity);
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			logEvent("onActivitySaveInstanceState", activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
			logEvent("onActivityStarted", activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			logEvent("onActivityStopped", activity);
		}
	}

	private ForegroundCallbacks callbacks;

	private Application application;

	public void register(Application application) {
		// Lifecycle callbacks need API 14. Later calls with the same application are ignored, so
		// they are registered once for each application the runtime is started with.
		if (Build.VERSION.SDK_INT < 14 || application == this.application) {
			return;
		}
		callbacks = new AppLifecycleTracker.ForegroundCallbacks();
		application.registerActivityLifecycleCallbacks(callbacks);
		this.application = application;
	}

	public boolean isForeground() {
		// With no callbacks, either before register or below API 14, the app counts as foreground,
		// so callers such as the client-certificate handler do not reject requests.
		if (Build.VERSION.SDK_INT < 14 || callbacks == null) {
			return true;
		}
		return callbacks.isForeground();
	}
}
