package com.ixnevan.util;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * 應用程式物件，提供全域 Context（AndroidManifest 的 application android:name），並確保 Firebase 已初始化。
 */
public class MyClass extends Application {

    private static MyClass instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance is non-null for everything that runs from here on; before
        // onCreate it is null.
        instance = this;
        // 推播（FCM）：FirebaseInitProvider 已初始化時傳回既有的預設 App，否則以 google_services 設定初始化
        FirebaseApp.initializeApp(this);
    }

    public static Context getInstance() {
        return instance;
    }
}
