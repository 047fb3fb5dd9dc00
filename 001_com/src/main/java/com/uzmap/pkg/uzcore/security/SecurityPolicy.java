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
        if (!url.startsWith("http")) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        for (String origin : origins) {
            if (url.startsWith(origin) || origin.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }
}
