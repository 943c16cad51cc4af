/*
 * Replaces an activity's action bar with a custom inflated layout and wires its two image views to
 * click handlers. createActionBar casts the given Context to an Activity, so it must receive an
 * Activity whose getActionBar() is non-null. The home handler shows a toast only when a newly
 * created EnInite reports no login, while the about handler always shows a toast.
 */
package com.ixnevan.util;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnevan.R;
import com.ixnevan.module.EnInite;

public class ActionBarUtil{

    static View.OnClickListener clickHome = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new instance is created on every click; when isLogin returns true the click does
            // nothing.
            EnInite myclass = new EnInite();
            boolean isLogin =  myclass.isLogin();
            if(!isLogin){
                Toast.makeText(v.getContext(), "NoLogin", Toast.LENGTH_SHORT).show();
            }
        }
    };

    static View.OnClickListener clickAbout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(v.getContext(), "About", Toast.LENGTH_SHORT).show();
        }
    };

    public static void createActionBar(Context context) {
        Activity act = (Activity)context;
        ViewGroup actionBarLayout = (ViewGroup) act.getLayoutInflater().inflate(R.layout.actionbar,null);

        ActionBar actionBar = act.getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);

        ImageView imIcon1 = (ImageView) actionBarLayout.findViewById(R.id.imHome);
        ImageView imIcon2 = (ImageView) actionBarLayout.findViewById(R.id.imAbout);

        imIcon1.setOnClickListener(clickHome);
        imIcon2.setOnClickListener(clickAbout);

    }



}
