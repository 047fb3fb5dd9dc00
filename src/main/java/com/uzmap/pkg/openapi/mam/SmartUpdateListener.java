/*
 * startSmartUpdate calls onStart with the list before fetchWidgets begins, and never calls it when
 * the check fails.
 */
package com.uzmap.pkg.openapi.mam;

import com.uzmap.pkg.uzkit.update.KitController;
import com.uzmap.pkg.uzkit.update.WidgetInfo;

import java.util.List;

/**
 * Hears a smart update: the packages it fetches, then how fetching goes (states of
 * UpdateStates), then the end, on the main thread.
 */
public interface SmartUpdateListener extends KitController.FetchListener {

	void onStart(List<WidgetInfo> list);
}
