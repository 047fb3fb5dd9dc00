/*
 * Collects the per-permission outcomes of one request, plus the request code and a cancelled flag.
 * Each entry holds the permission string, a granted flag and a display label. toJson reports the
 * label and grant state of each entry, while getDeniedPermissions reports the raw permission
 * strings of the entries that were not granted.
 */
package com.uzmap.pkg.permission2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("All")
public final class PermissionResult {
    public int requestCode;

    private List<PermissionEntry> entries;

    private boolean cancelled = false;

    public PermissionResult() {
        entries = new ArrayList<>();
    }

    public void addEntry(String permission, boolean granted, String name) {
        entries.add(new PermissionEntry(permission, granted, name));
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public List<PermissionEntry> getEntries() {
        // Returns the internal list itself, so a caller's changes alter this result.
        return entries;
    }

    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (PermissionEntry entry : entries) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", entry.label);
                obj.put("granted", entry.granted);
            } catch (JSONException ignored) {}
            array.put(obj);
        }
        return array;
    }

    public List<String> getDeniedPermissions() {
        final List<String> permissions = new ArrayList<>();

        for (PermissionEntry entry : entries) {
            if (!entry.granted) {
                // Collects permission strings rather than labels, in entry order, so duplicates
                // added twice appear twice.
                permissions.add(entry.permission);
            }
        }

        return permissions;
    }

    static class PermissionEntry {
        final String permission;
        final String label;
        boolean granted;

        PermissionEntry(String permission, boolean granted, String label) {
            this.permission = permission;
            this.granted = granted;
            this.label = label;
        }
    }


}
