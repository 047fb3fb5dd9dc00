package com.uzmap.pkg.ssl;

import com.uzmap.pkg.net.http.DebugLog;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AcceptAllHostnameVerifier implements HostnameVerifier {

	public static AcceptAllHostnameVerifier instance = new AcceptAllHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		DebugLog.log("HostnameVerifier verify ----------- " + hostname);
		return true;
	}

}
