/*
 * Parses name/value pairs out of key.xml data, either from bytes through load or from a synced
 * project's file through forApp, into one map that getValue reads. Each load or read of a file
 * starts from an empty map. A file that fails to parse yields an empty config rather than a
 * partial one.
 */
package com.uzmap.pkg.uzcore.config;

import android.util.Xml;

import com.uzmap.pkg.uzcore.cache.CacheStore;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The widget's res/key.xml: named values for the services the app uses, as
 * {@code <item name="..." value="..."/>} (or the value as the element's text).
 */
public class KeyXmlConfig {

    private final Map<String, String> values = new HashMap<String, String>();

    public void load(byte[] data) throws Exception {
        // Cleared first so a reload drops old names; null or empty data leaves the config empty.
        values.clear();
        if (data == null || data.length == 0) {
            return;
        }
        read(new ByteArrayInputStream(data));
    }

    private void read(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        // Every start tag at any depth is visited, not only item; tags without a name attribute
        // are passed over.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getAttributeValue(null, "name");
            if (name == null) {
                continue;
            }
            String value = parser.getAttributeValue(null, "value");
            if (value == null) {
                // nextText reads the element's text and throws if the element holds child
                // elements, which aborts the whole parse.
                value = parser.nextText();
            }
            // Values are trimmed; when a name appears twice, the later value wins.
            values.put(name, value != null ? value.trim() : "");
        }
    }

    /**
     * The key.xml of the project with this id in the synced projects' folder.
     */
    public static KeyXmlConfig forApp(String id) {
        KeyXmlConfig config = new KeyXmlConfig();
        File file = new File(CacheStore.getInstance().getAppPath(id) + "res/key.xml");
        // A missing file gives an empty config without an error.
        if (file.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                config.read(in);
            } catch (Exception e) {
                // A parse error discards any values already read, so the config holds all of the
                // file or nothing.
                config.values.clear();
            } finally {
                // The stream is closed on both paths; a failure to close is ignored.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return config;
    }

    public String getValue(String name) {
        return values.get(name);
    }
}
