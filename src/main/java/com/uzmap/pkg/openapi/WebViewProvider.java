/*
 * The name and current URL of a page's web view, for the host activity.
 */
package com.uzmap.pkg.openapi;

/**
 * A page's web view as the host activity sees it.
 */
public interface WebViewProvider {

    String getName();

    String getCurrentUrl();
}
