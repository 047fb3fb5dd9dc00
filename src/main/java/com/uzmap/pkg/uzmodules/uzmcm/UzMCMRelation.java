/*
 * Gives JavaScript count, delete-all, find-all, insert and insert-all calls on relations. Each
 * call is forwarded to the widget's Persistent together with this instance's id, so Persistent can
 * tell instances apart. The id comes from a static counter that the constructor bumps, and onClean
 * reports it to Persistent when the module is cleaned.
 */
package com.uzmap.pkg.uzmodules.uzmcm;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzMCMRelation extends UZModule {

	private Persistent mPersistent;

	/**
	 * Shared by all instances in the process: the first instance gets 1, the second gets 2, and so
	 * on.
	 */
	private static int MODULE_COUNT = 0;
	//每创建一个新实例就分配一个自增id，传给Persistent以区分不同实例。
	private int mJsModuleId;

	public UzMCMRelation(UZWebView webView) {
		super(webView);
		MODULE_COUNT ++;
		mJsModuleId = MODULE_COUNT;
	}

	private void checkPersistent() {
		if (mPersistent == null) {
			mPersistent = Persistent.get(context(), getWidgetInfo().id);
		}
	}

	@Override
	protected void onClean() {
		if (mPersistent != null) {
			mPersistent.onJsModuleDestroy(mJsModuleId);
		}
	}

	@UzJavascriptMethod
	public void jsmethod_count(final UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.relationCount(mJsModuleId, moduleContext);
	}

	@UzJavascriptMethod
	public void jsmethod_deleteAll(UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.relationDeleteAll(mJsModuleId, moduleContext);
	}

	@UzJavascriptMethod
	public void jsmethod_findAll(UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.relationFindAll(mJsModuleId, moduleContext);
	}

	@UzJavascriptMethod
	public void jsmethod_insert(UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.relationInsert(mJsModuleId, moduleContext);
	}

	@UzJavascriptMethod
	public void jsmethod_insertAll(UZModuleContext moduleContext) {
		checkPersistent();
		mPersistent.relationInsertAll(mJsModuleId, moduleContext);
	}
}
