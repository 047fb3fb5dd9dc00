/*
 * Parses a frame group call once, at construction, into its name, layout, initial index, preload
 * count, swipe flag and one FrameParams per frame object. Each frame is parsed on its own against
 * the same web view.
 */
package com.uzmap.pkg.uzcore.uzmodule.contexts;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame group to open: {name, rect (as a frame's), index, preload, scrollEnabled, frames: [a
 * frame's arguments, ...]}. preload is the number of frames on each side of the selected one that
 * load ahead (0: each loads when first selected). The call's callback hears {name, index} each
 * time a frame is selected.
 */
public class PageConfig extends UZModuleContext {

    public String name;
    public JSONObject rect;
    public int selectedIndex;
    public int offscreenPageLimit;
    public boolean scrollEnabled;
    public List<FrameParams> frames;

    public PageConfig(String param, UZWebView webView) {
        super(param, webView);
        parseArguments();
    }

    @Override
    protected void parseArguments() {
        name = optString("name", null);
        rect = optJSONObject("rect");
        selectedIndex = optInt("index", 0);
        // preload defaults to 1, so without it one neighbour on each side loads ahead.
        offscreenPageLimit = optInt("preload", 1);
        scrollEnabled = optBoolean("scrollEnabled", true);
        frames = new ArrayList<FrameParams>();
        JSONArray list = optJSONArray("frames");
        // Entries that are not objects are skipped, so frames can be shorter than the array:
        // [{...}, 5, {...}] yields two FrameParams.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject frame = list.optJSONObject(i);
            if (frame != null) {
                frames.add(new FrameParams(frame, mWebView));
            }
        }
    }
}
