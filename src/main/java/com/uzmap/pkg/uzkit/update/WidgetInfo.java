/*
 * Holds one widget update entry as UpdateParser.parseWidgets fills it: "incNo" becomes version,
 * only a "silent" value of 1 sets silent, and "extra" is kept as text.
 */
package com.uzmap.pkg.uzkit.update;

import com.uzmap.pkg.uzcore.config.FrameConfig;

/**
 * 应用widget信息，包括版本号、下载地址等.
 *
 */
public class WidgetInfo {

    public int version;
    public String url;
    public boolean silent;
    public String extra;
    public FrameConfig config;

    /**
     * Position of this entry in the server's "widgets" array, fixed at construction.
     */
    public final int index;

    public WidgetInfo(FrameConfig config, int index) {
        this.config = config;
        this.index = index;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("version: ").append(version).append("\n");
        builder.append("silent: ").append(silent).append("\n");
        // toString leaves out extra, config and index.
        builder.append("url: ").append(url);
        return builder.toString();
    }

}
