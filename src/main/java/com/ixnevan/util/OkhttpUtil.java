package com.ixnevan.util;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient the app shares; DataRetriever derives its clients from it with newBuilder(),
 * so they share its connection pool and threads.
 */
public class OkhttpUtil {

    private static OkHttpClient client;

    /**
     * synchronized so that two threads calling at first use cannot each build their own client.
     */
    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
