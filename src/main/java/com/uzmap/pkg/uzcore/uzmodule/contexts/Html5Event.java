/*
 * Carries an event from one page to its listeners, named either by the page or by a runtime type
 * number, with an optional JSON payload.
 */
package com.uzmap.pkg.uzcore.uzmodule.contexts;

import com.uzmap.pkg.uzcore.EventTypeMapper;
import com.uzmap.pkg.uzcore.FrameWebView;

import org.json.JSONObject;

/**
 * An event for pages: one of the runtime's (type) or the page's own (name), with its data.
 */
public class Html5Event {

    public final FrameWebView from;
    public String name;
    public int type;
    public JSONObject data;

    public Html5Event(FrameWebView from, String name) {
        this.from = from;
        this.name = name;
    }

    /**
     * The name listeners register under.
     */
    public String getName() {
        // A page-defined name wins; only a nameless event falls back to its type's runtime name.
        return name != null ? name : EventTypeMapper.getName(type);
    }

    public Object getPayload() {
        return data != null ? data : new JSONObject();
    }
}
