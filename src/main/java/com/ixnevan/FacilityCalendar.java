/*
 * Shows a facility's bookable time slots on a calendar screen: when opened it asks the PubFacility
 * endpoint for today's valid times, and each later date selection either reuses slots already held
 * in testlist or requests that date. The response handler splits the returned time string into
 * CalendarData rows, marks their date on the calendar, adds them to testlist, then rebuilds the
 * list adapter from only the rows of the current date. The field date is shared by the selection
 * listener and the response handler, so the handler labels rows with whatever date is current when
 * the reply arrives. EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.ixnevan;

import android.app.Activity;
import android.app.ProgressDialog;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityCalendar extends Activity{
	/**
	 * Screen density read from preferences in onCreate; static because the static decodeBase64
	 * scales the banner by it, so it must be set before that call.
	 */
	static float density = 1;
	/**
	 * Called on the main thread by EventBus for Refresh messages posted while this activity is
	 * registered; only the text "refresh" triggers refresh(), and result is cleared afterwards.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Refresh message){
		result = message.getMessage();
		if (result.equals("refresh")) {
			Logger.d("顯示", "refresh");
			refresh();
		}
		result = null;
	}
	private TextView dates;
	//顯示年
	private TextView years;
	//日历
	private CalendarView calendar;

	private CalendatListAdapter calendatListAdapter;

	//圖片
	private boolean isImageWebView = false;

	private UserInfo userInfo;

	/**
	 * Created in onCreate and recreated in onResume if it is null; every request in this class
	 * goes through it.
	 */
	private VolleyNetworkController volleyNC = null;

	private String result = "";

	private SharedPreferences spfs = null;

	private String title = "";

	private String func = "";
	private String mod = null;
	private String type = null;

	private ProgressDialog pd = null;

	private RecyclerView recyclerView;
	private TextView tvTitle;
	private String strFacilityID;

	private TextView tvPageUp;
	/**
	 * Every slot row fetched during this screen's life, across all requested dates; after onCreate
	 * rows are only added, so a date once fetched is served from here without a new request.
	 */
	private ArrayList<CalendarData> testlist;

	private FloatingActionButton floatingActionButton;
	private String date;
	private String[] dateArray;
	/**
	 * Rows for the currently shown date only, rebuilt before each adapter swap and always ending
	 * with a null entry.
	 */
	private ArrayList<CalendarData> testlistOneDay;
	/**
	 * 1 when the launching intent asks for it; in this class it only adds the "(包廂制)" suffix to
	 * the title.
	 */
	private int isBox = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_calendar);

		// 依系統列 Insets 設定內容邊距
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		// Because the decor no longer fits system windows, the content root pads itself by the
		// system bar insets so nothing is drawn under the status or navigation bar.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		// 設置狀態欄圖標為深色
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		// 設置狀態欄背景色為白色
		getWindow().setStatusBarColor(Color.WHITE);


		Intent intent = getIntent();
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or
		// EventBus keeps a reference to a destroyed activity.
		EventBus.getDefault().register(this);
		title = intent.getStringExtra("title");
		strFacilityID = intent.getStringExtra("strFacilityID");
		isBox = intent.getIntExtra("isBox", 0);
		if(isBox == 1){
			title += "(包廂制)";
		}
		func = "getCalendarCom";
		spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
		volleyNC = new VolleyNetworkController(this);
		userInfo = new UserInfo(spfs.getString("comid", ""), spfs.getString("userid", ""));
		// Must be read before decodeBase64 below, which scales by this static value.
		density = spfs.getFloat("density", 1);
		
		// The banner is stored in preferences as Base64 text under comid + comname + "top_bar" +
		// "_bmp".
		String bannerKey =spfs.getString("comid", "")
		+ spfs.getString("comname", "")+ "top_bar";
		Bitmap bmp = decodeBase64(spfs.getString(bannerKey + "_bmp", ""));
		ImageView banner = (ImageView)findViewById(R.id.image_banner);
		banner.setImageBitmap(bmp);
		
		new HeadView(this, volleyNC, userInfo);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		years = (TextView) findViewById(R.id.years);
		dates = (TextView) findViewById(R.id.date);
		floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
		floatingActionButton.setVisibility(View.GONE);
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);

		testlist = new ArrayList<CalendarData>();
		recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		//获取日历布局
		this.calendar = (CalendarView) findViewById(R.id.calendarView);

		// Today's date as yyyy-MM-dd, split so years shows the year and dates shows the month and
		// day as "MM月dd日".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		date = sdf.format(new Date());
		dateArray = date.split("-");

		years.setText(dateArray[0]);
		dates.setText(dateArray[1]+"月"+dateArray[2]+"日");
		com.haibin.calendarview.Calendar thisday = new com.haibin.calendarview.Calendar();
		thisday.setYear(Integer.valueOf(dateArray[0]));
		thisday.setDay(Integer.valueOf(dateArray[2]));
		thisday.setMonth(Integer.valueOf(dateArray[1]));

		testlist = new ArrayList<CalendarData>();
		// One progress dialog is reused for the activity; whichever response listener runs cancels
		// it.
		if(pd == null){
			pd = ProgressDialog.show(this, null, getString(R.string.dataProcessing));
		} else {
			pd.show();
		}
		String mode = "PubFacility";
		// Initial request for today's free slots: mode PubFacility, func confirmTime, f_no the
		// facility id and resdate the date; the reply goes to volleyResponseForTime.
		String[] dataInc = { "mode", "func", "f_no", "resdate" };
		String[] valueInc = { mode, "confirmTime", strFacilityID,
				date };
		String urlInc = "PubFacility.php";
		volleyNC.getPublicData(dataInc, valueInc, urlInc,
				volleyResponseForTime, volleyResponseError);
		//设置日期选择事件：已有资料的日期直接显示，否则向伺服器查询
		calendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
			@Override
			public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
			}

			@Override
			public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
				years.setText(String.valueOf(calendar.getYear()));
				dates.setText(calendar.getMonth()+"月"+calendar.getDay()+"日");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The selected day is stored in the shared field in the same yyyy-MM-dd form as
				// row dates, so the comparison below and the response handler both use it.
				date = sdf.format(calendar.getTimeInMillis());
				// k counts rows checked before the first row with this date, and a match breaks
				// out early, so k equals testlist.size() only when no row has the date, including
				// an empty testlist (0 == 0). Example: 3 rows, none for this date, give k = 3 and
				// a server request.
				int k = 0;
				for (int i = 0; i < testlist.size(); i++) {
					if(testlist.get(i).getDate().equals(date)){

						int testlistSize = testlist.size();
						testlistOneDay = new ArrayList<CalendarData>();
						for(int j=0;j<testlistSize;j++){
							if(testlist.get(j).getDate().equals(date)){
								testlistOneDay.add(testlist.get(j));
							}
						}
						// Trailing null entry, appended to every list handed to the adapter in
						// this class.
						testlistOneDay.add(null);
						// Clearing the adapter, then setting a fresh layout manager and adapter,
						// rebuilds the list from scratch for the new day.
						recyclerView.setAdapter(null);
						LinearLayoutManager mLayoutManager = new LinearLayoutManager(FacilityCalendar.this);
						calendatListAdapter = new CalendatListAdapter(FacilityCalendar.this, testlistOneDay,1);
						recyclerView.setLayoutManager(mLayoutManager);
						recyclerView.setAdapter(calendatListAdapter);

						break;
					}

					k=k+1;
				}
				// No cached row for this date, so the server is asked with the same parameters as
				// the initial request.
				if(k == testlist.size()){

					if(pd == null){
						pd = ProgressDialog.show(FacilityCalendar.this, null, getString(R.string.dataProcessing));
					} else {
						pd.show();
					}
					String mode = "PubFacility";
					String[] dataInc = { "mode", "func", "f_no", "resdate" };
					String[] valueInc = { mode, "confirmTime", strFacilityID,
							date };
					String urlInc = "PubFacility.php";
					volleyNC.getPublicData(dataInc, valueInc, urlInc,
							volleyResponseForTime, volleyResponseError);
				}
			}
		});

		tvPageUp = (TextView)findViewById(R.id.tvPageUp);
		// The page-up label closes the enlarged image when one is shown, otherwise it leaves the
		// screen.
		tvPageUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowImageView();
			}
		});
	}

	private void refresh(){
	}
	/**
	 * Handles the confirmTime reply; only status 1 updates the list, and the progress dialog is
	 * cancelled in every case, including a reply that fails to parse.
	 */
	private Response.Listener<String> volleyResponseForTime = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			try {
				JSONObject json = new JSONObject(response);
				int status = json.getInt("status");
				if (status == 1) {

					// Comma-separated slots, each split on '-': the first two pieces form the time
					// range and an optional third is the remark. Example
					// "09:00-10:00-A,10:00-11:00" yields time "09:00-10:00" with remark "A" and
					// time "10:00-11:00" with remark "".
					String strTimes = json.getString("facility_valid_time");
					Log.d("FacilityCalendar", "strTimes =" + strTimes);
					if(strTimes.length() > 0){


						//顯示設置時間標記
						String[] strTimeStr = strTimes.split(",");
						for(int k = 0; k < strTimeStr.length; k++){
							String[] strTimeStr1 =strTimeStr[k].split("-");

							String strOfficeNo = strFacilityID;
							String strOfficeName = title;
							// Rows are stamped with the field date as it stands when this response
							// runs.
							String strDate = date;
							String strTime = strTimeStr1[0] + "-" + strTimeStr1[1];


							String strRemark = "";
							if(strTimeStr1.length > 2) {
								strRemark = strTimeStr1[2];
							}
							String strNo = "";
							String strMemo = "";
							String strMemo1 = date;

							CalendarData getT = new CalendarData(strOfficeNo, strOfficeName, strDate, strTime, strNo, strRemark, strMemo, strMemo1);

							//给目前日期添加标记
							com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
							String[] dateArrayOne = date.split("-");
							int yearOne = Integer.valueOf(dateArrayOne[0]);
							int monthOne = Integer.valueOf(dateArrayOne[1]);
							int dayOne = Integer.valueOf(dateArrayOne[2]);
							calendar.setMonth(monthOne);
							calendar.setDay(dayOne);
							calendar.setYear(yearOne);
							FacilityCalendar.this.calendar.addSchemeDate(calendar);
							testlist.add(getT);
						}
						// Collects rows for the current date from the whole cache, so rows fetched
						// earlier for this date are listed too.
						testlistOneDay = new ArrayList<CalendarData>();
						for(int k = 0;k<testlist.size();k++){
							if(testlist.get(k).getDate().equals(date)){
								testlistOneDay.add(testlist.get(k));
							}
						}
						testlistOneDay.add(null);
						recyclerView.setAdapter(null);
						LinearLayoutManager mLayoutManager = new LinearLayoutManager(FacilityCalendar.this);
						calendatListAdapter = new CalendatListAdapter(FacilityCalendar.this, testlistOneDay,1);
						recyclerView.setLayoutManager(mLayoutManager);
						recyclerView.setAdapter(calendatListAdapter);
					}else{
						testlistOneDay = new ArrayList<CalendarData>();
						CalendarData getT = new CalendarData(strFacilityID, title, date, "", "", "本日已無可預約時間", "", date);
						testlistOneDay.add(getT);
						testlistOneDay.add(null);
						recyclerView.setAdapter(null);
						LinearLayoutManager mLayoutManager = new LinearLayoutManager(FacilityCalendar.this);
						calendatListAdapter = new CalendatListAdapter(FacilityCalendar.this, testlistOneDay,1);
						recyclerView.setLayoutManager(mLayoutManager);
						recyclerView.setAdapter(calendatListAdapter);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Placed after the try/catch so the dialog closes even when parsing throws.
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}

		}
	};

	/**
	 * Decodes Base64 text into a bitmap scaled to 360 by 49 times density, e.g. density 2 gives
	 * 720 x 98 pixels; returns null when the bytes don't form an image. Base64.decode throws
	 * IllegalArgumentException for text that isn't valid Base64.
	 */
	public static Bitmap decodeBase64(String input) {

		byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, (int) (360 * density), (int) (49 * density), false);
	}
	/**
	 * On a network error the failure is logged only when NsstParam.isLog is set, and the progress
	 * dialog is closed; the list stays as it was.
	 */
	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (NsstParam.isLog) {
				Log.d("Volley", "VolleyError = " + error);
			}
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
		}
	};

	/**
	 * When isImageWebView is true this hides the enlarged-image layout and clears the flag instead
	 * of finishing the activity.
	 */
	private void isShowImageView(){
		if (isImageWebView) {
			isImageWebView = !isImageWebView;
			findViewById(R.id.RLImgaeBig).setVisibility(View.GONE);
		} else {
			finish();
		}
	}



	@Override
	public void onResume(){
		// Recreates the controller if it is null, so requests made after resuming have one.
		if(volleyNC == null){
			volleyNC = new VolleyNetworkController(this);
		}
		super.onResume();
	}
	@Override
	protected void onStop(){

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so no Refresh event reaches this activity after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
