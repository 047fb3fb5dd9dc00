/*
 * Turns a widget's config.xml into a FrameConfig, read either from the bundled assets or from a
 * folder on disk. Every entry point ends in parse(byte[], ...), which fills the config from the
 * tags, rejects it without an id or start page, and derives the flags and the entry URL. The
 * widget path passed along is the base a relative start page is resolved against, so folder paths
 * must end with '/'.
 */
package com.uzmap.pkg.uzcore.startup;

import android.content.Context;
import android.util.Xml;

import com.uzmap.pkg.common.util.Logger;
import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.cache.AssetsHelper;
import com.uzmap.pkg.uzcore.cache.CacheStore;
import com.uzmap.pkg.uzcore.config.FrameConfig;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Reads a widget's config.xml: {@code <widget id version>} with {@code <name>},
 * {@code <content src>}, {@code <access origin>} and {@code <preference name value>} (debug,
 * updatable). Each parse gives null when the file is missing or broken, or names no start page.
 */
public final class FrameConfigParser {

    private static final String ASSET_WIDGET = "widget/";
    private static final String ASSET_WIDGET_URL = "file:///android_asset/widget/";

    /** The widget bundled in the assets. */
    public static FrameConfig parse(boolean useFramework) {
        Context context = AppRuntime.getInstance().getContext();
        byte[] data = AssetsHelper.readBytes(context, ASSET_WIDGET + "config.xml");
        return parse(data, ASSET_WIDGET_URL, useFramework);
    }

    /** The project with this id in the synced projects' folder. */
    public static FrameConfig parse(String id, boolean useFramework) {
        return parseFolder(CacheStore.getInstance().getAppPath(id), useFramework);
    }

    /** The updated widget with this id. */
    public static FrameConfig parseUpdated(String id, boolean useFramework) {
        return parseFolder(CacheStore.getInstance().getUpdatePath(id), useFramework);
    }

    /** The widget at this resolved URL: the bundled one in the assets, or a file folder. */
    public static FrameConfig parseUrl(String url, boolean useFramework) {
        return url.replaceAll("/+$", "/").equals(ASSET_WIDGET_URL) ? parse(useFramework)
                : parseFolder(url.replaceFirst("^file://", ""), useFramework);
    }

    /** The widget in this folder (a path ending with '/'). */
    public static FrameConfig parseFolder(String folder, boolean useFramework) {
        File file = new File(folder, "config.xml");
        // A missing config.xml, or any read or parse error below, gives null.
        if (!file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                return parse(AssetsHelper.readAll(in), "file://" + folder, useFramework);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    static FrameConfig parse(byte[] data, String widgetPath, boolean useFramework) {
        // Null or empty bytes count as no config.
        if (data == null || data.length == 0) {
            return null;
        }
        FrameConfig config = new FrameConfig();
        config.widgetPath = widgetPath;
        config.useFramework = useFramework;
        String content = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(data), "UTF-8");
            // Tags are matched by name alone, at any depth; a tag given twice keeps its last
            // value, except access, whose origins all accumulate.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("widget".equals(tag)) {
                    config.id = parser.getAttributeValue(null, "id");
                    config.version = parser.getAttributeValue(null, "version");
                } else if ("name".equals(tag)) {
                    // nextText reads the element's text, and trimming drops the whitespace around
                    // it.
                    config.name = parser.nextText().trim();
                } else if ("content".equals(tag)) {
                    content = parser.getAttributeValue(null, "src");
                } else if ("access".equals(tag)) {
                    String origin = parser.getAttributeValue(null, "origin");
                    if (!StringUtils.isEmpty(origin)) {
                        config.access.add(origin);
                    }
                } else if ("preference".equals(tag)) {
                    config.preferences.put(parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            // Any parse failure is logged and yields null, even if the id and content were already
            // read.
            Logger.log("config.xml: " + e.getMessage());
            return null;
        }
        // Both a widget id and a content src are required, or the parse yields null.
        if (StringUtils.isEmpty(config.id) || StringUtils.isEmpty(content)) {
            return null;
        }
        config.appId = config.id;
        // debug and updatable are on only for exactly "true"; the scroll bars and bounce are on
        // unless exactly "false", so a missing preference leaves them on.
        config.debug = "true".equals(config.preferences.get("debug"));
        config.updatable = "true".equals(config.preferences.get("updatable"));
        config.hScrollBarEnabled = !"false".equals(config.preferences.get("hScrollBarEnabled"));
        config.vScrollBarEnabled = !"false".equals(config.preferences.get("vScrollBarEnabled"));
        config.bounces = !"false".equals(config.preferences.get("pageBounce"));
        config.refreshHeaderName = config.preferences.get("customRefreshHeader");
        config.entryUrl = content.contains("://") ? content : widgetPath + content;
        return config;
    }
}
