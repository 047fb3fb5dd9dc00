package com.uzmap.pkg.uzkit.update.data;

/**
 * Receives the data the update kit fetches.
 */
public interface DataHandler {
}
