/*
 * Looks up the platform's default trust manager once, in the constructor, and delegates all three
 * X509TrustManager calls to it without adding checks of its own.
 */
package com.garbelix.operations.migrate.utils.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trust manager HTTPConnectionImpl installs for HTTPS. Every check is made by the platform's
 * default X509TrustManager (the system's trusted certificates), so certificates are verified.
 */
public class GPCX509TrustManager implements X509TrustManager {

    public X509TrustManager defaultTrustManager;

    public GPCX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore makes the factory use the system's default trust
        // store.
        factory.init((KeyStore) null);
        // Takes the first X509TrustManager the factory returns and ignores any others.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                defaultTrustManager = (X509TrustManager) trustManager;
                break;
            }
        }
        if (defaultTrustManager == null) {
            // Failing here instead of keeping null stops construction, so the delegate methods
            // never dereference null.
            throw new KeyStoreException("no default X509TrustManager.");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the chain does not lead to a trusted root, and that
        // aborts the TLS handshake.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
