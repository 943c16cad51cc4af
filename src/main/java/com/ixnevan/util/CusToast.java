/*
 * Shows short toasts through one static Toast, reused so each new message replaces the visible
 * text rather than queueing.
 */
package com.ixnevan.util;

import android.content.Context;
import android.widget.Toast;

public class CusToast {
    private static Toast toast;

    public static void showToast(Context context , String message) {
        if (toast == null)
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        else
            toast.setText(message);
        toast.show();
    }
}
