/*
 * Loads a list of merchants or firms from a PHP service and shows them as a searchable, sortable
 * list and as map markers, with a marker that follows the device position. onCreate reads screen
 * density and a banner image from shared preferences and shows a progress dialog. It then asks for
 * fine location, and only a grant requests the map, so onMapReady runs later. initialize() reads
 * the intent's "func" extra to choose titles, sort buttons and parsed fields, then starts the
 * request. The response listener fills commonFormList, which the adapter, sort handlers, markers
 * and detail page all share.
 */
package com.ixnevan;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixnevan.adapter.ItemListAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CommonForm;
import com.ixnevan.module.UserInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantMap extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * onRequestPermissionsResult acts only on this code; results for any other code are ignored.
	 */
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 100; //定位權限的請求代碼

	//手機螢幕分辨率，自動判定用
	static float density = 1;

	//元件
	Button btSort1, btSort2, btSort3, btSort4;
	EditText edMerchantSearch;
	TextView tvPageUp , tvToList;
	ImageView imageMap,imageSearch;
	ListView listViewListing;
	private SearchView searchView;
	private Spinner spnGeoPoint;

	//ADAPTER
	ItemListAdapter listAdapter;

	//存取動態資料類別
	private ArrayList<CommonForm> commonFormList ;

	//Google Map
	private GoogleMap gmap;
	/**
	 * Created on the first fix by showMarkerMe and moved afterwards, so at most one "me" marker
	 * exists.
	 */
	private Marker meMarker;
	private LocationManager locationMgr;
	private String provider;
	/**
	 * Created in onCreate and used both for the one-off last location and for the repeating
	 * updates.
	 */
	private FusedLocationProviderClient fusedLocationClient;
	/**
	 * The same instance is registered in startLocationUpdates and passed to removeLocationUpdates
	 * in onDestroy; removal matches by this object.
	 */
	private LocationCallback locationCallback;

	//GoogleMap標記資料
	String[] Names = {"台北101", "日月潭 ", "高雄六合夜市 "};
	/**
	 * Names, Snippets and aryLatLng are parallel arrays: spnGeoPointListener reads all three at
	 * the spinner position, so they must stay the same length and order.
	 */
	String[] Snippets = {"台北市地標…高508公尺", "日月潭 舊稱水沙連", "位於高雄新興區六合二路"};
	LatLng[] aryLatLng = {new LatLng(25.033611, 121.565), new LatLng(23.862696, 120.904211), new LatLng(22.633428, 120.302368)};
	/**
	 * Set to 15 in onMapReady and read by the spinner listener; it is 0 before the map is ready.
	 */
	float zoom;

	//Token
	UserInfo userInfo ;

	/**
	 * mod and func come from the intent extras "key" and "func"; func decides the layout, sort
	 * buttons, parsed JSON fields and the detail page title.
	 */
	String mod = null;
	String func = null;

	//obj
	VolleyNetworkController volleyNC;

	//sort type
	boolean isDateSort = false;

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Must be assigned before the loop, because makeMark returns at once while gmap is null.
		gmap = googleMap;
		// Adds markers for entries that arrived before the map was ready, since makeMark skipped
		// them then.
		for (CommonForm form : commonFormList) makeMark(form.getAddr(), form.getTitle());

		// 在初始化後可以直接操作 GoogleMap
		googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(0, 0))
				.title("Marker"));

		// 設定地圖類型，例如衛星圖、地形圖等
		gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		// 啟用指南針
		gmap.getUiSettings().setCompassEnabled(true);

		// 啟用縮放控制
		gmap.getUiSettings().setZoomControlsEnabled(true);

		// Used only by the spinner listener; cameraFocusOnMe uses its own zoom of 16.
		zoom = 15;

		//點擊標記顯示資訊視窗
		gmap.setOnMarkerClickListener(gmapListener);

		// 檢查位置權限
		if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// setMyLocationEnabled needs fine-location permission, hence the check.
			gmap.setMyLocationEnabled(true);
		}

		//點擊info, goto web page
		gmap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Matches marker to entry by title; if several entries share that title,
				// goToDetailWebView runs once for each match.
				for(int i=0 ; i < commonFormList.size() ; ++i) {

					//find title matching
					if(commonFormList.get(i).getTitle().equals(marker.getTitle())){

						goToDetailWebView(i);
					}
				}
			}
		});

		//move camera to last known location
		whereAmI(gmap);

		// Runs after the one-off camera move; these updates call updateWithNewLocation with
		// cameraMove false, so they move the "me" marker but not the camera.
		startLocationUpdates();
	}

	/**
	 * Needs both fine and coarse permission granted; otherwise it does nothing and shows no
	 * message.
	 */
	private void whereAmI(GoogleMap googleMap) {


		if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// 已授予位置權限
			// 獲取最後一次已知位置
			fusedLocationClient.getLastLocation()
					.addOnSuccessListener(this, location -> {
						// getLastLocation can succeed with a null location when no fix is cached;
						// the camera then stays where it is.
						if (location != null) {
							// 成功獲取最後一次已知位置
							updateWithNewLocation(location, googleMap, true);
						} else {
							// 取得位置失敗
							Toast.makeText(this, "無法取得位置", Toast.LENGTH_SHORT).show();
						}
					})
					.addOnFailureListener(e -> {
						// 處理取得位置失敗的情況
						Toast.makeText(this, "取得位置失敗：" + e.getMessage(), Toast.LENGTH_SHORT).show();
					});
		}
	}

	/**
	 * Shared by the first fix (cameraMove true) and the periodic updates (false); a null location
	 * is ignored.
	 */
	private void updateWithNewLocation(Location location, GoogleMap googleMap, boolean cameraMove) {
		if (location != null) {
			// 獲取當前位置的經緯度等資訊
			double lng = location.getLongitude(); // 經度
			double lat = location.getLatitude(); // 緯度
			float speed = location.getSpeed(); // 速度
			long time = location.getTime(); // 時間戳記
			String timeString = getTimeString(time);

			String coordinate = "經度: " + lng + "\n" + "緯度: " + lat + "\n" + "速度: " + speed + "\n" + "時間: " + timeString;

			coordinate += "\n" + "Provider: ";

			// Places or moves the single "me" marker before any camera move.
			showMarkerMe(lat,lng);

			if(cameraMove) cameraFocusOnMe(lat, lng, googleMap);

		}
	}

	/**
	 * SimpleDateFormat is built without a zone or locale, so the device defaults apply; for
	 * example, timestamp 0 with a UTC default gives "1970-01-01 00:00:00".
	 */
	private String getTimeString(long timestamp) {
		// 使用時間戳記創建一個日期物件
		java.util.Date date = new java.util.Date(timestamp);

		// 創建日期格式化器
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// 格式化日期並返回字串
		return sdf.format(date);
	}

	/**
	 * Animates the gmap field, not the googleMap parameter, to the given point at a fixed zoom of
	 * 16.
	 */
	private void cameraFocusOnMe(double lat,double lng , GoogleMap googleMap) {
		CameraPosition.Builder builder = new CameraPosition.Builder();
		builder.target(new LatLng(lat, lng));
		builder.zoom(16);
		gmap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
	}

	private GoogleMap.OnMarkerClickListener gmapListener = new GoogleMap.OnMarkerClickListener() {

		// Returning true consumes the click, so the map's default reaction does not run and only
		// the info window opens.
		public boolean onMarkerClick(Marker marker) {
			marker.showInfoWindow();
			return true;
		}

	};

	private AdapterView.OnItemSelectedListener spnGeoPointListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int
				position, long id) {

			// Each selection adds a new green marker, so choosing the same place again stacks
			// another marker at that point.
			LatLng point = aryLatLng[position];
			gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));

			MarkerOptions markerOpt = new MarkerOptions();
			markerOpt.position(point);
			markerOpt.title(Names[position]);
			markerOpt.snippet(Snippets[position]);
			markerOpt.draggable(false);
			markerOpt.visible(true);
			markerOpt.anchor(0.5f, 0.5f);
			markerOpt.icon(BitmapDescriptorFactory.defaultMarker
					(BitmapDescriptorFactory.HUE_GREEN));
			gmap.addMarker(markerOpt);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Returns null when the bytes do not decode as an image; otherwise scales to 720*density/2 by
	 * 98*density/2, for example density 3 gives 1080 by 147 pixels. Base64.decode throws
	 * IllegalArgumentException on malformed input.
	 */
	public static Bitmap decodeBase64(String base64Str) {
		byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
		Bitmap bt = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bt == null) return null;
		return Bitmap.createScaledBitmap(bt, (int) (720 * density / 2), (int) (98 * density / 2), false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchantmap);

		// 啟用沉浸模式
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		// Since the decor no longer fits system windows, the content view is padded by the system
		// bar insets so nothing sits under the status or navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		// 設定狀態列顏色為白色
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
		);
		getWindow().setStatusBarColor(android.graphics.Color.WHITE);

		//取得螢幕dpi數
		SharedPreferences spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
		// Must be read before decodeBase64 below, which scales by it.
		density = spfs.getFloat("density", 1);

		//top banner
		String comid = spfs.getString("comid", "") + spfs.getString("comname", "");
		// The banner's preference key is comid + comname + "top_bar", with "_bmp" added when it is
		// read.
		String topBar = comid + "top_bar";

		// 載入與設置圖片
		ImageView imgLogo = (ImageView) findViewById(R.id.image_banner);
		Bitmap bm = decodeBase64(spfs.getString(topBar + "_bmp", ""));
		imgLogo.setImageBitmap(bm);

		//顯示資料產生中圖示
		if (pd == null)
			pd = ProgressDialog.show(MerchantMap.this, null, getString(R.string.dataProcessing));

		// 初始化 FusedLocationProviderClient
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

		// 設置位置更新回調
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				// Guard kept for a null result; when it is null, nothing is updated.
				if (locationResult == null) {
					return;
				}
				// A batch can hold several fixes; each one moves the marker in turn, so it ends on
				// the last.
				locationResult.getLocations().forEach(location -> {
					updateWithNewLocation(location, gmap, false);
				});
			}
		};

		//check 位置權限
		checkLocationPermission();

		//初始化
		initialize();

		//set click listener
		setClickListen();
	}

	// RESUME
	@Override
	public void onResume()
	{
		// initialize() already creates the controller in onCreate; this only recreates it if the
		// field is null here.
		if(volleyNC == null){

			volleyNC = new VolleyNetworkController(MerchantMap.this);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing the callback stops the client from delivering fixes to this activity after it
		// is destroyed.
		super.onDestroy();
		// 停止位置更新
		stopLocationUpdates();
	}


	/**
	 * The map is requested only once fine location is granted; if it is refused, onMapReady never
	 * runs and no markers are drawn.
	 */
	private void checkLocationPermission() {
		if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			// 已授予位置權限
			// 在這裡使用位置服務
			Toast.makeText(this, "位置權限已授權", Toast.LENGTH_SHORT).show();
			MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
			// onMapReady is called later with the ready map.
			mapFragment.getMapAsync(MerchantMap.this);
		} else {
			// 請求位置權限
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)) {
				// 你可以在請求之前顯示一些說明，解釋為什麼需要這項權限
				Toast.makeText(this, "需要位置權限以提供相關服務", Toast.LENGTH_LONG).show();
			}
			// The user's answer arrives in onRequestPermissionsResult with this request code.
			ActivityCompat.requestPermissions(this,
					new String[]{ACCESS_FINE_LOCATION},
					LOCATION_PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
			// An interrupted request yields an empty grantResults, which the length check treats
			// as a denial.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 權限已被授予
				Toast.makeText(this, "位置權限已授權", Toast.LENGTH_SHORT).show();
				MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
				mapFragment.getMapAsync(MerchantMap.this);
			} else {
				// 權限被拒絕
				Toast.makeText(this, "位置權限被拒絕", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Asks for high-accuracy fixes about every 5000 ms and accepts them as often as every 2000 ms;
	 * without fine permission no updates are requested.
	 */
	private void startLocationUpdates() {
		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(5000); // 更新間隔（毫秒）
		locationRequest.setFastestInterval(2000); // 最快間隔（毫秒）

		// 開始位置更新
		if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
		}
	}

	private void stopLocationUpdates() {
		fusedLocationClient.removeLocationUpdates(locationCallback);
	}

	private void initialize() {

		volleyNC = new VolleyNetworkController(MerchantMap.this);

		//讀取與儲存user data
		SharedPreferences spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
		// comid and userid default to empty strings and are sent as request parameters below.
		userInfo = new UserInfo(spfs.getString("comid", ""), spfs.getString("userid", ""));

		//底部navi
		new BottomView(MerchantMap.this);

		//上方tool bar
		new HeadView(MerchantMap.this, volleyNC, userInfo);

		btSort1 = (Button)findViewById(R.id.button1);
		btSort2 = (Button)findViewById(R.id.button2);
		btSort3 = (Button)findViewById(R.id.button3);

		tvPageUp  = (TextView)findViewById(R.id.tvPageUp);
		listViewListing = (ListView)findViewById(R.id.listMerchantView);
		tvToList = (TextView)findViewById(R.id.tvToList);
		imageMap = (ImageView)findViewById(R.id.imageMap);
		edMerchantSearch = (EditText)findViewById(R.id.edMerchantSearch);
		searchView = (SearchView)findViewById(R.id.searview);
		Bundle extras = getIntent().getExtras();
		// getExtras() must not be null and "func" must be present, or the func.equals calls below
		// throw NullPointerException.
		mod = extras.getString("key");
		func = extras.getString("func");


		//check mer or firm
		if(func.equals("getMerchant") || func.equals("getFactory")) {

			//set sort button
			btSort2.setOnClickListener(clickToSortItem);
			// In merchant/factory mode, button2 sorts by item, button3 by title and button1 by
			// date.
			btSort3.setOnClickListener(clickToSortTitle);
			btSort1.setOnClickListener(clickToSortDate);

			btSort2.setText("優惠名稱");
			btSort3.setText("店家名稱");
			btSort1.setText("公告日期");

			//set lin visible, and linE GONE
			findViewById(R.id.RLMerchantList).setVisibility(View.VISIBLE);
			// This mode opens on the list; clickToMap and clickToList switch between list and map.
			findViewById(R.id.map).setVisibility(View.GONE);
			tvToList.setVisibility(View.GONE);
			imageMap.setVisibility(View.VISIBLE);

			//setup title
			if(func.equals("getMerchant")){

				TextView tv = (TextView)findViewById(R.id.tvTitle);
				tv.setText("週邊商家");
			}
			else{

				TextView tv = (TextView)findViewById(R.id.tvTitle);
				tv.setText("廠戶介紹");
				btSort2.setText("標題");
				btSort3.setText("廠戶名稱");
				btSort1.setText("發布日期");
				// Factory mode hides the map icon, so the map view cannot be opened from the list
				// there.
				imageMap.setVisibility(View.GONE);

			}

			//set adapter
			commonFormList = new ArrayList<CommonForm>();
			// The adapter is given the same list that the response listener and sort handlers
			// change; they then call notifyDataSetChanged.
			listAdapter = new ItemListAdapter(commonFormList, MerchantMap.this,"CommunityDiscount");

			//download data
			//set paras list
			String[] targets = {"mode","func","comid","userid"};
			// targets and data pair up by index, so "mode" goes with mod, "func" with func, and so
			// on.
			String[] data = {mod, func, userInfo.get_comid(), userInfo.get_userid()};

			//get contents
			volleyNC.getFeatureData(targets,data,"ComService.php",volleyResponseString,volleyResponseError);
		}
		else {

			//set sort button
			btSort2.setOnClickListener(clickToSortTitle);
			// In the other mode, button1 sorts by city, button2 by title and button3 by item.
			btSort1.setOnClickListener(clickToSortCity);
			btSort3.setOnClickListener(clickToSortItem);

			btSort2.setText("店家名稱");
			btSort1.setText("所屬縣市");
			btSort3.setText("營業項目");

			//set lin visible, and linE GONE
			findViewById(R.id.RLMerchantList).setVisibility(View.GONE);
			// This mode hides the list panel and the map icon.
			imageMap.setVisibility(View.GONE);


			//setup title
			if(func.equals("getSMerchant")){

				TextView tv = (TextView)findViewById(R.id.tvTitle);
				tv.setText("熱門店家");
			}
			else{

				TextView tv = (TextView)findViewById(R.id.tvTitle);
				tv.setText("協力廠商");
			}


			//special firm
			commonFormList = new ArrayList<CommonForm>();
			listAdapter = new ItemListAdapter(commonFormList, MerchantMap.this,"SMerchant");

			//download data
			//set paras list
			String[] targets = {"mode","func","comid","userid"};
			String[] data = {mod, func, userInfo.get_comid(), userInfo.get_userid()};

			//get contents
			volleyNC.getFeatureData(targets,data,"ComService.php",volleyResponseString,volleyResponseError);
		}

		//bind adapter
		listViewListing.setAdapter(listAdapter);

		//set edit listener
		edMerchantSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				// Each keystroke refilters the adapter with the full current text.
				listAdapter.getFilter().filter(s.toString());
			}
		});

		//set click listener
		listViewListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// With a filter applied, the row position no longer equals the index in
			// commonFormList, so the clicked item is looked up back into the list by indexOf.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 依點擊位置進入詳細頁
				goToDetailWebView(commonFormList.indexOf(parent.getItemAtPosition(position)));
			}
		});

	}

	private  void setClickListen(){

		//to List Page
		tvToList.setOnClickListener(clickToList);

		//map
		imageMap.setOnClickListener(clickToMap);

		// trigger page up event
		tvPageUp.setOnClickListener(clickToPageUp);

		//searchView
		searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves the submit to SearchView's default handling; filtering
				// already happens on each change.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// 依輸入文字即時過濾清單
				listAdapter.getFilter().filter(newText);

				// Returning true marks the text change as handled here.
				return true;
			}
		});
	}

	//Click listen
	//上方Title 點擊上一頁
	View.OnClickListener clickToPageUp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			MerchantMap.this.finish();
		}
	};

	//Sort Item
	View.OnClickListener clickToSortItem = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Flips the shared flag: true sorts ascending, false descending. For example, the
			// first click after launch turns false to true (ascending), and a click on any sort
			// button next turns it back to descending.
			isDateSort = !isDateSort ;

			//sort
			Collections.sort(commonFormList, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {

					// The comparator is typed over Object, so each element is cast to CommonForm.
					CommonForm type1 = (CommonForm) o1;
					CommonForm type2 = (CommonForm) o2;

					if(isDateSort)
						return type1.getItem().compareTo(type2.getItem());
					else
						return type2.getItem().compareTo(type1.getItem());
				}
			});

			//notify adapter
			listAdapter.notifyDataSetChanged();
		}
	};

	//Sort date
	View.OnClickListener clickToSortDate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			isDateSort = !isDateSort ;

			//sort
			Collections.sort(commonFormList, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {

					CommonForm type1 = (CommonForm) o1;
					CommonForm type2 = (CommonForm) o2;

					// Same toggle-then-sort scheme as clickToSortItem, keyed on getDate().
					if(isDateSort)
						return type1.getDate().compareTo(type2.getDate());
					else
						return type2.getDate().compareTo(type1.getDate());
				}
			});

			//notify adapter
			listAdapter.notifyDataSetChanged();
		}
	};

	//Sort title
	View.OnClickListener clickToSortTitle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			isDateSort = !isDateSort ;

			//sort
			Collections.sort(commonFormList, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {

					CommonForm type1 = (CommonForm) o1;
					CommonForm type2 = (CommonForm) o2;

					// Same scheme keyed on getTitle().
					if(isDateSort)
						return type1.getTitle().compareTo(type2.getTitle());
					else
						return type2.getTitle().compareTo(type1.getTitle());
				}
			});

			//notify adapter
			listAdapter.notifyDataSetChanged();
		}
	};

	//Sort city
	View.OnClickListener clickToSortCity = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			isDateSort = !isDateSort ;

			//sort
			Collections.sort(commonFormList, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {

					CommonForm type1 = (CommonForm) o1;
					CommonForm type2 = (CommonForm) o2;

					// Same scheme keyed on getCity().
					if(isDateSort)
						return type1.getCity().compareTo(type2.getCity());
					else
						return type2.getCity().compareTo(type1.getCity());
				}
			});

			//notify adapter
			listAdapter.notifyDataSetChanged();
		}
	};

	//點擊轉換顯示商家清單
	View.OnClickListener clickToList = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows the list and the map icon and hides the map and the list link, the reverse of
			// clickToMap.
			findViewById(R.id.RLMerchantList).setVisibility(android.view.View.VISIBLE);
			findViewById(R.id.map).setVisibility(android.view.View.GONE);
			tvToList.setVisibility(View.GONE);
			imageMap.setVisibility(View.VISIBLE);

		}
	};

	//點擊轉換顯示商家map
	View.OnClickListener clickToMap = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			findViewById(R.id.RLMerchantList).setVisibility(android.view.View.GONE);
			findViewById(R.id.map).setVisibility(android.view.View.VISIBLE);
			tvToList.setVisibility(View.VISIBLE);
			imageMap.setVisibility(View.GONE);

		}
	};

	/**
	 * Expects a JSON object whose int "status" must be 1 before the "jasonarray" array is read;
	 * any other status adds nothing but still closes the dialog.
	 */
	private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {
		@Override
		public void onResponse (String s){

			try {
				//create json
				JSONObject jsonObject = new JSONObject(s);

				// A missing or non-numeric "status" throws JSONException, which the catch below
				// handles by closing the dialog.
				int ack = jsonObject.getInt("status");
				if (ack == 1) {
					//取得data jasonarry
					JSONArray jsonarray = jsonObject.getJSONArray("jasonarray");

					int len = jsonarray.length();

					//store the downloaded data
					for (int i = 0; i < len; i++) {

						// Each element is read with getString and reparsed, so both object
						// elements and elements holding JSON text are accepted.
						JSONObject jsontmp = new JSONObject(jsonarray.getString(i));

						//store content
						if (func.equals("getMerchant") || func.equals("getFactory")) {

							//set data
							CommonForm communityDiscount = new CommonForm();
							// This mode stores "mer_atime" where the other mode stores "mer_city".
							communityDiscount.setCommunityDiscount(jsontmp.getInt("mer_id"), jsontmp.getString("mer_atime"),
									 jsontmp.getString("mer_provide"), jsontmp.getString("mer_name"), jsontmp.getString("mer_addr"));
							communityDiscount.setContent(jsontmp.getString("_content"));

							//add to group
							commonFormList.add(communityDiscount);

							// Marks the entry now if the map is ready; otherwise the loop in
							// onMapReady marks it later.
							makeMark(jsontmp.getString("mer_addr"),jsontmp.getString("mer_name"));
						}
						else {



							//set data
							CommonForm specialMerchant = new CommonForm();
							specialMerchant.setSpecilMerchant(jsontmp.getInt("mer_id"), jsontmp.getString("mer_city"),
									jsontmp.getString("mer_provide"), jsontmp.getString("mer_name"), jsontmp.getString("mer_addr"));
							specialMerchant.setContent(jsontmp.getString("_content"));

							//add to group
							commonFormList.add(specialMerchant);

							makeMark(jsontmp.getString("mer_addr"),jsontmp.getString("mer_name"));
						}
					}

					//notify
					listAdapter.notifyDataSetChanged();
				}

				//close dialog visible when finishing to query rds
				if((pd != null) && (pd.isShowing()))
					pd.cancel();
			}
			catch(JSONException e){

				// Entries parsed before the failing one stay in commonFormList, but
				// notifyDataSetChanged is not reached on this path.
				e.printStackTrace();

				//close dialog visible when finishing to query rds
				if((pd != null) && (pd.isShowing()))
					pd.cancel();
			}

		}
	};

	/**
	 * Replaces the network controller and closes the dialog; commonFormList is left as it was.
	 */
	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			//re-new volley controller
			volleyNC = new VolleyNetworkController(MerchantMap.this);

			//close dialog visible when finishing to query rds
			if((pd != null) && (pd.isShowing()))
				pd.cancel();
		}
	};

	//產生中圖示
	private ProgressDialog pd = null;

	//進到detail webview
	private void goToDetailWebView(int item){

		//set content
		Bundle bundle = new Bundle();
		// item is a position in commonFormList; list clicks pass the tapped row's place there.
		bundle.putString("_content", commonFormList.get(item).getContent());

		//check
		if(func.equals("getMerchant"))  bundle.putString("title","社區優惠");
		else if(func.equals("getFirm")) bundle.putString("title","協力廠商");
		else bundle.putString("title","特約商店");

		//go to detail webview
		Intent intent = new Intent(MerchantMap.this, DetailWebView.class);
		intent.putExtras(bundle);
		// Opens DetailWebView with request code 1; the bundle carries the entry's content and a
		// title chosen by func.
		startActivityForResult(intent, 1);
	}

	/**
	 * Geocodes the address and adds a green marker titled szName at the first match.
	 */
	private void makeMark(String szAdd, String szName) {
		// While the map is not ready, nothing is drawn here.
		if (gmap == null) return; // onMapReady marks the listed ones

		Geocoder geocoder = new Geocoder(MerchantMap.this);
		List<Address> listAddr = null;
		try {
			// Asks for at most one result; an IOException leaves listAddr null, so no marker is
			// added.
			listAddr = geocoder.getFromLocationName(szAdd, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// No match means no marker; the entry still stays in the list.
		if(listAddr == null || listAddr.size() < 1) return;
		Address location = listAddr.get(0);
		double lat = location.getLatitude();
		double lng = location.getLongitude();

		LatLng point  = new LatLng(lat, lng);

		MarkerOptions markerOpt  = new MarkerOptions();
		markerOpt.position(point);
		markerOpt.title(szName);
		markerOpt.draggable(false);
		markerOpt.visible(true);
		markerOpt.anchor(0.5f, 0.5f);
		markerOpt.icon(BitmapDescriptorFactory.defaultMarker
				(BitmapDescriptorFactory.HUE_GREEN));

		gmap.addMarker(markerOpt);

	}

	private void showMarkerMe(double lat, double lng){
		// The first call creates the marker and keeps it in meMarker; later calls only move it.
		if (meMarker == null) meMarker = gmap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title("我在這裡"));
		else meMarker.setPosition(new LatLng(lat, lng));
	}
}
