/*
 * Immutable name/value pair with value equality: pairs are equal when names match and values are
 * both null or equal, and hashCode combines the same two fields to stay consistent with equals.
 */
package com.uzmap.pkg.net.http;

public class NameValuePair implements Cloneable {

    private final String name;
    private final Object value;

    public NameValuePair(final String name, final String value) {
        super();
        // Only the name is required; the value may be null.
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    /**
     * Multiplies the seed by 37 and adds the object's hash, 0 for null; e.g. seed 17 and hash 5
     * give 634.
     */
    static int hash(final int seed, final Object obj) {
        int hash = seed;
        hash = hash * 37 + (obj != null ? obj.hashCode() : 0);
        return hash;
    }

    static boolean equalObjects(final Object obj1, final Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        } else {
            return obj1.equals(obj2);
        }
    }


    public String getName() {
        return this.name;
    }

    /**
     * A null value reads as an empty string, yet equals still tells a null value apart from an
     * empty one.
     */
    public String getValue() {
        return this.value != null ? value.toString() : "";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        }
        if (this == object) {
            return true;
        }
        if (object instanceof NameValuePair) {
            NameValuePair that = (NameValuePair) object;
            return this.name.equals(that.name)
                    && equalObjects(this.value, that.value);
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        int hash = 17;
        hash = hash(hash, this.name);
        hash = hash(hash, this.value);
        return hash;
    }
}
