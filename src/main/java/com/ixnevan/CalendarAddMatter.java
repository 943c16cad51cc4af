/*
 * Runs the screen for adding a calendar entry: it collects a title, start and end dates, a time,
 * details, a place and a repeat rule, then sends them to the server through
 * VolleyNetworkController. The date and time pickers write into three Calendar fields and their
 * text fields. The repeat dialog sets checkCycle, and its custom option opens CalendarAdvanced,
 * whose result fills calendarSettings. On submit, after a confirm dialog, checkCycle becomes a
 * cycle string, a weekly rule is checked against the date range, and the request is sent. A parsed
 * response posts a Refresh event and closes the screen.
 */
package com.ixnevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CalendarSetting;
import com.ixnevan.module.NsstParam;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.CusToast;
import com.ixnevan.util.Refresh;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAddMatter extends Activity {
    //=============================================
    private EditText title_e;
    /**
     * Start date text in yyyy-MM-dd form. date_e_end holds the end date in the same form, and both
     * are parsed back with that pattern on submit.
     */
    private EditText date_e;
    private EditText date_e_end;
    private EditText time_e;
    private EditText detail_e;
    private EditText place_e;
    private EditText cycle_e;
    //=============================================
    private RadioGroup rg;
    /**
     * The five options live in the dialog_cycle layout, not the activity layout, so they are
     * looked up through the dialog.
     */
    private RadioButton option1;
    private RadioButton option2;
    private RadioButton option3;
    private RadioButton option4;
    private RadioButton option5;
    //=============================================
    private Button submit;
    //=============================================
    private Dialog alert;
    private TextView tvPageUp;
    /**
     * Assigned only in onActivityResult when the result code is 2, and read only in submit case 4.
     */
    private CalendarSetting calendarSettings;
    //=============================================
    private SimpleDateFormat format ;
    private SimpleDateFormat formats ;
    private SimpleDateFormat timeS ;
    /**
     * The moment the screen was created. Choosing "no repeat" resets both dates and both Calendars
     * back to it.
     */
    private Date curDates;
    /**
     * myCalendar backs the start date, myCalendarEnd the end date, and timeCalendar the time. All
     * start at the current moment, so each picker first opens on today.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    private final Calendar myCalendarEnd = Calendar.getInstance();
    private final Calendar timeCalendar = Calendar.getInstance();
    //=============================================
    private String option2Text;
    private String option3Text;
    private String option4Text;
    //=============================================
    private VolleyNetworkController volleyNC = null;
    //=============================================
    private DatePickerDialog.OnDateSetListener date;
    private DatePickerDialog.OnDateSetListener date_end;
    private TimePickerDialog.OnTimeSetListener time;
    //=============================================
    private String title = "";
    private UserInfo userInfo;
    //=============================================
    private String func = "";
    private String mod = null;
    /**
     * Taken from the starting intent's "calendarType" extra and sent unchanged as the request's
     * type.
     */
    private String type = "";
    //=============================================
    private SharedPreferences spfs = null;
    /**
     * Request code for CalendarAdvanced. onActivityResult branches only on the result code and
     * does not check this value.
     */
    private static final int advanced = 99;

    /**
     * Repeat choice: 0 none, 1 daily, 2 weekly, 3 yearly, 4 custom. With 0, updateLabel and
     * updateLabelEnd keep the start and end dates equal. With any other value they only keep the
     * start no later than the end.
     */
    private int checkCycle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_matter);

        // 設定系統的 window insets
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            // 處理 system bars 的 inset，例如將內容推到正確位置
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Dark status bar icons, which stay readable on the white status bar set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        title_e = findViewById(R.id.title_e);
        date_e = findViewById(R.id.date_e);
        time_e = findViewById(R.id.time_e);
        detail_e = findViewById(R.id.detail_e);
        place_e = findViewById(R.id.place_e);
        cycle_e = findViewById(R.id.cycle_e);
        submit = findViewById(R.id.submit);
        date_e_end = findViewById(R.id.date_e_end);
        tvPageUp = findViewById(R.id.tvPageUp);
        // =============================================
        alert = new Dialog(this);
        alert.setContentView(R.layout.dialog_cycle);
        rg = (RadioGroup) alert.findViewById(R.id.radio_group);
        option1 = (RadioButton) alert.findViewById(R.id.option1);
        option2 = (RadioButton) alert.findViewById(R.id.option2);
        option3 = (RadioButton) alert.findViewById(R.id.option3);
        option4 = (RadioButton) alert.findViewById(R.id.option4);
        option5 = (RadioButton) alert.findViewById(R.id.option5);
        // =============================================

        format = new SimpleDateFormat("MM月dd日");
        formats = new SimpleDateFormat("yyyy-MM-dd");
        // Both date fields start at today and the time field at the current time, all taken from
        // this single timestamp.
        curDates = new Date(System.currentTimeMillis());
        String dateString = formats.format(curDates);
        date_e.setText(dateString);
        date_e_end.setText(dateString);

        timeS = new SimpleDateFormat("HH:mm");
        String timeString = timeS.format(curDates);
        time_e.setText(timeString);

        Calendar calendar= Calendar.getInstance();

        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0 for Sunday
        // through 6 for Saturday. For example, a Wednesday is 4 - 1 = 3, which picks "週三".
        int wek = day_of_week - 1;

        String weekDayDate = format.format(curDates);

        option1.setChecked(true);
        option2Text = "每天重複";

        switch (wek) {
            case 1:
                option3Text = "每週的週一重複";
                break;
            case 2:
                option3Text = "每週的週二重複";
                break;
            case 3:
                option3Text = "每週的週三重複";
                break;
            case 4:
                option3Text = "每週的週四重複";
                break;
            case 5:
                option3Text = "每週的週五重複";
                break;
            case 6:
                option3Text = "每週的週六重複";
                break;
            case 0:
                option3Text = "每週的週日重複";
                break;
        }
        // Embeds today's month and day, formatted by format, into the yearly label.
        option4Text = "每年的" + weekDayDate + "重複";
        //=============================================
        option2.setText(option2Text);
        option3.setText(option3Text);
        option4.setText(option4Text);
        //=============================================

        tvPageUp.setOnClickListener(clickToPageUp);
        spfs = getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo(spfs.getString("comid", ""), spfs.getString("userid", ""));
        type = this.getIntent().getExtras().getString("calendarType");
        // Defaults match option1, which is checked above, so the label and the checked radio agree
        // at start.
        cycle_e.setText("不重複(預設)");
        date_e_end.setClickable(true);
        checkCycle = 0;

        // The start-date listener stores the picked day in myCalendar and lets updateLabel pull
        // the end date along where needed.
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        // The end-date listener stores the picked day in myCalendarEnd and lets updateLabelEnd
        // pull the start date along where needed.
        date_end = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendarEnd.set(Calendar.YEAR, year);
                myCalendarEnd.set(Calendar.MONTH, monthOfYear);
                myCalendarEnd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabelEnd();
            }

        };

        time = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker arg0, int hourOfDay, int minute) {
                timeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                timeCalendar.set(Calendar.MINUTE, minute);
                updateTime();
            }
        };

        date_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DatePickerDialog(CalendarAddMatter.this, date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        date_e_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(CalendarAddMatter.this, date_end,
                        myCalendarEnd.get(Calendar.YEAR),
                        myCalendarEnd.get(Calendar.MONTH),
                        myCalendarEnd.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        time_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The false argument makes the picker show a 12-hour clock, while updateTime
                // writes the field in 24-hour HH:mm.
                new TimePickerDialog(CalendarAddMatter.this, time,
                        timeCalendar.get(Calendar.HOUR_OF_DAY),
                        timeCalendar.get(Calendar.MINUTE),
                        false).show();
            }
        });

        cycle_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh listener replaces the old one on every tap. It fires only when the
                // checked button changes, so tapping the option already checked does not run it.
                // Once installed, it also fires when onActivityResult calls setChecked.
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        int radioButtonId = radioGroup.getCheckedRadioButtonId();

                        switch (radioButtonId) {
                            // Returning to no repeat discards any picked dates and sets both
                            // fields and both Calendars back to the creation moment.
                            case R.id.option1:
                                cycle_e.setText("不重複(預設)");
                                date_e_end.setClickable(true);
                                String date = formats.format(curDates);
                                date_e.setText(date);
                                date_e_end.setText(date);
                                myCalendarEnd.setTime(curDates);
                                myCalendar.setTime(curDates);
                                checkCycle = 0;
                                alert.cancel();
                                break;
                            case R.id.option2:

                                cycle_e.setText(option2Text);
                                date_e_end.setClickable(true);
                                checkCycle = 1;
                                alert.cancel();
                                break;
                            case R.id.option3:
                                cycle_e.setText(option3Text);
                                date_e_end.setClickable(true);
                                checkCycle = 2;
                                alert.cancel();
                                break;
                            case R.id.option4:
                                cycle_e.setText(option4Text);
                                date_e_end.setClickable(true);
                                checkCycle = 3;
                                alert.cancel();
                                break;
                            // The label is left alone here. onActivityResult writes it once
                            // CalendarAdvanced returns result 2. checkCycle becomes 4 at once,
                            // before that screen answers.
                            case R.id.option5:
                                date_e_end.setClickable(true);
                                checkCycle = 4;
                                alert.cancel();
                                break;
                        }
                    }

                });
                alert.show();
            }
        });

        // Opens the advanced repeat screen and closes the dialog. The chosen setting arrives in
        // onActivityResult.
        option5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalendarAddMatter.this, CalendarAdvanced.class);
                startActivityForResult(intent, advanced);
                alert.cancel();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot send twice. Each path that ends the
                // attempt turns it back on: empty fields, cancel, a failed week check, or a
                // response or error.
                submit.setClickable(false);
                // cycle_e and the end date are not checked here, because both always hold default
                // text.
                if (time_e.getText().toString().equals("") ||
                        title_e.getText().toString().equals("") ||
                        date_e.getText().toString().equals("") ||
                        detail_e.getText().toString().equals("") ||
                        place_e.getText().toString().equals("")) {
                    submit.setClickable(true);
                    CusToast.showToast(CalendarAddMatter.this, "有欄位尚未輸入喔");
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(CalendarAddMatter.this);
                    builder.setMessage("確定要新增?");
                    builder.setTitle("提醒");
                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirm re-enables submit only when the week check fails; otherwise
                            // the Volley response or error does.
                            func = "addCalendarCom";
                            String allDay = "0";
                            @SuppressLint("SimpleDateFormat")
                            SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM-dd");
                            int wek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1; //0是周日 起始值為1
                            Date dat = new Date(System.currentTimeMillis());
                            // The yearly month-day and the weekly day number come from the current
                            // day, not from the start date in date_e.
                            String shortDate = dateFormat2.format(dat);

                            String cycles;
                            // Start and end share the same time of day, giving "yyyy-MM-dd HH:mm"
                            // strings.
                            String dateString = date_e.getText().toString() + " " + time_e.getText().toString();
                            String dateStringEnd = date_e_end.getText().toString() + " " + time_e.getText().toString();
                            String title = title_e.getText().toString();
                            String detail = detail_e.getText().toString();
                            String place = place_e.getText().toString();

                            StringBuffer cycle = new StringBuffer();

                            // The cycle string forms are "" for none, "days", "weeks,N",
                            // "years,MM-dd", "custom,V,weeks,d1,d2,..." and "custom,V,days".
                            // allDay becomes "1" for every repeating choice and stays "0" for
                            // none. For example, a custom rule every 2 weeks on values 1 and 7
                            // gives "custom,2,weeks,1,0".
                            switch (checkCycle) {
                                case 0:
                                    cycles = cycle.toString();
                                    break;
                                case 1:
                                    cycle.append("days");
                                    cycles = cycle.toString();
                                    allDay = "1";
                                    break;
                                case 2:
                                    cycle.append("weeks").append(",").append(wek);
                                    cycles = cycle.toString();
                                    allDay = "1";
                                    break;
                                case 3:
                                    cycle.append("years").append(",").append(shortDate);
                                    cycles = cycle.toString();
                                    allDay = "1";
                                    break;
                                case 4:
                                    // calendarSettings is only assigned in onActivityResult with
                                    // result code 2; backing out (23 or the system's back) restores
                                    // the choice the label names. The else-if on the same getUnit
                                    // value is only reached when getUnit is false.
                                    if (calendarSettings.getUnit()) {
                                        cycle.append("custom").append(",").append(calendarSettings.getValue()).append(",").append("weeks");
                                        // A week value of 0 is skipped and 7 is sent as 0, so the
                                        // server list uses 0 for Sunday through 6 for Saturday,
                                        // the same numbering as wek.
                                        for (int week : calendarSettings.getWeek()) {
                                            if (week == 0) {

                                            } else if (week == 7) {
                                                cycle.append(",").append(0);
                                            } else {
                                                cycle.append(",").append(week);
                                            }
                                        }
                                        allDay = "1";
                                    } else if (calendarSettings.getUnit() == false) {
                                        cycle.append("custom").append(",").append(calendarSettings.getValue()).append(",").append("days");
                                        allDay = "1";
                                    }
                                    cycles = cycle.toString();

                                    break;
                                default:
                                    cycles = cycle.toString();
                                    break;

                            }

                            Log.d("日期LOG", "cycles " + cycles);
                            Log.d("日期LOG", "dateString " + dateString);
                            Log.d("日期LOG", "dateStringEnd " + dateStringEnd);

                            SimpleDateFormat dayName = new SimpleDateFormat("yyyy-MM-dd");

                            Calendar calendarDateString = Calendar.getInstance();
                            Calendar calendarDataeStringEnd = Calendar.getInstance();

                            try {
                                // Both fields hold yyyy-MM-dd, so each Calendar lands at midnight
                                // of its day. If parsing fails, the Calendar keeps the current
                                // moment and the check below uses today.
                                calendarDateString.setTime(dayName.parse(date_e.getText().toString()));
                                calendarDataeStringEnd.setTime(dayName.parse(date_e_end.getText().toString()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            int dayOfWeekDataeString = calendarDateString.get(Calendar.DAY_OF_WEEK);
                            int dayOfWeekDataeStringEnd = calendarDataeStringEnd.get(Calendar.DAY_OF_WEEK);
                            boolean checkWeek = false;
                            int weekStart = dayOfWeekDataeString - 1;
                            Log.d("日期LOG", "weekStart " + weekStart);
                            int wekEnd = dayOfWeekDataeStringEnd - 1;
                            Log.d("日期LOG", "wekEnd " + wekEnd);
                            // Splitting on "weeks" separates the day list from the prefix. For
                            // "weeks,3" this gives ["", ",3"], and d[1].split(",") gives ["",
                            // "3"], so the loop starts at 1 to skip the empty first piece. Strings
                            // without "weeks", such as "days" or "", split to one element and skip
                            // the check.
                            String[] d = cycles.split("weeks");
                            if (d.length > 1) {
                                String[] weekArray = d[1].split(",");
                                // Counts whole days between the two midnights. A gap of 6 or more
                                // means all seven weekdays fall inside the range.
                                boolean fullWeek = TimeUnit.MILLISECONDS.toDays(calendarDataeStringEnd.getTimeInMillis() - calendarDateString.getTimeInMillis()) >= 6;
                                for (int i = 1; i < weekArray.length; i++) {
                                    // The check compares day-of-week numbers (0 is Sunday) of the
                                    // start and end dates. A range of six days or more covers every
                                    // weekday, and a range crossing Sunday wraps around. Example: a
                                    // start on Friday (5) and an end on the following Monday (1)
                                    // accept 5, 6, 0 and 1.
                                    int day = Integer.parseInt(weekArray[i]);
                                    // A single matching day is enough to allow the request, even
                                    // if other chosen days fall outside the range.
                                    if (fullWeek || (weekStart <= wekEnd ? day >= weekStart && day <= wekEnd : day >= weekStart || day <= wekEnd)) {
                                        Log.d("日期LOG", "Cweek 包含");
                                        checkWeek = true;
                                    }
                                }
                            } else {
                                // no weekly cycle, nothing to check against the date range
                                checkWeek = true;
                            }

                            if (checkWeek) {
                                // Keys and values pair up by position, twelve of each. Reordering
                                // one array without the other sends values under the wrong names.
                                String[] paraKey = {"mode", "func", "comid", "userid", "type", "title", "start", "end", "allday", "details", "location", "cycle"};
                                String[] paraValue = {"Calendar", func, userInfo.get_comid(), userInfo.get_userid(), type, title, dateString, dateStringEnd, allDay, detail, place, cycles};
                                volleyNC.getFeatureData(paraKey, paraValue, "CommonList.php", volleyResponseString, volleyResponseError);
                            } else {
                                submit.setClickable(true);
                                CusToast.showToast(CalendarAddMatter.this, "選擇的循環星期不包含在日期區間內，請更改日期");
                            }


                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submit.setClickable(true);
                            dialog.dismiss();
                        }
                    });
                    // Back or an outside touch cancels the dialog without calling the negative
                    // button, so the button is re-enabled here as well.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            submit.setClickable(true);
                        }
                    });
                    builder.show();

                }
            }
        });

    }

    /**
     * Closes the screen without saving anything.
     */
    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Any body that parses as a JSON object counts as success, and its content is not inspected.
     * The Refresh event lets subscribers reload before the screen finishes. A body that does not
     * parse is only logged, and the screen stays open with submit already re-enabled.
     */
    private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (NsstParam.isLog) {
                Log.d("Volley", "response : " + response);
            }

            try {
                submit.setClickable(true);
                new JSONObject(response);
                CusToast.showToast(CalendarAddMatter.this, "新增成功");
                EventBus.getDefault().post(new Refresh("refresh"));
                CalendarAddMatter.this.finish();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Only re-enables submit, with no message to the user, so the form can be sent again.
     */
    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (NsstParam.isLog) {
                Log.d("Volley", "VolleyError = " + error);
            }
            submit.setClickable(true);
        }
    };

    /**
     * Keeps the start no later than the end. compareTo compares the full timestamps and returns
     * -1, 0 or 1. With a repeat, an earlier start changes only the start field, and a later start
     * pulls the end to it. With no repeat, the end always follows the start. For example, if
     * repeating with the end on day 10, picking day 12 as the start sets both fields to day 12.
     */
    private void updateLabel() {

        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        if (myCalendar.compareTo(myCalendarEnd) == -1 && checkCycle != 0) {

            date_e.setText(sdf.format(myCalendar.getTime()));

        } else if (myCalendar.compareTo(myCalendarEnd) == 1 && checkCycle != 0) {

            date_e.setText(sdf.format(myCalendar.getTime()));
            date_e_end.setText(sdf.format(myCalendar.getTime()));
            myCalendarEnd.setTime(myCalendar.getTime());

        } else if (checkCycle == 0) {

            date_e.setText(sdf.format(myCalendar.getTime()));
            date_e_end.setText(sdf.format(myCalendar.getTime()));
            myCalendarEnd.setTime(myCalendar.getTime());

        }

        // Writes the start field in every case, including a repeat where the two dates are equal
        // and no branch above runs.
        date_e.setText(sdf.format(myCalendar.getTime()));
    }

    /**
     * Mirrors updateLabel for the end date. With a repeat, an end before the start pulls the start
     * back to it. With no repeat, the start always follows the end. A repeat with equal dates
     * leaves both fields unchanged.
     */
    private void updateLabelEnd() {

        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        if (myCalendarEnd.compareTo(myCalendar) == 1 && checkCycle != 0) {

            date_e_end.setText(sdf.format(myCalendarEnd.getTime()));

        } else if (myCalendarEnd.compareTo(myCalendar) == -1 && checkCycle != 0) {

            date_e_end.setText(sdf.format(myCalendarEnd.getTime()));
            date_e.setText(sdf.format(myCalendarEnd.getTime()));
            myCalendar.setTime(myCalendarEnd.getTime());

        } else if (checkCycle == 0) {

            date_e_end.setText(sdf.format(myCalendarEnd.getTime()));
            date_e.setText(sdf.format(myCalendarEnd.getTime()));
            myCalendar.setTime(myCalendarEnd.getTime());

        }

    }

    /**
     * Only the hour and minute of timeCalendar are set by the picker, so formatting it as HH:mm
     * yields exactly the picked time.
     */
    private void updateTime() {

        String myFormat = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        time_e.setText(sdf.format(timeCalendar.getTime()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 2 carries a CalendarSetting under "MESSAGE". The label reads "自訂-每" followed by
        // the value, then either 天 or 週的 followed by the chosen days.
        if (resultCode == 2) {
            calendarSettings = (CalendarSetting) data.getSerializableExtra("MESSAGE");
            cycle_e.setText("自訂" + "-每" + calendarSettings.getValue());

            if (calendarSettings.getUnit()) {
                cycle_e.append("週的");

                // Values 1 to 6 and 7 map to day names, each followed by "、", and 0 adds nothing.
                // For example, value 2 with days 1 and 3 gives "自訂-每2週的週一、週三" once the trailing
                // "、" is trimmed below.
                for (int week : calendarSettings.getWeek()) {
                    if (week == 0) {

                    } else if (week == 7) {
                        cycle_e.append("週日");
                        cycle_e.append("、");
                    } else {
                        switch (week) {
                            case 1:
                                cycle_e.append("週一");
                                cycle_e.append("、");
                                break;
                            case 2:
                                cycle_e.append("週二");
                                cycle_e.append("、");
                                break;
                            case 3:
                                cycle_e.append("週三");
                                cycle_e.append("、");
                                break;
                            case 4:
                                cycle_e.append("週四");
                                cycle_e.append("、");
                                break;
                            case 5:
                                cycle_e.append("週五");
                                cycle_e.append("、");
                                break;
                            case 6:
                                cycle_e.append("週六");
                                cycle_e.append("、");
                                break;
                        }
                    }
                }
                // Drops the last character, which is the trailing "、" after the final day name.
                String cycle = cycle_e.getText().toString().substring(0, cycle_e.getText().toString().length() - 1);
                cycle_e.setText(cycle);

            } else {

                cycle_e.append("天");
            }
        } else if (resultCode == 23 || resultCode == RESULT_CANCELED) {

            if (cycle_e.getText().toString().contains("每天")) {
                option2.setChecked(true);
            } else if (cycle_e.getText().toString().contains("每週")) {
                option3.setChecked(true);
            } else if (cycle_e.getText().toString().contains("每年")) {
                option4.setChecked(true);
            } else if (cycle_e.getText().toString().contains("不重複")) {
                option1.setChecked(true);
            }
        }
    }
}
