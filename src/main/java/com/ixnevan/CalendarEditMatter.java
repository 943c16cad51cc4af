/*
 * Edits or deletes one calendar event passed in through the intent, and sends the change to the
 * server. onCreate fills the form from the CalendarData extra, wires date and time pickers that
 * write formatted text back into the fields, and sets up submit and delete buttons that each ask
 * for confirmation. Both requests go through VolleyNetworkController to CommonList.php and share
 * one pair of listeners. A response that parses as JSON posts a Refresh event and closes the
 * screen. A network error only makes submit tappable again. The func field is overwritten before
 * each request, and the submit button's clickable state guards against repeat submissions.
 */
package com.ixnevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.ixnevan.util.CusToast;
import com.ixnevan.util.Refresh;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEditMatter extends Activity {
    private DatePickerDialog.OnDateSetListener date ;
    private TimePickerDialog.OnTimeSetListener time ;

    /**
     * Both calendars start at the current moment, not at the loaded event's date or time, so the
     * pickers first open on now.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    private final Calendar timeCalendar = Calendar.getInstance();
    private EditText title_e ,date_e ,time_e, detail_e ,place_e,cycle_e,date_e_end;
    private TextView tvPageUp;
    private Button submit,delete;


    // 封裝 HTTP Get / Post 功能的類別
    private VolleyNetworkController volleyNC = null ;

    /**
     * func is set right before each request; type is never assigned again, so the update request
     * always sends it as the empty string.
     */
    private String title = "", func = "" ,mod = null,type="";
    private SharedPreferences spfs = null;
    private UserInfo userInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_matter);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        title_e = (EditText)findViewById(R.id.title_e);
        date_e = (EditText)findViewById(R.id.date_e);
        time_e = (EditText)findViewById(R.id.time_e);
        detail_e = (EditText)findViewById(R.id.detail_e);
        place_e = (EditText)findViewById(R.id.place_e);
        submit = (Button)findViewById(R.id.submit);
        delete = (Button)findViewById(R.id.delete);
        date_e_end = (EditText)findViewById(R.id.date_e_end);

        tvPageUp = (TextView)findViewById(R.id.tvPageUp);
        date_e_end.setClickable(false);
        date_e_end.setTextColor(getResources().getColor(R.color.colorGrey));
        tvPageUp.setOnClickListener(clickToPageUp);


        // Company and user ids come from this private preference file; if a key is missing,
        // UserInfo gets an empty string for it.
        spfs = (SharedPreferences)getSharedPreferences("com.ixnevan.prefs",
                Activity.MODE_PRIVATE);

        // 封裝 HTTP Get / Post 功能的類別
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo(spfs.getString("comid",""),spfs.getString("userid",""));


        Intent intent01 = getIntent() ;
        // The caller must put a CalendarData under the key dateList; without it dataList is null
        // and the getId call below throws NullPointerException.
        CalendarData dataList = (CalendarData)intent01.getParcelableExtra("dateList");
        Log.d("getID",dataList.getId());
        Log.d("getID",dataList.getDate());
        Log.d("getID",dataList.getAll_day());
        Log.d("getID",dataList.getDetail());
        Log.d("getID",dataList.getLocation());
        Log.d("getID",dataList.getTime_section());
        Log.d("getID",dataList.getTitle());

        title_e.setText(dataList.getTitle());
        date_e.setText(dataList.getDate());
        time_e.setText(dataList.getTime_section());
        detail_e.setText(dataList.getDetail());
        place_e.setText(dataList.getLocation());
        // The end field shows the same date as the start, is made non-clickable and grey, and its
        // text is never read; the update sends the start value as the end too.
        date_e_end.setText(dataList.getDate());



        // Stores the picked date in myCalendar and rewrites date_e from it; the month arrives
        // zero-based, which Calendar.MONTH also uses.
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        // Only hour and minute are set, so seconds and the date part of timeCalendar keep their
        // initial values, and the HH:mm output ignores them.
        time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
                timeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                timeCalendar.set(Calendar.MINUTE, minute);
                updateTime();
            }

        };


        date_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on whatever myCalendar holds, which is the current date until
                // the user picks one.
                new DatePickerDialog(CalendarEditMatter.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        time_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The false argument shows a 12-hour dialog, but updateTime writes 24-hour text
                // into the field.
                new TimePickerDialog(CalendarEditMatter.this, time, timeCalendar
                        .get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE),false).show();

            }
        });


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays off while the dialog is open, and comes back on through the cancel button,
                // a back or outside-tap cancel, an error response or an incomplete form.
                submit.setClickable(false);
                // All five fields must be non-empty; the end date field is not checked because it
                // is never sent.
                if(!time_e.getText().toString().equals("") && !title_e.getText().toString().equals("") &&
                        !date_e.getText().toString().equals("") && !detail_e.getText().toString().equals("") && !place_e.getText().toString().equals("")){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CalendarEditMatter.this);
                    alertDialogBuilder.setMessage("\u78ba\u5b9a\u8981\u4fee\u6539?");
                    alertDialogBuilder.setTitle("\u63d0\u9192");
                    alertDialogBuilder.setNegativeButton("\u53d6\u6d88",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Dismissing through a button does not call the
                                    // OnCancelListener, so this branch must turn submit back on
                                    // itself.
                                    dialogInterface.dismiss();
                                    submit.setClickable(true);
                                }
                            });
                    alertDialogBuilder.setPositiveButton("\u78ba\u5b9a",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                        // The local String date declared next shadows the date
                                        // picker listener field only inside this method.
                                        func = "updateCalendarCom";
                                        // Joins the field texts with one space, so a picked time
                                        // of 3:05 PM is appended as 15:05 after the date text.
                                        String date = date_e.getText().toString()+" "+time_e.getText().toString();
                                        String titles = title_e.getText().toString();
                                        String details = detail_e.getText().toString();
                                        String place = place_e.getText().toString();
                                        String id = dataList.getId();
                                        String urlParam[] = {"mode", "func", "comid", "userid", "type", "title", "start", "end","allday","details","location","id"};
                                        // Values line up by position with urlParam, so both arrays
                                        // must change together; type is still the empty string it
                                        // was set to, and allday is the loaded event's own value.
                                        String urlValue[] = {"Calendar", func, userInfo.get_comid(), userInfo.get_userid(),  type, titles, date, date,dataList.getAll_day(),details,place,id};
                                        // Both requests share the same listeners, so success here
                                        // and success of a delete are handled the same way.
                                        volleyNC.getFeatureData(urlParam, urlValue, "CommonList.php", volleyResponseString, volleyResponseError);

                                }
                            });
                    // Runs when the dialog is cancelled by back or an outside tap, which neither
                    // button handler sees.
                    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            submit.setClickable(true);
                        }
                    });
                    alertDialogBuilder.show();
                }else{
                    CusToast.showToast(CalendarEditMatter.this, "\u6709\u6b04\u4f4d\u5c1a\u672a\u8f38\u5165\u5594");
                    submit.setClickable(true);
                }

            }
        });


        // Delete does not disable any button, and its request carries only mode, func and the
        // event id, not the company or user ids.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CalendarEditMatter.this);
                alertDialogBuilder.setMessage("\u78ba\u5b9a\u8981\u522a\u9664?");
                alertDialogBuilder.setTitle("\u63d0\u9192");

                alertDialogBuilder.setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        func = "delCalendarCom";
                        String id = dataList.getId();
                        String urlParam[] = {"mode", "func", "delid"};

                        String urlValue[] = {"Calendar", func, id};


                        volleyNC.getFeatureData(urlParam, urlValue, "CommonList.php", volleyResponseString, volleyResponseError);

                    }
                });
                alertDialogBuilder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialogBuilder.show();

            }
        });


    }

    private void updateLabel() {
        String myFormat = "yyyy-MM-dd"; // 顯示的日期格式
        // Locale.US keeps the digits and separators in this fixed pattern whatever the device
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        date_e.setText(sdf.format(myCalendar.getTime()));
    }

    private void updateTime() {
        // HH is the 24-hour clock, so 3:05 PM becomes 15:05.
        String timeFormat = "HH:mm"; // 顯示的時間格式
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.US);

        time_e.setText(sdf.format(timeCalendar.getTime()));
    }

    View.OnClickListener clickToPageUp = new View.OnClickListener(){
        public void onClick(View v){
            // Finishes without setResult, so a caller that started this for a result gets
            // RESULT_CANCELED.
            finish();
        }
    };
    //回應網址資訊
    private Response.Listener<String> volleyResponseString = new Response.Listener<String>() { // 回收網站的回應訊息
        @Override
        public void onResponse(final String response) {
            if (NsstParam.isLog)
                Log.d("Volley", "response : " + response);
            try {
                // 僅確認回應為合法 JSON
                final JSONObject o = new JSONObject(response);

                // Posted on the default bus for any registered subscriber before this screen
                // closes.
                EventBus.getDefault().post(new Refresh("refresh"));
                CusToast.showToast(CalendarEditMatter.this, "\u6210\u529f");
                finish();

            }
            catch (final JSONException e) {
                // A reply that is not a JSON object only prints the stack trace: there is no
                // toast, the screen stays open and submit is not turned back on here.
                e.printStackTrace();

            }
        } // onResponse
    }; // volleyResponseString

    // 取得來自網站的錯誤訊息
    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            if (NsstParam.isLog)
                Log.d("Volley", "VolleyError = " + error);

            // Lets the user retry after a failed request; the delete button was never disabled, so
            // it needs no reset.
            submit.setClickable(true);
        }
    }; // volleyResponseError



}
