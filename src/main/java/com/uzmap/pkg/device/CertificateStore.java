/*
 * Keeps PKCS#12 key stores in a static table keyed by a caller-chosen id, each stored with the
 * password used to open it, and pulls the first private key and its certificate chain back out.
 * loadKeyStore must run first for an id; loadKeyEntry with the same id then reads from that stored
 * holder. Both methods print any exception and return null instead of throwing.
 */
package com.uzmap.pkg.device;

import com.uzmap.pkg.common.util.StringUtils;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

public final class CertificateStore {

	/**
	 * Hashtable is synchronized, and a second load under the same id replaces the earlier store; a
	 * null id makes put throw NullPointerException, which loadKeyStore catches and turns into
	 * null.
	 */
	private static Hashtable<String, StoreHolder> keyStores = new Hashtable<String, StoreHolder>();

	public static class KeyEntry {

		public final PrivateKey privateKey;
		public final X509Certificate[] certChain;

		private KeyEntry(PrivateKey privateKey, X509Certificate[] certChain) {
			this.privateKey = privateKey;
			this.certChain = certChain;
		}

	}

	private static class StoreHolder {

		final KeyStore keyStore;
		final String password;

		private StoreHolder(String password, KeyStore keyStore) {
			this.password = password;
			this.keyStore = keyStore;
		}

	}

	public static KeyEntry loadKeyEntry(String insecureId) {

		StoreHolder holder = getHolder(insecureId);
		if (holder == null) {
			return null;
		}

		try {

			Enumeration<String> aliases = holder.keyStore.aliases();
			String alias;
			PrivateKey prvKey;
			// The store password doubles as the key password for every alias; a store loaded with
			// a null password makes toCharArray throw here, and the catch returns null.
			char[] passwords = holder.password.toCharArray();
			// returns the first alias that holds a private key
			while (aliases.hasMoreElements()) {
				alias = aliases.nextElement();
				// getKey gives null for certificate-only aliases, so the loop moves on until an
				// alias with a key appears.
				prvKey = (PrivateKey) holder.keyStore.getKey(alias, passwords);
				if (prvKey != null) {
					Certificate[] certs = holder.keyStore.getCertificateChain(alias);
					// The chain is copied element by element because getCertificateChain returns
					// the base Certificate type.
					X509Certificate[] x509Certs = new X509Certificate[certs.length];
					for (int i = 0; i < x509Certs.length; ++i) {
						x509Certs[i] = (X509Certificate) certs[i];
					}
					return new KeyEntry(prvKey, x509Certs);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static KeyStore loadKeyStore(String insecureId, String bksFile, String password) {

		try {

			KeyStore bks = KeyStore.getInstance("pkcs12");
			InputStream bksStream = null;
			char[] pwds = null;

			// without a file and a password an empty store is created
			if (!StringUtils.isEmpty(bksFile) && !StringUtils.isEmpty(password)) {
				bksStream = UZUtility.guessInputStream(bksFile);
				pwds = password.toCharArray();
			}

			// With a null stream and null password, KeyStore.load initialises an empty store
			// rather than failing.
			bks.load(bksStream, pwds);

			if (bksStream != null) {
				bksStream.close();
			}

			keyStores.put(insecureId, new StoreHolder(password, bks));
			return bks;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static StoreHolder getHolder(String id) {

		return keyStores.get(id);
	}

}
