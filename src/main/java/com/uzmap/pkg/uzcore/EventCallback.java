/*
 * Receives an event dispatched by tag, with a flag, a result, extra text and an id.
 */
package com.uzmap.pkg.uzcore;

public interface EventCallback {

    public void onEvent(int flag, int ret, String ext, String id);

}
