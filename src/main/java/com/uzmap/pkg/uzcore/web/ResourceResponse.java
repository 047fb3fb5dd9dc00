package com.uzmap.pkg.uzcore.web;

import android.webkit.WebResourceResponse;

/**
 * A page resource answered from memory.
 */
public class ResourceResponse extends WebResourceResponse {

    public ResourceResponse(String mime, CachedData data) {
        super(mime, "UTF-8", data);
    }
}
