/*
 * Receives SocketWrap's connection events and text messages, each tagged with the wrapper's tag.
 */
package com.uzmap.pkg.uzsocket.api;

public interface WrapListener {
    void onOpen(String tag);

    void onClose(String tag);

    void onError(String tag);

    void onMessage(String tag, String message);
}
