package com.uzmap.pkg.uzkit.update.handler;

/**
 * Receives the update kit's events.
 */
public interface EventHandler {
}
