/*
 * Maps the app's URL schemes to local paths and resolves relative web URLs. resolveUrl passes http
 * URLs through and turns widget:, fs:, box:, cache: and store: URLs into paths under the widget
 * path or the matching CacheStore directory. content: URLs go through ContentPathResolver, and
 * unknown relative paths are placed under the widget's fs directory. joinInside checks that each
 * joined path stays under its base. buildUrl and parseUrl share normalizeUrl, which resolves spec
 * against base with java.net.URL and tidies leading dot segments and "/\" pairs.
 */
package com.uzmap.pkg.uzcore;

import android.net.Uri;
import android.webkit.URLUtil;

import com.uzmap.pkg.device.DeviceInfo;
import com.uzmap.pkg.common.util.ContentPathResolver;
import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.cache.CacheStore;
import com.uzmap.pkg.uzcore.web.UriHelper;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public final class UrlUtils {

	public static String getDeviceId() {
		return DeviceInfo.getDeviceId(AppRuntime.getInstance().getContext());
	}
	
	public static String resolveUrl(String uri, UZWidgetInfo widget) {
		if (StringUtils.isEmpty(uri)) {
			return null;
		}
		
		if (uri.startsWith("http")) {
			return uri;
		}
		
		String actual = UriHelper.toFileUri(uri);

        Uri toUri = Uri.parse(actual);
        String scheme = toUri.getScheme();

        CacheStore store = CacheStore.getInstance();

        if ("widget".equals(scheme)) {
            if (widget == null) {
                return null;
            }
            String path = toUri.getSchemeSpecificPart().replaceFirst("//", "");
            return joinInside(widget.widgetPath, path);
        } else if ("file".equals(scheme)) {
            String path = toUri.getPath();
            if (path == null || path.trim().length() == 0) {
                return null;
            }
            // Asset URLs stay as file URLs, while other file URLs become bare paths.
            if (path.contains("/android_asset/")) {
                return actual;
            }

            return path;
        } else if ("fs".equals(scheme)) {
            String path = toUri.getSchemeSpecificPart().replaceFirst("//", "");
            String id = widget != null ? widget.id : "";
            return joinInside(store.getFsPath(id), path);
        } else if ("box".equals(scheme)) {
            String path = toUri.getSchemeSpecificPart().replaceFirst("//", "");
            return joinInside(store.getBoxPath(), path);
        } else if ("cache".equals(scheme)) {
            String path = toUri.getSchemeSpecificPart().replaceFirst("//", "");
            String id = widget != null ? widget.id : "";
            return joinInside(store.getCachePath(id), path);
        } else if ("store".equals(scheme)) {
            String path = toUri.getSchemeSpecificPart().replaceFirst("//", "");
            return joinInside(store.getStorePath(), path);
        } else if ("content".equals(scheme)) {
            return ContentPathResolver.resolve(toUri);
        }

        // Paths that CacheStore does not recognise are treated as relative to the widget's fs
        // directory.
        if (store.indexOfKnownPath(actual) < 0) {
            String id = widget != null ? widget.id : "";
            return joinInside(store.getFsPath(id), actual);
        }

        return actual;
	}

	/**
	 * Joins by plain concatenation, then canonicalises both sides, resolving "..", "." and
	 * symlinks, and returns the joined string only if it is the base or lies inside it. For
	 * example, base /data/fs/ with "../x" resolves to /data/x, which is outside, so null is
	 * returned. "a/../b" stays inside, and the uncanonicalised string is returned. I/O errors also
	 * give null.
	 */
	private static String joinInside(String base, String path) {
		String joined = new StringBuilder(String.valueOf(base)).append(path).toString();
		try {
			String root = new File(String.valueOf(base)).getCanonicalPath();
			String target = new File(joined).getCanonicalPath();
			String prefix = root.endsWith(File.separator) ? root : root + File.separator;
			if (target.equals(root) || target.startsWith(prefix)) {
				return joined;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String resolveRelativeUrl(String base, String spec) {
		return buildUrl(base, spec, false);
	}

	public static String buildUrl(String base, String spec,
			boolean tryReal) {

		if (spec == null || "".equals(spec)) {
			return "";
		}

		try {
			URL abs = normalizeUrl(base, spec, tryReal);
			String protocol = abs.getProtocol();

			if (protocol.contains("http")) {
				return abs.toExternalForm();
			}

			String file = abs.getFile();

			return new StringBuilder(String.valueOf(protocol)).append("://").append(file).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return spec;
	}


	/**
	 * Only the prefix is checked; store: and content: are not counted here.
	 */
	public static boolean isWidgetUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			return false;
		}

		if (url.startsWith("widget:") ||
				url.startsWith("fs:") ||
				url.startsWith("box:") ||
				url.startsWith("cache:")) {
			return true;
		}

		return false;
	}

	public static URL parseUrl(String base, String spec) throws Exception {
		return normalizeUrl(base, spec, false);
	}

	/**
	 * spec must be non-empty. A spec starting with '?' (when tryReal is false) replaces the query
	 * of base.
	 */
	private static URL normalizeUrl(String base, String spec,
			boolean tryReal) throws Exception {

		URL url = null;

		if (!tryReal && '?' == spec.charAt(0)) {
			int pos = base.lastIndexOf('?');
			String file = (-1 == pos) ? base : base.substring(0, pos);
			url = new URL(new StringBuilder(String.valueOf(file)).append(spec).toString());
		} else {
			// A base without a recognised protocol throws here, which buildUrl catches.
			url = new URL(new URL(base), spec);
		}

		boolean reParse = false;
		String file = url.getFile();

		// For a relative spec, leading "/../" and "/./" are stripped. For example, "/../a.html"
		// becomes "/a.html". Any "/." prefix loses two characters.
		if (!spec.startsWith("/")) {
			while (file.startsWith("/.")) {
				if (file.startsWith("/../")) {
					file = file.substring(3);
					reParse = true;
				} else if (file.startsWith("/./") || file.startsWith("/.")) {
					file = file.substring(2);
					reParse = true;
				} else {
					break;
				}
			}
		}

		// Each "/\" pair collapses to "/"; for example, "/a/\b" becomes "/a/b".
		while (true) {
			int pos = file.indexOf("/\\");
			if (-1 == pos) {
				break;
			}
			file = new StringBuilder(String.valueOf(file.substring(0, pos + 1))).append(file.substring(pos + 2)).toString();
			reParse = true;
		}

		// Re-resolving against url keeps its protocol and host and applies the cleaned path.
		if (reParse) {
			url = new URL(url, file);
		}

		return url;
	}

	/**
	 * Accepts anything under the content base, or anything URLUtil considers a valid URL.
	 */
	public static boolean isUrl(String url) {
		if (!url.startsWith(UriHelper.getContentBase())
				&& !URLUtil.isValidUrl(url)) {
			return false;
		}
		return true;
	}
	
}
