/*
 * Supplies TLS socket factories built on a shared static SSLContext initialized with default key
 * managers, trust managers and random source. getSocketFactory resets that context and returns the
 * platform default factory with a 10-second handshake timeout and a session cache built from
 * MyClass.getInstance(), or null if any step throws. The instance createSocket methods delegate to
 * the factory of the lazily created context.
 */
package com.ixnevan.util;

import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factory whose created sockets verify server certificates with the platform's default trust managers.
 */
public class ClientSSLSocketFactory extends SSLCertificateSocketFactory {
    private static SSLContext sslContext;

    public ClientSSLSocketFactory(int handshakeTimeoutMillis) {
        super(handshakeTimeoutMillis);
    }

    public static SSLSocketFactory getSocketFactory() {
        SSLSocketFactory ssf = null;
        try {
            // This overwrites the shared context on every call, so later createSocket calls use
            // the newest one.
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);

            int connTimeoutMillis = 10000; // 10 seconds
            SSLSessionCache sslSessionCache = new SSLSessionCache(MyClass.getInstance());
            ssf = getDefault(connTimeoutMillis, sslSessionCache);

        } catch (Exception ex) { }

        return ssf;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        return context().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {//实现一个具有默认配置的非连接套接字
        return context().getSocketFactory().createSocket();
    }

    /**
     * Synchronized so concurrent callers get a single lazily created context; initialization
     * failures surface as IOException.
     */
    private static synchronized SSLContext context() throws IOException {
        if (sslContext == null) {
            try {
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, null, null);
                sslContext = ctx;
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return sslContext;
    }

}
