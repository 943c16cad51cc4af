/*
 * Lets a user clock in or out at work, sending the device's current position with each punch.
 * onCreate sets up the layout and the location callback, then checks permission. Once permission
 * is granted, initMap loads the map, and onMapReady starts location updates. Each update passes
 * through updateWithNewLocation, which stores myPosLat/myPosLon and moves a single marker. The
 * clock-in and clock-out buttons switch from the button list (page 0) to the map panel (page 1)
 * and set isClockIn. The duty button then posts the user id, the in/out flag and the stored
 * coordinates through volleyNC, and the response listeners show the result in tvClockStatus.
 */
package com.ixnevan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.UserInfo;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceMap extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Created in onCreate and shared by the update start/stop methods and whereAmI; it must exist
	 * before onMapReady can request updates.
	 */
	private FusedLocationProviderClient fusedLocationClient;
	private LocationManager locationMgr;

	private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
	/**
	 * Stays null until the first location reaches updateWithNewLocation; clickToDutyOnOff treats
	 * null as "no fix yet" and refuses to send a punch.
	 */
	private Marker meMarker;
	/**
	 * The same instance is passed to requestLocationUpdates and removeLocationUpdates, so removal
	 * in onDestroy matches the registration.
	 */
	private LocationCallback locationCallback;
	/**
	 * True until the first delivered location, so only that first fix animates the camera; later
	 * fixes only move the marker.
	 */
	private boolean firstFix = true;

	

	// 控制元件
	private RelativeLayout rlButtonList, rlMapData;
	private LinearLayout llClockStatus;
	private ImageView ivClockIn, ivClockOut, ivAttendance, ivCheckIn, ivDutyOnOff;
	private TextView tvPageUp, tvUserName, tvClockStatus;
	private Button btOk;
	// 自定義物件
	private UserInfo userInfo;
	private VolleyNetworkController volleyNC;
	private SharedPreferences spfs = null;

	private GoogleMap gmap;
	/**
	 * Longitude from the latest fix; it stays 0 until a fix arrives and is sent as text in the
	 * punch request.
	 */
	private double myPosLon;
	private String provider;
	float zoom;
	private double myPosLat;

	
	// 變數
	private String mod = null, func = null;
	/**
	 * 0 means the button list is showing and 1 means the map panel is showing; clickToPageUp reads
	 * it to choose between leaving the activity and returning to the list.
	 */
	private int page = 0;
	/**
	 * Set by the clock-in/clock-out buttons; decides the check_in_out value ("0" or "1"), the duty
	 * icons and the wording of the success message.
	 */
	private boolean isClockIn = true; // 上班打卡

	private GoogleMap.OnMarkerClickListener gmapListener = new GoogleMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {

			// Returning true marks the click as handled, so the map skips its default marker-click
			// behaviour and only the info window opens.
			marker.showInfoWindow();
			return true; // 已處理
		}
	};

	/**
	 * Static scale factor loaded from preferences in onCreate and used by decodeBase64; with
	 * density 2.0 the banner becomes 720 x 98 pixels.
	 */
	static float density = 1;
	/**
	 * Created on the first punch and reused afterwards; every response path cancels it only if it
	 * is showing.
	 */
	private ProgressDialog pd = null;
	@Override
	public void onMapReady(@NonNull GoogleMap map) {
		// Stored before updates start at the end of this method, so the location callback never
		// receives a null map.
		gmap = map;
		// 應用你的 JSON 樣式檔
		gmap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_force_day));
		// 設定地圖類型為一般地圖
		gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		gmap.getUiSettings().setCompassEnabled(true);
		gmap.getUiSettings().setZoomControlsEnabled(true);
		zoom = 15;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			gmap.setMyLocationEnabled(false); // 不顯示內建定位圖層與按鈕
		}

		// ★ 確認 GPS 是否開啟
		if (!isLocationEnabled()) {
			Toast.makeText(this, "請開啟 GPS 定位服務", Toast.LENGTH_LONG).show();
			// Location updates are started only from the line below, so if both providers are off
			// here, no updates begin on this screen.
			return;
		}

		startLocationUpdates();
	}

	private boolean isLocationEnabled() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// True if either the GPS or the network provider is enabled.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** 取最後位置並顯示 */
	@SuppressLint({"MissingPermission", "SetTextI18n"})
	private void whereAmI(GoogleMap map) {
		// Both fine and coarse permission are required; if either is missing, nothing is
		// requested.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			return;
		}
		fusedLocationClient.getLastLocation()
				.addOnSuccessListener(this, location -> {
					if (location != null) {
						// Passes true so that the last known position also centres the camera.
						updateWithNewLocation(location, map, /*安排第一次定位時也移動鏡頭*/true);
					}
				})
				.addOnFailureListener(e ->
						Toast.makeText(this, "取得位置失敗：" + e.getMessage(), Toast.LENGTH_SHORT).show());
	}

	/** 根據位置更新 UI 與鏡頭 */
	private void updateWithNewLocation(Location location, GoogleMap map, boolean moveCamera) {
		if (location == null) return;

		myPosLon = location.getLongitude();
		myPosLat = location.getLatitude();

		double speed = location.getSpeed();                     // m/s
		String updateTime = getTimeString(location.getTime());  // yyyy-MM-dd HH:mm:ss

		LatLng latLng = new LatLng(myPosLat, myPosLon);

		// 新增/更新標記
		if (meMarker == null) {
			// The first call creates the marker and later calls move the same one, so at most one
			// "me" marker exists.
			meMarker = map.addMarker(new MarkerOptions()
					.position(latLng)
					.title("我在這裡"));
		} else {
			meMarker.setPosition(latLng);
		}

		if (moveCamera) {
			// Uses a fixed zoom of 16 and does not read the zoom field set in onMapReady.
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));   // 16 倍縮放，可自行調整
		}

	}

	// 工具：yyyy-MM-dd HH:mm:ss 格式
	private String getTimeString(long timeMs) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeMs);
	}

	private void cameraFocusOnMe(double lat, double lng, GoogleMap gMap) {
		// Builds a camera centred on the given coordinates at zoom 16 and animates the map stored
		// in gmap.
		CameraPosition cp = new CameraPosition.Builder()
				.target(new LatLng(lat, lng))
				.zoom(16)// 越大越清楚
				.build();

		gmap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
	}


	public static Bitmap decodeBase64(String input) {
		// Turns the Base64 text from preferences into bytes and then into a bitmap before scaling.
		byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
		Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
		// The size is computed in pixels from density, truncated to int: with density 1.5 the
		// result is 540 x 73 (73.5 truncated).
		return Bitmap.createScaledBitmap(bmp, (int) (360 * density), (int) (49 * density), false);	// 依螢幕密度把圖片重設為寬360、高49
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.attendance_map);

