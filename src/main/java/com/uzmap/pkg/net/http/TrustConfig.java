/*
 * A single shared holder for the trust setting, created eagerly and read through getInstance.
 */
package com.uzmap.pkg.net.http;

/**
 * How server certificates are trusted. With openSSL off the platform's trust check alone decides;
 * on, ChainTrustManager first checks that each certificate of the chain is valid and signed by
 * the next one. Off here: nothing in the program turns it on.
 */
public class TrustConfig {

    private static final TrustConfig instance = new TrustConfig();

    /**
     * false unless set; nothing in this class sets it.
     */
    private boolean openSSL;

    public static TrustConfig getInstance() {
        return instance;
    }

    public boolean isOpenSSL() {
        return openSSL;
    }
}
