/*
 * Shows a user's paged history from AddPoint.php in one of two modes, chosen by the "mod" intent
 * extra: point records for "PointsLog" and deposit/charge records for any other value. onCreate
 * loads saved preferences and the banner, then initialize() binds views, hides the other mode's
 * controls and requests page 1. Filter taps and scrolling to the end of the list send further
 * requests through the shared VolleyNetworkController. Each response listener appends raw rows to
 * commonFormListAll, rebuilds the adapter-backed commonFormList with adjacent duplicate timestamps
 * collapsed, and refreshes the list, while the error listener rolls back the page counter. The
 * fields page, totalDataCount, both filter types and the single ProgressDialog are shared by all
 * of these paths.
 */
package com.ixnevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.adapter.ItemListAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CommonForm;
import com.ixnevan.module.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositLog extends Activity{
	/**
	 * Static, so it is shared by every instance and by decodeBase64; it stays 1 until onCreate
	 * loads the stored screen density, which then scales the banner.
	 */
	static float			density				=1f;
	
	ImageView				imageHelp;
    TextView 								tvPageUp;
    private TextView 						tvPointTotal, tvGiftPoints, tvDepositPoints;//點數log用
    private TextView 						tvStatusAll, tvStatus1, tvStatus2, tvStatus3, tvPointLog1, tvPointLog2, tvPointLog3, tvPointLog4;//儲值與點數篩選用
    ListView 								listViewListing;
    ItemListAdapter 						listAdapter;
    /**
     * commonFormListAll keeps every raw row of the pages loaded so far, and totalDataCount is
     * compared with it. commonFormList is the list the adapter holds, rebuilt from the raw rows
     * with adjacent duplicates dropped, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<CommonForm>			commonFormList, commonFormListAll;    
    VolleyNetworkController                 volleyNC;
    /**
     * Values are indexes into CHARGE_TYPE (1 "paid", 2 "unpaid", 3 "expired", 0 "all"); when a
     * filter other than all is chosen, a response row's type is this value minus one.
     */
    private final int						CHARGE_ALL=0, CHARGE_UNPAID=2, CHARGE_PAID=1, CHARGE_EXPIRED=3;//儲值log type
    /**
     * Values index POINTS_TYPE directly and are also stored as the row type string; for example,
     * REWARD sends request type "reward" and gives rows type "3".
     */
    private final int						BUY_COST=0, REWARD_COST=1, BUY=2, REWARD=3;//點數log type
    private final String[]					CHARGE_TYPE = {"all", "paid", "unpaid", "expired"};//充值種類
    private final String[]					POINTS_TYPE = {"buy_cost", "reward_cost", "buy", "reward"};//點數種類
    /**
     * While true, the response listeners parse and append result rows; otherwise they would only
     * update counters, totals and the adapter.
     */
    boolean									isList=true;
    private SharedPreferences 				spfs=null;
    UserInfo 								userInfo;
    /**
     * page is the 1-based page number sent with each request; totalDataCount is the server's
     * data_total for the current filter and decides whether reaching the list end asks for another
     * page.
     */
    private int								page=1, totalDataCount=0;//列表分頁用
    /**
     * Set once from the intent in onCreate; "PointsLog" selects points mode and any other value
     * selects deposit mode.
     */
    private String 							mod="";//點數紀錄或儲值紀錄
    private int								charge_button_type=0;//儲值塞選
    private int								points_button_type=0;//點數塞選type
    /**
     * One dialog is created on first use and reshown afterwards; each listener cancels it when a
     * response or an error arrives.
     */
    private ProgressDialog 					pd=null;
    
    /**
     * Decodes a Base64 image string and scales it to a fixed banner size in device pixels. It
     * returns null when the bytes do not form a bitmap, and the caller then sets no image.
     */
    public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		Bitmap map= BitmapFactory.decodeByteArray(decodedByte, 0,decodedByte.length);
		if(map==null){
			return null;
		}

		// Target size is 360 by 49 multiplied by density, so at density 2.0 the bitmap becomes 720
		// by 98; filtering is off.
		map=Bitmap.createScaledBitmap(map, (int)(360*density),(int)(49*density), false);
		return map;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_log);
    	// Content is drawn behind the system bars, so the listener below pads the content view by
    	// the bar insets to keep the layout clear of the status and navigation bars.
    	WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
    		Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
    		v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
    		return insets;
    	});
    	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    	getWindow().setStatusBarColor(Color.WHITE);

		spfs=this.getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
		
		// density must be loaded before decodeBase64 runs below, or the banner would be scaled
		// with the default of 1.
		density=spfs.getFloat("density", 1);
		// mod must be set before initialize(), which passes it to the adapter and branches on it;
		// a missing "mod" extra leaves it null, and the equals call there throws.
		mod = getIntent().getExtras().getString("mod");

		String comid=spfs.getString("comid", "");
		String comname=spfs.getString("comname", "");
		String item="top_bar";
		// The banner is cached in preferences under comid + comname + "top_bar" followed by
		// "_bmp".
		String id=comid+comname+item;
		ImageView ivBanner=(ImageView) findViewById(R.id.image_banner);
		String bmp=spfs.getString(id+"_bmp", "");
		Bitmap map=decodeBase64(bmp);
		ivBanner.setImageBitmap(map);

        // initialize() must run before setClickListen(), which attaches listeners to the views
        // that initialize() looks up.
        initialize();
        setClickListen();
    }

    /**
     * Creates the network controller and user info and binds views. Then, for the chosen mode, it
     * hides the other mode's controls, selects the first filter and fires the page-1 request.
     */
    private void initialize(){
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo();
        
        BottomView bottomView=new BottomView(this);
        HeadView headView=new HeadView(this, volleyNC, userInfo);

		imageHelp = (ImageView)findViewById(R.id.imageHelp);
		tvPointTotal = (TextView)findViewById(R.id.tvPointTotal);
		tvGiftPoints = (TextView)findViewById(R.id.tvGiftPoints);
		tvDepositPoints = (TextView)findViewById(R.id.tvDepositPoints);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tvPageUp)).setOnClickListener(clickToPageUp);
		tvPageUp = (TextView)findViewById(R.id.tvPageUp);

		tvStatusAll = (TextView) findViewById(R.id.tvStatusAll);
		tvStatus1 = (TextView) findViewById(R.id.tvStatus1);
		tvStatus2 = (TextView) findViewById(R.id.tvStatus2);
		tvStatus3 = (TextView) findViewById(R.id.tvStatus3);
		tvPointLog1 = (TextView) findViewById(R.id.tvPointLog1);
		tvPointLog2 = (TextView) findViewById(R.id.tvPointLog2);
		tvPointLog3 = (TextView) findViewById(R.id.tvPointLog3);
		tvPointLog4 = (TextView) findViewById(R.id.tvPointLog4);

        listViewListing = (ListView) findViewById(R.id.listView1);
        
        commonFormList = new ArrayList<CommonForm>();
        commonFormListAll = new ArrayList<CommonForm>();
        // The adapter keeps a reference to commonFormList, so later code only clears and adds to
        // that list and never reassigns it.
        listAdapter = new ItemListAdapter(commonFormList, this, mod);
        listViewListing.setAdapter(listAdapter);
        
        // Points mode hides the help icon and the deposit status buttons, selects BUY_COST (0),
        // and requests page 1 of point_history with type "buy_cost".
        if(mod.equals("PointsLog")){//點數log
        	imageHelp.setVisibility(View.GONE);
        	((LinearLayout) findViewById(R.id.llDepositStatusButtons)).setVisibility(View.GONE);//儲值塞選隱藏
        	TextView tvTitle1 = (TextView)findViewById(R.id.tvTitle);
        	tvTitle1.setText("點數紀錄");//改名
        	
        	// Resetting the page and clearing the raw rows before the first request makes the
        	// response start the list from scratch.
        	page=1;
        	commonFormListAll.clear();
        	points_button_type=0;
        	setPointsLogFilter();
        	if(pd==null){//資料跟著變化
        		pd = ProgressDialog.show(this, null, getString(R.string.dataProcessing));
        	}else{
        		pd.show();
        	}
        	
        	String[] keys = { "mode", "user_id", "type", "page"};
        	String[] values = { "point_history", spfs.getString("userid", ""), POINTS_TYPE[points_button_type], ""+page};
        	volleyNC.getFeatureData2(keys, values, "AddPoint.php", volleyResponsePointsLog, volleyResponseError);
        }else{//儲值log
        	((LinearLayout) findViewById(R.id.linearLayout1)).setVisibility(View.GONE);//點數title隱藏
        	((LinearLayout) findViewById(R.id.llPointsLogType)).setVisibility(View.GONE);//點數塞選按鈕隱藏
        	((LinearLayout) findViewById(R.id.llLogBg)).setBackground(null);
        	TextView tvTitle1 = (TextView)findViewById(R.id.tvTitle);
        	tvTitle1.setText("儲值紀錄");//改名
        	
        	page=1;
        	commonFormListAll.clear();
        	charge_button_type=0;
        	setDepositStatusFilter();
        	if(pd==null){//資料跟著變化
        		pd = ProgressDialog.show(this, null, getString(R.string.dataProcessing));
        	}else{
        		pd.show();
        	}
        	
        	String[] keys = { "mode", "user_id", "type", "page"};
        	String[] values = { "charge_history", spfs.getString("userid", ""), CHARGE_TYPE[charge_button_type], ""+page};
        	volleyNC.getFeatureData2(keys, values, "AddPoint.php", volleyResponseChargeLog, volleyResponseError);
        }
    }

    /**
     * Wires paging on scroll, plus the filter and help taps; the list and filter views must
     * already be bound.
     */
    private void setClickListen(){
    	listViewListing.setOnScrollListener(new AbsListView.OnScrollListener() {
    		@Override
    		public void onScrollStateChanged(AbsListView v, int arg1) {
    			switch (arg1) {
    			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    				break;
    			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
    				// Loads another page only when scrolling stops with the last row visible and
    				// fewer raw rows are held than data_total. For example, with data_total 25 and
    				// 20 rows held, page 1 becomes 2 and the response appends. The check counts
    				// raw rows, not the deduplicated rows shown, so collapsed duplicates do not
    				// stop paging.
    				if (v.getLastVisiblePosition()==(v.getCount()-1) && 
    						totalDataCount>commonFormListAll.size()) {
    					// page is advanced before the request and is rolled back by
    					// volleyResponseError, so a failed page is requested again on the next
    					// scroll.
    					page++;
    				    // 重新載入資料
    					if(pd==null){//資料跟著變化
    		        		pd = ProgressDialog.show(DepositLog.this, null, getString(R.string.dataProcessing));
    		        	}else{
    		        		pd.show();
    		        	}
    					
    					// The request repeats the current mode and filter, so the new page
    					// continues the same list.
    					if(mod.equals("PointsLog")){//點數log
    						String[] keys = { "mode", "user_id", "type", "page"};
    						String[] values = { "point_history", spfs.getString("userid", ""), POINTS_TYPE[points_button_type], ""+page};
    						volleyNC.getFeatureData2(keys, values, "AddPoint.php", volleyResponsePointsLog, volleyResponseError);
    					}else{
    						String[] keys = { "mode", "user_id", "type", "page"};
    						String[] values = { "charge_history", spfs.getString("userid", ""), CHARGE_TYPE[charge_button_type], ""+page};
    						volleyNC.getFeatureData2(keys, values, "AddPoint.php", volleyResponseChargeLog, volleyResponseError);
    					}
    				}
					v.getFirstVisiblePosition();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				default:
					break;
				}
    		}
    		
    		@Override
    		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
    			
    		}
    	});

		tvStatusAll.setOnClickListener(clickToChargeLog);
		tvStatus1.setOnClickListener(clickToChargeLog);
		tvStatus2.setOnClickListener(clickToChargeLog);
		tvStatus3.setOnClickListener(clickToChargeLog);
		
		imageHelp.setOnClickListener(clickToHelp);
		
		tvPointLog1.setOnClickListener(clickToPointsLog);
		tvPointLog2.setOnClickListener(clickToPointsLog);
		tvPointLog3.setOnClickListener(clickToPointsLog);
		tvPointLog4.setOnClickListener(clickToPointsLog);
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	if(volleyNC==null){
    		volleyNC = new VolleyNetworkController(this);
    	}
	}

	View.OnClickListener clickToPageUp=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	finish();
        }
    };
    
    /**
     * Maps the tapped button to a filter: tvStatus1 is unpaid (2), tvStatus2 is paid (1), and any
     * view other than these and tvStatusAll is expired (3). It then highlights that button,
     * returns to page 1 and requests charge_history with that filter's name.
     */
    View.OnClickListener clickToChargeLog=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if(v.equals(tvStatusAll)){
        		charge_button_type=CHARGE_ALL;
        	}else if(v.equals(tvStatus1)){
        		charge_button_type=CHARGE_UNPAID;
        	}else if(v.equals(tvStatus2)){
        		charge_button_type=CHARGE_PAID;
        	}else{
        		charge_button_type=CHARGE_EXPIRED;
        	}
        	setDepositStatusFilter();
        	
        	page=1;
        	// The response appends to this list, so without clearing it the old filter's rows
        	// would stay; totalDataCount keeps the old filter's value until the response replaces
        	// it.
        	commonFormListAll.clear();
        	if(pd==null){//資料跟著變化
        		pd = ProgressDialog.show(DepositLog.this, null, getString(R.string.dataProcessing));
        	}else{
        		pd.show();
        	}
        	
        	String[] keys = { "mode", "user_id", "type", "page"};
        	String[] values = { "charge_history", spfs.getString("userid", ""), CHARGE_TYPE[charge_button_type], ""+page};
        	volleyNC.getFeatureData2(keys, values, "AddPoint.php", volleyResponseChargeLog, volleyResponseError);
        }
    };
    
    View.OnClickListener clickToPointsLog=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Maps the tapped button to BUY_COST, REWARD_COST or BUY, and any other view to
        	// REWARD. It then highlights that button, restarts at page 1 and requests
        	// point_history with that type.
        	if(v.equals(tvPointLog1)){//儲值點數預扣
        		points_button_type=BUY_COST;
        	}else if(v.equals(tvPointLog2)){//贈送點數預扣
        		points_button_type=REWARD_COST;
        	}else if(v.equals(tvPointLog3)){//儲值
        		points_button_type=BUY;
        	}else{//贈送
        		points_button_type=REWARD;
        	}
        	setPointsLogFilter();
        	
        	page=1;
        	commonFormListAll.clear();
        	if(pd==null){//資料跟著變化
        		pd = ProgressDialog.show(DepositLog.this, null, getString(R.string.dataProcessing));
        	}else{
        		pd.show();
        	}
        	
        	String[] keys = { "mode", "user_id", "type", "page"};
        	String[] values = { "point_history", spfs.getString("userid", ""), POINTS_TYPE[points_button_type], ""+page};
        	volleyNC.getFeatureData2(keys, values, "AddPoint.php", volleyResponsePointsLog, volleyResponseError);
        }
    };
    
    View.OnClickListener clickToHelp=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	showHelpDialog();
        }
    };
    
    /**
     * Handles charge_history responses. On status 1 it stores data_total, appends each row to
     * commonFormListAll and rebuilds commonFormList; any other status clears the shown list and
     * toasts the server's error text. A missing required key throws JSONException, which is caught
     * below with a toast, and rows parsed before it remain in commonFormListAll.
     */
    private Response.Listener<String> volleyResponseChargeLog=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
        	// The dialog is closed first, so it goes away even when parsing fails.
        	if(pd!=null&&pd.isShowing()){
        	    pd.cancel();
        	}
        	
        	try {
        		JSONObject jObj = new JSONObject(response);
        		int status = jObj.getInt("status");
				if(status==1){
					int data_total = jObj.getInt("data_total");
					if(totalDataCount!=data_total){
						totalDataCount=data_total;
					}

					if(isList){
						JSONArray jArray = jObj.getJSONArray("result");
						int num = jArray.length();
						JSONObject jData;
						for(int i=0;i<num;i++){
				            jData = new JSONObject(jArray.getString(i));
				            String type, qrcode;
				            
				            CommonForm commonForm = new CommonForm();
				            
				            try{
				            	// A missing qrcode key and the literal text "null" both become an
				            	// empty string before reaching the adapter.
				            	qrcode=jData.getString("qrcode");
				            }catch(Exception e){
				            	qrcode="";
				            }
				            if(qrcode.equals("null")){
				            	qrcode="";
				            }

				            // With a filter set, the row type comes from the filter rather than
				            // charge_check: paid (1) gives "0", unpaid (2) gives "1" and expired
				            // (3) gives "2". Under all, charge_check is used as returned.
				            if(charge_button_type!=CHARGE_ALL){
				            	type = ""+(charge_button_type-1);
				            }else{
				            	type = ""+jData.getInt("charge_check");
				            }
				            
				            // point, handling_fee_money and handling_fee_type are read as integers
				            // and turned into strings; a missing or non-numeric value throws
				            // JSONException.
				            commonForm.setDepositLog(""+jData.getInt("point"), jData.getString("created_at"), type, qrcode,
				            		""+jData.getInt("handling_fee_money"), ""+jData.getInt("handling_fee_type"),
				            		jData.getString("memo"));
				            commonFormListAll.add(commonForm);
				        }
						// Copies only the seven fields below into new CommonForm objects, so the
						// shown list does not hold the same objects as commonFormListAll.
						ArrayList<CommonForm> list=new ArrayList<>();
						commonFormList.clear();
						for(int i=0;i<commonFormListAll.size();i++){
							CommonForm commonForm = new CommonForm();
							commonForm.setAmount(commonFormListAll.get(i).getAmount());
							commonForm.set_createTime(commonFormListAll.get(i).get_createTime());
							commonForm.setStatus(commonFormListAll.get(i).getStatus());
							commonForm.setQRCode(commonFormListAll.get(i).getQRCode());
							commonForm.setPrice(commonFormListAll.get(i).getPrice());
							commonForm.setType(commonFormListAll.get(i).getType());
							commonForm.setContent(commonFormListAll.get(i).getContent());
							list.add(commonForm);
						}
						// Collapses each run of adjacent rows with equal creation times to the
						// first row of the run; for example, times A, A, B, A give A, B, A. temp
						// holds the pending row, which is added when a different time follows and
						// once more after the loop.
						CommonForm temp=null;
						for(int i=0;i<list.size();i++){
							CommonForm item=list.get(i);
							if(temp!=null){
								if(temp.get_createTime().equals(item.get_createTime())){
									continue;
								}else {
									commonFormList.add(temp);
								}
							}
							temp=item;
						}
						if(temp!=null){
							commonFormList.add(temp);
						}
					}
			        listAdapter.notifyDataSetChanged();
			        isList=true;
				}else{
					// Only the shown list is cleared here; commonFormListAll, page and
					// totalDataCount keep their values.
					String msg = jObj.getString("error");
					commonFormList.clear();
					listAdapter.notifyDataSetChanged();
					
					Toast.makeText(DepositLog.this, msg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(DepositLog.this, "發生錯誤，請聯絡服務人員!("+e.getMessage()+")", Toast.LENGTH_LONG).show();
			}
        }
    };
    
    /**
     * Handles point_history responses like the charge listener, and also shows the point totals
     * from point_total in both the success and error branches.
     */
    private Response.Listener<String> volleyResponsePointsLog=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
        	if(pd!=null&&pd.isShowing()){
        	    pd.cancel();
        	}
        	
        	try {
        		JSONObject jObj = new JSONObject(response);
        		int status = jObj.getInt("status");
				if(status==1){
					int data_total = jObj.getInt("data_total");
					if(totalDataCount!=data_total){
						totalDataCount=data_total;
					}
					JSONObject jObjTotal = jObj.getJSONObject("point_total");
					int reward_point_total = jObjTotal.getInt("reward_point_total");
					int buy_point_total = jObjTotal.getInt("buy_point_total");
					tvGiftPoints.setText(""+reward_point_total);
		        	tvDepositPoints.setText(""+buy_point_total);
		        	// The total is the sum of the two counts; for example, reward 30 and buy 70
		        	// show 100.
		        	tvPointTotal.setText(""+(reward_point_total+buy_point_total));

					if(isList){
						JSONArray jArray = jObj.getJSONArray("result");
						int num = jArray.length();
						JSONObject jData;
						for(int j=0;j<num;j++){
				            jData = new JSONObject(jArray.getString(j));
				            String chargeTime, chargePower, chargeMoney, type, startTime, endTime;
				            
				            CommonForm commonForm = new CommonForm();
				            
				            // The row type is the selected filter index, not a field of the row.
				            type = ""+points_button_type;
				            // Only the two pre-deduction types read charge_time, charge_power and
				            // charge_money; for BUY and REWARD these stay blank and are not read.
				            if(points_button_type==BUY_COST || points_button_type==REWARD_COST){
				            	chargeTime=jData.getString("charge_time");
				            	chargePower=jData.getString("charge_power");
				            	chargeMoney=jData.getString("charge_money");
				            }else{
				            	chargeTime="";
				            	chargePower="";
				            	chargeMoney="";
				            }
				            
				            // A missing start_time becomes an empty string, and the literal "null"
				            // in either time becomes 未知; created_at is required.
				            try{
				            	startTime=jData.getString("start_time");
				            }catch(Exception e){
				            	startTime="";
				            }
				            endTime=jData.getString("created_at");
				            if(startTime.equals("null")){
				            	startTime="未知";
				            }
				            if(endTime.equals("null")){
				            	endTime="未知";
				            }
				            
				            commonForm.setPointsLog(""+jData.getInt("point"), startTime, endTime, chargeTime, chargePower, chargeMoney, type, jData.getString("memo"));
				            commonFormListAll.add(commonForm);
				        }
						
						ArrayList<CommonForm> list=new ArrayList<>();
						commonFormList.clear();
						// Copies only the eight fields below into new objects, so the shown list
						// does not share objects with the raw rows.
						for(int i=0;i<commonFormListAll.size();i++){
							CommonForm commonForm = new CommonForm();
							commonForm.setAmount(commonFormListAll.get(i).getAmount());
							commonForm.set_createTime(commonFormListAll.get(i).get_createTime());
							commonForm.setEndtime(commonFormListAll.get(i).getEndtime());
							commonForm.setStatus(commonFormListAll.get(i).getStatus());
							commonForm.setDu(commonFormListAll.get(i).getDu());
							commonForm.setPrice(commonFormListAll.get(i).getPrice());
							commonForm.setType(commonFormListAll.get(i).getType());
							commonForm.setContent(commonFormListAll.get(i).getContent());
							list.add(commonForm);
						}
						// Deduplicates on end time (created_at), keeping the first row of each
						// adjacent run, as the charge listener does.
						CommonForm temp=null;
						for(int i=0;i<list.size();i++){
							CommonForm item=list.get(i);
							if(temp!=null){
								if(temp.getEndtime().equals(item.getEndtime())){
									continue;
								}else {
									commonFormList.add(temp);
								}
							}
							temp=item;
						}
						if(temp!=null){
							commonFormList.add(temp);
						}
					}
			        listAdapter.notifyDataSetChanged();
			        isList=true;
				}else{
					String msg = jObj.getString("error");
					commonFormList.clear();
					listAdapter.notifyDataSetChanged();
					
					Toast.makeText(DepositLog.this, msg, Toast.LENGTH_SHORT).show();
					
					// point_total is read even on a non-success status; if it is absent,
					// JSONException goes to the catch and the totals keep their old text.
					JSONObject jObjTotal = jObj.getJSONObject("point_total");
					int reward_point_total = jObjTotal.getInt("reward_point_total");
					int buy_point_total = jObjTotal.getInt("buy_point_total");
					tvGiftPoints.setText(""+reward_point_total);
		        	tvDepositPoints.setText(""+buy_point_total);
		        	tvPointTotal.setText(""+(reward_point_total+buy_point_total));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(DepositLog.this, "發生錯誤，請聯絡服務人員!("+e.getMessage()+")", Toast.LENGTH_LONG).show();
			}
        }
    };
    
    /**
     * Shows a reservation info dialog whose message is msg followed by the order numbers, plus a
     * back button. Extra buttons depend on _date parsed as yyyy-MM-dd HH:mm:ss, on status, and on
     * qrcode.
     */
    protected void dialog(String msg, final ArrayList<String> orderArray, final String status,
    		final String f[], String val, String _date, String qrcode)
	{
		Calendar mCal = Calendar.getInstance();
		String s = new SimpleDateFormat("HH:mm").format(mCal.getTime());
		String sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mCal.getTime());
		AlertDialog.Builder builder=new AlertDialog.Builder(this);

		String dateString = _date;
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt;
		// If _date parses, a cancel button is offered when the order time is later than 30 minutes
		// from now and status is not 已取消/退回. For example, an order at 15:00 viewed at 14:20
		// qualifies, because 14:50 is before 15:00, but viewed at 14:40 it does not. A parse
		// failure skips both optional buttons, and the dialog still shows.
		try {
			dt = df.parse(dateString);
			Calendar dateTimr=Calendar.getInstance();
			dateTimr.setTime(dt);
			dateTimr.add(Calendar.MINUTE, 30);
			Date orderDate=dateTimr.getTime();
			
			Calendar orderCalendar=Calendar.getInstance();
			Calendar nowCalendar=Calendar.getInstance();
			Calendar nowCalendar2=Calendar.getInstance();
			orderCalendar.setTime(dt);
			nowCalendar.setTime(new Date());
			nowCalendar2.setTime(new Date());
			nowCalendar2.add(Calendar.MINUTE, 30);
			nowCalendar.add(Calendar.MINUTE, -30);
			if(nowCalendar2.before(orderCalendar) && !status.equals("已取消/退回")){
				builder.setNegativeButton("取消預約", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
			}
			
			// The QR Code button appears only for a non-empty qrcode, and tapping it dismisses the
			// dialog.
			if(qrcode.length()>0){
				builder.setNeutralButton("QR Code", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			
		} catch (ParseException e1) {
 			e1.printStackTrace();
 		}

		// For orders A1 and A2, the text ends with 預約單號：A1、A2; no separator follows the last
		// number.
		String message=msg+"\r\n預約單號：";
		for(int i=0;i<orderArray.size();i++){
			message+=orderArray.get(i);
			if(i!=orderArray.size()-1){
		        message+="、";
		    }
		}
		builder.setMessage(message);
		builder.setTitle("預約資訊");
		
		builder.setPositiveButton("返回", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		// For unreviewed statuses this sets the negative button again, replacing any set above,
		// because the builder keeps a single negative button.
		if(status.equals("未審")||status.equals("未審核")){
			builder.setNegativeButton("取消預約", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					try{
						// With several orders, the handler assembles a JSON object with mode
						// PubFacility, func cancelOrder and an orders array of orderno entries.
						// Exceptions are swallowed, and the dialog is dismissed in every case.
						if(orderArray.size()==1){
							String s = orderArray.get(0);
							String user_id=spfs.getString("userid", null);
						}else{
							JSONArray ary = new JSONArray();
							for (int i = 0; i < orderArray.size(); i++)
							{
								JSONObject oo = new JSONObject();
								oo.put("orderno", orderArray.get(i));
								ary.put(oo);
							}
							JSONObject data = new JSONObject();
							data.put("mode", "PubFacility");
							data.put("func", "cancelOrder");
							data.put("orders", ary);
						}
					}catch(Exception e){}
					dialog.dismiss();
				}
			});
		}
		AlertDialog alert = builder.create();
		alert.show();
	}
    
    /**
     * Shows msg in a TextView inside a non-cancelable dialog titled 公設預約, so only its confirm
     * button closes it.
     */
    private void showMessageDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("公設預約");
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		tv.setText(msg);
		tv.setLayoutParams(param);
		builder.setView(tv);
		builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		builder.create().show();
	}
    
    /**
     * On a network failure this replaces the controller, rolls page back unless it is already 1,
     * closes the progress dialog and toasts the error. The lists and totalDataCount are left
     * alone, so the rows already shown stay.
     */
    private Response.ErrorListener volleyResponseError=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	volleyNC=new VolleyNetworkController(DepositLog.this);
        	if(page>1){
        		page--;
        	}
        	if(pd!=null&&pd.isShowing()){
        	    pd.cancel();
        	}
        	
        	Toast.makeText(DepositLog.this, "發生錯誤，請聯絡服務人員!("+error.getMessage()+")", Toast.LENGTH_LONG).show();
        }
    };
    
    /**
     * Builds a help dialog with no title and a transparent background, which closes from its own
     * close button.
     */
    private void showHelpDialog(){
    	final Dialog dialog_info = new Dialog(this);  
        dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog_info.setContentView(R.layout.dialog_deposit_help);
        ImageButton close_button = (ImageButton) dialog_info.findViewById(R.id.btnClose);
		close_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog_info.dismiss();
			}
		});

        dialog_info.show();
        // setLayout is called after show() so that the full-width size applies to the window being
        // shown.
        dialog_info.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * Resets all four points buttons to their unselected images, then marks the one for
     * points_button_type; any value other than 0, 1 or 2 marks the fourth.
     */
    private void setPointsLogFilter(){
    	tvPointLog1.setBackgroundResource(R.drawable.deduct_log_deposit);
    	tvPointLog2.setBackgroundResource(R.drawable.deduct_log_free);
    	tvPointLog3.setBackgroundResource(R.drawable.log_deposit);
    	tvPointLog4.setBackgroundResource(R.drawable.log_free);
    	if(points_button_type==BUY_COST){//儲值點數預扣
    		tvPointLog1.setBackgroundResource(R.drawable.deduct_log_deposit_click);
    	}else if(points_button_type==REWARD_COST){//贈送點數預扣
    		tvPointLog2.setBackgroundResource(R.drawable.deduct_log_free_click);
    	}else if(points_button_type==BUY){//儲值
    		tvPointLog3.setBackgroundResource(R.drawable.log_deposit_click);
    	}else{//贈送
    		tvPointLog4.setBackgroundResource(R.drawable.log_free_click);
    	}
    }
    
    /**
     * Resets all four status buttons to their unselected images, then marks the current filter;
     * any value other than 0, 2 or 1 marks the expired button.
     */
    private void setDepositStatusFilter(){
    	tvStatusAll.setBackgroundResource(R.drawable.total_button_unclick);
    	tvStatus1.setBackgroundResource(R.drawable.unpaid_button_unclick);
    	tvStatus2.setBackgroundResource(R.drawable.paid_button_unclick);
    	tvStatus3.setBackgroundResource(R.drawable.overdue_button_unclick);
    	if(charge_button_type==CHARGE_ALL){
    		tvStatusAll.setBackgroundResource(R.drawable.total_button_click);
    	}else if(charge_button_type==CHARGE_UNPAID){
    		tvStatus1.setBackgroundResource(R.drawable.unpaid_button_click);
    	}else if(charge_button_type==CHARGE_PAID){
    		tvStatus2.setBackgroundResource(R.drawable.paid_button_click);
    	}else{
    		tvStatus3.setBackgroundResource(R.drawable.overdue_button_click);
    	}
    }
    
    
}
