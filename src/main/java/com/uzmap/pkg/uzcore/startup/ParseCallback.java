/*
 * Declares a single callback that reports whether a widget config was parsed, along with the
 * result and a message.
 */
package com.uzmap.pkg.uzcore.startup;

import com.uzmap.pkg.uzcore.config.FrameConfig;

public interface ParseCallback {

    /**
     * config is null unless success; msg is what to show when it failed.
     */
    void onParsed(boolean success, FrameConfig config, String msg);
}
