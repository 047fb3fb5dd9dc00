/*
 * Decides whether a page URL may reach native code from a list of access origins, with a null list
 * taken as empty. Each origin matches a page either as a bare host or as a URL whose scheme, host,
 * port and path prefix the page must share. isTrusted never consults "*", which only
 * isUnrestricted reports.
 */
package com.uzmap.pkg.uzcore.security;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Which pages may call native code, from the widget config's {@code <access origin="..."/>}
 * rules: "*" lets every page, no rule lets only local pages, and other origins (a host, or a URL
 * prefix) are trusted along with local pages.
 */
public class SecurityPolicy {

    private final List<String> origins;

    public SecurityPolicy(List<String> origins) {
        this.origins = origins != null ? origins : new ArrayList<String>();
    }

    public boolean isUnrestricted() {
        return origins.contains("*");
    }

    public boolean isLocalOnly() {
        return origins.isEmpty();
    }

    public boolean isTrusted(String url) {
        if (url == null) {
            return false;
        }
        // Anything not starting with "http" counts as local and passes, whatever the origins.
        if (!url.startsWith("http")) {
            return true;
        }
        Uri page = Uri.parse(url);
        for (String origin : origins) {
            if (origin.equalsIgnoreCase(page.getHost()) || matches(Uri.parse(origin), page)) {
                return true;
            }
        }
        return false;
    }

    /** The page is of the origin's scheme, host and port, and under its path up to a '/'. */
    private static boolean matches(Uri origin, Uri page) {
        String path = origin.getPath() != null ? origin.getPath().replaceAll("/+$", "") : "";
        String pagePath = page.getPath() != null ? page.getPath() : "";
        return origin.getHost() != null && origin.getHost().equalsIgnoreCase(page.getHost())
                && origin.getScheme().equalsIgnoreCase(page.getScheme()) && origin.getPort() == page.getPort()
                && (pagePath.equals(path) || pagePath.startsWith(path + "/"));
    }
}
