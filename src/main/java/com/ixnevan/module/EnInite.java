/*
 * Reports whether the user is logged in by checking that the stored platformacc preference is not
 * empty. A missing key, an empty value and a null app context all count as logged out.
 */
package com.ixnevan.module;

import android.content.Context;

import com.ixnevan.util.MyClass;

/**
 * 登入狀態：登入成功後會保存加密的平台帳號（platformacc），登出時移除。
 */
public class EnInite {

    public boolean isLogin() {
        Context context = MyClass.getInstance();
        if (context == null) return false;
        return !context.getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE)
                .getString("platformacc", "").equals("");
    }
}
