/*
 * Holds launcher image settings and converts them to and from JSON with the keys enabled, extra,
 * img, interval and localimg. Because parse and toJson use the same keys, toJson output can be
 * read back by parse. getImageUrl derives a size-specific image name from img, and isSameAs and
 * isImgChanged compare stored settings with other values.
 */
package com.uzmap.pkg.uzkit.update;

import org.json.JSONObject;

public class LauncherInfo {

    public int interval;

    public Object extra;

    public String img;

    public boolean enabled;

    public String localImg;

    LauncherInfo(boolean enabled) {
        this.enabled = enabled;
    }

    public static LauncherInfo parse(String data) {
        JSONObject obj;
        LauncherInfo info;
        try {
            obj = new JSONObject(data);
            // Only text that is not valid JSON returns null; a valid object without enabled yields
            // enabled false.
            info = new LauncherInfo(obj.optBoolean("enabled"));
        } catch (Exception e) {
            return null;
        }

        try {
            // Failures while reading the optional fields are ignored, and the fields read before
            // the failure stay set.
            info.extra = obj.opt("extra");
            info.img = obj.optString("img");
            info.interval = obj.optInt("interval");
            info.localImg = obj.optString("localimg");
        } catch (Exception e) {
        }

        return info;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", enabled);
            json.put("extra", extra);
            json.put("img", img);
            json.put("interval", interval);
            json.put("localimg", localImg);
        } catch (Exception e) {
        }
        return json.toString();
    }

    /**
     * Inserts a size token before the extension, chosen by resolution: 240 or below maps to
     * 480x800, exactly 320 maps to 720x1280, 480 or above maps to 1080x1920, and any other value
     * between 240 and 480 falls back to 480x800. For example, img pic.png at 320 gives
     * pic.720x1280.png.
     */
    public String getImageUrl(float resolution) {
        if (AppUtils.isEmpty(img)) {
            return null;
        }
        String result;
        String size;
        int dotIndex = img.lastIndexOf(".");
        // If there is no dot, or the only dot is at index 0, the name is returned unchanged.
        if (dotIndex > 0) {
            if (resolution == 240) {
                size = "480x800";
            } else if (resolution == 320) {
                size = "720x1280";
            } else if (resolution == 480) {
                size = "1080x1920";
            } else if (resolution < 240) {
                size = "480x800";
            } else if (resolution > 480) {
                size = "1080x1920";
            } else {
                size = "480x800";
            }

            String prefix = img.substring(0, dotIndex);
            String suffix = img.substring(dotIndex + 1);
            result = new StringBuilder(prefix).append(".").append(size).append(".")
                    .append(suffix).toString();
        } else {
            result = img;
        }
        return result;
    }

    public void setLocalImg(String local) {
        localImg = local;
    }

    /**
     * A null img or null extra on this object makes the result false even if other holds the
     * same nulls. localImg is not compared.
     */
    public boolean isSameAs(LauncherInfo other) {
        if (null == other) {
            return false;
        }
        boolean sameImg = img != null && img.equals(other.img);
        boolean sameExtra = extra != null && extra.equals(other.extra);
        boolean sameInterval = interval == other.interval;
        boolean sameEnabled = enabled == other.enabled;
        if (sameImg && sameExtra && sameInterval && sameEnabled) {
            return true;
        }

        return false;
    }

    /**
     * A null img never counts as changed; otherwise any difference, including a null otherImg,
     * does.
     */
    public boolean isImgChanged(String otherImg) {
        if (img != null && !img.equals(otherImg)) {
            return true;
        }
        return false;
    }

}
