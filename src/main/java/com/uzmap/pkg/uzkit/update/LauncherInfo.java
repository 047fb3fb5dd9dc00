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

    /**
     * Returns null when data cannot be parsed as a JSON object. Keys match toJson, so the two
     * round-trip.
     */
    public static LauncherInfo parse(String data) {
        JSONObject obj;
        LauncherInfo info;
        try {
            obj = new JSONObject(data);
            info = new LauncherInfo(obj.optBoolean("enabled"));
        } catch (Exception e) {
            return null;
        }

        try {
            info.extra = obj.opt("extra");
            info.img = obj.optString("img");
            info.interval = obj.optInt("interval");
            info.localImg = obj.optString("localimg");
        } catch (Exception e) {
        }

        return info;
    }

    /**
     * put with a null value drops the key, so null img or localImg come back from parse as "" and
     * a null extra as null.
     */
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
     * Inserts a size tag before the last dot, e.g. "a/b.png" at 320 becomes "a/b.720x1280.png".
     * Any value between 240 and 480 other than 320 maps to 480x800. With no dot, or a dot only at
     * position 0, img is returned unchanged.
     */
    public String getImageUrl(float resolution) {
        if (AppUtils.isEmpty(img)) {
            return null;
        }
        String result;
        String source = img;
        String reso;
        int pointPost = source.lastIndexOf(".");
        if (pointPost > 0) {
            if (resolution == 240) {
                reso = "480x800";
            } else if (resolution == 320) {
                reso = "720x1280";
            } else if (resolution == 480) {
                reso = "1080x1920";
            } else if (resolution < 240) {
                reso = "480x800";
            } else if (resolution > 480) {
                reso = "1080x1920";
            } else {
                reso = "480x800";
            }

            String prex = img.substring(0, pointPost);
            String suff = img.substring(pointPost + 1);
            result = new StringBuilder(prex).append(".").append(reso).append(".")
                    .append(suff).toString();
        } else {
            result = img;
        }
        return result;
    }

    public void setLocalImg(String local) {
        localImg = local;
    }

    /**
     * A null img or null extra on this object makes the result false even if t holds the same
     * nulls. localImg is not compared.
     */
    public boolean isSameAs(LauncherInfo t) {
        if (null == t) {
            return false;
        }
        boolean sameImg = img != null && img.equals(t.img);
        boolean sameExtra = extra != null && extra.equals(t.extra);
        boolean sameInterval = interval == t.interval;
        boolean sameEnabled = enabled == t.enabled;
        if (sameImg && sameExtra && sameInterval && sameEnabled) {
            return true;
        }

        return false;
    }

    /**
     * A null img never counts as changed; otherwise any difference, including a null o, does.
     */
    public boolean isImgChanged(String o) {
        if (img != null && !img.equals(o)) {
            return true;
        }
        return false;
    }

}
