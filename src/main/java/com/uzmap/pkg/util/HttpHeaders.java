/*
 * Hashtable of header strings that also appends each key, lower-cased, to a list on every put,
 * putHeader and putAll. The generic put and remove route through putHeader and removeHeader, so
 * keys and values must be Strings.
 */
package com.uzmap.pkg.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

@SuppressWarnings("All")
public final class HttpHeaders extends Hashtable {

    private static final long serialVersionUID = 3510030188401815756L;

    private LinkedList<String> lowerCaseKeys;

    public HttpHeaders() {
        super();
        lowerCaseKeys = new LinkedList<String>();
    }

    public synchronized String putHeader(String key, String header) {
        // Putting the same key twice appends it twice, so the list can hold repeats, while the
        // table keeps one entry.
        lowerCaseKeys.add(key.toLowerCase());
        return (String) super.put(key, header);
    }

    @Override
    public synchronized void putAll(Map map) {
        for (Object key : map.keySet()) {
            lowerCaseKeys.add(((String) key).toLowerCase());
        }
        super.putAll(map);
    }

    public synchronized String removeHeader(Object key) {
        // The list is searched with the key exactly as given, while entries were stored
        // lower-cased, and only the first match is removed.
        lowerCaseKeys.remove(key);
        return (String) super.remove(key);
    }

    public String getUserAgent() {
        // Scans every entry because Hashtable lookup is case-sensitive. The first key equal to
        // user-agent, ignoring case, wins, and Hashtable iteration order is unspecified.
        for (Iterator iterator = this.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            if (key != null && "user-agent".equalsIgnoreCase(key)) {
                return (String) entry.getValue();
            }
        }
        return null;
    }

    @Override
    public Object remove(Object k) {
        return removeHeader(k);
    }

    @Override
    public Object put(Object k, Object v) {
        // A key or value that is not a String throws ClassCastException here.
        return putHeader((String) k, (String) v);
    }
}
