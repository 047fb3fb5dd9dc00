/*
 * Covers the page's WebViewClient answering a client-certificate request in three ways. It answers
 * with the key and chain loaded into CertificateStore for the host, through the system KeyChain
 * chooser when none was loaded, and by ignoring the request once the activity is paused. Request
 * subclasses ClientCertRequest only to record which answer it got, together with the key and chain
 * passed to proceed.
 */
package com.uzmap.pkg.uzcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.security.IKeyChainAliasCallback;
import android.webkit.ClientCertRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.device.CertificateStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Job 17: a page's server asks for a client certificate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ClientCertWebClientTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The server's request: records how it was answered. */
    static class Request extends ClientCertRequest {
        final String host;
        /**
         * Null until proceed, ignore or cancel runs; each one overwrites it.
         */
        String answer;
        PrivateKey key;
        X509Certificate[] chain;

        Request(String host) {
            this.host = host;
        }

        @Override
        public String[] getKeyTypes() {
            // EC matches the -keyalg of the key pair generated in the test.
            return new String[] { "EC" };
        }

        @Override
        public Principal[] getPrincipals() {
            return null;
        }

        @Override
        public String getHost() {
            return host;
        }

        @Override
        public int getPort() {
            return 443;
        }

        @Override
        public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
            answer = "proceed";
            key = privateKey;
            this.chain = chain;
        }

        @Override
        public void ignore() {
            answer = "ignore";
        }

        @Override
        public void cancel() {
            answer = "cancel";
        }
    }

    @Test
    public void answeredFromTheStoreElseThroughTheChooserAndIgnoredInTheBackground() throws Exception {
        File p12 = new File(dir.getRoot(), "client.p12");
        // The JDK's own keytool writes a PKCS12 store with one EC key pair under alias "me" and
        // subject CN=me; exit code 0 is required.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", p12.getPath(), "-storetype", "pkcs12", "-storepass", "secret", "-alias", "me",
                "-keyalg", "EC", "-dname", "CN=me").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // The store is loaded for "localhost", so only requests from that host can be answered
        // from it.
        assertNotNull(CertificateStore.loadKeyStore("localhost", p12.getPath(), "secret"));

        ActivityController<EntranceActivity> app = AppHarness.start();
        WebView page = AppHarness.page(app.get(), "root");
        WebViewClient client = shadowOf(page).getWebViewClient();

        Request stored = new Request("localhost");
        client.onReceivedClientCertRequest(page, stored);
        // The answer is checked right after the call, so the client must answer a stored host
        // synchronously.
        assertEquals("proceed", stored.answer);
        assertNotNull(stored.key);
        // The first certificate in the chain must be the generated one.
        assertEquals("CN=me", stored.chain[0].getSubjectX500Principal().getName());

        // no key stored for the host: the user is asked to choose one, and chooses none
        Request asked = new Request("127.0.0.1");
        client.onReceivedClientCertRequest(page, asked);
        Intent chooser = shadowOf(app.get()).getNextStartedActivity();
        assertEquals("com.android.keychain.CHOOSER", chooser.getAction());
        // The chooser's "response" binder is called back with a null alias, as when the user picks
        // nothing, which must cancel the request.
        IKeyChainAliasCallback.Stub.asInterface(chooser.getExtras().getBinder("response")).alias(null);
        assertEquals("cancel", asked.answer);

        app.pause();
        Request background = new Request("localhost");
        client.onReceivedClientCertRequest(page, background);
        // Once paused, even a host with a stored key is ignored rather than answered.
        assertEquals("ignore", background.answer);
    }
}
