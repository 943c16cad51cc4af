/*
 * Shows the plant maintenance requests for the account stored under "publicacc" as a sortable list
 * loaded from PlantRequest.php. onCreate sets up edge-to-edge insets, reads screen density and a
 * cached base64 banner from shared preferences, then initialize wires the buttons and adapter and
 * sends the first getOrderList request while a progress dialog shows. volleyResponseString refills
 * commonFormList in place, and because the adapter holds that same list, notifyDataSetChanged is
 * enough to redraw it. Tapping a row opens a details dialog, and unreviewed requests also get a
 * cancel button whose successful reply, through volleyResponseReload, fetches the list again. The
 * sort listeners share one direction flag.
 */
package com.ixnevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.adapter.ItemListAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CommonForm;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlantList extends Activity {

	
	VolleyNetworkController volleyNC;
	UserInfo userInfo;
	boolean isList = true;
	/**
	 * The adapter is built on this exact instance, so the list must be changed in place (clear,
	 * add, sort) and never reassigned, or the adapter would keep drawing the old list.
	 */
	private ArrayList<CommonForm> commonFormList;  //從JSONArray資料取出並放入ArrayList
	ItemListAdapter listAdapter;   //設定ArrayAdapte,才可以更新
	ListView listViewListing;
	TextView tvPageUp;
	/**
	 * Shared by every sort listener, and each click flips it: true sorts ascending. For example,
	 * after one date click (false to true, ascending), a name click flips it back to false and
	 * gives name descending.
	 */
	boolean isDateSort = false;
	private SharedPreferences spfs = null;
	
	/**
	 * Static so the static decodeBase64 can read it; onCreate overwrites it from preferences
	 * before the banner is decoded.
	 */
	static float density = 1.0f ;
	/**
	 * Stretches the decoded image to 360 by 49 density units, ignoring its aspect ratio, with
	 * filtering off; a null return leaves the banner ImageView blank.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		Bitmap bmp = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
		// 沒有可解碼的圖片資料時不顯示橫幅
		if (bmp == null)
			return null;
		// The int cast truncates, e.g. density 1.5 gives 540 by 73 pixels because 49 times 1.5 is
		// 73.5.
		int width = (int) (360 * density);
		int height = (int) (49 * density);
		return Bitmap.createScaledBitmap(bmp, width, height, false);
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.threeinfolist);
		// Edge to Edge 設定
		androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		// With the window drawing behind the system bars, the content root is padded by the bar
		// insets so the list and buttons are not hidden under them; the insets are returned
		// unconsumed.
		androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
		    androidx.core.graphics.Insets systemBars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
		    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
		    return insets;
		});
		// 淺色狀態列，狀態列文字顯示為深色
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(Color.WHITE);
		spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
		
		/***抓取設定檔的解析度***/
		density = spfs.getFloat("density", 1.0f);
		// The banner string is stored under company id plus company name plus "top_bar", with
		// "_bmp" appended.
		String key = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";
		ImageView Front_Topimg = (ImageView) this.findViewById(R.id.image_banner);
		Front_Topimg.setImageBitmap(decodeBase64(spfs.getString(key + "_bmp", "")));
		
		// initialize must run first, because setClickListen uses btOrderService and
		// listViewListing, which are assigned there.
		initialize();
		setClickListen();
	}
	
	private void initialize()
	{
		volleyNC = new VolleyNetworkController(this);
		userInfo = new UserInfo();
		BottomView bv = new BottomView(this);
		
		HeadView hv = new HeadView(this, volleyNC, userInfo);
		btSort1 = (Button)findViewById(R.id.button1);
		btSort2 = (Button)findViewById(R.id.button2);
		btSort3 = (Button)findViewById(R.id.button3);
		btSort4 = (Button)findViewById(R.id.button4);
		// Only date, name and status sorting are offered; the second button is hidden.
		btSort2.setVisibility(android.view.View.GONE);
		btSort4.setOnClickListener(clickToSortStatus);
		btSort3.setOnClickListener(clickToSortTitle);
		btSort1.setOnClickListener(clickToSortDate);
		btSort4.setText("狀態");
		btSort3.setText("名稱");
		btSort1.setText("使用日期");
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("植栽維養");
		TextView tvPgDown = (TextView)findViewById(R.id.tvPageUp);
		tvPgDown.setOnClickListener(clickToPageUp);  //返回上頁
		tvPageUp = (TextView)findViewById(R.id.tvPageUp);
		
		listViewListing = (ListView)findViewById(R.id.listView1);
		
		btOrderService = (Button)findViewById(R.id.btOrderService);
		btOrderService.setVisibility(Button.VISIBLE);
		
		ImageView imgPlus = (ImageView)findViewById(R.id.imagePlus);
		imgPlus.setVisibility(ImageView.VISIBLE);
		
		commonFormList = new ArrayList<CommonForm>();  //從JSONArray資料取出並放入ArrayList
		
		listAdapter = new ItemListAdapter(commonFormList,this,"PlantRequest"); //設定ArrayAdapter,才可以更新
		
		listViewListing.setAdapter(listAdapter);
		
		// The dialog is created only if none exists, and whichever response or error listener runs
		// first cancels it.
		if(pd == null)
		pd = ProgressDialog.show(this, null, getString(R.string.dataProcessing));
		
        String[] keyss = {"mode","func","faccount"};
        String[] contentss = {"PlantRequest","getOrderList",spfs.getString("publicacc", null)};
        Logger.d("錯誤",  spfs.getString("publicacc", null));
        // The reply is parsed by volleyResponseString, which replaces the list contents.
        volleyNC.getPublicData(keyss, contentss, "PlantRequest.php", volleyResponseString, volleyResponseError);
	}
	
	private void setClickListen()
	{
		btOrderService.setOnClickListener(clickToOrder);
		listViewListing.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row clicks stay off while the dialog is open; either dialog button or the error
				// listener turns them back on.
				listViewListing.setClickable(false);
				String orderText = "日期："+commonFormList.get(position).getDate()
						+"\n"+"時間："+commonFormList.get(position).getTime()
						+"\n"+"設施："+commonFormList.get(position).getTitle();
				
				String orderNo=commonFormList.get(position).getOrderno();
				
				dialog(orderText,orderNo,commonFormList.get(position).getStatus());
			}
		});
	}
	
	//點選取消預約的動作
	protected void dialog(String msg,String orderno,String Getstatus) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("預約資訊");
		builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listViewListing.setClickable(true);
			}
		});
		// Only requests whose status is one of the two unreviewed spellings can be cancelled.
		if(Getstatus.equals("未審") || Getstatus.equals("未審核")){
			builder.setNegativeButton("取消預約", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
		            String[] keyss = {"mode","func","orderno","userid"};
		            String[] contentss = {"PlantRequest","cancelOrder",orderno,spfs.getString("userid", null)};
		            // The reply goes to volleyResponseReload, which asks for the list again only
		            // when the cancel succeeded.
		            volleyNC.getPublicData(keyss, contentss, "PlantRequest.php", volleyResponseReload, volleyResponseError);
					dialog.dismiss();
					listViewListing.setClickable(true);
				}
			});
		}
		builder.create().show();
	}
	
	
	private ProgressDialog pd = null;
	//執行點「返回」的動作
	View.OnClickListener clickToPageUp = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Closes this screen and returns to the previous activity.
			finish();
		}		
	};
	//點申請按鈕所執行的動作
	View.OnClickListener clickToOrder = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// PlantPage starts a new request; when it closes, onResume reloads the list.
			Intent intent = new Intent(PlantList.this, PlantPage.class);
			startActivity(intent);
		}
	};

	//從資料庫重新取得列表資料
	private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Logger.d("Volleysss", "response : "+response);
			if(pd != null && pd.isShowing())
				pd.cancel();
			JSONObject responseObject;
			try {
				responseObject = new JSONObject(response);
				int status = responseObject.getInt("status") ;
				if(status ==1){
					// The list is cleared before parsing, so a bad element throws out of the loop
					// and leaves only the items added before it, without an adapter notify.
					commonFormList.clear();
					if(isList){
						JSONArray jsonArray = responseObject.getJSONArray("jasonarray");
						int jsonLength = jsonArray.length();
						for(int i = 0; i < jsonLength ;i++){
							JSONObject object = new JSONObject(jsonArray.getString(i));
							CommonForm tempForm = new CommonForm();
							// Fields map from order_no, order_date, order_time, order_fname and
							// order_status, in that order.
							tempForm.setPubFacility(object.getString("order_no"), object.getString("order_date"), object.getString("order_time"), 
									object.getString("order_fname"), object.getString("order_status"), "");
							commonFormList.add(tempForm);
						}
					}
					// Redraws from the same list the adapter holds; no new adapter is needed.
					listAdapter.notifyDataSetChanged(); //通知直接更新列表
					isList = true;
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	private Response.Listener<String> volleyResponseReload = new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			Logger.d("Volleysssssssss", "response : "+response);
			if(pd != null && pd.isShowing())
				pd.cancel();
			JSONObject responseObject;
			try {
				responseObject = new JSONObject(response);
				// A status other than 1 means the cancel was not accepted, and the current list is
				// kept.
				int status = responseObject.getInt("status") ;
				if(status ==1){
                    String[] keyss = {"mode","func","faccount"};
                    String[] contentss = {"PlantRequest","getOrderList",spfs.getString("publicacc", null)};
                    Logger.d("0000",  spfs.getString("publicacc", null));
                    volleyNC.getPublicData(keyss, contentss, "PlantRequest.php", volleyResponseString, volleyResponseError);	
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Replaces the network controller with a fresh one and then undoes the waiting state:
			// rows become clickable and the progress dialog closes.
			Logger.d("Volley", "VolleyError = "+error);
			volleyNC = new VolleyNetworkController(PlantList.this);
			listViewListing.setClickable(true);
			if(pd != null && pd.isShowing())
				pd.cancel();
		}
	};

	
	@Override
	public void onResume() {
		super.onResume();
		// Recreates the controller only if it is missing, then requests the list. onResume also
		// follows onCreate, so the first launch sends getOrderList twice; this is also how the
		// list refreshes after PlantPage.
		if(volleyNC == null)
			volleyNC = new VolleyNetworkController(this);
		
        String[] keyss = {"mode","func","faccount"};
        String[] contentss = {"PlantRequest","getOrderList",spfs.getString("publicacc", null)};
        volleyNC.getPublicData(keyss, contentss, "PlantRequest.php", volleyResponseString, volleyResponseError);	
    } 
	
	Button btOrderService,btSort1,btSort2,btSort3,btSort4;
	/*****依日期排序*******/
	View.OnClickListener clickToSortDate = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			// Each click reverses the direction left by the previous sort click, whichever column
			// that sort used.
			isDateSort = !isDateSort;
			Collections.sort(commonFormList, new Comparator<Object>()
			{
				@Override
				public int compare(Object obj1, Object obj2) 
				{
					// The casts work because the list holds only CommonForm objects.
					CommonForm com1 = (CommonForm)obj1;
					CommonForm com2 = (CommonForm)obj2;
					if(isDateSort)
						return com1.getDate().compareTo(com2.getDate());
					else
						return com2.getDate().compareTo(com1.getDate());
				}
			});
			listAdapter.notifyDataSetChanged();
		}		
	};
	/*****依名稱排序*******/
	View.OnClickListener clickToSortTitle = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			// Toggles the same flag as the date sort, so name sorting continues the alternation
			// rather than keeping its own direction.
			isDateSort = !isDateSort;
			Collections.sort(commonFormList, new Comparator<Object>()
			{
				@Override
				public int compare(Object obj1, Object obj2) 
				{
					CommonForm com1 = (CommonForm)obj1;
					CommonForm com2 = (CommonForm)obj2;
					if(isDateSort)
						return com1.getTitle().compareTo(com2.getTitle());
					else
						return com2.getTitle().compareTo(com1.getTitle());
				}
			});
			listAdapter.notifyDataSetChanged();
		}		
	};
	/*****依時間排序*******/
	View.OnClickListener clickToSortTime = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			// Same toggle-and-sort pattern, keyed on each entry's time.
			isDateSort = !isDateSort;
			Collections.sort(commonFormList, new Comparator<Object>()
			{
				@Override
				public int compare(Object obj1, Object obj2) 
				{
					CommonForm com1 = (CommonForm)obj1;
					CommonForm com2 = (CommonForm)obj2;
					if(isDateSort)
						return com1.getTime().compareTo(com2.getTime());
					else
						return com2.getTime().compareTo(com1.getTime());
				}
			});
			listAdapter.notifyDataSetChanged();
		}		
	};	
	
	/*****依狀態排序*******/
	View.OnClickListener clickToSortStatus = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0) {
			// Status values are compared as returned by CommonForm, so rows group by identical
			// status text.
			isDateSort = !isDateSort;
			Collections.sort(commonFormList, new Comparator<Object>()
			{
				@Override
				public int compare(Object obj1, Object obj2) 
				{
					CommonForm com1 = (CommonForm)obj1;
					CommonForm com2 = (CommonForm)obj2;
					if(isDateSort)
						return com1.getStatus().compareTo(com2.getStatus());
					else
						return com2.getStatus().compareTo(com1.getStatus());
				}
			});
			// The sort changed the adapter's list in place, so a notify is enough to redraw.
			listAdapter.notifyDataSetChanged();
		}		
	};	
	

}
