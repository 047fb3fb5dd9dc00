/*
 * Helpers that convert between permission lists and arrays, and that turn the platform's parallel
 * permission and grant-result arrays into a PermissionResult.
 */
package com.uzmap.pkg.permission.host;

import android.content.pm.PackageManager;

import com.uzmap.pkg.core.permission.Permission;
import com.uzmap.pkg.core.permission.PermissionResult;

import java.util.Arrays;
import java.util.List;

public final class PermissionUtils {

    static final String[] EMPTY_ARRAY = new String[0];

    public static final <T> List<T> asList(T... values) {
        // The returned list is backed by the given array and has a fixed size.
        return Arrays.asList(values);
    }

    public static final String[] toArray(List<String> list) {
        // A null list becomes the shared empty array rather than null.
        if (list == null) return EMPTY_ARRAY;

        String[] array = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public static final PermissionResult buildResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionResult result = new PermissionResult();
        // grantResults must be at least as long as permissions, since both are read at index i.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            String name = Permission.getGroupKeyByName(permission);
            // only permissions known to the permission table are reported
            if (name != null) result.addEntry(permission, grantResults[i] == PackageManager.PERMISSION_GRANTED, name);
        }
        // Set after the loop, so an empty permissions array still yields a result carrying the
        // code but no entries.
        result.requestCode = requestCode;
        return result;
    }
}
