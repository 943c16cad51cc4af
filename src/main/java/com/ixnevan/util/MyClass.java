package com.ixnevan.util;

import android.app.Application;
import android.content.Context;

/**
 * 應用程式物件，提供全域 Context（AndroidManifest 的 application android:name）。
 */
public class MyClass extends Application {

    private static MyClass instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getInstance() {
        return instance;
    }
}
