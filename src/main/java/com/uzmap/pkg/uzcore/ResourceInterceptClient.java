/*
 * Serves WebView requests under the content base from two caches. Extensions that UrlParser marks
 * cacheable go through ResourceCache and fall back to the superclass when nothing is found. All
 * other extensions are read through AssetCache, and a miss there returns null directly, which lets
 * the WebView load the URL itself.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.web.AssetCache;
import com.uzmap.pkg.uzcore.web.CachedData;
import com.uzmap.pkg.uzcore.web.ResourceCache;
import com.uzmap.pkg.uzcore.web.ResourceResponse;
import com.uzmap.pkg.uzcore.web.UriHelper;
import com.uzmap.pkg.uzcore.web.UrlParser;

public class ResourceInterceptClient extends BaseWebClient {

	ResourceInterceptClient(Activity activity) {
		super(activity);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

		if (!interceptEnabled) {
			return super.shouldInterceptRequest(view, url);
		}

		final String ext = UrlParser.getExtension(url);

		if (!UrlParser.isCacheable(ext)) {
			return loadFromStorage(url, ext);
		}

		WebResourceResponse response = loadFromCache(url, ext);

		if (response != null) {
			return response;
		}

		return super.shouldInterceptRequest(view, url);
	}

	/**
	 * Tries get first and calls read only when get returns null. Either hit wraps the bytes with
	 * the MIME type derived from the extension. URLs outside the content base return null.
	 */
	protected WebResourceResponse loadFromCache(String originalUrl, String ext) {
		if (originalUrl.startsWith(UriHelper.getContentBase())) {

			final String mime = MimeUtils.getMimeType(ext);

			String relativePath = UriHelper.toFileUri(originalUrl);

			byte[] data = ResourceCache.getInstance().get(relativePath);

			if (data != null) {
				return new ResourceResponse(mime, new CachedData(data,
						relativePath));
			}

			data = ResourceCache.getInstance().read(relativePath);

			if (data != null) {
				return new ResourceResponse(mime, new CachedData(data,
						relativePath));
			}
		}

		return null;
	}

	protected WebResourceResponse loadFromStorage(String url, String ext) {
		if (url.startsWith(UriHelper.getContentBase())) {
			String realPath = UZCoreUtil.makeRealPath(url, null);
			final String mime = MimeUtils.getMimeType(ext);

			int size = 0;
			byte[] data = AssetCache.getInstance().get(realPath);
			if (data != null) {
				size = data.length;
			} else {
				data = AssetCache.getInstance().read(realPath);
				if (data != null) {
					size = data.length;
				}
			}

			// Zero-length data is treated as a miss, so an empty file yields null rather than an
			// empty response.
			if (size > 0) {
				return new ResourceResponse(mime, new CachedData(data, realPath));
			}
		}
		return null;
	}
}
