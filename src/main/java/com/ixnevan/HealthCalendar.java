/*
 * Shows one category of reminders on a month calendar, with the category picked by the "title"
 * extra and mapped to a type code "1" to "4". onCreate and refresh both send the same request
 * (mode, func, comid, userid, type) to CommonList.php through VolleyNetworkController, and the
 * response listener fills testlist and marks each entry's day on the calendar. It then lists
 * today's entries. Picking a day filters testlist into testlistOneDay by exact "yyyy-MM-dd" string
 * match and builds a new adapter. A Refresh event whose message is "refresh" clears the marks and
 * reloads. The EventBus registration in onCreate is paired with unregister in onDestroy.
 */
package com.ixnevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.ixnevan.adapter.CalendatListAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CalendarData;
import com.ixnevan.module.NsstParam;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.Logger;
import com.ixnevan.util.Refresh;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthCalendar extends Activity {

	private TextView years, dates,tvTitle;
	private CalendarView calendar;
	private String date;
	private String[] dateArray;
	private FloatingActionButton floatingActionButton;
	private RecyclerView recyclerView;
	/**
	 * testlist holds every entry from the latest load and is what the response listener appends
	 * to; testlistOneDay is the filtered subset that backs the list adapter.
	 */
	private ArrayList<CalendarData> testlist, testlistOneDay;
	private CalendatListAdapter calendatListAdapter;
	private TextView tvPageUp;
	/**
	 * When true, the page-up button hides the RLImgaeBig view and clears the flag instead of
	 * closing the activity.
	 */
	private boolean  isImageWebView = false;
	private VolleyNetworkController volleyNC = null;
	private UserInfo userInfo;
	private String result = "";
	/**
	 * Static because the static decodeBase64 reads it; it holds the screen density factor from
	 * preferences.
	 */
	static float density = 1;
	private SharedPreferences spfs = null;
	private String title = "", func = "";
	private String mod = null;
	private String type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.health_calendar);

		//edge-to-edge 設置
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		// Pads the content root by the system bar insets so that, with the window drawn edge to
		// edge, views are not covered by the status or navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(
				findViewById(android.R.id.content),(v, insets) -> {
					Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
					return insets;
				});

		//狀態列顏色白色
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		// The light-status-bar flag gives dark icons, so they stay visible on the white bar.
		getWindow().setStatusBarColor(Color.WHITE);

		Intent it = getIntent();
		EventBus.getDefault().register(this);
		title = it.getStringExtra("title");
		func = "getCalendarCom";

		spfs = getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
		// 初始化Volley NC
		volleyNC = new VolleyNetworkController(this);
		// 初始化userInfo
		userInfo = new UserInfo(spfs.getString("comid", ""), spfs.getString("userid", ""));
		// This must be read before decodeBase64 runs below, because the banner is scaled to 360 by
		// 49 density units; with density 2 it becomes 720 by 98 pixels.
		density = spfs.getFloat("density", 1);
		// 設置頭部Banner_Logo
		String str = spfs.getString("comid", "")+spfs.getString("comname", "")+"top_bar";
		ImageView iv = (ImageView)findViewById(R.id.image_banner);
		iv.setImageBitmap(decodeBase64(spfs.getString(str+"_bmp", "")));

		new HeadView(this,volleyNC,userInfo);

		tvTitle=findViewById(R.id.tvTitle);
		years = findViewById(R.id.years);
		dates = findViewById(R.id.date);
		floatingActionButton = findViewById(R.id.fab);

		tvTitle.setText(title);

		testlist = new ArrayList<>();
		recyclerView = findViewById(R.id.recyclerView);
		calendar = (CalendarView)findViewById(R.id.calendarView);
		date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		// The split gives year, month and day, and month and day keep their leading zeros, so
		// month 3, day 5 shows as "03月05日".
		dateArray = date.split("-");
		years.setText(String.valueOf(dateArray[0]));
		dates.setText(dateArray[1] + "月" + dateArray[2] + "日");
		Calendar date = new Calendar();
		date.setYear(Integer.valueOf(dateArray[0]));
		date.setDay(Integer.valueOf(dateArray[2]));
		date.setMonth(Integer.valueOf(dateArray[1]));

		// Any title other than these four leaves type null, and that null is then sent as the type
		// value.
		if (title.equals("休閒提醒")) {
			type = "1";
		} else if (title.equals("用藥提醒")) {
			type = "2";
		} else if (title.equals("復健提醒")) {
			type = "3";
		} else if (title.equals("回診提醒")) {
			type = "4";
		}

		//加上Param
		String[] param= new String[5];
		param[0]=new String("mode");
		param[1]=new String("func");
		param[2]=new String("comid");
		param[3]=new String("userid");
		param[4]=new String("type");
		//加上Value
		String[] value= new String[5];
		value[0] = "Calendar";
		value[1] = func;
		value[2] = userInfo.get_comid();
		value[3] = userInfo.get_userid();
		value[4] = type;

		testlist = new ArrayList<>();
		// The request is asynchronous; the list and the calendar marks are filled only later, in
		// volleyResponseString.
		volleyNC.getFeatureData(param, value , "CommonList.php", volleyResponseString, volleyResponseError);

		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(HealthCalendar.this, CalendarAddMatter.class);
				Bundle bundle = new Bundle();
				// The new-entry screen receives the same type code so that it files the entry
				// under this category.
				bundle.putString("calendarType", type);
				it.putExtras(bundle);
				startActivity(it);
			}
		});

		calendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
			@Override
			public void onCalendarOutOfRange(Calendar calendar) {
			}

			@Override
			public void onCalendarSelect(Calendar calendar, boolean isClick) {
				years.setText(String.valueOf(calendar.getYear()));
				dates.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
				// The selected day is formatted the same way as the entry dates, so the string
				// comparison below matches only entries whose date has this exact zero-padded
				// form.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String timeDate = format.format(calendar.getTimeInMillis());
				testlistOneDay = new ArrayList<>();

				for (int i = 0; i < testlist.size(); i++) {
					if (testlist.get(i).getDate().equals(timeDate)) {
						testlistOneDay.add(testlist.get(i));
					}
				}

				// Each selection replaces the layout manager and the adapter rather than updating
				// the existing adapter's data.
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HealthCalendar.this);
				calendatListAdapter = new CalendatListAdapter(HealthCalendar.this, testlistOneDay);
				recyclerView.setLayoutManager(linearLayoutManager);
				recyclerView.setAdapter(calendatListAdapter);
			}
		});
		tvPageUp = (TextView) findViewById(R.id.tvPageUp);
		tvPageUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowImageView();
			}
		});

	}

	// 設置圖片
	public static Bitmap decodeBase64(String input) {

		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		// An empty or undecodable string gives a null bitmap, and the method then returns null.
		Bitmap bmp = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
		if (bmp == null) return null;

		bmp = Bitmap.createScaledBitmap(bmp, (int)(density*360), (int)(density*49), false);
		return bmp;
	}
	/**
	 * The page-up button first closes the enlarged view if it is showing; otherwise it finishes
	 * the activity.
	 */
	private void isShowImageView() {
		if (isImageWebView) {
			isImageWebView = !isImageWebView;
			(findViewById(R.id.RLImgaeBig)).setVisibility(View.GONE);
			return;
		}
		finish();
	}

	//委派
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Refresh event) {
		result = event.getMessage();

		if (result.equals("refresh")){
			Logger.d("顯示", "refresh");
			refresh();
		}
		result = null;
	}

	/**
	 * Resets the header and calendar to today, then repeats the onCreate request with a new empty
	 * testlist.
	 */
	private void refresh(){

		if (title.equals("休閒提醒")) {
			type = "1";
		} else if (title.equals("用藥提醒")) {
			type = "2";
		} else if (title.equals("復健提醒")) {
			type = "3";
		} else if (title.equals("回診提醒")) {
			type = "4";
		}

		func = "getCalendarCom";
		//加上Param
		String[] param= new String[5];
		param[0]=new String("mode");
		param[1]=new String("func");
		param[2]=new String("comid");
		param[3]=new String("userid");
		param[4]=new String("type");
		//加上Value
		String[] value= new String[5];
		value[0] = "Calendar";
		value[1] = "getCalendarCom";
		value[2] = userInfo.get_comid();
		value[3] = userInfo.get_userid();
		value[4] = type;

		date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		dateArray = date.split("-");
		Calendar date = new Calendar();
		date.setYear(Integer.valueOf(dateArray[0]));
		date.setDay(Integer.valueOf(dateArray[2]));
		date.setMonth(Integer.valueOf(dateArray[1]));
		years.setText(String.valueOf(dateArray[0]));
		dates.setText(dateArray[1] + "月" + dateArray[2] + "日");
		// The calendar is scrolled back to today so that it agrees with the header text set above.
		calendar.scrollToCalendar(Integer.valueOf(dateArray[0]),Integer.valueOf(dateArray[1]),Integer.valueOf(dateArray[2]));

		// Replaces the list and the calendar's marks, so removed or moved entries lose theirs.
		calendar.clearSchemeDate();
		testlist = new ArrayList<>();
		volleyNC.getFeatureData(param, value , "CommonList.php", volleyResponseString, volleyResponseError);

	}

	//volley Response接收事件
	private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {

		@Override

		public void onResponse(String response) {

			if (NsstParam.isLog)
				Log.d("Volley", "response : " + response);

			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.getJSONArray("jasonarray");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					String id = jo.getString("id");
					String title = jo.getString("title");
					String date = jo.getString("date");
					String time = jo.getString("time");
					String allDay = jo.getString("all_day");
					String details = jo.getString("details");
					String location = jo.getString("location");
					String dateTime = jo.getString("date");
					CalendarData ce = new CalendarData(id, title, date, time, allDay, details, location, dateTime);

					Log.d("日期", date);
					Calendar dateTemp = new Calendar();
					// The date must be three numeric parts joined by '-', for example year, 3 and
					// 5, which marks month 3, day 5 on the calendar.
					String[] translateDate = date.split("-");
					int years = Integer.valueOf(translateDate[0]);
					int month =  Integer.valueOf(translateDate[1]);
					int day =  Integer.valueOf(translateDate[2]);
					dateTemp.setMonth(month);
					dateTemp.setDay(day);
					dateTemp.setYear(years);
					calendar.addSchemeDate(dateTemp);
					testlist.add(ce);
				}

				// After every load the list shows today's entries, whichever day was selected
				// before the reload.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				String timeNow = sdf.format(new Date());
				testlistOneDay = new ArrayList<>();
				for (int i = 0; i< testlist.size(); i++){
					if (testlist.get(i).getDate().equals(timeNow)){
						testlistOneDay.add(testlist.get(i));
					}
				}

				// Detaching the old adapter first keeps the RecyclerView from holding onto the
				// previous list while the new one is attached.
				recyclerView.setAdapter(null);

				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HealthCalendar.this);
				calendatListAdapter = new CalendatListAdapter(HealthCalendar.this, testlistOneDay);
				recyclerView.setLayoutManager(linearLayoutManager);
				recyclerView.setAdapter(calendatListAdapter);

			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
	};
	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			if (NsstParam.isLog)
				Log.d("Volley", "VolleyError = " + error);
		}

	};

	@Override
	public void onResume() {

		// Recreates the network controller only if it has been set to null.
		if (volleyNC == null)
			volleyNC = new VolleyNetworkController(this);

		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here matches the registration in onCreate, so the bus keeps no reference
		// to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
