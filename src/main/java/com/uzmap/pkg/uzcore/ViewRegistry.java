/*
 * Keeps named widgets (frame wrappers), frame groups and tagged event callbacks, and runs lookups
 * and bulk operations over them. Lookups check top-level widgets before the wrappers inside
 * frames. Both view maps keep insertion order, so bulk calls and listings visit entries in the
 * order they were added. Most bulk operations handle widgets first and then frames; stopAll and
 * refreshAll touch widgets only. destroyAll detaches and destroys every view and empties all three
 * maps.
 */
package com.uzmap.pkg.uzcore;

import android.view.ViewGroup;

import com.uzmap.pkg.base.util.StringUtils;
import com.uzmap.pkg.uzcore.window.FrameGroup;
import com.uzmap.pkg.uzcore.window.FrameWrapper;
import com.uzmap.pkg.uzcore.window.ViewInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

final class ViewRegistry {

    /**
     * Top-level widgets by name; a later put with the same name replaces the earlier entry.
     */
    final private LinkedHashMap<String, FrameWrapper> widgets = new LinkedHashMap<String, FrameWrapper>(3);
    final private LinkedHashMap<String, FrameGroup> frames = new LinkedHashMap<String, FrameGroup>();
    /**
     * Callbacks by tag; a later putCallback with the same key replaces the earlier one.
     */
    final private HashMap<String, EventCallback> callbacks;

    ViewRegistry() {
        callbacks = new HashMap<String, EventCallback>();
    }

    /**
     * A top-level widget wins over a wrapper of the same name inside a frame.
     */
    final FrameWrapper findWidget(String identity) {
        FrameWrapper w = getWidget(identity);

        if (w == null) {
            w = findWidgetInFrames(identity);
        }

        return w;
    }

    final FrameWrapper getWidget(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        return widgets.get(name);
    }

    /**
     * Returns the first match in frame insertion order; a null or empty name gives null.
     */
    final FrameWrapper findWidgetInFrames(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        FrameWrapper wrapper;
        for (FrameGroup f : frames.values()) {
            wrapper = f.findWrapper(name);
            if (wrapper != null) {
                return wrapper;
            }
        }

        return null;
    }

    /**
     * A non-empty frame name is looked up directly and the widget name is ignored. Otherwise the
     * first frame that holds the widget is returned.
     */
    final FrameGroup findFrame(String frame, String widget) {
        if (!StringUtils.isEmpty(frame)) {
            return frames.get(frame);
        }

        for (FrameGroup f : frames.values()) {
            if (f.findWrapper(widget) != null) {
                return f;
            }
        }
        return null;
    }

    final void putCallback(String key, EventCallback cb) {
        callbacks.put(key, cb);
    }

    final void putWidget(String key, FrameWrapper w) {
        widgets.put(key, w);
    }

    final void removeWidget(String key) {
        widgets.remove(key);
    }

    final void putFrame(String key, FrameGroup f) {
        frames.put(key, f);
    }

    final void removeFrame(String key) {
        frames.remove(key);
    }

    /**
     * A tag with no registered callback is ignored.
     */
    final void dispatchCallback(String tag, int flag, int ret, String ext, String id) {
        EventCallback cb = callbacks.get(tag);
        if (cb != null) {
            cb.onEvent(flag, ret, ext, id);
        }
    }

    /**
     * Sends the event to each top-level widget's web view and then to each frame group.
     */
    final void fireEvent(int pos, JSONObject evt, String src) {
        for (FrameWrapper w : widgets.values()) {
            w.getWebView().dispatchEvent(pos, evt, src);
        }
        for (FrameGroup f : frames.values()) {
            f.dispatchEvent(pos, evt, src);
        }
    }

    public final void pauseAll() {
        for (FrameWrapper w : widgets.values()) {
            w.getWebView().pauseView();
        }

        for (FrameGroup f : frames.values()) {
            f.pause();
        }
    }

    public final void resumeAll() {
        for (FrameWrapper w : widgets.values()) {
            w.getWebView().resumeView();
        }

        for (FrameGroup f : frames.values()) {
            f.resume();
        }
    }

    final void stopAll() {
        for (FrameWrapper w : widgets.values()) {
            w.getWebView().stopView();
        }
    }

    /**
     * Skips views that are still loading, so they are not refreshed while a load is in progress.
     */
    final void refreshAll() {
        for (FrameWrapper w : widgets.values()) {
            if (!w.getWebView().isLoading())
                w.getWebView().refresh();
        }
    }

    final void stopAllLoading() {
        for (FrameWrapper w : widgets.values()) {
            w.getWebView().stopLoading();
        }

        for (FrameGroup f : frames.values()) {
            f.stopLoading();
        }
    }

    /**
     * Each view is removed from its parent before it is destroyed. Widgets and callbacks are
     * cleared first, and frames last.
     */
    final void destroyAll() {
        for (FrameWrapper w : widgets.values()) {
            ViewGroup p = (ViewGroup) w.getParent();
            if (p != null) {
                p.removeView(w);
            }
            w.getWebView().destroy();
        }

        widgets.clear();
        callbacks.clear();

        for (FrameGroup f : frames.values()) {
            ViewGroup p = (ViewGroup) f.getParent();
            if (p != null) {
                p.removeView(f);
            }
            f.destroy();
        }

        frames.clear();
    }

    /**
     * Top-level widgets get the given frame name as owner, and frame wrappers get their frame's
     * name. Frames whose wrapper name list is null are skipped.
     */
    final List<ViewInfo> listWidgets(String frame) {
        List<ViewInfo> r = new ArrayList<ViewInfo>();
        ViewInfo info;

        for (String w : widgets.keySet()) {
            info = new ViewInfo(w);
            info.owner = frame;
            r.add(info);
        }

        for (FrameGroup f : frames.values()) {
            List<String> wrapperNames = f.getWrapperNames();
            if (wrapperNames == null) {
                continue;
            }
            for (String wrapperName : wrapperNames) {
                info = new ViewInfo(wrapperName);
                info.owner = f.getName();
                r.add(info);
            }
        }

        return r;
    }

}
