package com.uzmap.pkg.uzkit.data;

/**
 * A widget as pages see it: its id and the folder its files are read from (ends with '/').
 */
public class UZWidgetInfo {

    public String id;
    public String name;
    public String version;
    public String widgetPath;

    public UZWidgetInfo(String id, String widgetPath) {
        this.id = id;
        this.widgetPath = widgetPath;
    }
}
