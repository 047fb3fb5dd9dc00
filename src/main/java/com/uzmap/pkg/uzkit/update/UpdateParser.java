/*
 * Turns an update-check response into a VersionInfo. parseUpdate reads the top-level status, then
 * takes flags, texts and version from the result object and hands that same object to parseWidgets
 * and parseLauncher. Missing keys fall back to the org.json defaults, so absent flags read false
 * (except push), strings read empty and numbers read 0.
 */
package com.uzmap.pkg.uzkit.update;

import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzkit.update.model.VersionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析JSON，保存升级信息
 */
public class UpdateParser {

    public static JSONObject parseJson(String data) {
        // Returns null for null or malformed text; the parse error is printed, not thrown.
        if (data == null) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static VersionInfo parseUpdate(String data, FrameConfig config) {

        JSONObject json = parseJson(data);

        if (null == json) {
            // Unparseable text yields the shared EMPTY instance rather than a new object.
            return VersionInfo.EMPTY;
        }
        VersionInfo info = new VersionInfo(json.optInt("status"));

        JSONObject result = json.optJSONObject("result");
        // A response without a result object still carries its status, but it is marked invalid
        // and no other fields are filled.
        if (result == null) {
            info.setValid(false);
            return info;
        } else {
            info.setValid(true);
        }

        // push defaults to true when missing, while update, closed and force default to false.
        info.push = result.optBoolean("push", true);
        info.update = result.optBoolean("update");
        info.closed = result.optBoolean("closed");
        info.force = result.optBoolean("force");

        info.version = result.optString("version");
        String closeTip = result.optString("closeTip", "");
        // The literal text "null" in closeTip or updateTip is replaced by a built-in default
        // message; a missing key leaves an empty string.
        if ("null".equals(closeTip)) {
            closeTip = "本应用该版本不再使用";
        }
        info.closeTip = closeTip;
        String updateTip = result.optString("updateTip", "");
        if ("null".equals(updateTip)) {
            updateTip = "有新版本啦";
        }
        info.updateTip = updateTip;
        info.source = result.optString("source");
        info.time = result.optString("time");

        info.setWidgets(parseWidgets(result, config));
        info.launcher = parseLauncher(result);
        return info;
    }

    public static List<WidgetInfo> parseWidgets(JSONObject json, FrameConfig config) {

        if (json == null) {
            return null;
        }
        JSONArray array = json.optJSONArray("widgets");
        if (array == null) {
            return null;
        }
        int count = array.length();
        // Capacity is the array length, but entries that are not objects are skipped, so the list
        // may end up shorter.
        List<WidgetInfo> ret = new ArrayList<WidgetInfo>(count);
        for (int i = 0; i < count; i++) {
            JSONObject obj = array.optJSONObject(i);
            if (null == obj) {
                continue;
            }
            int ver = obj.optInt("incNo");
            String url = obj.optString("url");
            int mode = obj.optInt("silent");
            String sha1 = obj.optString("extra");
            // Only a silent value of 1 counts as silent; any other number, or a missing key, gives
            // false.
            boolean silent = mode == 1 ? true : false;

            // The array position is passed rather than the list position, so the numbering keeps
            // gaps where entries were skipped.
            WidgetInfo widget = new WidgetInfo(config, i);
            widget.version = ver;
            widget.url = url;
            widget.silent = silent;
            widget.extra = sha1;
            ret.add(widget);
        }
        return ret;
    }

    public static LauncherInfo parseLauncher(JSONObject json) {
        if (json == null) {
            return null;
        }

        JSONObject obj = json.optJSONObject("launcher");
        if (null == obj) {
            return null;
        }

        // Unlike LauncherInfo.parse, this does not read localimg, so localImg stays null.
        LauncherInfo info = new LauncherInfo(obj.optBoolean("enabled"));
        info.extra = obj.opt("extra");
        info.interval = obj.optInt("interval");
        info.img = obj.optString("img");
        return info;
    }

}
