/*
 * Wires the shared bottom tab bar of whichever activity passes itself in. The constructor must run
 * after that activity's setContentView, because it looks up the tab views with findViewById. It
 * reads the point-management flag from shared preferences once. setButton then attaches listeners
 * that read the platform URL and user id at click time and start an activity with
 * FLAG_ACTIVITY_CLEAR_TOP. Three tabs open DetailWebView with a CommonList.php URL and a func
 * parameter, and the other two open BarQRCode and SettingView.
 */
package com.ixnevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.ixnevan.util.Logger;

public class BottomView {

    Activity activity;
    /**
     * Same preferences file the activities use; the listeners read it at click time, so values
     * changed after construction are still seen.
     */
    private SharedPreferences spfs = null;

    public BottomView(Activity activity) {
        this.activity = activity;

        spfs = this.activity.getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);

        Logger.d("點數", "BottomView");

        String tag_point = spfs.getString("management_point", "");

        Logger.d("點數", tag_point);

        // Only the exact value "hide" disables the tab; a missing key or any other value leaves it
        // active.
        if(tag_point.equals("hide")) {
            Logger.d("點數2", "hide");
            activity.findViewById(R.id.btSCTransceiver).setBackgroundResource(R.drawable.tab_pointmanage_shit);
            activity.findViewById(R.id.btSCTransceiver).setClickable(false);
            // setButton later calls setOnClickListener on this view, which makes it clickable
            // again, but setEnabled(false) still keeps it from receiving clicks.
            activity.findViewById(R.id.btSCTransceiver).setEnabled(false);
        }
        setButton();
    }

    public void setButton(){
        activity.findViewById(R.id.btSStore).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Bundle bundle = new Bundle();

                // For user id "u7" the extras are _url = platformurl + "CommonList.php" and
                // _content = "func=getOverview&user_id=u7", with title "postURL" passed for
                // DetailWebView to read.
                String nsstURL = spfs.getString("platformurl", "") +
                        "CommonList.php";
                String nsstParam = "func=getOverview&" +
                        "user_id=" + spfs.getString("userid", "");

                bundle.clear();
                bundle.putString("_content", nsstParam);
                bundle.putString("_url", nsstURL);
                bundle.putString("title", "postURL");
                bundle.putString("titleString", "總覽");


                Intent it = new Intent(activity, DetailWebView.class);
                it.putExtras(bundle);
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are cleared instead of stacking another copy on top.
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(it);
            }
        });

        activity.findViewById(R.id.btRCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, BarQRCode.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(it);
            }
        });

        activity.findViewById(R.id.btEstablishes).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                Intent it = new Intent();
                Bundle bundle = new Bundle();

                String nsstURL = spfs.getString("platformurl","") +
                        "CommonList.php";
                // Same pattern as the overview tab; only the func value getMemberManage and the
                // title differ.
                String nsstParam = "func=getMemberManage&" +
                        "user_id=" + spfs.getString("userid", "");


                Logger.i("nsstURL", "nsstURL: " + nsstURL);

                bundle.clear();
                bundle.putString("_content", nsstParam);
                bundle.putString("_url", nsstURL);
                bundle.putString("title", "postURL");
                bundle.putString("titleString", "成員管理");


                Intent it2 = new Intent(activity, DetailWebView.class);
                it2.putExtras(bundle);
                it2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(it2);

            }
        });

        activity.findViewById(R.id.btSCTransceiver).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent it = new Intent();
                Bundle bundle = new Bundle();

                String nsstURL = spfs.getString("platformurl","") +
                        "CommonList.php";
                // Uses func=getPointManage; this runs only while the tab is enabled, that is, when
                // management_point is not "hide".
                String nsstParam = "func=getPointManage&" +
                        "user_id=" + spfs.getString("userid", "");

                bundle.clear();
                bundle.putString("_content", nsstParam);
                bundle.putString("_url", nsstURL);
                bundle.putString("title", "postURL");
                bundle.putString("titleString", "點數管理");


                Intent it3 = new Intent(activity, DetailWebView.class);
                it3.putExtras(bundle);
                it3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(it3);

            }
        });

        activity.findViewById(R.id.btSetting).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent it = new Intent(activity, SettingView.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(it);
            }
        });

    }

    public void setHomeButton(){

    }
}
