/*
 * Hostname verifier that logs each host it checks and then returns whatever the platform's default
 * verifier decides; one shared instance sits in the static field.
 */
package com.uzmap.pkg.ssl;

import com.uzmap.pkg.common.util.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class LoggingHostnameVerifier implements HostnameVerifier {

	public static LoggingHostnameVerifier instance = new LoggingHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		Logger.log("HostnameVerifier verify ----------- " + hostname);
		// The default verifier is fetched on every call, so a later
		// HttpsURLConnection.setDefaultHostnameVerifier takes effect here too.
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

}
