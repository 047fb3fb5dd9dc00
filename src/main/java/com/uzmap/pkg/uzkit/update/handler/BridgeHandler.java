package com.uzmap.pkg.uzkit.update.handler;

/**
 * Receives what the update kit hands to pages.
 */
public interface BridgeHandler {
}