// 1) 開啟可延伸到System Bar下方
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		// 2) 把內容根Layout的padding依system bars重設
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			// Padding the content root by the system-bar insets keeps every view clear of the
			// status and navigation bars.
			Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(sb.left, sb.top, sb.right, sb.bottom);
			return insets;
		});



// 3) 讓 View 進入「淺色狀態列」模式(深色圖示)，由系統保留圖示區
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
// 4) 將狀態列背景設為白色，圖示由上面旗標自動切成深色
		getWindow().setStatusBarColor(Color.WHITE);

		// 取得 所有私有參數
		spfs = this.getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
		// Defaults to 1, so banner scaling falls back to 360 x 49 pixels when no density was
		// saved.
		density = spfs.getFloat("density", 1);
		// 更新抬頭圖
		String key = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";		// 取得 bmp 的key
		// The banner bitmap is stored under comid + comname + "top_bar" + "_bmp"; when the stored
		// string is empty, the bundled action_bar drawable is shown instead.
		if (spfs.getString(key +"_bmp", "").length() > 0) {
			((ImageView) findViewById(R.id.image_banner)).setImageBitmap(decodeBase64(spfs.getString(key +"_bmp", "")));
		} else {
			((ImageView) findViewById(R.id.image_banner)).setImageResource(R.drawable.action_bar);
		}
		// 1️⃣ 建立 Client
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

		// 2️⃣ 準備回呼
		locationCallback = new LocationCallback() {
			// Locations in a batch are applied in order, and firstFix is cleared after the first
			// one, so only the very first fix moves the camera.
			@Override public void onLocationResult(@NonNull LocationResult result) {
				if (result == null) return;
				for (Location loc : result.getLocations()) {
					updateWithNewLocation(loc, gmap, firstFix);
					firstFix = false;
				}
			}
		};


		// 原有流程
		checkLocationPermission();
		// Must run before setClickListen, because the listeners are attached to views looked up
		// here.
		initialize();
		setClickListen();

	}

	// 確保網路引擎存在
	@Override
	public void onResume() {
		// 若沒有建立網路引擎，則新建一個網路引擎
		if (volleyNC == null) {
			// Recreates the controller if it is missing; initialize and the error listener also
			// assign it.
			volleyNC = new VolleyNetworkController(this);
		}
		
		super.onResume();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Removes the callback so that location updates stop reaching this activity once it is
		// destroyed.
		stopLocationUpdates();
	}



	// 1. 檢查權限（並視情況請求）
	private void checkLocationPermission() {
		// Only fine location is checked; when it is already granted, initMap runs at once and the
		// map arrives later through onMapReady.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			// 已經授權，進行後續動作
			Toast.makeText(this, "位置權限已授權", Toast.LENGTH_SHORT).show();
			// 開啟地圖
			initMap();
		} else {
			// 沒有權限，檢查是否需要解釋
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				// 顯示為什麼需要權限的說明
				Toast.makeText(this, "需要位置權限以提供相關服務", Toast.LENGTH_LONG).show();
			}
			// 請求權限
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					LOCATION_PERMISSION_REQUEST_CODE);
		}
	}

	// 2. 處理權限申請結果
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
			// An empty grantResults array (an interrupted request) counts as a denial, and the map
			// is not loaded.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "位置權限已授權", Toast.LENGTH_SHORT).show();
				// 授權成功，啟用功能
				initMap();
			} else {
				Toast.makeText(this, "位置權限被拒絕", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 3. 載入地圖
	private void initMap() {
		// Uses the framework fragment manager, so R.id.map in attendance_map must be a framework
		// MapFragment.
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}



	// 預備啟動位置更新

	@SuppressLint("MissingPermission")
	private void startLocationUpdates_old() {
		// Builds a high-accuracy request every 5 s (at most every 2 s) with LocationRequest.create
		// and delivers results on the activity's main looper.
		LocationRequest req = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(5_000)       // 5 s
				.setFastestInterval(2_000);

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			fusedLocationClient.requestLocationUpdates(req, locationCallback, getMainLooper());
		}
	}

	@SuppressLint("MissingPermission") // 權限於下方檢查
	private void startLocationUpdates() {
		/* 檢查定位權限 */
		if (ActivityCompat.checkSelfPermission(
				this, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			return;   // 使用者尚未授權，停止後續動作
		}

		/* 建立 LocationRequest（Builder 模式） */
		LocationRequest locationRequest =
				new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, /* interval ms */ 5_000L)
						.setMinUpdateIntervalMillis(/* fastest ms */ 2_000L)   // 可選
						.build();

		/* 發出請求 */
		fusedLocationClient.requestLocationUpdates(
				locationRequest,
				locationCallback,
				Looper.getMainLooper()     // 在主執行緒回呼 UI 更新較方便
		);
	}

	// 4) 停止定位，移除回呼（於 onDestroy 呼叫）
	private void stopLocationUpdates() {
		// Uses the same callback instance that was registered in startLocationUpdates.
		fusedLocationClient.removeLocationUpdates(locationCallback);
	}

	/**
	 * 初始化各控制元件
	 */
	private void initialize() {
		// 建立網路引擎
		volleyNC = new VolleyNetworkController(this);
		
		// 建立使用者資訊，載入使用者資訊
		userInfo = new UserInfo(
				spfs.getString("comid", ""),
				spfs.getString("userid", "")
				);
		
		// 選單
		new BottomView(this);
        // Receives the same network controller and user info created just above.
        new HeadView(this, volleyNC, userInfo);
		// 按鈕
		tvPageUp = (TextView)findViewById(R.id.tvPageUp);

		// 定位核驗
		rlMapData = (RelativeLayout) findViewById(R.id.rlMapData);
		// 打卡按鈕列
		rlButtonList = (RelativeLayout) findViewById(R.id.rlButtonList);
		llClockStatus = (LinearLayout) findViewById(R.id.llClockStatus);
		
		// 按鈕
		ivClockIn = (ImageView) findViewById(R.id.ivClockIn);
		ivClockOut = (ImageView) findViewById(R.id.ivClockOut);
		ivAttendance = (ImageView) findViewById(R.id.ivAttendance);
		ivCheckIn = (ImageView) findViewById(R.id.ivCheckIn);
		ivDutyOnOff = (ImageView) findViewById(R.id.ivDutyOnOff);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvClockStatus = (TextView) findViewById(R.id.tvClockStatus);
		btOk = (Button) findViewById(R.id.btOk);

		// 取得 資料選擇 之參數
		Bundle bundle = this.getIntent().getExtras();
		// The caller's extras must carry "key" and "func"; both are read into mod and func.
		mod = bundle.getString("key");
		func = bundle.getString("func");

		// 姓名
		String userName = spfs.getString("username", "");
		tvUserName.setText(userName);
	}

	/**
	 * 各UI控制元件按下事件監聽
	 */
	private void setClickListen() {
		// The back text and btOk share one listener, so both follow the same page-based rules.
		tvPageUp.setOnClickListener(clickToPageUp);
		ivClockIn.setOnClickListener(clickToClockIn);
		ivClockOut.setOnClickListener(clickToClockOut);
		ivAttendance.setOnClickListener(clickToAttendance);
		ivCheckIn.setOnClickListener(clickToCheckIn);
		ivDutyOnOff.setOnClickListener(clickToDutyOnOff);
		btOk.setOnClickListener(clickToPageUp);
	}

	/**
	 * 回上一頁按下事件監聽
	 */
	View.OnClickListener clickToPageUp = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// On the list page, back closes the activity; on the map panel, it only returns to the
			// button list.
			if (page == 0) {
				finish();
			} else {
				page = 0;
				rlButtonList.setVisibility(View.VISIBLE);
				rlMapData.setVisibility(View.GONE);
			}
			
		}
	};
	
	/**
	 * 上班打卡按下事件監聽
	 */
	View.OnClickListener clickToClockIn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Prepares a clock-in: shows the map panel, hides the previous result and shows the
			// enabled duty_on icon.
			isClockIn = true;
			page = 1;
			rlButtonList.setVisibility(View.GONE);
			rlMapData.setVisibility(View.VISIBLE);
			llClockStatus.setVisibility(View.GONE);
			tvClockStatus.setText("");
			ivDutyOnOff.setImageResource(R.drawable.duty_on);
		}
	};
	
	/**
	 * 下班打卡按下事件監聽
	 */
	View.OnClickListener clickToClockOut = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same as clock-in, but with isClockIn false and the duty_off icon, so the punch is
			// sent with check_in_out "1".
			isClockIn = false;
			page = 1;
			rlButtonList.setVisibility(View.GONE);
			rlMapData.setVisibility(View.VISIBLE);
			llClockStatus.setVisibility(View.GONE);
			tvClockStatus.setText("");
			ivDutyOnOff.setImageResource(R.drawable.duty_off);
		}
	};
	
	/**
	 * 打卡記錄按下事件監聽
	 */
	View.OnClickListener clickToAttendance = new View.OnClickListener() {

		@Override
		public void onClick(View v) { 
        	Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Opens ThreeInfoList with key "Attendance" and func "records".
			bundle.putString("key", "Attendance");
			bundle.putString("func", "records");
			intent.putExtras(bundle);
			intent.setClass(AttendanceMap.this, ThreeInfoList.class);
			startActivity(intent);
		}
	};
	
	/**
	 * 外勤簽到按下事件監聽
	 */
	View.OnClickListener clickToCheckIn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Opens ThreeInfoList with key "Attendance" and func "logs".
			bundle.putString("key", "Attendance");
			bundle.putString("func", "logs");
			intent.putExtras(bundle);
			intent.setClass(AttendanceMap.this, ThreeInfoList.class);
			startActivity(intent);
		}
	};
	
	/**
	 * 上下班 按鈕按下事件監聽
	 */
	View.OnClickListener clickToDutyOnOff = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 尚未取得定位則不送出打卡
			if (meMarker == null) {
				Toast.makeText(AttendanceMap.this, "尚未取得定位，請稍後再試", Toast.LENGTH_SHORT).show();
				return;
			}
			// The first tap creates and shows the dialog; later taps show the same dialog again.
			if (pd==null){
			    pd=ProgressDialog.show(AttendanceMap.this, null, getString(R.string.dataProcessing));
			}else{
			    pd.show();
			}
			// "0" means clock-in and "1" means clock-out; the disabled icon stays until the error
			// listener or a new clock-in/out tap resets it.
			String checkIn = "0";
			// 判斷打卡狀態
			if (!isClockIn) {
				ivDutyOnOff.setImageResource(R.drawable.duty_off_disable);
				checkIn = "1";
			} else {
				ivDutyOnOff.setImageResource(R.drawable.duty_on_disable);
			}
			String[] paraList = new String[] {"user_id", "check_in_out", "longitude", "latitude"};
			// Coordinates are sent exactly as last stored by updateWithNewLocation; a tap before any
			// fix arrives is refused above.
			String[] valueList = new String[] {spfs.getString("userid", ""), checkIn, myPosLon +"", myPosLat+""};
			// Parameter names and values are paired by index, so the two arrays must keep the same
			// order and length.
			volleyNC.getFeatureData(paraList, valueList, "attendance/checkin", 
					volleyResponseDuty, volleyResponseError);
		}
	};
	
	/**
	 * 回應 上班打卡按下 動作
	 */
	private Response.Listener<String> volleyResponseDuty = new Response.Listener<String> 
	() {
		@Override
		public void onResponse(String response) {
			Log.d("AttendanceMap", "volleyResponseDuty : " + response);
			// The status row is made visible before parsing, so both the success and failure text
			// show.
			llClockStatus.setVisibility(View.VISIBLE);
			try {
				// 打卡結果列表
				JSONObject jsonResult = new JSONObject(response);
				// 若Dialog已建立則終止
				if(pd!=null && pd.isShowing()){
					pd.cancel();
				}
				// A status of 1 is success. For a clock-in with data.time T, the text becomes
				// "上班打卡成功 |" + T + " " + username; any other status shows the server's message
				// field.
				int status = jsonResult.getInt("status");
				if (status == 1) {
					String newResponse = isClockIn?"上":"下";
					newResponse += "班打卡成功 |";
					JSONObject jsonData = jsonResult.getJSONObject("data");
					String time = jsonData.getString("time");
					newResponse += time;
					String userName = spfs.getString("username", "");
					newResponse += (" " + userName);

					tvClockStatus.setText(newResponse);
				} else {
					String newResponse = jsonResult.getString("message");
					tvClockStatus.setText(newResponse);
				}
			} catch (JSONException e) {
				// 若Dialog已建立則終止
				if(pd!=null && pd.isShowing()){
					pd.cancel();
				}
				tvClockStatus.setText("發生錯誤，請稍後再試!!");
			}
			
			// 若Dialog已建立則終止
			if(pd!=null && pd.isShowing()){
				pd.cancel();
			}
		}
	};
	/**
	 * 與伺服器連線逾時(錯誤)
	 */
	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			// Replaces the network controller with a new instance after any Volley error.
			volleyNC = new VolleyNetworkController(AttendanceMap.this);
			
			// 若Dialog已建立則終止
			if(pd!=null && pd.isShowing()){
				pd.cancel();
			}
			// 顯示出勤狀態Layout
			llClockStatus.setVisibility(View.VISIBLE);
			tvClockStatus.setText("發生錯誤，請稍後再試!!");
			// Restores the enabled icon for the current mode so the user can send the punch again.
			ivDutyOnOff.setImageResource(isClockIn ? R.drawable.duty_on : R.drawable.duty_off);
		}
	};

}
