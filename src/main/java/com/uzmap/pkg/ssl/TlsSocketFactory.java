/*
 * Creates TLS sockets from an SSLContext that holds key managers from the given keystore and a
 * ChainTrustManager over the same keystore. Every createSocket overload delegates to the context's
 * own socket factory and passes the result through enableProtocols. On API levels below 21,
 * enableProtocols turns on TLSv1.2 and TLSv1.1. The cipher suite queries go straight to the
 * context's factory.
 */
package com.uzmap.pkg.ssl;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TlsSocketFactory extends SSLSocketFactory {

	/**
	 * Read once at class load; both the choice of context and enableProtocols depend on it.
	 */
	static int sdkVersion = Build.VERSION.SDK_INT;

	static final String[] protocols = { "TLSv1.2", "TLSv1.1" };

	private SSLContext sslContext;

	public TlsSocketFactory(KeyStore keyStore, String pwd) throws Exception {

		// Below API 21 the context is requested as TLSv1.2; otherwise it is requested as generic
		// TLS.
		if (sdkVersion < 21) {
			sslContext = SSLContext.getInstance("TLSv1.2");
		} else {
			sslContext = SSLContext.getInstance("TLS");
		}

		KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
		char[] password = (pwd != null) ? pwd.toCharArray() : null;
		kmf.init(keyStore, password);
		KeyManager[] keyManagers = kmf.getKeyManagers();

		// The same keystore supplies client keys and trusted certificates; when it is null, trust
		// falls back to the platform defaults through ChainTrustManager.
		ChainTrustManager trustManager = new ChainTrustManager(keyStore);
		SecureRandom rng = new SecureRandom();
		sslContext.init(keyManagers, new TrustManager[] { trustManager }, rng);

	}

	// older platforms do not enable TLSv1.1/1.2 by default
	static Socket enableProtocols(Socket socket) {
		// The cast assumes an SSLSocket, which holds for every socket made by the context's
		// factory.
		if (sdkVersion < 21) {
			((SSLSocket) socket).setEnabledProtocols(protocols);
		}
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		return enableProtocols(sslContext.getSocketFactory().createSocket(host,
				port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		return enableProtocols(sslContext.getSocketFactory().createSocket(host,
				port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableProtocols(sslContext.getSocketFactory().createSocket(host,
				port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return enableProtocols(sslContext.getSocketFactory().createSocket(address,
				port, localAddress, localPort));
	}

	@Override
	public Socket createSocket(Socket s, String host, int port,
			boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes s.
		return enableProtocols(sslContext.getSocketFactory().createSocket(s, host, port,
				autoClose));
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return sslContext.getSocketFactory().getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return sslContext.getSocketFactory().getSupportedCipherSuites();
	}

}
