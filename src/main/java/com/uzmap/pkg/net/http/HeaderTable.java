/*
 * Header table that also records each key in lower case so containsIgnoreCase matches any casing;
 * put is routed through putHeader so both paths record the key, and keys and values must be
 * Strings to pass the casts.
 */
package com.uzmap.pkg.net.http;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class HeaderTable extends Hashtable {

    private static final long serialVersionUID = 3510030188401815756L;

    private List<String> lowerCaseKeys = new ArrayList<String>();

    public String putHeader(String key, String value) {
        synchronized (this) {
            lowerCaseKeys.add(key.toLowerCase());
            return (String) super.put(key, value);
        }
    }

    public boolean containsIgnoreCase(String key) {
        return lowerCaseKeys.contains(key.toLowerCase());
    }

    @Override
    public Object put(Object key, Object value) {
        return putHeader((String) key, (String) value);
    }
}
