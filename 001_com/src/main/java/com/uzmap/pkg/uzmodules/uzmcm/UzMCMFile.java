package com.uzmap.pkg.uzmodules.uzmcm;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * JavaScript file module. Each method first makes sure the per-widget Persistent exists, so a call
 * works whichever method JS invokes first.
 */
public class UzMCMFile extends UZModule {

	private Persistent mPersistent;

	public UzMCMFile(UZWebView webView) {
		super(webView);
	}

	/**
	 * Fetched lazily on first call, keyed by the widget id, then reused for the life of this
	 * instance.
	 */
	private void checkPersistent() {
		if (mPersistent == null) {
			mPersistent = Persistent.get(context(), getWidgetInfo().id);
		}
	}

	@Override
	protected void onClean() {

	}

	@UzJavascriptMethod
	public void jsmethod_addMetaData(final UZModuleContext moduleContext) {
		checkPersistent();

	}

	@UzJavascriptMethod
	public void jsmethod_createFile(UZModuleContext moduleContext) {
		checkPersistent();

	}

	@UzJavascriptMethod
	public void jsmethod_delete(UZModuleContext moduleContext) {
		checkPersistent();

	}

	@UzJavascriptMethod
	public void jsmethod_save(UZModuleContext moduleContext) {
		checkPersistent();

	}
}
