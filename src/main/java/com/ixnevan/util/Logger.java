package com.ixnevan.util;

import android.util.Log;

import com.ixnevan.module.NsstParam;

/**
 * Log wrapper: writes only while NsstParam.isLog is on, and takes a null message.
 */
public class Logger {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null".
        if (NsstParam.isLog) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (NsstParam.isLog) Log.i(tag, String.valueOf(msg));
    }
}
