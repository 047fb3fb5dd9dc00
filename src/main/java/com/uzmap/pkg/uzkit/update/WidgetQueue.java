/*
 * Keeps widget entries in first-in, first-out order, with every method locking on the queue
 * instance so that adds, polls and size checks do not interleave.
 */
package com.uzmap.pkg.uzkit.update;

import java.util.ArrayList;
import java.util.List;

/**
 * widget队列
 */
public final class WidgetQueue {

    private List<WidgetInfo> items;

    public WidgetQueue() {
        items = new ArrayList<>();
    }

    /**
     * Throws IndexOutOfBoundsException when empty; call only after hasItems() is true.
     */
    public WidgetInfo poll() {
        synchronized (this) {
            // Removing index 0 shifts the rest of the ArrayList, so each poll costs time in
            // proportion to the queue length.
            return items.remove(0);
        }
    }

    /**
     * A null list is ignored.
     */
    public void addAll(List<WidgetInfo> list) {
        synchronized (this) {
            if (null != list) {
                items.addAll(list);
            }
        }
    }

    public boolean hasItems() {
        synchronized (this) {
            // size() takes the same lock again, which Java monitors allow.
            return size() > 0;
        }
    }

    public int size() {
        synchronized (this) {
            return items.size();
        }
    }

    public void clear() {
        synchronized (this) {
            items.clear();
        }
    }
}
