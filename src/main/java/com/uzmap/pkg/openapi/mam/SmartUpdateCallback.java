/*
 * Used by checkSmartUpdate: exactly one of the two methods is called for each check.
 */
package com.uzmap.pkg.openapi.mam;

import com.uzmap.pkg.uzkit.update.WidgetInfo;

import java.util.List;

/**
 * Hears the widget packages the update server offers (list may be null when it offers none), or
 * why the check failed, on the main thread.
 */
public interface SmartUpdateCallback {

	void onResult(List<WidgetInfo> list, String msg);

	void onError(int code, String msg);
}
