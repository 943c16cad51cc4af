/*
 * Builds OkHttp calls for GET and POST requests from a shared client obtained through
 * OkhttpUtil.getInstance(). Each method copies that client's configuration with newBuilder,
 * adjusts it and builds a new client, leaving the shared instance unchanged. The returned Call has
 * not been run, so the caller decides whether to execute or enqueue it. The GET variants install a
 * TLS socket factory and a hostname verifier whose checks defer to the platform defaults. The POST
 * variant keeps the shared client's TLS settings and only changes the connect timeout.
 */
package com.ixnevan.util;

import android.net.Uri;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/*GET AND POST*/
public class DataRetriever {

    /**
     * Builds a GET call for a URL used exactly as given, on a copied client with 10-second read,
     * write and connect limits.
     */
    public static Call getDataByGet(String url)
    {
        OkHttpClient.Builder builder = OkhttpUtil.getInstance().newBuilder();
        builder.sslSocketFactory(createSSLSocketFactory());
        builder.hostnameVerifier(new TrustAllHostnameVerifier());
        OkHttpClient okHttpClient = builder
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .build();
        final Request request = new Request.Builder().url(url).build();
        return okHttpClient.newCall(request);
    }
    /**
     * Appends params to url as a query string and builds a GET call. Unlike the one-argument form,
     * it keeps the shared client's timeouts. Keys are added raw, and values go through Uri.encode.
     */
    public static Call getDataByGet(String url, HashMap<String, String> params)
    {
        OkHttpClient.Builder builder = OkhttpUtil.getInstance().newBuilder();
        builder.sslSocketFactory(createSSLSocketFactory());
        builder.hostnameVerifier(new TrustAllHostnameVerifier());
        OkHttpClient okHttpClient = builder.build();
        // Keys and values are collected in two separate passes over the map and then paired by
        // index.
        List<String> keys =new ArrayList<>();
        List<String> value =new ArrayList<>();
        for (Object key:params.keySet()) {
            keys.add(key.toString());
        }
        for (Object object:params.values()){
            value.add(object.toString());
        }
        for (int i=0;i<params.size();i++){
            url= url+(i == 0 ? "?" : "&")+keys.get(i)+"="+Uri.encode(value.get(i));
        }
        final Request request = new Request.Builder().url(url).build();
        return okHttpClient.newCall(request);
    }

    /**
     * Sends json, serialized with String.valueOf, as a UTF-8 JSON body, so a null json becomes the
     * body "null". Only the connect timeout is changed, to 60 seconds.
     */
    public static Call getDataByPost(String url, JSONObject json){
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, String.valueOf(json));
        Request request = new Request.Builder().url(url).post(body).build();
        return OkhttpUtil.getInstance().newBuilder().connectTimeout(60, TimeUnit.SECONDS).build().newCall(request);
    }

    /**
     * Creates a TLS SSLContext whose only trust manager is TrustAllCerts, so server chains are
     * judged by the platform's default trust store.
     */
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllCerts()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return ssfFactory;
    }

    /**
     * verify returns whatever the platform's default HostnameVerifier decides for the same
     * hostname and session.
     */
    private static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Wraps the first X509TrustManager from the default TrustManagerFactory and forwards every
     * check to it, so certificate decisions match the platform defaults.
     */
    private static class TrustAllCerts implements X509TrustManager {
        private final X509TrustManager standardTrustManager;

        TrustAllCerts() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the system's default trust anchors.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            // This exception propagates out of the constructor into the try block in
            // createSSLSocketFactory.
            if (found == null) {
                throw new GeneralSecurityException("no trust manager found");
            }
            standardTrustManager = found;
        }
        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return standardTrustManager.getAcceptedIssuers();
        }
        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            standardTrustManager.checkClientTrusted(chain, authType);
        }
        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            standardTrustManager.checkServerTrusted(chain, authType);
        }
    }
}
