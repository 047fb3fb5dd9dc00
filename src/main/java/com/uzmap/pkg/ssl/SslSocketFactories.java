/*
 * Builds TlsSocketFactory instances and caches them by PKCS#12 keystore path, using the key "none"
 * for a factory made without a keystore. createDefaultSocketFactory uses the bundled asset
 * keystore only if it existed when the class loaded. getSocketFactory loads a keystore only on a
 * cache miss. All methods lock on the class.
 */
package com.uzmap.pkg.ssl;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzcore.external.SyncCodec;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

public class SslSocketFactories {

	static HashMap<String, TlsSocketFactory> factoryCache = new HashMap<String, TlsSocketFactory>();

	private static boolean certificateAvailable = false;

	static {
		// Checked once at class load, so an asset that appears later is not seen.
		certificateAvailable = UZUtility.assetFileExists("file:///android_asset/uzmap/https.p12");
	}

	public static SSLSocketFactory createDefaultSocketFactory() {
		synchronized (SslSocketFactories.class) {
			if (isCertificateAvailable()) {
				String p12 = "file:///android_asset/uzmap/https.p12";
				// the keystore password is derived from the asset path
				final String pwd = p12;
				return getSocketFactory(p12, SyncCodec.encodePlain(pwd));
			} else {
				return getSocketFactory(null, null);
			}
		}
	}

	public static SSLSocketFactory getSocketFactory(String p12, String pwd) {
		synchronized (SslSocketFactories.class) {
			// A missing path or password means no keystore is loaded, and every such call shares
			// one cached factory.
			boolean acceptAny = StringUtils.isEmpty(p12) || StringUtils.isEmpty(pwd);
			// The password is not part of the key, so a later call with the same path gets the
			// cached factory whatever password it passes.
			String key = (acceptAny) ? "none" : p12;

			TlsSocketFactory sf = factoryCache.get(key);
			if (sf != null)
				return sf;

			try {
				if (acceptAny) {
					sf = new TlsSocketFactory(null, null);
				} else {
					sf = new TlsSocketFactory(loadKeyStore(p12, pwd), pwd);
				}
				factoryCache.put(key, sf);
			} catch (java.lang.Exception e) {
				e.printStackTrace();
				sf = null;
			}
			return sf;
		}
	}

	private static KeyStore loadKeyStore(String p12, String pwd)
			throws Exception {
		synchronized (SslSocketFactories.class) {
			KeyStore keyStore = KeyStore.getInstance("pkcs12");
			InputStream inputStream = null;
			char[] password = null;
			if (!(StringUtils.isEmpty(p12) || StringUtils.isEmpty(pwd))) {
				inputStream = UZUtility.guessInputStream(p12);
				password = pwd.toCharArray();
			}
			// A null stream gives an empty keystore.
			keyStore.load(inputStream, password);
			if (inputStream != null) {
				inputStream.close();
			}
			return keyStore;
		}
	}

	public static boolean isCertificateAvailable() {
		synchronized (SslSocketFactories.class) {
			return certificateAvailable;
		}
	}
}
