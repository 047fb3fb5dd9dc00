/*
 * Turns KitController's update check into callbacks for pages. checkUpdate passes on the raw
 * answer. checkSmartUpdate parses it into widget packages. startSmartUpdate chains that check into
 * KitController.fetchWidgets with the same listener.
 */
package com.uzmap.pkg.openapi.mam;

import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.Response;
import com.uzmap.pkg.uzkit.update.KitController;
import com.uzmap.pkg.uzkit.update.UpdateParser;
import com.uzmap.pkg.uzkit.update.WidgetInfo;
import com.uzmap.pkg.uzkit.update.model.VersionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages' access to the update kit: the update server's answer, the widget packages it offers,
 * and fetching them into the folder the next start reads the widget from.
 */
public final class UpdateManager {

	public static void checkUpdate(final UpdateCallback callback) {
		KitController.getInstance().check(new RequestListener() {
			@Override
			public void onResult(Response response) {
				// data holds the content on success and the error text otherwise, so callers read
				// one field either way.
				callback.onResult(new Results(response.statusCode,
						response.success() ? response.content : response.error, response.success()));
			}
		});
	}

	/**
	 * Checks, then fetches every package offered; with none it finishes at once.
	 */
	public static void startSmartUpdate(final SmartUpdateListener listener) {
		checkSmartUpdate(new SmartUpdateCallback() {
			@Override
			public void onResult(List<WidgetInfo> list, String msg) {
				// A null list becomes an empty one, so onStart and fetchWidgets always receive a
				// list.
				if (list == null) {
					list = new ArrayList<WidgetInfo>();
				}
				listener.onStart(list);
				KitController.getInstance().fetchWidgets(list, listener);
			}

			@Override
			public void onError(int code, String msg) {
				// A failed check ends the update through onFinish(false, ...) without calling
				// onStart.
				listener.onFinish(false, msg);
			}
		});
	}

	public static void checkSmartUpdate(final SmartUpdateCallback callback) {
		final KitController kit = KitController.getInstance();
		kit.check(new RequestListener() {
			@Override
			public void onResult(Response response) {
				// There are three outcomes: an HTTP failure reports the client's error, an answer
				// that does not parse into a valid VersionInfo reports the raw content with the
				// status, and a valid one reports its widgets and update tip.
				if (!response.success()) {
					callback.onError(response.statusCode, response.error);
					return;
				}
				VersionInfo info = UpdateParser.parseUpdate(response.content, kit.getConfig());
				if (!info.isValid()) {
					callback.onError(response.statusCode, response.content);
					return;
				}
				callback.onResult(info.getWidgets(), info.updateTip);
			}
		});
	}
}
