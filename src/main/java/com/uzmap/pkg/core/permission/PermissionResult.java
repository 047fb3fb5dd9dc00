/*
 * Collects the outcome of one permission request as a list of entries, each pairing a platform
 * permission string with a granted flag and a display name. Entries keep the order in which
 * addEntry was called. They can be read as JSON with only name and granted, as the permission
 * strings that were not granted, or as the live list itself.
 */
package com.uzmap.pkg.core.permission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PermissionResult {

    public int requestCode;
    /**
     * Stays false unless setFromSettings is called, and only its getter reads it.
     */
    private boolean fromSettings = false;

    private List<PermissionEntry> entries;

    public PermissionResult() {
        this.entries = new ArrayList<PermissionEntry>();
    }

    public void addEntry(String permission, boolean granted, String name) {
        entries.add(new PermissionEntry(permission, granted, name));
    }

    public void setFromSettings(boolean fromSettings) {
        this.fromSettings = fromSettings;
    }

    public boolean isFromSettings() {
        return fromSettings;
    }

    public List<PermissionEntry> getEntries() {
        return entries;
    }

    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (PermissionEntry entry : entries) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", entry.name);
                object.put("granted", entry.granted);
            } catch (JSONException e) {}
            array.put(object);
        }
        return array;
    }

    public List<String> getDeniedPermissions() {
        List<String> denied = new ArrayList<String>();
        for (PermissionEntry entry : entries) {
            if (!entry.granted) {
                // Gives the platform permission string, not the display name that toJson writes.
                denied.add(entry.permission);
            }
        }
        return denied;
    }

    static class PermissionEntry {

        final String permission;
        final String name;

        boolean granted;

        PermissionEntry(String permission, boolean granted, String name) {
            this.permission = permission;
            this.granted = granted;
            this.name = name;
        }

    }

}
