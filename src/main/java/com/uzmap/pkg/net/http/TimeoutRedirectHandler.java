/*
 * Request handler whose timeout is set in seconds and stored in milliseconds, falling back to
 * 30000 ms when unset or non-positive, and which logs 301 and 302 responses instead of passing
 * them to the parent's onResponse.
 */
package com.uzmap.pkg.net.http;

import com.uzmap.pkg.common.util.Logger;
import com.uzmap.pkg.core.net.HttpResponseException;
import com.uzmap.pkg.core.net.RequestHandler;

import java.net.HttpURLConnection;

public class TimeoutRedirectHandler extends RequestHandler {

    @Override
    public int getTimeout() {
        if (timeout > 0) {
            return timeout;
        } else {
            return 30000;
        }
    }

    public void setTimeout(int timeout) {
        // Seconds become milliseconds, e.g. 15 gives 15000; zero or a negative value makes
        // getTimeout return the default.
        this.timeout = timeout * 1000;
    }

    private int timeout;

    @Override
    public void onResponse(HttpResponseException e) throws HttpResponseException {
        if (e != null && e.response != null) {
    	    int responseCode = e.response.statusCode;
    	    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
    	        Logger.log("onRedirectResponse", e);
    	        return;
    	    }
        }
        super.onResponse(e);
    }

}
