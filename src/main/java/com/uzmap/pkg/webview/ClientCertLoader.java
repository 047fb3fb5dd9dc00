/*
 * Answers a WebView client-certificate request. tryProceed looks up a stored key entry for the
 * request's host and proceeds at once. The task form loads the key and chain for a KeyChain alias
 * on a background thread, because those KeyChain calls block. A false result from tryProceed
 * leaves the request unanswered for the caller.
 */
package com.uzmap.pkg.webview;

import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.webkit.ClientCertRequest;

import com.uzmap.pkg.device.CertificateStore;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public final class ClientCertLoader extends AsyncTask<Void, Void, Void> {
	
	private final String alias;
	
	private final ClientCertRequest request;
	
	private final Context context;
	
	public ClientCertLoader(Context context, ClientCertRequest request, String alias) {
		// Keeps the application context rather than the caller's, so the background task does not
		// hold an activity.
		this.context = context.getApplicationContext();
		this.request = request;
		this.alias = alias;
	}
	
	public static boolean tryProceed(ClientCertRequest request) {
		CertificateStore.KeyEntry keys = CertificateStore.loadKeyEntry(request.getHost());
		if (keys != null) {
			request.proceed(keys.privateKey, keys.certChain);
			return true;
		}
		return false;
	}

	@Override
	protected Void doInBackground(Void... arg) {
		PrivateKey key;
		X509Certificate[] certs;
		try {
			key = KeyChain.getPrivateKey(context, alias);
			certs = KeyChain.getCertificateChain(context, alias);
		} catch (InterruptedException e) {
			// Either KeyChain failure still answers the request, through ignore.
			request.ignore();
			return null;
		} catch (KeyChainException e) {
			request.ignore();
			return null;
		}
		request.proceed(key, certs);
		return null;
	}

}
