/*
 * Adds transfer progress to ObjectCallback; transfers never call onSuccess, and their end comes as
 * onProgressChanged with 1.
 */
package com.uzmap.pkg.uzmodules.uzmcm.callback;

import org.json.JSONObject;

/**
 * A file upload or download. onProgressChanged gets 0 with {"percent": n} while it runs (only when
 * progress was asked for), then 1 with the final answer once it is done; failures go to onError.
 */
public interface ProgressCallback extends ObjectCallback {

	void onProgressChanged(int progress, JSONObject response);
}
