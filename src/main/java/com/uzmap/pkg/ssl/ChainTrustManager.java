/*
 * Checks certificate chains by passing them to the platform X509 trust manager built from a given
 * key store. When TrustConfig reports isOpenSSL, it first requires a non-empty chain and auth
 * type, and requires each certificate to be in date and signed by the next one. Client checks and
 * accepted issuers always go to the platform manager.
 */
package com.uzmap.pkg.ssl;

import com.uzmap.pkg.net.http.TrustConfig;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ChainTrustManager implements X509TrustManager {
	private X509TrustManager delegate;

	public ChainTrustManager(KeyStore keystore) throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");

		// A null key store makes the factory use the platform's default trusted certificates.
		factory.init(keystore);

		TrustManager[] managers = factory.getTrustManagers();
		if (managers.length == 0)
			throw new NoSuchAlgorithmException("no trust manager found");
		this.delegate = (X509TrustManager) managers[0];
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certificates, String authenticationType)
			throws CertificateException {
		if (!TrustConfig.getInstance().isOpenSSL())
			this.delegate.checkServerTrusted(certificates, authenticationType);
		else {
			if ((certificates == null) || (certificates.length == 0))
				throw new CertificateException("Certificate chain is invalid.");
			if ((authenticationType == null) || (authenticationType.length() == 0)) {
				throw new CertificateException("Authentication type is invalid.");
			}
			// each certificate must be valid and signed by the next one in the chain
			for (int i = 0; i < certificates.length - 1; ++i) {
				X509Certificate cert = certificates[i];
				X509Certificate signer = certificates[(i + 1)];
				try {
					cert.checkValidity();
					cert.verify(signer.getPublicKey());
				} catch (Exception e) {
					// Expiry and signature failures are rethrown as CertificateException, so
					// callers see a single exception type.
					throw new CertificateException(e);
				}
			}

			if (this.delegate != null)
				this.delegate.checkServerTrusted(certificates, authenticationType);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] certificates, String authenticationType) throws CertificateException {
		this.delegate.checkClientTrusted(certificates, authenticationType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		if (this.delegate != null)
			return this.delegate.getAcceptedIssuers();
		return null;
	}
}
