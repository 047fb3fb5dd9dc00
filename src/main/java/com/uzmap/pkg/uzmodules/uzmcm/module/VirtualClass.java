/*
 * The immutable path and body of one request, with a hook that subclasses override to add files,
 * form values or save paths.
 */
package com.uzmap.pkg.uzmodules.uzmcm.module;

import com.uzmap.pkg.uzkit.fineHttp.RequestParam;

/**
 * One request to the data server as AsyncClient sends it: the path under the api root (for a
 * download, the whole url), the body (for GET, the url's query) and a last say on the request.
 * Its identity is the tag AsyncClient cancels it by.
 */
public class VirtualClass {

	private final String mUri;
	private final String mValue;

	public VirtualClass(String uri, String value) {
		mUri = uri;
		mValue = value;
	}

	public String restUri() {
		return mUri;
	}

	/**
	 * Null means no body and no query.
	 */
	public String restValue() {
		return mValue;
	}

	/**
	 * Called after AsyncClient has set everything else.
	 */
	public void onRequestConfig(RequestParam param) {
	}
}
