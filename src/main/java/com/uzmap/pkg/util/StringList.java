/*
 * Growable array of strings that supports only appending and copying out. size counts how many
 * leading slots hold items.
 */
package com.uzmap.pkg.util;

@SuppressWarnings("All")
public final class StringList {

    private String[] items;
    private int size;

    public StringList(int capacity) {
        super();
        if (capacity < 0) {
            throw new IllegalArgumentException("Buffer capacity may not be negative");
        }
        items = new String[capacity];
    }

    private void grow(int newlen) {
        // Capacity at least doubles. From capacity 0, 0 << 1 is still 0, so max picks newlen, and
        // successive adds grow the array to 1, 2, 4.
        String[] tmp = new String[Math.max(this.items.length << 1, newlen)];
        System.arraycopy(this.items, 0, tmp, 0, this.size);
        this.items = tmp;
    }

    public void add(String item) {
        int newsize = this.size + 1;
        if (newsize > this.items.length) {
            grow(newsize);
        }
        this.items[this.size] = item;
        this.size = newsize;
    }
    
    public String[] toArray() {
        // Returns a new array of exactly size elements, so later adds leave it unchanged.
        String[] copy = new String[this.size];
        if (this.size > 0) {
            System.arraycopy(this.items, 0, copy, 0, this.size);
        }
        return copy;
    }
}
