/*
 * Answers a WebView's client certificate requests. A request that arrives while the app is not in
 * the foreground is ignored. Otherwise ClientCertLoader.tryProceed gets the first chance to answer
 * it. If that fails, the system key chooser asks for an alias, which a ClientCertLoader then uses
 * to complete the request.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.webkit.ClientCertRequest;
import android.webkit.WebView;

import com.uzmap.pkg.webview.ClientCertLoader;

public class ClientCertWebClient extends ResourceInterceptClient {

	ClientCertWebClient(Activity activity) {
		super(activity);
	}

	@Override
	public void onReceivedClientCertRequest(WebView view,
			final ClientCertRequest request) {
		if (!AppLifecycleTracker.getInstance().isForeground()) {
			request.ignore();
			return;
		}
		if (ClientCertLoader.tryProceed(request)) {
			return;
		}

		KeyChain.choosePrivateKeyAlias(host.getActivity(), new KeyChainAliasCallback() {

			@Override
			public void alias(String alias) {
				// A null alias means no key was chosen, so the request is cancelled instead of
				// being left pending.
				if (alias == null) {
					request.cancel();
					return;
				}
				ClientCertLoader loader = new ClientCertLoader(
						host.getActivity().getApplicationContext(), request, alias);
				loader.execute();
			}
		}, request.getKeyTypes(), request.getPrincipals(), request.getHost(),
				request.getPort(), null);
	}

}
