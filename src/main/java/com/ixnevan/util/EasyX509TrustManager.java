/*
 * Wraps the first trust manager that the platform's default TrustManagerFactory produces for a
 * given keystore and forwards every client check, server check and accepted-issuer query to it
 * unchanged. The constructor throws NoSuchAlgorithmException when the factory yields no trust
 * managers.
 */
package com.ixnevan.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EasyX509TrustManager implements X509TrustManager {
        private X509TrustManager standardTrustManager = null;

        /**
         * Constructor for EasyX509TrustManager.
         */
        public EasyX509TrustManager(KeyStore keystore)
                throws NoSuchAlgorithmException, KeyStoreException {
            super();
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // Passing a null keystore makes the factory use the platform's default trusted
            // certificates.
            factory.init(keystore);
            TrustManager[] trustmanagers = factory.getTrustManagers();
            if (trustmanagers.length == 0) {
                throw new NoSuchAlgorithmException("no trust manager found");
            }
            // Only the first manager is kept; the cast throws ClassCastException if it is not an
            // X509TrustManager.
            this.standardTrustManager = (X509TrustManager) trustmanagers[0];
        }

        /*
         * (non-Javadoc)
         * @see
         * javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.
         * X509Certificate [ ], java.lang.String)
         */
        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType)
                throws CertificateException {
            // Rejection is signalled by the CertificateException from the delegate; a normal
            // return means the chain was accepted.
            standardTrustManager.checkClientTrusted(certificates, authType);
        }

        /*
         * The given chain is checked by the standard trust manager.
         */
        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws
                CertificateException {
            standardTrustManager.checkServerTrusted(certificates, authType);
        }

        /*
         * (non-Javadoc)
         * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return this.standardTrustManager.getAcceptedIssuers();
        }
}
