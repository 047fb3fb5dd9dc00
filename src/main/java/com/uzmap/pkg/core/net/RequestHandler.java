/*
 * Default policy for a request: wait 30 seconds and fail on any error answer. A subclass overrides
 * either method to change this.
 */
package com.uzmap.pkg.core.net;

/**
 * What a request asks of its handler: how long to wait, and what to do with an error answer.
 */
public class RequestHandler {

    /**
     * Milliseconds to wait for an answer: 30 seconds unless overridden.
     */
    public int getTimeout() {
        return 30000;
    }

    /**
     * An error answer fails the request: it is thrown on. Null means no error.
     */
    public void onResponse(HttpResponseException e) throws HttpResponseException {
        // A subclass can override this without rethrowing, so that error answers count as handled.
        if (e != null) {
            throw e;
        }
    }
}
