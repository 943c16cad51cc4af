/*
 * Shows the detail of one booked facility time slot and lists its existing reservations from the
 * server. onCreate reads a CalendarData from the launching Intent and sets up edge-to-edge
 * padding, then calls initialize. initialize fills the header views from that data and shows a
 * progress dialog. It then sends a PubFacility/Checkorder request through VolleyNetworkController.
 * Exactly one of the two listener fields receives the reply: the success listener writes the
 * reservation lines into tv_detail, and both listeners close the shared progress dialog.
 */
package com.ixnevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CalendarData;
import com.ixnevan.module.NsstParam;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFacilityItem extends Activity {

    private final Calendar myCalendar = Calendar.getInstance();
    private final Calendar timeCalendar = Calendar.getInstance();

    private CalendarData calendarData;
    private UserInfo userInfo;

    // Activity TextView
    private TextView tvPageUp;
    private TextView tv_facility_name, tv_date, tv_time, tv_status, tv_detail;

    private VolleyNetworkController volleyNC = null;

    private String title = "";
    private String func = "";
    private String mod = null;
    private String type = "";
    private String strFacilityID ="";

    // 偏好設定、進度條
    private SharedPreferences spfs=null;
    private ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_facility_item);

        // Lets content draw behind the system bars, then pads the root content view by the
        // system-bar insets; the insets are returned unconsumed so child views still receive them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets i = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(i.left, i.top, i.right, i.bottom);
            return insets;
        });

        // Light-status-bar mode gives dark status icons, so they stay readable on the white status
        // bar set below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // 設定狀態列是白色背景
        getWindow().setStatusBarColor(Color.WHITE);

        spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);

        Intent it = getIntent();
        // Precondition: the caller must put a CalendarData under "dateList"; initialize
        // dereferences it at once, so a missing extra throws NullPointerException.
        calendarData = it.getParcelableExtra("dateList");

        initialize();
    }

    private void initialize() {

        volleyNC = new VolleyNetworkController(this);

        // Keys comid and userid fall back to empty strings when the preferences have never stored
        // them.
        userInfo = new UserInfo(spfs.getString("comid", ""), spfs.getString("userid", ""));

        tvPageUp = findViewById(R.id.tvPageUp);
        tvPageUp.setOnClickListener(clickToPageUp);

        strFacilityID = calendarData.getId();

        tv_facility_name = findViewById(R.id.tv_facility_name);
        tv_date = findViewById(R.id.tv_date);
        tv_time = findViewById(R.id.tv_time);
        tv_status = findViewById(R.id.tv_status);
        tv_detail = findViewById(R.id.tv_detail);

        tv_facility_name.setText(calendarData.getTitle());
        tv_date.setText(calendarData.getDate());
        tv_time.setText(calendarData.getTime_section());
        tv_status.setText(calendarData.getDetail());
        // 去掉時段後面括號內的說明
        String send_time = calendarData.getTime_section();
        // Keeps only the text before the first "(", e.g. "09:00-12:00(full)" becomes
        // "09:00-12:00"; a "(" at index 0 fails the > 0 test and the whole string is sent.
        if(send_time.indexOf("(") > 0 ){
            send_time = send_time.substring(0, send_time.indexOf("("));
        }

        // The dialog is created on first use and re-shown afterwards, so the listeners always have
        // the same pd instance to cancel.
        if (pd == null) {
            pd = ProgressDialog.show(this, null, getString(R.string.dataProcessing));
        } else {
            pd.show();
        }

        // Names and values are paired by array index (mode=PubFacility, func=Checkorder,
        // inst_id=facility id, date, time=trimmed slot), so both arrays must stay the same length
        // and order.
        String[] volleyParam = new String[]{"mode","func","inst_id","date","time"};
        String[] volleyParamData = new String[]{"PubFacility","Checkorder",strFacilityID,calendarData.getDate(),send_time };
        volleyNC.getPublicData(volleyParam,volleyParamData,"PubFacility.php",volleyResponseForDetail,volleyResponseError);
    }


    // ****** 公共設施資料做 回應 ****** //
    private Response.Listener<String> volleyResponseForDetail = new Response.Listener<String>() {
        // Listener fields are assigned at construction, so they are non-null when initialize hands
        // them to the request.
        @Override
        public void onResponse(String response) {
            Logger.d("Volley", "response : " + response);
            // **** 解析伺服器回應訊息 ******* //
            try {
                JSONObject jsonObj = new JSONObject(response);


                // 判斷json成功訊息
                if (jsonObj.getInt("status") == 1) {

                    // Each result entry adds one line ending in " \r\n"; groupid "A1" with person
                    // "3" gives "預約戶號:A1, 預約人數:3 \r\n", while person 999 gets the 已包廂 label
                    // instead of a count.
                    JSONArray jsonArray = jsonObj.getJSONArray("result");
                    String s = "";
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jObj = jsonArray.getJSONObject(i);
                        s += "預約戶號:" + jObj.getString("groupid");
                        String rl = jObj.getString("person");
                        // A non-numeric person value throws NumberFormatException, which the
                        // JSONException catch below does not handle.
                        if(Integer.parseInt(rl) == 999){
                            s += ",已包廂" + " \r\n";
                        } else {
                            s += ", 預約人數:" + rl + " \r\n";
                        }
                    }
                     // tv_detail is only written when status is 1; any other status leaves it as
                     // it was.
                     tv_detail.setText(s);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after the try/catch, so the dialog closes whether parsing succeeded or threw a
            // JSONException.
            if(pd!=null && pd.isShowing()) {
                pd.cancel();
            }

        }

    };

    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Logging is gated by NsstParam.isLog; on error tv_detail keeps its previous text and
            // only the dialog is closed.
            if (NsstParam.isLog) {
                Logger.d("Volley", "VolleyError = " + error);
            }
            if(pd!=null && pd.isShowing()) {
                pd.cancel();
            }
        }
    };



    /**
     * Back link handler; finishing returns to whichever activity started this one.
     */
    View.OnClickListener clickToPageUp = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //將此畫面關閉
            CalendarFacilityItem.this.finish();
        }
    };

}
