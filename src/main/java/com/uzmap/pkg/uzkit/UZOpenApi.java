package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.content.SharedPreferences;

import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.config.FrameConfig;
import com.uzmap.pkg.uzcore.config.KeyXmlConfig;

import java.util.UUID;

/**
 * What the app's cloud services need to know of it: their hosts, set as the widget config's
 * preferences "mcmHost" and "pushHost", and the ids this install and its widgets go by.
 */
public final class UZOpenApi {

    private static String preference(String name) {
        FrameConfig config = AppRuntime.getInstance().getStartupConfig();
        String value = config != null ? config.preferences.get(name) : null;
        return value != null ? value : "";
    }

    public static String mcmHost() {
        return preference("mcmHost");
    }

    public static String pushHost() {
        return preference("pushHost");
    }

    /**
     * The update server's host: preference "updateHost".
     */
    public static String updateHost() {
        return preference("updateHost");
    }

    /**
     * This install's id: made once and kept.
     */
    public static synchronized String getUUID() {
        SharedPreferences prefs = AppRuntime.getInstance().getContext()
                .getSharedPreferences("uz_open_api", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * The token a widget's requests carry: the SHA-1 of id, install id and the widget's key
     * ("appKey" in res/key.xml), joined by "UZ".
     */
    public static String getUserToken(String widgetId) {
        KeyXmlConfig keys = AppRuntime.getInstance().getKeyXmlConfig();
        String key = keys != null ? keys.getValue("appKey") : null;
        return UZCoreUtil.toSHA1(widgetId + "UZ" + getUUID() + "UZ" + (key != null ? key : ""));
    }

    /**
     * This install's id for an app's push messages.
     */
    public static String getClientId(String appId) {
        return UZCoreUtil.toSHA1(appId + "UZ" + getUUID());
    }
}
