/*
 * Screen for ordering a home service. When it starts, it fetches the list of offered services from
 * ComService.php and shows them as a tickable list under a banner image loaded from preferences.
 * Tapping the date or time label opens a shared picker overlay; whichPicker records which one is
 * open, so that OK knows what to read back into strDate or strTime. Send checks the services,
 * date, time and head count in that order, then posts the order through the same controller. On
 * success it finishes with result 1. btSendOrder is made unclickable while a request is pending
 * and clickable again when a response or error arrives.
 */
package com.ixnevan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.adapter.ServiceListAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.HomeService;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHomeService extends Activity {

	private SharedPreferences spfs = null;

	/**
	 * Static, so decodeBase64 can scale without an instance. It holds the density read from
	 * preferences in onCreate.
	 */
	static float density = 1;

	TextView txtDate,txtTime;
	Button btCancel,btOK,btSendOrder;
	DatePicker datePickerOrder;
	TimePicker timePickerOrder;
	EditText editAmount;
	VolleyNetworkController volleyNC;

	ListView listService;

	ServiceListAdapter serviceListAdapter;
	private ArrayList<HomeService> homeServiceList;

    UserInfo userInfo;

	String strDate,strTime,strService;

	int whichPicker = 0;

	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		Bitmap bmp = BitmapFactory.decodeByteArray(decodedByte, 0,
				decodedByte.length);
		if (bmp == null) return null;
		// Scales the banner to 360 by 49 times the stored density, so at density 2 the result is
		// 720 by 98 px. It returns null when BitmapFactory cannot decode the bytes.
		return Bitmap.createScaledBitmap(bmp, (int) (360 * density),
				(int) (49 * density), false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.homeservicerequest);
        WindowCompat.setDecorFitsSystemWindows(getWindow(),false);
        // The window draws edge to edge, so the content view is padded by the system-bar insets to
        // keep it clear of the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),(view,windowInsets)->{
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(insets.left,insets.top,insets.right,insets.bottom);
            return windowInsets;
        });
        View decorView = getWindow().getDecorView();
        // Dark status-bar icons on a white status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().setStatusBarColor(Color.WHITE);
		spfs = this.getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
		// This must run before decodeBase64 on the next lines, because that method scales by this
		// static field.
		density = spfs.getFloat("density", 1);
		// The banner is stored in preferences under comid + comname + "top_bar" + "_bmp".
		String key = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";
		((ImageView) this.findViewById(R.id.image_banner)).setImageBitmap(decodeBase64(spfs.getString(key + "_bmp", "")));
		initialize();
		setClickListen();
	}

	private void initialize()
	{
		// Created before HeadView, which receives this controller. The same userInfo instance
		// later supplies comid and userid for the order request.
		volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo();

		listService = (ListView)findViewById(R.id.listService);

		BottomView bottomView = new BottomView(this);
        HeadView headView = new HeadView(this,volleyNC,userInfo);

		txtDate = (TextView)findViewById(R.id.txtDate);
		txtTime = (TextView)findViewById(R.id.txtTime);

		btCancel = (Button)findViewById(R.id.btCancel);
		btOK = (Button)findViewById(R.id.btOK);
		btSendOrder = (Button)findViewById(R.id.btSendOrder);

		editAmount = (EditText)findViewById(R.id.editAmount);

		datePickerOrder = (DatePicker)findViewById(R.id.datePickerOrder);
		timePickerOrder = (TimePicker)findViewById(R.id.timePickerOrder);
		// With a 24-hour picker, getCurrentHour returns 0 to 23, and the am/pm conversion in the
		// OK handler relies on that.
		timePickerOrder.setIs24HourView(true);

		String[] keys ={"mode","func"};
		String[] values ={"HomeService","getServiceForm"};
		// The reply is handled by volleyResponseString, which builds homeServiceList. Until that
		// reply arrives, the list is null.
		volleyNC.getFeatureData(keys,values,"ComService.php",volleyResponseString,volleyResponseError);
	}

	private  void setClickListen()
	{
		((TextView)findViewById(R.id.tvTitle)).setText("居家服務");
		((TextView)findViewById(R.id.tvPageUp)).setOnClickListener(clickToDo);
		txtDate.setOnClickListener(clickToDo);
		txtTime.setOnClickListener(clickToDo);
		btCancel.setOnClickListener(clickToDo);
		btOK.setOnClickListener(clickToDo);
		btSendOrder.setOnClickListener(clickToDo);
	}

	/**
	 * A single listener serves the back label, both picker labels, the overlay buttons and Send,
	 * dispatching on the view id.
	 */
	View.OnClickListener clickToDo = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tvPageUp:
					finish();
					break;
				case R.id.txtDate:
					whichPicker = 0;
					findViewById(R.id.datePickerOrder).setVisibility(View.VISIBLE);
					findViewById(R.id.timePickerOrder).setVisibility(View.GONE);
					findViewById(R.id.RLPickerView).setVisibility(View.VISIBLE);
					break;
				case R.id.txtTime:
					whichPicker = 1;
					findViewById(R.id.datePickerOrder).setVisibility(View.GONE);
					findViewById(R.id.timePickerOrder).setVisibility(View.VISIBLE);
					findViewById(R.id.RLPickerView).setVisibility(View.VISIBLE);
					break;
				case R.id.btCancel:
					findViewById(R.id.RLPickerView).setVisibility(View.GONE);
					break;
				case R.id.btOK:
					findViewById(R.id.RLPickerView).setVisibility(View.GONE);
					if(whichPicker == 0) {
						// DatePicker months start at 0, hence the +1. The result has the form
						// year-MM-dd, with the month and day zero-padded.
						strDate = String.valueOf(datePickerOrder.getYear()) + "-" + String.format("%02d", datePickerOrder.getMonth() + 1) + "-" + String.format("%02d", datePickerOrder.getDayOfMonth());
						txtDate.setText(strDate);
					}
					else if(whichPicker == 1)
					{
						int hour = timePickerOrder.getCurrentHour();
						int minute = timePickerOrder.getCurrentMinute();
						String ampm = "am";
						// Hours 0 to 11 keep "am" (00:15 shows as 00:15am); 12:30 becomes 12:30pm
						// and 13:05 01:05pm.
						if (hour >= 12) {
							hour = hour > 12 ? hour - 12 : hour;
							ampm = "pm";
						}
						strTime = String.format("%02d",hour) + ":" + String.format("%02d",minute) + ampm;
						txtTime.setText(strTime);
					}
					break;
				case R.id.btSendOrder:
					// Disabled first, so repeated taps cannot send twice. Each validation failure
					// below re-enables it, and a valid order leaves it disabled until the response
					// listener turns it back on.
					btSendOrder.setClickable(false);
					findViewById(R.id.RLPickerView).setVisibility(View.GONE);
					int i;
					boolean first = true;
					// Reset on every send, so names ticked in an earlier attempt are not carried
					// over.
					strService = null;
					// The null check lets Send work before the service list has loaded, in which
					// case strService stays null.
					for(i=0;homeServiceList != null && i<homeServiceList.size();i++){
						if(homeServiceList.get(i).isClick()){
							// Joins the ticked service names with commas, e.g. "A,B"; strService
							// stays null when none is ticked.
							if(first) {
								strService = homeServiceList.get(i).getName();
								first = false;
							}else{
								strService += ","+homeServiceList.get(i).getName();
							}
						}
					}
					Logger.d("","strService : "+strService);
					if(strService == null)
					{
						btSendOrder.setClickable(true);
						Toast.makeText(OrderHomeService.this, "請選擇服務", Toast.LENGTH_SHORT).show();
					}
					else if(strDate== null)
					{
						btSendOrder.setClickable(true);
						Toast.makeText(OrderHomeService.this, "請選擇日期", Toast.LENGTH_SHORT).show();
					}
					else if(strTime == null){
						btSendOrder.setClickable(true);
						Toast.makeText(OrderHomeService.this, "請選擇時間", Toast.LENGTH_SHORT).show();
					}
					else if(editAmount.getText().toString().equals(""))
					{
						btSendOrder.setClickable(true);
						Toast.makeText(OrderHomeService.this, "請輸入人數", Toast.LENGTH_SHORT).show();
					}
					else{
						String[] keys = {"mode", "func", "comid", "userid", "service", "date", "time", "amount"};
						// Values match keys by position: the service names joined with commas,
						// then date, time and the typed head count.
						String[] values = {"HomeService", "requestService", userInfo.get_comid(),userInfo.get_userid(),strService,strDate,strTime,editAmount.getText().toString()};
						volleyNC.getFeatureData(keys, values, "ComService.php", volleyResponseCheck, volleyResponseError);
					}
					break;
			}
		}
	};

	View.OnClickListener clickToDate = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};

	private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {
		@Override
		public void onResponse(String response)
		{
			Logger.d("Volley", "response : " + response);
			// 處理網路回傳資料的地方
			try
			{
				JSONObject JSONObject = new JSONObject(response);
				// The numeric status is turned into a string and compared with "1". A missing or
				// non-integer status throws JSONException, which is only printed.
				String status = JSONObject.getInt("status")+"";
				if(status.equals("1")){
					JSONArray servicearray = JSONObject.getJSONArray("servicearray");
					String[] TempServiceArray = new String[servicearray.length()];
					homeServiceList = new ArrayList<HomeService>();
					// The adapter is given the list before the loop fills it, and it is attached
					// to the ListView only after all the items have been added.
					serviceListAdapter = new ServiceListAdapter(homeServiceList,OrderHomeService.this);

					for(int i=0;i<servicearray.length();i++) {
						TempServiceArray[i] = servicearray.getString(i);
						// Every service starts unticked.
						HomeService service = new HomeService(servicearray.getString(i),false);
						homeServiceList.add(service);
					}
					btSendOrder.setClickable(true);
					listService.setAdapter(serviceListAdapter);
					// Height is the list's height in the layout (one row) times the number of services.
					listService.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, listService.getLayoutParams().height*servicearray.length(),1.0f));
				}
				else
				{
					btSendOrder.setClickable(true);
				}
			}
			catch(JSONException e )
			{
				e.printStackTrace();
			}
		}
	};

    private Response.Listener<String> volleyResponseCheck = new Response.Listener<String>() {
        @Override
        public void onResponse(String response)
        {
            Logger.d("Volley", "response : " + response);
            // 處理網路回傳資料的地方
            try
            {
                JSONObject JSONObject = new JSONObject(response);
                String status = JSONObject.getInt("status")+"";
                if(status.equals("1"))
                {
                    Logger.d("防連點","API正確");
                    // The result code 1 is set before finish, so the calling activity receives it.
                    setResult(1);
					btSendOrder.setClickable(true);
                    finish();
                }
                else
                {
                    Logger.d("防連點","API錯誤");
					btSendOrder.setClickable(true);
                    // On a non-1 status, the server's "message" field is shown to the user.
                    Toast.makeText(OrderHomeService.this,JSONObject.getString("message"),Toast.LENGTH_SHORT).show();
                }
            }
            catch(JSONException e )
            {
                e.printStackTrace();
            }
        }
    };

	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error)
		{
			Logger.d("Volley", "VolleyError = " + error);
			btSendOrder.setClickable(true);
			// After any network error, the controller is replaced with a new one before the next
			// request is made.
			volleyNC = new VolleyNetworkController(OrderHomeService.this);

		}
	};

	@Override
	public void onResume()// 從另一個畫面中切換回這裡，會執行onResume()
	{
		// Recreates the controller if it has been cleared, before the activity resumes.
		if (volleyNC == null)
		{
			volleyNC = new VolleyNetworkController(OrderHomeService.this);
		}
		super.onResume();
	}
}
