/*
 * Carries a failed Response so handlers can inspect the status and content as well as the message.
 */
package com.uzmap.pkg.core.net;

import com.uzmap.pkg.uzkit.fineHttp.Response;

/**
 * An HTTP answer that is not a success, carried with the answer itself.
 */
public class HttpResponseException extends Exception {

    public final Response response;

    public HttpResponseException(Response response) {
        // The message is the response's error text, or null when there is no response.
        super(response != null ? response.error : null);
        this.response = response;
    }
}
