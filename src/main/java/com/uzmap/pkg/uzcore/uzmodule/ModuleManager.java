/*
 * Loads the module registry from a JSON array and answers lookups by module name, along with the
 * delegate instances created while loading. It is one process-wide instance: load replaces its
 * contents and marks the engine ready, and isEngineReady stays true after that. The build-mode
 * checks just compare AppState's build mode with fixed strings.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.common.util.Logger;
import com.uzmap.pkg.uzapp.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of modules, read from the assets' uzmap/module.json: a list of
 * {"name": ..., "class": ...} entries, each entry optionally with a "delegate" class.
 */
public final class ModuleManager {

    private static final ModuleManager sInstance = new ModuleManager();
    private static boolean sLoaded;

    private final Map<String, String> modules = new HashMap<String, String>();
    private final List<ApplicationDelegate> delegates = new ArrayList<ApplicationDelegate>();

    public static ModuleManager getInstance() {
        return sInstance;
    }

    public ModuleManager load(String json) throws Exception {
        // Clearing first makes a reload replace, not merge, earlier entries.
        modules.clear();
        delegates.clear();
        JSONArray list = new JSONArray(json);
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            // A missing name or class throws out of load before sLoaded is set, keeping the
            // entries read so far; a repeated name keeps its last class.
            modules.put(entry.getString("name"), entry.getString("class"));
            String delegate = entry.optString("delegate", null);
            if (delegate != null) {
                try {
                    // A delegate class that is missing, fails to construct or is not an
                    // ApplicationDelegate is logged and skipped, without stopping the load.
                    delegates.add((ApplicationDelegate) Class.forName(delegate).newInstance());
                } catch (Exception e) {
                    Logger.log("module delegate " + delegate + ": " + e);
                }
            }
        }
        sLoaded = true;
        return this;
    }

    /**
     * The class name registered for a module, or null.
     */
    public String getModuleClass(String name) {
        return modules.get(name);
    }

    public List<ApplicationDelegate> getApplicationDelegates() {
        return delegates;
    }

    public static boolean isEngineReady() {
        return sLoaded;
    }

    public static boolean isSdk() {
        return "sdk".equals(AppState.getBuildMode());
    }

    public static boolean isWebMode() {
        return "web".equals(AppState.getBuildMode());
    }

    public static boolean isCustomMode() {
        return "custom".equals(AppState.getBuildMode());
    }

    public static boolean isPreview() {
        return "preview".equals(AppState.getBuildMode());
    }
}
