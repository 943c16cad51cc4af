package com.ixnevan.util;

import okhttp3.OkHttpClient;

/**
 * 全程式共用的 OkHttpClient；呼叫端以 newBuilder() 調整逾時等設定，仍共用連線池與執行緒。
 */
public class OkhttpUtil {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
