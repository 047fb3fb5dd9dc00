package com.uzmap.pkg.uzmodules.uzmcm;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

/**
 * JavaScript file module. Each method first makes sure the per-widget Persistent exists, so a call
 * works whichever method JS invokes first. Files are objects of the class "file"; all file
 * modules share one class manager, kept for the process.
 */
public class UzMCMFile extends UZModule {

	private static final int FILE_MODULE_ID = 0;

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

	/**
	 * Sets "value"'s columns on the file object "id".
	 */
	@UzJavascriptMethod
	public void jsmethod_addMetaData(final UZModuleContext moduleContext) {
		checkPersistent();
		fileClass(moduleContext);
		mPersistent.updateById(FILE_MODULE_ID, moduleContext);
	}

	/**
	 * Uploads a new file object, as UzMCM's uploadFile: {"data": {"file": {"name", "url"},
	 * "values"}, "report"}.
	 */
	@UzJavascriptMethod
	public void jsmethod_createFile(UZModuleContext moduleContext) {
		checkPersistent();
		upload(null, moduleContext);
	}

	@UzJavascriptMethod
	public void jsmethod_delete(UZModuleContext moduleContext) {
		checkPersistent();
		fileClass(moduleContext);
		mPersistent.deleteById(FILE_MODULE_ID, moduleContext);
	}

	/**
	 * Uploads as createFile, onto the file object "id" when given.
	 */
	@UzJavascriptMethod
	public void jsmethod_save(UZModuleContext moduleContext) {
		checkPersistent();
		upload(moduleContext.optString("id", null), moduleContext);
	}

	private void fileClass(UZModuleContext moduleContext) {
		try {
			moduleContext.get().put("class", "file");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void upload(String objectId, UZModuleContext moduleContext) {
		JSONObject data = moduleContext.optJSONObject("data");
		JSONObject file = data != null ? data.optJSONObject("file") : null;
		String name = file != null ? file.optString("name") : "";
		String url = UZUtility.makeRealPath(file != null ? file.optString("url") : "", getWidgetInfo());
		JSONObject values = data != null ? data.optJSONObject("values") : null;
		mPersistent.uploadFile(FILE_MODULE_ID, objectId, name, url, values, moduleContext.optBoolean("report"),
				moduleContext);
	}
}
