/*
 * Shows one of many server-backed lists on a single screen, chosen by the "key" intent extra (mod)
 * and, within some modes, by the "func" extra. initialize reads the stored community and user ids
 * and sets the labels and sort listeners of four header buttons. It then builds an ItemListAdapter
 * over commonFormList and sends one Volley request; the request's listener parses the JSON reply
 * into CommonForm rows and calls notifyDataSetChanged. The sort listeners reorder commonFormList
 * in place and share one direction flag. The item-click listener branches on mod again to open a
 * detail screen, a nested ThreeInfoList, a dialog or a follow-up request. NoticeList and
 * Attendance load further pages on scroll, screens launched for a result trigger a reload when
 * they return resultCode 1, and an EventBus Refresh event carrying "refresh" rebuilds the whole
 * screen.
 */
package com.ixnevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.bumptech.glide.Glide;
import com.ixnevan.adapter.ItemListAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CallBackForViewComplete;
import com.ixnevan.module.CommonForm;
import com.ixnevan.module.CommonModule;
import com.ixnevan.module.GasInfo;
import com.ixnevan.module.NsstParam;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.CusToast;
import com.ixnevan.util.Logger;
import com.ixnevan.util.Refresh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreeInfoList extends Activity {
    private static String TAG = "ThreeInfoList";
    // 要呈現的項目編號
    int forResult = 1;

    /**
     * Header buttons whose labels and click listeners are assigned per mode in initialize; a mode
     * that needs fewer columns hides the rest with View.GONE, and some modes rebind a button after
     * its default listener was set.
     */
    Button btSort1, btSort2, btSort3, btSort4;
    /**
     * Bottom action button, looked up and made visible only in the modes that let the user create
     * an entry; its click goes to clickToOrder, which picks the screen to open and the request
     * code from mod.
     */
    Button btOrderService;
    // 回上頁按鈕
    TextView tvPageUp;

    /**
     * Main list; initialize attaches its adapter and item-click listener, and in NoticeList and
     * Attendance modes also a scroll listener that requests the next page.
     */
    ListView listViewListing;

    /**
     * Rebuilt on every initialize pass with a mode string as its third argument; every parsing
     * listener ends with notifyDataSetChanged on it, so it must exist before any reply arrives.
     */
    ItemListAdapter listAdapter;    // Adapter

    /**
     * Static so the static decodeBase64 can scale the banner with it; initialize loads the stored
     * value, and onMessageEvent resets it to 1 before initialize reads it again. Being static, it
     * is shared by every open ThreeInfoList.
     */
    static float density = 1;
    /**
     * Private preferences holding comid, userid, comname, density, the cached banner and
     * platformacc; RentSale, SecondHand, auto_reception and Video read ids here directly instead
     * of through userInfo, which is built from the same keys.
     */
    SharedPreferences spfs;
    /**
     * Network helper used by every request; onResume creates one if it is null, initialize always
     * creates a new one, and volleyResponseError replaces it after any failed request.
     */
    VolleyNetworkController volleyNC;

    /**
     * Built in initialize from the stored comid and userid; missing values become empty strings
     * and are then sent as they are in request bodies.
     */
    UserInfo userInfo;

    // 要呈現的mod
    String mod = null, strTitle = null;

    // 回傳結果
    private String result = "";

    // 需要快取的list
    private ArrayList<CommonForm> commonFormList, commonFormListAll;

    //判斷排序
    boolean isDateSort, isTypeSort, isTitleSort;

    //判斷部份點擊按鈕可用，部份不可用
    boolean isClickAlbe = true;

    private ArrayList<GasInfo> serviceList;//瓦斯資料

    /**
     * Page URL and post body from the "_url" and "_content" extras, read only in RentSale and
     * SecondHand; clickToOrder forwards both to DetailWebView when the user adds an entry.
     */
    String nsstURL, postData;
    
    /**
     * Sent as the func field of most requests; within Community, WenlinNews, ComRules, CityHall
     * and Attendance it also picks the title, the button labels and, for Attendance, the endpoint
     * path and the parser.
     */
    String func = "";
    /**
     * From the "is_business" extra; sent as a fifth field with the RepairService list request and
     * forwarded by clickToOrder and the admin repair click path.
     */
    String is_business = "";

    /**
     * Set to 1 only in the Video branch that asks for an RTSP URL; volleyResponseString then reads
     * customer_id for both the name and the location of each camera row.
     */
    int videoMode = 0;
    /**
     * One progress dialog reused across requests: callers run ProgressDialog.show when it is null
     * and show() otherwise, and most listeners, plus the error listener, cancel it when it is
     * showing.
     */
    private ProgressDialog pd = null;
    /**
     * Current page for NoticeList and Attendance; the scroll listeners raise it before each
     * request, onResume sets it back to 1 for NoticeList, and the Attendance listeners clear the
     * list only when it is 1.
     */
    private int page = 1;
    /**
     * Total row count the server sends with each paged reply; the scroll listeners ask for another
     * page only while the loaded count is below it. E.g. with 45 total and 40 loaded one more page
     * is requested, with 45 loaded none.
     */
    private int totalDataCount = 0;
    /**
     * Working copies of the name, location and URL of the camera row being parsed; each Video row
     * copies them into its own CommonForm, so after parsing they hold the last row's values.
     */
    String rname, rlocayion, rurl;

    /**
     * Receives Refresh events on the main thread; only the message "refresh" rebuilds the screen.
     * pd is dropped first so initialize opens a new dialog instead of reshowing the old one, and
     * density returns to 1 until initialize loads the stored value. result is emptied afterwards,
     * so it never carries a message into the next event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Refresh refresh) {
        result = refresh.getMessage();
        if (result.equals("refresh")) {
            Logger.d("重整", result);
            pd = null;
            density = 1;
            // initialize makes new lists and a new adapter and sends the mode's first request
            // again, so the rows, the sort order and the click listeners from before are all
            // replaced rather than merged.
            initialize();
            setClickListen();
        }
        result = null;
    }


    /**
     * Callback for item views that report a value for a row: it posts setGasDu to CommonList.php
     * with the row's id as gasid and the reported value as du, the same request as the GasMeter
     * input dialog, and volleyResponseCommon then reloads the list. positoin indexes
     * commonFormList, so it must be a position in that list.
     */
    CallBackForViewComplete CBFC = new CallBackForViewComplete() {
        @Override
        public void ItemViewSuccess(Object obj, int positoin) {
            String[] keys = {"mode", "func", "comid", "userid", "gasid", "du"};

            Logger.d("", "userInfo.get_comid() = " + userInfo.get_comid()
                    + " userInfo.get_userid() = " + userInfo.get_userid()
                    + " get_id = " + commonFormList.get(positoin).get_id()
                    + " du = " + String.valueOf(obj));

            // Values line up with keys by index; String.valueOf turns a null obj into the text
            // "null" instead of failing, so that text would be sent as du.
            String[] values = {"CommonList", "setGasDu", userInfo.get_comid(), userInfo.get_userid(), String.valueOf(commonFormList.get(positoin).get_id()), String.valueOf(obj)};
            volleyNC.getFeatureData(keys, values, "CommonList.php", volleyResponseCommon, volleyResponseError);
        }
    };

    /**
     * Sets the layout, lets content draw behind the system bars and pads the root by the bar
     * insets so the list is not hidden under them. EventBus registration happens before initialize
     * so no Refresh posted after this point is missed. onResume runs next, which is where
     * NoticeList mode sends its first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.threeinfolist);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // The listener returns the insets unchanged so child views still receive them; the padding
        // is reapplied each time the insets change, e.g. after a rotation or when the bars appear.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Dark status-bar icons on a white status bar; both settings apply to this activity's
        // window only.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        // Paired with unregister in onDestroy; EventBus keeps a reference to registered
        // subscribers, so this activity stays reachable by the bus until then.
        EventBus.getDefault().register(this);
        initialize();
        setClickListen();
    }

    //當執行Activity時
    @Override
    public void onResume() {
        // Runs after onCreate and on every return to this screen. Only NoticeList reloads here:
        // both lists are emptied and paging restarts at page 1, so coming back from
        // AlarmDetailActivity shows the first page again. Other modes reload only through
        // onActivityResult or a Refresh event.
        if (volleyNC == null) {
            volleyNC = new VolleyNetworkController(this);
        }
        super.onResume();
        // mod is set by initialize, which onCreate runs before the first onResume.
        if (mod.equals("NoticeList")) {
            commonFormList.clear();
            commonFormListAll.clear();
            page = 1;
            if (pd == null) {
                pd = ProgressDialog.show(this, null, getString(R.string.dataProcessing));
            } else {
                pd.show();
            }

            // Page goes out as text; the reply goes to volleyResponseStringPage, which appends to
            // commonFormListAll and rebuilds commonFormList from it.
            String[] keys = {"mode", "func", "comid", "userid", "page"};
            String[] values = {"NoticeList", func, userInfo.get_comid(), userInfo.get_userid(), page + ""};

            volleyNC.getFeatureData(keys, values, "NoticeList.php", volleyResponseStringPage, volleyResponseError);
        }
    }

    //布置与初始化程序
    private void initialize() {
        // Builds the screen from the intent extras and preferences; called by onCreate and again
        // by onMessageEvent. Every pass makes a new controller, new lists and a new adapter, and
        // resets the sort flags; page and totalDataCount are not touched here.
        volleyNC = new VolleyNetworkController(this);
        spfs = this.getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
        // Defaults to 1.0 when no density was stored; it must be read before the banner is decoded
        // below, since decodeBase64 scales by it.
        density = spfs.getFloat("density", 1.0f);
        // Missing ids become empty strings; requests built from userInfo send those empty strings
        // instead of failing.
        userInfo = new UserInfo(spfs.getString("comid", ""), spfs.getString("userid", ""));

        // The banner cache key joins comid, comname and a fixed suffix with no separator, e.g.
        // comid "12" and comname "Abc" give "12Abctop_bar_bmp"; the code that stores the banner
        // must build the same key.
        String key_Base64_bmp = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar" + "_bmp";
        // Any failure while decoding or scaling the stored banner is swallowed, and the ImageView
        // keeps what the layout gave it.
        try {
            ImageView iv = (ImageView) findViewById(R.id.image_banner);
            Bitmap bitmap = decodeBase64(spfs.getString(key_Base64_bmp, ""));
            iv.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        // Neither object is kept; only their constructors run, the header one receiving the new
        // controller and the user ids.
        new BottomView(this);
        new HeadView(this, volleyNC, userInfo);
        // Only isDateSort is read, by every sort listener; starting it at false means the first
        // sort click after a rebuild flips it to true and sorts ascending.
        isDateSort = false;
        isTypeSort = false;
        isTitleSort = false;
        // getExtras returns null for a launch with no extras, and the getString calls then throw;
        // every caller must send at least key, and most branches also need func.
        Bundle bundle = this.getIntent().getExtras();
        // mod selects the branch below and is compared again in onResume, the item-click listener,
        // clickToOrder and volleyResponseString, so a new mode has to be handled in each of those
        // places.
        mod = bundle.getString("key");
        Logger.d("LOG顯示", "mod:" + mod);
        func = bundle.getString("func");
        is_business = bundle.getString("is_business");

        btSort1 = (Button) this.findViewById(R.id.button1);
        btSort2 = (Button) this.findViewById(R.id.button2);
        btSort3 = (Button) this.findViewById(R.id.button3);
        btSort4 = (Button) this.findViewById(R.id.button4);
        tvPageUp = (TextView) this.findViewById(R.id.tvPageUp);
        listViewListing = (ListView) this.findViewById(R.id.listView1);
        commonFormList = new ArrayList<CommonForm>();
        commonFormListAll = new ArrayList<CommonForm>();
        // Shown before the branch sends its request; the reply or error listener cancels it, and
        // the Video branch cancels it again before sending.
        if (pd == null) {
            pd = ProgressDialog.show(this, null, getString(R.string.dataProcessing));
        } else {
            pd.show();
        }
        // Community: the default sort listeners are bound first, then each func relabels the
        // buttons. account and tender rebind btSort2 and btSort4 so the type and title sorts land
        // under different labels, and coupon rebinds the date button to the same listener. A func
        // matched by none keeps the layout's labels with the default listeners.
        if (mod.equals("Community")) {
            btSort2.setOnClickListener(this.clickToSortType);
            btSort4.setOnClickListener(this.clickToSortTitle);
            //隱藏部件
            btSort3.setVisibility(View.GONE);
            btSort1.setOnClickListener(this.clickToSortDate);
           if(func.equals("news")){
                strTitle = "公告";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("公告");
                btSort2.setVisibility(View.GONE);
                btSort2.setText("分類");
                btSort4.setText("標題");
                btSort1.setText("公告日期");
            }else if(func.equals("meeting")){
                strTitle = "會議";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("會議");
                btSort2.setText("主席");
                btSort4.setText("主題");
                btSort1.setText("公告日期");
            }else if(func.equals("activity")){
                strTitle = "社區活動";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("活動");
                btSort2.setVisibility(View.GONE);
                btSort4.setText("活動名稱");
                btSort1.setText("公告日期");
            }else if(func.equals("account")){
                strTitle = "財務";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("財務");
                // For account the button labelled as published data sorts by type and the topic
                // button sorts by title, the reverse of the bindings made above.
                btSort4.setText("發表資料");
                btSort2.setText("主題");
                btSort4.setOnClickListener(this.clickToSortType);
                btSort2.setOnClickListener(this.clickToSortTitle);
                btSort1.setText("公告日期");
            }else if(func.equals("tender")){
                strTitle = "招標";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("招標");
                btSort2.setText("發表資料");
                btSort4.setText("主題");
                btSort1.setText("公告日期");
                btSort2.setOnClickListener(this.clickToSortType);
                btSort4.setOnClickListener(this.clickToSortTitle);
            }else if(func.equals("coupon")){
                strTitle = "好康";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("好康");
                btSort4.setText("主題");
                btSort2.setVisibility(View.GONE);
                // Rebinding the listener it already has; only the label changes, to a deadline
                // date.
                btSort1.setOnClickListener(this.clickToSortDate);
                btSort1.setText("截止日期");
            }else if(func.equals("getAboutInfo")){
                strTitle = "好康";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("好康");
                btSort4.setText("主題");
                btSort2.setVisibility(View.GONE);
            }
            // The list handed to the adapter here is the one the response listeners later clear
            // and refill in place before calling notifyDataSetChanged; every branch repeats this
            // pairing.
            commonFormList = new ArrayList<CommonForm>();
            // Adapter mode is "Community-" plus func, e.g. "Community-meeting"; WenlinNews and
            // ComRules both pass "Community-news" whatever their func.
            listAdapter = new ItemListAdapter(commonFormList, this, "Community-" +func);
            // Keys and values are paired by index, as the Keeper branch notes; the mode value sent
            // is CommunityNews, not mod itself.
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"CommunityNews", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "CommunityNews.php", volleyResponseString, volleyResponseError);
        }else if(mod.equals("WenlinNews")){
            btSort2.setOnClickListener(this.clickToSortType);
            btSort4.setOnClickListener(this.clickToSortTitle);
            //隱藏部件
            btSort3.setVisibility(View.GONE);
            btSort1.setOnClickListener(this.clickToSortDate);
            if(func.equals("getHotNews")){
                strTitle = "熱銷個案";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("熱銷個案");
                btSort2.setText("分類");
                btSort4.setText("標題");
                btSort1.setText("公告日期");
            }else if(func.equals("getNews")){
                strTitle = "最新消息";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("最新消息");
                btSort2.setText("分類");
                btSort4.setText("標題");
                btSort1.setText("公告日期");
            }
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "Community-news");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"WenlinNews", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "WenlinNews.php", volleyResponseString, volleyResponseError);
        }else if(mod.equals("ComRules")){
            btSort2.setOnClickListener(this.clickToSortType);
            btSort4.setOnClickListener(this.clickToSortTitle);
            //隱藏部件
            btSort3.setVisibility(View.GONE);
            btSort1.setOnClickListener(this.clickToSortDate);
            if(func.equals("getAboutInfo")){
                strTitle = "基本資料";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("基本資料");
                btSort4.setText("標題");
                btSort2.setVisibility(View.GONE);
                btSort1.setText("公告日期");
            }else if(func.equals("getComOrganization")){
                strTitle = "服務團隊";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("服務團隊");
                btSort4.setText("標題");
                btSort2.setVisibility(View.GONE);
                btSort1.setText("公告日期");
            }else if(func.equals("getComManageRules")){
                strTitle = "管委會規章";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("管委會規章");
                btSort4.setText("標題");
                btSort2.setVisibility(View.GONE);
                btSort1.setText("公告日期");
            }else if(func.equals("getCommunityManageRules")){
                strTitle = "管理規章";
                ((TextView) this.findViewById(R.id.tvTitle)).setText("管理規章");
                btSort4.setText("標題");
                btSort2.setVisibility(View.GONE);
                btSort1.setText("公告日期");
            }
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "Community-news");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"ComRules", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "ComRules.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("ComVote")) {
            btSort2.setOnClickListener(this.clickToSortProposer);
            btSort4.setOnClickListener(this.clickToSortTitle);
            btSort3.setVisibility(View.GONE);
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort2.setText("發起人");
            btSort4.setText("投票主題");
            btSort1.setText("公告日期");
            strTitle = "意見投票";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("意見投票");
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "ComVote");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"SocialPlace", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "SocialPlace.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("ComForumList")) {
            // Click counts sort as integers through clickToSortClickNum, while the date and title
            // columns compare text.
            btSort2.setOnClickListener(this.clickToSortClickNum);
            btSort4.setOnClickListener(this.clickToSortTitle);
            btSort3.setVisibility(View.GONE);
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort2.setText("點閱");
            btSort4.setText("主題");
            btSort1.setText("最後發表日");
            strTitle = "交流討論";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("交流討論");
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "ComForumList");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"SocialPlace", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "SocialPlace.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("RentSale")) {
            btSort2.setOnClickListener(this.clickToSortType);
            btSort4.setOnClickListener(this.clickToSortTitle);
            btSort3.setVisibility(View.GONE);
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort2.setText("房屋狀態");
            btSort4.setText("主旨");
            btSort1.setText("公告日期");
            strTitle = "房屋租售";
            Bundle rsBundle = this.getIntent().getExtras();
            nsstURL = rsBundle.getString("_url");
            postData = rsBundle.getString("_content");
            ((TextView) this.findViewById(R.id.tvTitle)).setText("房屋租售");
            btOrderService = (Button) this.findViewById(R.id.btOrderService);
            btOrderService.setVisibility(View.VISIBLE);
            btOrderService.setText("按 我 新 增 房 屋 租 售");
            ImageView imagePlus = (ImageView) this.findViewById(R.id.imagePlus);
            imagePlus.setVisibility(View.VISIBLE);
            btOrderService.setOnClickListener(clickToOrder);
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "RentSale");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"SocialPlace", func, spfs.getString("comid", ""), spfs.getString("userid", "")};
            volleyNC.getFeatureData(keys, values, "SocialPlace.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("SecondHand")) {
            // Price sorts as text, so ascending order puts "1000" before "200", since compareTo
            // compares characters from the left.
            btSort4.setOnClickListener(this.clickToSortPrice);
            btSort2.setOnClickListener(this.clickToSortTitle);
            btSort3.setVisibility(View.GONE);
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort4.setText("價格");
            btSort2.setText("品名");
            btSort1.setText("公告日期");
            strTitle = "二手商品";
            Bundle rsBundle = this.getIntent().getExtras();
            nsstURL = rsBundle.getString("_url");
            postData = rsBundle.getString("_content");
            ((TextView) this.findViewById(R.id.tvTitle)).setText("二手商品");
            btOrderService = (Button) this.findViewById(R.id.btOrderService);
            btOrderService.setVisibility(View.VISIBLE);
            btOrderService.setText("按 我 新 增 二 手 物 品");
            ImageView imagePlus = (ImageView) this.findViewById(R.id.imagePlus);
            imagePlus.setVisibility(View.VISIBLE);
            btOrderService.setOnClickListener(clickToOrder);
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "SecondHand");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"SocialPlace", func, spfs.getString("comid", ""), spfs.getString("userid", "")};
            volleyNC.getFeatureData(keys, values, "SocialPlace.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("Mail")) {
            Logger.i(TAG, "mod: mail ");
            btSort3.setOnClickListener(this.clickToSortArticle);
            btSort2.setOnClickListener(this.clickToSortSender);
            btSort4.setOnClickListener(this.clickToSortStatus);
            btSort1.setOnClickListener(this.clickToSortDate);
            // Only Mail widens the date button, to layout weight 1.5 with zero width, so it takes
            // a larger share of the header row.
            btSort1.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.5f));
            btSort3.setText("附件");
            btSort2.setText("寄件人");
            btSort4.setText("辦理狀況");
            btSort1.setText("收件日期");
            strTitle = "郵件查詢";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("郵件查詢");
            isClickAlbe = true;
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "Mail");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"Email", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "Email.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("Guest")) {
            btSort3.setOnClickListener(this.clickToSortArticle);
            btSort2.setOnClickListener(this.clickToSortSender);
            btSort4.setOnClickListener(this.clickToSortStatus);
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort3.setText("附件");
            btSort2.setText("訪客");
            btSort4.setText("辦理狀況");
            btSort1.setText("登記日期");
            strTitle = "訪客查詢";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("訪客查詢");
            isClickAlbe = true;
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "Mail");
            String[] keys = {"mode", "func", "comid", "userid"};
            // Guest and Keeper send mod itself as the mode value, unlike Mail, which sends Email.
            String[] values = {mod, func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "Guest.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("auto_reception")) {
            // 自動訪客系統
            btSort1.setOnClickListener(this.clickToSortDate);
            // auto_reception posts only mode guestList and the stored userid to AutoReception.php,
            // has its own reply listener, and is the one mode whose rows can be cancelled through
            // the adapter's cancel callback.
            btSort2.setOnClickListener(this.clickToSortItem);
            btSort3.setOnClickListener(this.clickToSortAddr);
            btSort4.setOnClickListener(this.clickToSortClickNum);
            btSort1.setText("來訪日期");
            btSort2.setText("訪客");
            btSort3.setText("時段");
            btSort4.setText("人數");
            strTitle = "自助訪客系統";
            ((TextView) this.findViewById(R.id.tvTitle)).setText(strTitle);
            btOrderService = (Button) this.findViewById(R.id.btOrderService);
            btOrderService.setVisibility(View.VISIBLE);
            btOrderService.setText("訪 客 申 請");
            ImageView imagePlus = (ImageView) this.findViewById(R.id.imagePlus);
            imagePlus.setVisibility(View.VISIBLE);
            btOrderService.setOnClickListener(clickToOrder);
            isClickAlbe = true;
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "auto_reception");
            // Two keys only; no comid or func is sent for the guest list.
            String[] keys = {"mode", "user_id"};
            String[] values = {"guestList", spfs.getString("userid", "")};
            volleyNC.getFeatureData(keys, values, "AutoReception.php", volleyResponseAutoReception, volleyResponseError);
        }else if (mod.equals("Keeper")) {
            btSort3.setOnClickListener(this.clickToSortArticle);
            btSort2.setOnClickListener(this.clickToSortSender);
            btSort4.setOnClickListener(this.clickToSortStatus);
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort3.setText("附件");
            btSort2.setText("寄件人");
            btSort4.setText("辦理狀況");
            btSort1.setText("收件日期");
            strTitle = "寄物查詢";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("寄物查詢");
            isClickAlbe = true;
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "Mail");
            String[] keys = {"mode", "func", "comid", "userid"}; // 這四個key值
            String[] values = {mod, func, userInfo.get_comid(), userInfo.get_userid()}; // 對應這四個value
            volleyNC.getFeatureData(keys, values, "Keeper.php", volleyResponseString, volleyResponseError);
        }else if (mod.equals("CommunityDiscount")) {
            // CommunityDiscount rows also carry _content, which the shared click path sends to
            // DetailWebView.
            btSort2.setOnClickListener(this.clickToSortItem);
            btSort4.setOnClickListener(this.clickToSortTitle);
            btSort3.setVisibility(View.GONE);
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort2.setText("優惠名稱");
            btSort4.setText("店家名稱");
            btSort1.setText("公告日期");
            strTitle = "社區優惠";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("社區優惠");
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "CommunityDiscount");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"ComService", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "ComService.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("HomeService")) {
            // HomeService sorts the head count with clickToSortAmount, a text comparison, so "10"
            // comes before "9" ascending.
            btSort4.setOnClickListener(this.clickToSortAmount);
            btSort2.setOnClickListener(this.clickToSortItem);
            btSort3.setVisibility(View.GONE);
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort4.setText("人數");
            btSort2.setText("服務項目");
            btSort1.setText("需求日期");
            strTitle = "居家服務";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("居家服務");
            btOrderService = (Button) this.findViewById(R.id.btOrderService);
            btOrderService.setVisibility(View.VISIBLE);
            btOrderService.setText("立  即  提  出  需  求");
            ImageView imagePlus = (ImageView) this.findViewById(R.id.imagePlus);
            imagePlus.setVisibility(View.VISIBLE);
            btOrderService.setOnClickListener(clickToOrder);
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "HomeService");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"HomeService", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "ComService.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("Calendar")) {
            // Calendar lists calendars; a click reopens this activity in CalendarList mode with
            // the calendar id, so one class shows both levels.
            btSort1.setOnClickListener(this.clickToSortTitle);
            btSort2.setVisibility(View.GONE);
            btSort3.setVisibility(View.GONE);
            btSort4.setOnClickListener(this.clickToSortDepartment);
            btSort1.setText("行事曆");
            btSort4.setText("發布單位");
            strTitle = "行事曆";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("行事曆");
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "Calendars");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"Calendar", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "CommonList.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("CalendarList")) {
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort2.setOnClickListener(this.clickToSortTitle);
            btSort3.setVisibility(View.GONE);
            btSort4.setOnClickListener(this.clickToSortAddr);
            btSort1.setText("日期");
            btSort2.setText("標題");
            btSort4.setText("地點");
            strTitle = "行事曆";
            // calid comes from the row clicked in the parent Calendar screen and is sent as a
            // fifth field.
            Bundle bundle1 = this.getIntent().getExtras();
            ((TextView) this.findViewById(R.id.tvTitle)).setText("行事曆");
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "CalendarList");
            String[] keys = {"mode", "func", "comid", "userid", "calid"};
            String[] values = {"Calendar", func, userInfo.get_comid(), userInfo.get_userid(), bundle1.getString("calid")};
            volleyNC.getFeatureData(keys, values, "CommonList.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("LostFound")) {
            // LostFound rows are built with setLostFound and open in a lost_dialog dialog instead
            // of a new screen.
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort2.setOnClickListener(this.clickToSortAddr);
            btSort3.setOnClickListener(this.clickToSortItem);
            btSort4.setOnClickListener(this.clickToSortStatus);
            btSort1.setText("拾獲日期");
            btSort2.setText("拾獲地點");
            btSort3.setText("物品名稱");
            btSort4.setText("處理狀況");
            strTitle = "失物招領";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("失物招領");
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "LostFound");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"CommonList", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "CommonList.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("NoticeList")) {
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort2.setVisibility(View.GONE);
            btSort3.setVisibility(View.GONE);
            btSort4.setOnClickListener(this.clickToSortTitle);
            btSort1.setText("公告日期");
            btSort4.setText("主旨");
            strTitle = "訊息通知";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("訊息通知");
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "NoticeList");
            // 這段是當下拉到畫面底部的時候，讀取下一頁
            listViewListing.setOnScrollListener(new OnScrollListener() {
                // A page is requested only when scrolling stops with the last row visible: with 20
                // rows, getLastVisiblePosition() must be 19. The limit is checked against
                // commonFormListAll, the raw rows received, so rows dropped as duplicates from
                // commonFormList still count as loaded.
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // 当不滚动时
                    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                        // 判断是否滚动到底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // 判断總數是否可以加載更多
                            if (totalDataCount > commonFormListAll.size()) { //已載入的資料量小於伺服器所說的總資料量，就繼續換下一頁
                                // E.g. 45 total and 40 raw rows after two pages: page becomes 3
                                // and one request is sent; once 45 are held, stopping at the
                                // bottom sends nothing.
                                page += 1;
                                if (pd == null) {
                                    pd = ProgressDialog.show(ThreeInfoList.this, null, getString(R.string.dataProcessing));
                                } else {
                                    pd.show();
                                }

                                String[] keys = {"mode", "func", "comid", "userid", "page"};
                                String[] values = {"NoticeList", func, userInfo.get_comid(), userInfo.get_userid(), "" + page};
                                volleyNC.getFeatureData(keys, values, "NoticeList.php", volleyResponseStringPage, volleyResponseError);
                            }

                        }
                        // 获取第一个子项 位置
                        int firstVisibleItem = view.getFirstVisiblePosition();
                    }

                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        } else if (mod.equals("RepairService") || mod.equals("RepairService_outside") || mod.indexOf("RepairService") != -1) {
            btSort2.setOnClickListener(this.clickToSortStatus);
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort3.setVisibility(View.GONE);
            btSort4.setOnClickListener(this.clickToSortTitle);
            btSort2.setText("處理狀態");
            btSort1.setText("反應時間");
            btSort4.setText("意見主題");
            strTitle = "公區修繕";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("公區修繕");
            if(mod.equals("RepairService")){
                ((TextView) this.findViewById(R.id.tvTitle)).setText("室內修繕");
            }
            // The n* request codes are instance fields declared further down; their initializers
            // run when the activity is constructed, before onCreate, so they already hold their
            // values here.
            if(mod.equals("RepairService_admin")){
                forResult = nRepairService_admin;
            }else if(mod.equals("RepairService_admin_outside")){
                forResult = nRepairService_admin_outside;
            }

            btOrderService = (Button) this.findViewById(R.id.btOrderService);
            btOrderService.setVisibility(View.VISIBLE);
            btOrderService.setText("立  即  報  修");
            ImageView imagePlus = (ImageView) this.findViewById(R.id.imagePlus);
            imagePlus.setVisibility(View.VISIBLE);
            btOrderService.setOnClickListener(clickToOrder);
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "RepairService");
            String[] keys = {"mode", "func", "comid", "userid", "is_business"};
            String[] values = {mod, func, userInfo.get_comid(), userInfo.get_userid(), is_business};
            // Only this branch uses getFeatureData2 and sends is_business as a fifth field.
            volleyNC.getFeatureData2(keys, values, "RepairService.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("MatterAssigned")) {
            btSort2.setOnClickListener(this.clickToSortStatus);
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort3.setVisibility(View.GONE);
            btSort4.setOnClickListener(this.clickToSortTitle);
            btSort2.setText("處理狀態");
            btSort1.setText("反應時間");
            btSort4.setText("意見主題");
            strTitle = "交辦事項";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("交辦事項");
            btOrderService = (Button) this.findViewById(R.id.btOrderService);
            btOrderService.setVisibility(View.VISIBLE);
            btOrderService.setText("立  即  交  辦");
            ImageView imagePlus = (ImageView) this.findViewById(R.id.imagePlus);
            imagePlus.setVisibility(View.VISIBLE);
            btOrderService.setOnClickListener(clickToOrder);
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "RepairService");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {mod, func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "MatterAssigned.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("LifeLinkInfo")) {
            btSort1.setOnClickListener(this.clickToSortTitle);
            btSort2.setVisibility(View.GONE);
            btSort3.setVisibility(View.GONE);
            btSort4.setVisibility(View.GONE);
            btSort1.setText("資訊名稱");
            strTitle = "生活資訊";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("生活資訊");
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "LifeLinkInfo");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"LifeLinkInfo", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "CommonList.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("GetAlbumForder")) {
            btSort1.setOnClickListener(this.clickToSortTitle);
            btSort2.setOnClickListener(this.clickToSortAmount);
            btSort3.setVisibility(View.GONE);
            btSort4.setVisibility(View.GONE);
            btSort1.setText("標題");
            btSort2.setText("相本數");
            strTitle = "相本";
            ((TextView) this.findViewById(R.id.tvTitle)).setText(strTitle);
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "GetAlbumForder");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"getAlbumForder", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "Album.php", volleyResponseString, volleyResponseError);
        } else if (mod.equals("GetAlbum")) {
            btSort1.setOnClickListener(this.clickToSortTitle);
            btSort2.setOnClickListener(this.clickToSortAmount);
            btSort3.setVisibility(View.GONE);
            btSort4.setVisibility(View.GONE);
            btSort1.setText("標題");
            btSort2.setText("張數");
            strTitle = "相本";
            ((TextView) this.findViewById(R.id.tvTitle)).setText(strTitle);
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "GetAlbumForder");
            // forderid comes from the folder clicked in the parent screen; here the fourth key is
            // forderid instead of userid.
            Bundle forder = this.getIntent().getExtras();
            String[] keys = {"mode", "func", "comid", "forderid"};
            String[] values = {"getAlbum", func, userInfo.get_comid(), forder.getString("forderid")};
            volleyNC.getFeatureData(keys, values, "Album.php", volleyResponseString, volleyResponseError);
        }else if (mod.equals("getDocumentForder")) {
            btSort1.setOnClickListener(this.clickToSortTitle);
            btSort2.setOnClickListener(this.clickToSortAmount);
            btSort3.setVisibility(View.GONE);
            btSort4.setVisibility(View.GONE);
            btSort1.setText("標題");
            btSort2.setText("檔案數");
            strTitle = "文件與手冊";
            ((TextView) this.findViewById(R.id.tvTitle)).setText(strTitle);
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "GetAlbumForder");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {mod, func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "Document.php", volleyResponseString, volleyResponseError);
        }else if (mod.equals("getDocument")) {
            btSort1.setOnClickListener(this.clickToSortTitle);
            btSort2.setOnClickListener(this.clickToSortAmount);
            btSort3.setVisibility(View.GONE);
            btSort4.setVisibility(View.GONE);
            btSort1.setText("標題");
            btSort2.setText("數目");
            strTitle = "文件與手冊";
            ((TextView) this.findViewById(R.id.tvTitle)).setText(strTitle);
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "GetAlbumForder");
            Bundle forder = this.getIntent().getExtras();
            String[] keys = {"mode", "func", "comid", "forderid"};
            String[] values = {"getDocument", func, userInfo.get_comid(), forder.getString("forderid")};
            volleyNC.getFeatureData(keys, values, "Document.php", volleyResponseString, volleyResponseError);
        }else if (mod.equals("InterPhone")) {
            btSort1.setOnClickListener(this.clickToSortTitle);
            btSort2.setOnClickListener(this.clickToSortAmount);
            btSort3.setVisibility(View.GONE);
            btSort4.setVisibility(View.GONE);
            btSort1.setText("房號");
            btSort2.setText("標題");
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "InterPhone");
            String[] keys = {"user_id"};
            String[] values = {userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "sendback_message", volleyResponseString, volleyResponseError);
        }else if (mod.equals("Video")) {
            String comname = spfs.getString("comname","");
            if (!comname.equals("範例社區")){
                btSort1.setVisibility(View.GONE);
                btSort2.setVisibility(View.GONE);
                btSort3.setVisibility(View.GONE);
                btSort4.setVisibility(View.GONE);
                commonFormList = new ArrayList<CommonForm>();
                Logger.i(TAG,"spfs comid: "+ spfs.getString("comid",""));
                Logger.i(TAG,"spfs user_id: "+ spfs.getString("userid",""));
                Logger.i(TAG,"spfs type : "+ spfs.getString("type",""));
                Logger.i(TAG,"spfs : "+ spfs.getString("comname",""));
                Logger.i(TAG,"spfs : platformacc 登入帳號 "+ spfs.getString("platformacc",""));
                listAdapter = new ItemListAdapter(commonFormList, this, "Video");
                // The dialog is closed before the request, so no progress shows while the camera
                // list loads.
                pd.cancel();
                String[] keys = {"func"};
                String[] values = {"getCameraList"};

                volleyNC.getFeatureData(keys, values, "CameraList.php", volleyResponseString, volleyResponseError);
            }else {
                videoMode = 1;
                Logger.i(TAG,"mod :  Video " + videoMode);
                Logger.i(TAG,"mod :  Video " + "1");
                btSort1.setVisibility(View.GONE);
                btSort2.setVisibility(View.GONE);
                btSort3.setVisibility(View.GONE);
                btSort4.setVisibility(View.GONE);
                commonFormList = new ArrayList<CommonForm>();
                Logger.i(TAG,"spfs comid: "+ spfs.getString("comid",""));
                Logger.i(TAG,"spfs user_id: "+ spfs.getString("userid",""));
                Logger.i(TAG,"spfs type : "+ spfs.getString("type",""));
                Logger.i(TAG,"spfs : "+ spfs.getString("comname",""));
                Logger.i(TAG,"spfs : platformacc 登入帳號 "+ spfs.getString("platformacc",""));
                listAdapter = new ItemListAdapter(commonFormList, this, "Video");
                pd.cancel();
                String[] keys = {"func","customer_id"};
                String[] values = {"getRtspURL",spfs.getString("platformacc","")};
                volleyNC.getFeatureData(keys, values, "CameraList.php", volleyResponseString, volleyResponseError);
            }
        }else if (mod.equals("CityHall")) {
            if(func.equals("news")){
                btSort2.setOnClickListener(this.clickToSortType);
                btSort4.setOnClickListener(this.clickToSortTitle);
                //隱藏部件
                btSort3.setVisibility(View.GONE);
                btSort1.setOnClickListener(this.clickToSortDate);
                strTitle = "市府公告";
                ((TextView) this.findViewById(R.id.tvTitle)).setText(strTitle);
                btSort2.setVisibility(View.GONE);
                btSort4.setText("標題");
                btSort1.setText("公告日期");
                commonFormList = new ArrayList<CommonForm>();
                listAdapter = new ItemListAdapter(commonFormList, this, "Community-" +func);
                String[] keys = {"mode", "func", "comid", "userid"};
                // Same parsing as Community news: volleyResponseString's CityHall branch reads the
                // news_ fields for this func.
                String[] values = {"CommunityNews", func +"_government", userInfo.get_comid(), userInfo.get_userid()};
                volleyNC.getFeatureData(keys, values, "CommunityNews.php", volleyResponseString, volleyResponseError);
            }else{
                btSort2.setOnClickListener(this.clickToSortStatus);
                btSort1.setOnClickListener(this.clickToSortDate);
                //隱藏部份
                btSort3.setVisibility(View.GONE);
                btSort4.setOnClickListener(this.clickToSortTitle);
                btSort2.setText("處理狀態");
                btSort1.setText("反應時間");
                btSort4.setText("意見主題");
                strTitle = "市府交辦";
                ((TextView) this.findViewById(R.id.tvTitle)).setText(strTitle);
                btOrderService = (Button) this.findViewById(R.id.btOrderService);
                btOrderService.setVisibility(View.VISIBLE);
                btOrderService.setText("立  即  交  辦");
                ImageView imagePlus = (ImageView) this.findViewById(R.id.imagePlus);
                imagePlus.setVisibility(View.VISIBLE);
                btOrderService.setOnClickListener(clickToOrder);
                commonFormList = new ArrayList<CommonForm>();
                listAdapter = new ItemListAdapter(commonFormList, this, "RepairService");
                String[] keys = {"mode", "func", "comid", "userid"};
                String[] values = {"MatterAssigned_government", func, userInfo.get_comid(), userInfo.get_userid()};
                volleyNC.getFeatureData(keys, values, "MatterAssigned.php", volleyResponseString, volleyResponseError);
            }
        }else if (mod.equals("WorkJournal")) {// 工作日誌
            btSort2.setOnClickListener(this.clickToSortStatus);
            btSort1.setOnClickListener(this.clickToSortTime);
            btSort3.setVisibility(View.GONE);
            btSort4.setOnClickListener(this.clickToSortTitle);
            btSort2.setText("處理狀態");
            btSort1.setText("反應時間");
            btSort4.setText("意見主題");
            strTitle = "工作日誌";
            ((TextView) this.findViewById(R.id.tvTitle)).setText(strTitle);
            btOrderService = (Button) this.findViewById(R.id.btOrderService);
            btOrderService.setVisibility(View.VISIBLE);
            btOrderService.setText("填  寫  工  作  日  誌");
            ImageView imagePlus = (ImageView) this.findViewById(R.id.imagePlus);
            imagePlus.setVisibility(View.VISIBLE);
            btOrderService.setOnClickListener(clickToOrder);
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "WorkJournal");

            String[] keys = {"mode", "user_id"};
            String[] values = {"work_diary", userInfo.get_userid()};

            // Only mode and user_id are sent; the mode value work_diary selects the journal.
            volleyNC.getFeatureData(keys, values, "Work.php", volleyResponseStringWork, volleyResponseError);
        }else if (mod.equals("WorkPlan")) {// 工作計畫
            btSort2.setVisibility(View.GONE);
            btSort1.setOnClickListener(this.clickToSortTime);
            btSort3.setVisibility(View.GONE);
            btSort4.setOnClickListener(this.clickToSortTitle);
            btSort1.setText("反應時間");
            btSort4.setText("意見主題");
            strTitle = "工作計畫";
            ((TextView) this.findViewById(R.id.tvTitle)).setText(strTitle);
            btOrderService = (Button) this.findViewById(R.id.btOrderService);
            btOrderService.setVisibility(View.VISIBLE);
            btOrderService.setText("新  增  工  作  計  畫");
            ImageView imagePlus = (ImageView) this.findViewById(R.id.imagePlus);
            imagePlus.setVisibility(View.VISIBLE);
            btOrderService.setOnClickListener(clickToOrder);
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "WorkPlan");

            String[] keys = {"mode", "user_id"};
            String[] values = {"work_plan", userInfo.get_userid()};

            volleyNC.getFeatureData(keys, values, "Work.php", volleyResponseStringWork, volleyResponseError);
        }else if (mod.equals("Attendance")){
            btSort1.setOnClickListener(this.clickToSortDate);
            btSort2.setOnClickListener(this.clickToSortType);
            btSort3.setOnClickListener(this.clickToSortTitle);
            btSort4.setOnClickListener(this.clickToSortStatus);
            if (func.equals("records")){
                btSort1.setText("上班時間");
                btSort2.setText("下班時間");
                btSort3.setText("出勤時間");
                btSort4.setText("狀態");
                strTitle = "差勤紀錄";
            }else {
                btSort1.setText("日期");
                btSort2.setText("時間");
                btSort3.setText("類型");
                btSort4.setVisibility(View.GONE);
                strTitle = "流水打卡紀錄";
            }
            ((TextView) this.findViewById(R.id.tvTitle)).setText(strTitle);
            commonFormList = new ArrayList<>();
            listAdapter = new ItemListAdapter(commonFormList, this, "Attendance_" + func);
            // Same bottom-of-list trigger as NoticeList, but the limit is checked against
            // commonFormList itself, since attendance rows are never deduplicated.
            listViewListing.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // 当不滚动时
                    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                        // 判断是否滚动到底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // 判断總數是否可以加載更多
                            if (totalDataCount > commonFormList.size()) { //當下拉到底時，commonFormList的大小如果小於伺服器所說的總資料量，就繼續換下一頁
                                page += 1;
                                if (pd == null) {
                                    pd = ProgressDialog.show(ThreeInfoList.this, null, getString(R.string.dataProcessing));
                                } else {
                                    pd.show();
                                }

                                String[] keys = {"user_id", "page"};
                                String[] values = {userInfo.get_userid(), page + ""};
                                // func records chooses the records parser; any other func uses the
                                // logs parser, and both post to "attendance/" plus func.
                                if (func.equals("records")) {
                                    volleyNC.getFeatureData(keys, values, "attendance/" + func, volleyResponseRecordsPage, volleyResponseError);
                                } else {
                                    volleyNC.getFeatureData(keys, values, "attendance/" + func, volleyResponseLogsPage, volleyResponseError);
                                }
                            }
                        }
                        // 获取第一个子项 位置
                        int firstVisibleItem = view.getFirstVisiblePosition();
                    }

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            // The first request uses the current page value, which is 1 on a freshly created
            // activity.
            String[] keys = {"user_id", "page"};
            String[] values = {userInfo.get_userid(), page + ""};
            if (func.equals("records")) {
                volleyNC.getFeatureData(keys, values, "attendance/" + func, volleyResponseRecordsPage, volleyResponseError);
            } else {
                volleyNC.getFeatureData(keys, values, "attendance/" + func, volleyResponseLogsPage, volleyResponseError);
            }
        } else {
            btSort4.setOnClickListener(this.clickToSortStatus);
            btSort2.setVisibility(View.GONE);
            btSort3.setVisibility(View.GONE);
            btSort1.setOnClickListener(this.clickToSortEndTime);
            btSort4.setText("狀態");
            btSort1.setText("結束日期");
            strTitle = "瓦斯抄表";
            ((TextView) this.findViewById(R.id.tvTitle)).setText("瓦斯抄表");
            commonFormList = new ArrayList<CommonForm>();
            listAdapter = new ItemListAdapter(commonFormList, this, "GasMeter");
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"CommonList", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "CommonList.php", volleyResponseString, volleyResponseError);
        }

        // Each branch above assigns listAdapter, so this attaches the adapter built in this pass;
        // a new branch must do the same.
        listViewListing.setAdapter(listAdapter);
        // Acts only in auto_reception: it shows the dialog and posts cancelGuestApply with the
        // row's id; volleyResponseCancelAutoReception reloads the list when that succeeds.
        listAdapter.setOnCancelClickListener(new ItemListAdapter.OnCancelClickListener() {
            @Override
            public void onCancel(CommonForm commonForm) {
                if (mod.equals("auto_reception")) {
                    if (pd == null) {
                        pd = ProgressDialog.show(ThreeInfoList.this, null, getString(R.string.dataProcessing));
                    } else {
                        pd.show();
                    }
                    String[] keys = {"mode", "user_id", "guest_apply_id"};
                    String[] values = {"cancelGuestApply", spfs.getString("userid", ""), commonForm.get_id() + ""};
                    volleyNC.getFeatureData(keys, values, "AutoReception.php", volleyResponseCancelAutoReception, volleyResponseError);
                }
            }
        });

        Logger.d("", "isClickAlbe = " + mod);
        // One listener for every mode, reading the clicked row from commonFormList by position and
        // branching on mod. The calendar levels and the modes with early returns end in their own
        // screen, dialog or request; the rest fall through to a shared path that opens
        // DetailWebView.
        listViewListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {/**所有list点击事件*/
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("", "cjdicjdijcidjcidjcijdicjdijci = " + mod);

                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                ArrayList<String> list = new ArrayList<String>();
                // 設定如果是行事曆，mod要額外做換
                if (mod.equals("Calendar") || mod.equals("CalendarList")) {
                    // Calendar opens this activity one level down with the calendar id;
                    // CalendarList opens the event's content in DetailWebView under strTitle.
                    if (mod.equals("Calendar")) {
                        bundle.putString("key", "CalendarList");
                        bundle.putString("func", "getCalendarList");
                        bundle.putString("calid", String.valueOf(commonFormList.get(position).get_id()));
                        intent.setClass(ThreeInfoList.this, ThreeInfoList.class);
                    } else {// 如果不是的話，你就做detailWebView
                        bundle.putString("_content", commonFormList.get(position).getContent());
                        bundle.putString("title", strTitle);
                        intent = new Intent(ThreeInfoList.this, DetailWebView.class);
                    }
                    intent.putExtras(bundle);
                    // Both calendar levels check the row's permission: the value 密碼 asks for a
                    // password first and starts the intent only on a match, any other value starts
                    // it at once.
                    if (commonFormList.get(position).getPermission().equals("密碼")) {// 權限為密碼時，需輸入密碼才開啟
                        Toast.makeText(ThreeInfoList.this, "輸入密碼解密", Toast.LENGTH_SHORT).show();
                        dialog(position, intent);
                    } else {
                        startActivity(intent);
                    }
                } else {
                    // auto_reception rows do nothing on click; cancelling goes through the
                    // adapter's cancel callback instead.
                    if (mod.equals("auto_reception")) {
                        return;
                    } else if (mod.equals("ComForumList")) {
                        // ComForumList first fetches the post content, sending the row's current
                        // click count as clicknum; the reply goes to mHandler, which opens
                        // DetailWebView only for status 1.
                        String[] keys = {"mode", "func", "comid", "userid", "forumid", "clicknum"};
                        String[] values = {"SocialPlace", "getComForumContent", userInfo.get_comid(), userInfo.get_userid(), String.valueOf(commonFormList.get(position).get_id()), commonFormList.get(position).getNum()};
                        volleyNC.getFeatureData(keys, values, "SocialPlace.php", volleyResponseComForumContent, volleyResponseError);
                        return;
                    } else if (mod.equals("GetAlbumForder")) {
                        list.add("test");
                        list.add("test2");
                        bundle.putStringArrayList("sArray", list);
                        bundle.putString("key", "GetAlbum");
                        bundle.putString("func", "");
                        bundle.putString("forderid", String.valueOf(commonFormList.get(position).get_id()));
                        bundle.putInt("bts", 2);
                        intent.putExtras(bundle);
                        intent.setClass(ThreeInfoList.this, ThreeInfoList.class);
                        startActivity(intent);
                        return;
                    } else if (mod.equals("GetAlbum")) {
                        list.add("test");
                        list.add("test2");
                        bundle.putStringArrayList("sArray", list);
                        bundle.putString("key", "GetAlbum");
                        bundle.putString("func", "");
                        bundle.putString("albumid", String.valueOf(commonFormList.get(position).get_id()));
                        bundle.putString("type", commonFormList.get(position).getType());
                        bundle.putInt("bts", 2);
                        intent.putExtras(bundle);
                        intent.setClass(ThreeInfoList.this, GalleryActivity.class);
                        startActivity(intent);
                        return;
                    } else if(mod.equals("getDocumentForder")){
                        bundle.putString("key", "getDocument");
                        bundle.putString("func", "");
                        bundle.putString("forderid", String.valueOf(commonFormList.get(position).get_id()));
                        intent.putExtras(bundle);
                        intent.setClass(ThreeInfoList.this, ThreeInfoList.class);
                        startActivity(intent);
                        return;
                    }else if(mod.equals("getDocument")){
                        Logger.i(TAG,"getDocument   :   " +mod);
                        bundle.putString("key", "getFile");
                        bundle.putString("func", "123");
                        bundle.putString("documentid", String.valueOf(commonFormList.get(position).get_id()));
                        bundle.putString("type", commonFormList.get(position).getType());
                        intent.putExtras(bundle);
                        intent.setClass(ThreeInfoList.this, GalleryActivity.class);
                        startActivity(intent);
                        return;
                    }else if (mod.equals("HomeService")) {
                        String alertMessage = "項目項目 ：" + commonFormList.get(position).getItem() +
                                "\n需求日期 ：" + commonFormList.get(position).getDate() +
                                "\n預約時間 ：" + commonFormList.get(position).getTime() +
                                "\n預約姓名 ：" + commonFormList.get(position).getName() +
                                "\n聯絡電話 ：" + commonFormList.get(position).getPhone() +
                                "\n預約人數 ：" + commonFormList.get(position).getAmount();

                        AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(ThreeInfoList.this);
                        mAlertDialog.setMessage(alertMessage);
                        mAlertDialog.setTitle("需求資訊");
                        mAlertDialog.setPositiveButton("關閉", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        mAlertDialog.create().show();
                        return;
                    } else if (mod.equals("LostFound")) {
                        String alertMessage = "物品代號 ：" + commonFormList.get(position).getNum() +
                                "\n拾獲日期 ：" + commonFormList.get(position).getDate() +
                                "\n拾獲地點 ：" + commonFormList.get(position).getAddr() +
                                "\n物品分類 ：" + commonFormList.get(position).getType() +
                                "\n物品名稱 ：" + commonFormList.get(position).getItem() +
                                "\n保管單位 ：" + commonFormList.get(position).getGetdep() +
                                "\n公告單位 ：" + commonFormList.get(position).getAnndep() +
                                "\n領取日期 ：" + commonFormList.get(position).getReceiveDate() +
                                "\n處理狀況 ：" + commonFormList.get(position).getStatus() +
                                "\n照片 ：" + commonFormList.get(position).get_pic();

                        // The row's fields are read once into locals and then written to the
                        // dialog's text views with their labels.
                        String num = commonFormList.get(position).getNum();
                        String date = commonFormList.get(position).getDate();
                        String addr = commonFormList.get(position).getAddr();
                        String type = commonFormList.get(position).getType();
                        String item = commonFormList.get(position).getItem();
                        String getdep = commonFormList.get(position).getGetdep();
                        String anndep = commonFormList.get(position).getAnndep();
                        String receiveDate = commonFormList.get(position).getReceiveDate();
                        String status = commonFormList.get(position).getStatus();
                        String pic = commonFormList.get(position).get_pic();

                        // A plain Dialog over lost_dialog, closed only by the user; the photo is a
                        // URL loaded by Glide.
                        final Dialog dialog = new Dialog(ThreeInfoList.this);
                        dialog.setContentView(R.layout.lost_dialog);
                        dialog.setTitle("物品資訊");
                        TextView tv_num = (TextView) dialog.findViewById(R.id.num);
                        TextView tv_date = (TextView) dialog.findViewById(R.id.date);
                        TextView tv_addr = (TextView) dialog.findViewById(R.id.addr);
                        TextView tv_type = (TextView) dialog.findViewById(R.id.type);
                        TextView tv_item = (TextView) dialog.findViewById(R.id.item);
                        TextView tv_getdep = (TextView) dialog.findViewById(R.id.getDep);
                        TextView tv_anndep = (TextView) dialog.findViewById(R.id.getAnndep);
                        TextView tv_receive = (TextView) dialog.findViewById(R.id.receiveDate);
                        TextView tv_status = (TextView) dialog.findViewById(R.id.status);
                        TextView tv_pic = (TextView) dialog.findViewById(R.id.pic);
                        ImageView imageView = (ImageView) dialog.findViewById(R.id.image);
                        tv_num.setText("物品代號 ：" + num);
                        tv_date.setText("拾獲日期 ：" + date);
                        tv_addr.setText("拾獲地點 ：" + addr);
                        tv_type.setText("物品分類 ：" + type);
                        tv_item.setText("物品名稱 ：" + item);
                        tv_getdep.setText("保管單位 ：" + getdep);
                        tv_anndep.setText("公告單位 ：" + anndep);
                        tv_receive.setText("領取日期 ：" + receiveDate);
                        tv_status.setText("處理狀況 ：" + status);
                        tv_pic.setText("照片 ：");
                        // Glide loads the picture URL asynchronously into the dialog's image view.
                        Glide.with(ThreeInfoList.this).load(pic).into(imageView);

                        dialog.show();
                        return;
                    } else if (mod.equals("GasMeter")) {
                        if (commonFormList.get(position).getStatus().equals("開啟中")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ThreeInfoList.this);
                            final EditText input = new EditText(ThreeInfoList.this);
                            builder.setView(input);
                            builder.setTitle("請輸入");
                            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Any non-empty text is sent as du exactly as typed, and
                                    // volleyResponseCommon then reloads the list; an empty entry
                                    // sends nothing and shows a toast.
                                    if (!input.getText().toString().equals("")) {
                                        String[] keys = {"mode", "func", "comid", "userid", "gasid", "du"};

                                        Logger.d("", "userInfo.get_comid() = " + userInfo.get_comid()
                                                + " userInfo.get_userid() = " + userInfo.get_userid()
                                                + " get_id = " + commonFormList.get(position).get_id()
                                                + " du = " + input.getText().toString());

                                        String[] values = {"CommonList", "setGasDu", userInfo.get_comid(), userInfo.get_userid(), String.valueOf(commonFormList.get(position).get_id()), input.getText().toString()};
                                        volleyNC.getFeatureData(keys, values, "CommonList.php", volleyResponseCommon, volleyResponseError);
                                        dialog.dismiss();
                                    } else {
                                        CusToast.showToast(ThreeInfoList.this, "請檢查您所輸入的刻度");
                                    }
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                        return;
                    } else if (mod.equals("WorkJournal")) {
                        bundle.putString("key", "WorkJournal");
                        bundle.putInt("ID", commonFormList.get(position).get_id());
                        bundle.putString("Subject",commonFormList.get(position).getTitle());
                        bundle.putString("StartDate",commonFormList.get(position).getTime());
                        bundle.putString("EndDate",commonFormList.get(position).getEndtime());
                        bundle.putString("Status",commonFormList.get(position).getStatus());
                        bundle.putString("Pic",commonFormList.get(position).get_pic());
                        bundle.putString("Info",commonFormList.get(position).getContent());
                        intent.putExtras(bundle);
                        intent.setClass(ThreeInfoList.this, WorkReport.class);
                        startActivity(intent);
                        return;
                    } else if (mod.equals("WorkPlan")){
                        bundle.putString("key", "WorkPlan");
                        bundle.putInt("ID", commonFormList.get(position).get_id());
                        bundle.putString("Subject",commonFormList.get(position).getTitle());
                        bundle.putString("StartDate",commonFormList.get(position).getTime());
                        bundle.putString("EndDate",commonFormList.get(position).getEndtime());
                        bundle.putString("Pic",commonFormList.get(position).get_pic());
                        bundle.putString("Info",commonFormList.get(position).getContent());
                        intent.putExtras(bundle);
                        intent.setClass(ThreeInfoList.this, WorkReport.class);
                        startActivity(intent);
                        return;
                    } else if (mod.equals("Attendance")){
                        return;
                    }
                    // Community rows also carry _safe and the row id into the detail screen.
                    if (mod.equals("Community")) {
                        bundle.putString("_content", commonFormList.get(position).getContent());
                        bundle.putString("_safe", commonFormList.get(position).getSafe());
                        bundle.putInt("_id", commonFormList.get(position).get_id());

                        // Opening a news row also posts news_view_count; its reply reaches
                        // volleyResponseCommon, which reloads the list while the detail screen
                        // opens.
                        if(func.equals("news")){
                            String[] keys = {"func", "userid", "newsid"};
                            String[] values = {"news_view_count", userInfo.get_userid(), String.valueOf(commonFormList.get(position).get_id())};
                            volleyNC.getFeatureData(keys, values, "CommunityNews.php", volleyResponseCommon, volleyResponseError);
                        }

                    }
                    // Mail, Guest and Keeper pass the body; every other mode except Video passes
                    // the content, e.g. the link for LifeLinkInfo.
                    if (mod.equals("Mail") || mod.equals("Guest") || mod.equals("Keeper")) {
                        bundle.putString("_content", commonFormList.get(position).getBody());
                    }else if (!mod.equals("Video")){
                        bundle.putString("_content", commonFormList.get(position).getContent());
                    }

                    // The admin repair variants override _content and add the row id, an inside or
                    // outside fault_mode and is_business.
                    if(mod.equals("RepairService_admin_outside")){
                        Logger.d("", "RepairService_admin_outside   " + mod);
                        bundle.putInt("_id", commonFormList.get(position).get_id());
                        Logger.d("", "_id = " + commonFormList.get(position).get_id());
                        bundle.putString("fault_mode", "outside");
                        bundle.putString("is_business", is_business);
                        bundle.putString("_content", commonFormList.get(position).getContent());
                    }else if(mod.equals("RepairService_admin")){
                        Logger.d("", "RepairService_admin   " + mod);
                        bundle.putInt("_id", commonFormList.get(position).get_id());
                        Logger.d("", "_id = " + commonFormList.get(position).get_id());
                        bundle.putString("fault_mode", "inside");
                        bundle.putString("is_business", is_business);
                        bundle.putString("_content", commonFormList.get(position).getContent());
                    }else if (mod.equals("Video")){
                        Logger.i(TAG, "onItemClick: 123333333333333 ");
                        intent.setClass(ThreeInfoList.this, VideoViewActivity.class);
                        bundle.putString("name",commonFormList.get(position).getRname());
                        bundle.putString("l",commonFormList.get(position).getRlocation());
                        bundle.putString("url",commonFormList.get(position).getRurl());
                        intent.putExtras(bundle);
                        Logger.i(TAG, "onItemClick: " + commonFormList.get(position).getRurl());
                        startActivity(intent);
                        return;
                    }
                    // Shared path: the mode's title goes along as "title", and the detail screen
                    // is started for result with request code 1.
                    bundle.putString("title", strTitle);
                    Intent intent1 = new Intent(ThreeInfoList.this, DetailWebView.class);
                    // NoticeList rows open AlarmDetailActivity instead; onResume reloads the
                    // notices when the user comes back.
                    if (mod.equals("NoticeList")) {
                        intent1 = new Intent(ThreeInfoList.this, AlarmDetailActivity.class);
                    }
                    intent1.putExtras(bundle);
                    startActivityForResult(intent1, 1);
                }

            }
        });
    }

    /**
     * Asks for a password and starts targetIntent only when the row's stored password equals
     * CommonModule.md5 of the typed text; a mismatch shows a toast. The dialog closes either way,
     * so a retry means clicking the row again.
     */
    protected void dialog(final int position, final Intent targetIntent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        builder.setView(input);
        builder.setTitle("請輸入");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // position is the row clicked when the dialog opened; it is read again when OK is
                // pressed.
                if (commonFormList.get(position).getPassword().equals(CommonModule.md5(input.getText().toString()))) {
                    startActivity(targetIntent);
                } else {
                    Toast.makeText(ThreeInfoList.this, "密碼錯誤", Toast.LENGTH_SHORT).show();
                }
                // Dismissal happens after both outcomes, so a wrong password still closes the
                // prompt.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // 設定按鈕監聽
    private void setClickListen() {
        // Only the back text is wired here; onMessageEvent calls this again after initialize,
        // which sets the same listener on the same view.
        tvPageUp.setOnClickListener(clickToPageUp);
    }

    // 要呈現的項目id
    int nRepairService = 1001;
    /**
     * Request codes for startActivityForResult: clickToOrder picks one per mode, and
     * onActivityResult matches some of them to reload the list. They must stay distinct from each
     * other and from 1, the code used for detail screens.
     */
    int nRepairService_outside = 1002;
    int nRepairService_admin = 1003;
    int nRepairService_admin_outside = 1004;
    int nHomeService = 602;
    int nMatterService = 1801;
    int nMatterService_government = 1802;
    int nWorkJournal = 1803;
    int nWorkPlan = 1804;
    // 二手 租售
    int nSecondHand = 20401;
    int nRentSale = 20301;
    // 自動訪客系統
    int nAutoReception = 20501;

    /**
     * Opens the create screen for the current mod. RepairReport gets the form mode, the inside or
     * outside fault mode and isClick, which is "click" for the admin variants and "notAdmin"
     * otherwise.
     */
    OnClickListener clickToOrder = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            Intent intent = null;
            // This local forResult shadows the field of the same name; each branch overwrites it
            // with that mode's request code.
            int forResult = 1;

            Logger.i(TAG, "onClick mod: " + mod);
            if (mod.equals("RepairService")) {
                bundle.putString("mod", "getRepairForm");
                // Any is_business other than "0" is passed on as "1".
                if(is_business.equals("0")){
                    bundle.putString("is_business", "0");
                }else{
                    bundle.putString("is_business", "1");
                }
                bundle.putString("isClick", "notAdmin");
                bundle.putString("fault_mode", "inside");
                intent = new Intent(ThreeInfoList.this, RepairReport.class);
                intent.putExtras(bundle);
                forResult = nRepairService;
            }else if (mod.equals("RepairService_outside")){
                bundle.putString("mod", "getRepairForm_outside");
                if(is_business.equals("0")){
                    bundle.putString("is_business", "0");
                }else{
                    bundle.putString("is_business", "1");
                }
                bundle.putString("fault_mode", "outside");
                bundle.putString("isClick", "notAdmin");
                intent = new Intent(ThreeInfoList.this, RepairReport.class);
                intent.putExtras(bundle);
                forResult = nRepairService_outside;
            }else if (mod.equals("RepairService_admin_outside")){
                bundle.putString("mod", "getRepairForm_outside");
                if(is_business.equals("0")){
                    bundle.putString("is_business", "0");
                }else{
                    bundle.putString("is_business", "1");
                }
                bundle.putString("fault_mode", "outside");
                bundle.putString("isClick", "click");
                intent = new Intent(ThreeInfoList.this, RepairReport.class);
                intent.putExtras(bundle);
                forResult = nRepairService_admin_outside;
            }else if (mod.equals("RepairService_admin")){
                bundle.putString("mod", "getRepairForm");
                if(is_business.equals("0")){
                    bundle.putString("is_business", "0");
                }else{
                    bundle.putString("is_business", "1");
                }
                bundle.putString("fault_mode", "inside");
                bundle.putString("isClick", "click");
                intent = new Intent(ThreeInfoList.this, RepairReport.class);
                intent.putExtras(bundle);
                forResult = nRepairService_admin;
            }else if (mod.equals("HomeService")) {
                intent = new Intent(ThreeInfoList.this, OrderHomeService.class);
                forResult = nHomeService;
            } else if (mod.equals("MatterAssigned")) {
                bundle.putString("mod", "getMatterForm");
                intent = new Intent(ThreeInfoList.this, MatterReport.class);
                intent.putExtras(bundle);
                forResult = nMatterService;
            } else if (mod.equals("SecondHand")) {
                // SecondHand and RentSale clear the bundle and open DetailWebView on the stored
                // page URL and post body, with title "postURL" and the readable name in
                // titleString.
                bundle.clear();
                bundle.putString("_content", postData);
                bundle.putString("_url", nsstURL);
                bundle.putString("title", "postURL");
                bundle.putString("titleString", "二手商品");
                intent = new Intent(ThreeInfoList.this, DetailWebView.class);
                intent.putExtras(bundle);
                forResult = nSecondHand;
            } else if (mod.equals("RentSale")) {
                bundle.clear();
                bundle.putString("_content", postData);
                bundle.putString("_url", nsstURL);
                bundle.putString("title", "postURL");
                bundle.putString("titleString", "房屋租售");
                intent = new Intent(ThreeInfoList.this, DetailWebView.class);
                intent.putExtras(bundle);
                forResult = nRentSale;
            } else if (mod.equals("auto_reception")) {
                bundle.putString("mod", "auto_reception");
                intent = new Intent(ThreeInfoList.this, Reception.class);
                intent.putExtras(bundle);
                forResult = nAutoReception;
            }else if (mod.equals("CityHall")) {
                bundle.putString("mod", "CityHall");
                intent = new Intent(ThreeInfoList.this, CityHallMatterReport.class);
                intent.putExtras(bundle);
                forResult = nMatterService_government;
            }else if (mod.equals("WorkJournal")) {
                bundle.putString("mod", "WorkJournal");
                intent = new Intent(ThreeInfoList.this, CityHallMatterReport.class);
                intent.putExtras(bundle);
                forResult = nWorkJournal;
            } else if (mod.equals("WorkPlan")) {
                bundle.putString("mod", "WorkPlan");
                intent = new Intent(ThreeInfoList.this, CityHallMatterReport.class);
                intent.putExtras(bundle);
                forResult = nWorkPlan;
            }
            // The create screen's result returns to onActivityResult under the code chosen above.
            startActivityForResult(intent, forResult);
        }
    };
    // 回到上一頁
    OnClickListener clickToPageUp = new OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    // 依照日期排序
    OnClickListener clickToSortDate = new OnClickListener() {
        // Each click flips isDateSort and sorts commonFormList by date as text: ascending when the
        // flag turns true, descending when it turns false. Text comparison orders dates correctly
        // only when they share one year-first, fixed-width format. For NoticeList, the next page's
        // rebuild from commonFormListAll replaces this order.
        public void onClick(View v) {
            // isDateSort is shared by every sort listener, so after an ascending date sort a click
            // on another column sorts that column descending.
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;// 強制轉型
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getDate().compareTo(cf2.getDate());
                    } else {
                        return cf2.getDate().compareTo(cf1.getDate());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };

    // 依照種類排序
    OnClickListener clickToSortType = new OnClickListener() {
        // Sorts by type text; bound in Community, WenlinNews, ComRules, RentSale, CityHall news
        // and Attendance, where the button shows an end time for records.
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getType().compareTo(cf2.getType());
                    } else {
                        return cf2.getType().compareTo(cf1.getType());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Sorts by title text; the most widely bound sort, including the first button of Calendar,
     * LifeLinkInfo and the album and document screens.
     */
    OnClickListener clickToSortTitle = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getTitle().compareTo(cf2.getTitle());
                    } else {
                        return cf2.getTitle().compareTo(cf1.getTitle());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Sorts by proposer text; bound only in ComVote.
     */
    OnClickListener clickToSortProposer = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getProposer().compareTo(cf2.getProposer());
                    } else {
                        return cf2.getProposer().compareTo(cf1.getProposer());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Compares click counts as integers, so "9" sorts before "10" ascending; a count that is not a
     * whole number makes Integer.valueOf throw NumberFormatException out of the sort.
     */
    OnClickListener clickToSortClickNum = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    // Parsed on every comparison; the counts stay stored as text in each row.
                    Integer num1 = Integer.valueOf(cf1.getNum());
                    Integer num2 = Integer.valueOf(cf2.getNum());
                    if (isDateSort) {
                        return Integer.compare(num1, num2);
                    } else {
                        return Integer.compare(num2, num1);
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Sorts prices as text: ascending gives "1000", "200", "35", since the first differing
     * character decides.
     */
    OnClickListener clickToSortPrice = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getPrice().compareTo(cf2.getPrice());
                    } else {
                        return cf2.getPrice().compareTo(cf1.getPrice());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Sorts by end time text; bound to the first button of the gas meter fallback mode.
     */
    OnClickListener clickToSortEndTime = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getEndtime().compareTo(cf2.getEndtime());
                    } else {
                        return cf2.getEndtime().compareTo(cf1.getEndtime());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Sorts by status text; bound in Mail, Guest, Keeper, LostFound, the repair and matter
     * screens, CityHall tasks, WorkJournal and Attendance.
     */
    OnClickListener clickToSortStatus = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getStatus().compareTo(cf2.getStatus());
                    } else {
                        return cf2.getStatus().compareTo(cf1.getStatus());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Sorts by item text; bound in CommunityDiscount, HomeService, LostFound and auto_reception.
     */
    OnClickListener clickToSortItem = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getItem().compareTo(cf2.getItem());
                    } else {
                        return cf2.getItem().compareTo(cf1.getItem());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Sorts amounts as text, so "12" comes before "3" ascending; used for head counts and for
     * album and document item counts.
     */
    OnClickListener clickToSortAmount = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getAmount().compareTo(cf2.getAmount());
                    } else {
                        return cf2.getAmount().compareTo(cf1.getAmount());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Sorts by department text; bound only in Calendar.
     */
    OnClickListener clickToSortDepartment = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getDepartment().compareTo(cf2.getDepartment());
                    } else {
                        return cf2.getDepartment().compareTo(cf1.getDepartment());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Sorts by address text; bound in CalendarList, LostFound and auto_reception.
     */
    OnClickListener clickToSortAddr = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getAddr().compareTo(cf2.getAddr());
                    } else {
                        return cf2.getAddr().compareTo(cf1.getAddr());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Sorts by sender text; bound in Mail, Guest and Keeper.
     */
    OnClickListener clickToSortSender = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getSender().compareTo(cf2.getSender());
                    } else {
                        return cf2.getSender().compareTo(cf1.getSender());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Sorts by the article field, labelled as attachments in Mail, Guest and Keeper.
     */
    OnClickListener clickToSortArticle = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getArticle().compareTo(cf2.getArticle());
                    } else {
                        return cf2.getArticle().compareTo(cf1.getArticle());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Sorts by name text, with the same shared direction flag as the others.
     */
    OnClickListener clickToSortName = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getName().compareTo(cf2.getName());
                    } else {
                        return cf2.getName().compareTo(cf1.getName());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Sorts by time text; bound to the first button in WorkJournal and WorkPlan, whose rows hold
     * start_time there.
     */
    OnClickListener clickToSortTime = new OnClickListener() {
        public void onClick(View v) {
            isDateSort = !isDateSort;
            Collections.sort(commonFormList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    CommonForm cf1 = (CommonForm) o1;
                    CommonForm cf2 = (CommonForm) o2;
                    if (isDateSort) {
                        return cf1.getTime().compareTo(cf2.getTime());
                    } else {
                        return cf2.getTime().compareTo(cf1.getTime());
                    }
                }
            });
            listAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Volley response
     */
    // 訊息通知
    private Response.Listener<String> volleyResponseStringPage = new Response.Listener<String>() {
        // Handles each NoticeList page. Rows pile up in commonFormListAll across pages; each reply
        // rebuilds commonFormList from all of them, sorted by id from highest to lowest, with a
        // row skipped when its title and date equal the row kept just before it. A blank reply and
        // a reply that is not the expected JSON are both handed to volleyResponseString instead.
        @Override
        public void onResponse(String response) {
            // a is the reply length after trimming whitespace, so a reply of only spaces or
            // newlines counts as blank.
            int a = response.trim().length();
            if (a==0){
                String[] keys = {"mode", "func", "comid", "userid"};
                String[] values = {"NoticeList", func, userInfo.get_comid(), userInfo.get_userid()};
                // The fallback request has no page key, and its reply goes to
                // volleyResponseString, whose NoticeList branch fills commonFormList directly,
                // without commonFormListAll or duplicate removal.
                volleyNC.getFeatureData(keys, values, "NoticeList.php", volleyResponseString, volleyResponseError);
            } else {
                // Cancelled only on this path; on the blank-reply path volleyResponseString
                // cancels the dialog when the fallback reply arrives.
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
                try {
                    JSONObject jsonobj = new JSONObject(response);
                    // totalDataCount is taken from every page, so the scroll limit follows the
                    // server if the total changes between pages.
                    int count = jsonobj.getInt("totalDataCount");
                    if (totalDataCount != count){
                        totalDataCount = count;
                    }
                    int status = jsonobj.getInt("status");
                    // Any status other than 1 leaves both lists and the screen unchanged, and
                    // totalDataCount keeps the value just read.
                    if (status == 1) {
                        JSONArray jsonarray = jsonobj.getJSONArray("jasonarray");
                        int size = jsonarray.length();

                        for (int i = 0; i < size; i++) {
                            JSONObject jsonob = new JSONObject(jsonarray.getString(i));
                            // This listener is only used in NoticeList mode, so every array entry
                            // becomes a row.
                            if (mod.equals("NoticeList")) {
                                CommonForm cf = new CommonForm();
                                cf.setNoticeList(jsonob.getInt("_id"), jsonob.getString("_date"), jsonob.getString("_title"), jsonob.getString("_content"));
                                commonFormListAll.add(cf);
                            }
                        }

                        // 複製一份 commonFormListAll 給另一個物件
                        commonFormList.clear();
                        // Copies carry only id, title, date and content, so the pass below can
                        // keep or drop them without touching commonFormListAll; other fields are
                        // not copied.
                        ArrayList<CommonForm> itemCopy = new ArrayList<>();
                        for (int i = 0; i < commonFormListAll.size(); i++) {
                            CommonForm cf = new CommonForm();
                            cf.set_id(commonFormListAll.get(i).get_id());
                            cf.setTitle(commonFormListAll.get(i).getTitle());
                            cf.setDate(commonFormListAll.get(i).getDate());
                            cf.setContent(commonFormListAll.get(i).getContent());
                            itemCopy.add(cf);
                        }

                        // 依 id 由大到小排序
                        Collections.sort(itemCopy, new Comparator<Object>() {
                            @Override
                            public int compare(Object obj1, Object obj2) {
                                CommonForm cf1 = (CommonForm) obj1;
                                CommonForm cf2 = (CommonForm) obj2;
                                // Highest id first: ids 7, 9, 8 come out as 9, 8, 7, so the newest
                                // notice is considered first.
                                return Integer.compare(cf2.get_id(), cf1.get_id());
                            }
                        });

                        // 逐筆判斷，標題與日期都和前一筆相同的就略過
                        CommonForm oldItem = null;
                        // oldItem is held back until the next row decides its fate. Same title and
                        // same date: the new row is skipped and oldItem stays. Same title with a
                        // different date, or a different title: oldItem is added and the new row
                        // takes its place. E.g. ids 9, 8, 7 titled A, A, B, with 9 and 8 sharing a
                        // date, yield 9 and 7. Only neighbours in id order are compared.
                        for (int i = 0; i < itemCopy.size(); i++) {
                            CommonForm newItem = itemCopy.get(i);
                            if (oldItem == null) {
                                oldItem = newItem;
                                continue;
                            }
                            if (oldItem.getTitle().equals(newItem.getTitle())) {
                                if (!oldItem.getDate().equals(newItem.getDate())) {
                                    commonFormList.add(oldItem);
                                    oldItem = newItem;
                                    oldItem.addOrderNo(oldItem.getOrderno());
                                }
                            } else {
                                commonFormList.add(oldItem);
                                oldItem = newItem;
                            }
                        }
                        // Adds the last held row; oldItem stays null only when itemCopy is empty,
                        // e.g. a first page with no notices.
                        if (oldItem != null) {
                            commonFormList.add(oldItem);
                        }

                        listAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON or lacks totalDataCount, status or jasonarray is
                    // parsed again by volleyResponseString, which clears and refills
                    // commonFormList on status 1.
                    volleyResponseString.onResponse(response);
                }
            }
        }


    };

    // 差勤紀錄
    private Response.Listener<String> volleyResponseRecordsPage = new Response.Listener<String>() {
        // Handles each Attendance records page. Page 1 clears the list and later pages append,
        // because the scroll listener raises page before asking. Row ids are the position in the
        // reply plus one, so they start again at 1 on every page.
        @Override
        public void onResponse(String response) {
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
            try {
                JSONObject jsonobj = new JSONObject(response);
                int count = jsonobj.getInt("totalDataCount");
                if (totalDataCount != count){
                    totalDataCount = count;
                }
                int status = jsonobj.getInt("status");
                if (status == 1) {
                    // On page 1 the old rows go, so a fresh first page never mixes with rows shown
                    // earlier.
                    if (page == 1){
                        commonFormList.clear();
                    }
                    JSONArray jsonarray = jsonobj.getJSONArray("data");
                    int size = jsonarray.length();

                    // 跑for線圈，放到commonFormList給前端顯示
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonob = new JSONObject(jsonarray.getString(i));
                        CommonForm cf = new CommonForm();
                        // The status is passed to setCommunity and also set on its own with
                        // setStatus, which clickToSortStatus compares.
                        cf.setCommunity(i+1, jsonob.getString("date"), jsonob.getString("end_date"), jsonob.getString("attendance_time"), jsonob.getString("status"));
                        cf.setStatus(jsonob.getString("status"));
                        commonFormList.add(cf);
                    }

                    listAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    // 流水打卡紀錄
    private Response.Listener<String> volleyResponseLogsPage = new Response.Listener<String>() {
        // Same paging as the records listener, but rows keep the server's id and take the date,
        // time and shift fields, with an empty fifth value.
        @Override
        public void onResponse(String response) {
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
            try {
                JSONObject jsonobj = new JSONObject(response);
                int count = jsonobj.getInt("totalDataCount");
                if (totalDataCount != count){
                    totalDataCount = count;
                }
                int status = jsonobj.getInt("status");
                if (status == 1) {
                    if (page == 1){
                        commonFormList.clear();
                    }
                    JSONArray jsonarray = jsonobj.getJSONArray("data");
                    int size = jsonarray.length();

                    // 跑for線圈，放到commonFormList給前端顯示
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonob = new JSONObject(jsonarray.getString(i));
                        CommonForm cf = new CommonForm();
                        // Server ids are kept, so unlike records they do not restart on each page.
                        cf.setCommunity(jsonob.getInt("id"), jsonob.getString("date"), jsonob.getString("time"), jsonob.getString("shift"), "");
                        commonFormList.add(cf);
                    }

                    listAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Main parser for every non-paged mode. On status 1 it clears commonFormList and builds rows
     * from jasonarray, choosing the setter and JSON field names by mod; any other status leaves
     * the list unchanged. getInt and getString throw JSONException for a missing key, which is
     * caught here and stops parsing the rest of the reply.
     */
    private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // The raw reply is logged only when NsstParam.isLog is set.
            if (NsstParam.isLog) {
                Log.d("Volley", "response : " + response);
            }
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
            try {
                JSONObject jsonobj = new JSONObject(response);
                Log.d("對講機LOG", "volleyResponseString = " + jsonobj.toString());
                int status = jsonobj.getInt("status");

                if (status == 1) {
                    commonFormList.clear();

                    // The array key is spelled jasonarray by the server; the Work and attendance
                    // replies use data instead.
                    JSONArray jasonarray = jsonobj.getJSONArray("jasonarray");
                    int size = jasonarray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonob = new JSONObject(jasonarray.getString(i));
                        // 依照Mod不同區別資料
                        if (mod.equals("Community")) {
                            CommonForm cf = new CommonForm();
                            // Two spaces are appended to the date, and the date sort compares
                            // these padded strings; only the activity func also reads news_safe.
                            cf.setCommunity(jsonob.getInt("news_id"), jsonob.getString("news_date") + "  ", jsonob.getString("news_type"), jsonob.getString("news_title"), jsonob.getString("news_body"));
                            if(func.equals("activity")){
                                cf.setSafe(jsonob.getString("news_safe"));
                            }
                            commonFormList.add(cf);
                        } else if (mod.equals("WenlinNews")) {
                            CommonForm cf = new CommonForm();
                            cf.setCommunity(jsonob.getInt("wenlin_id"), jsonob.getString("wenlin_date"), jsonob.getString("wenlin_type"), jsonob.getString("wenlin_title"), jsonob.getString("wenlin_body"));
                            commonFormList.add(cf);
                        } else if (mod.equals("ComRules")) {
                            CommonForm cf = new CommonForm();
                            cf.setCommunity(jsonob.getInt("aboutus_id"), jsonob.getString("aboutus_date"), jsonob.getString("aboutus_type"), jsonob.getString("aboutus_title"), jsonob.getString("aboutus_body"));
                            commonFormList.add(cf);
                        } else if (mod.equals("ComVote")) {
                            CommonForm cf = new CommonForm();
                            cf.setComVote(jsonob.getInt("_id"), jsonob.getString("_date"), jsonob.getString("_proposer"), jsonob.getString("_title"), jsonob.getString("_content"));
                            commonFormList.add(cf);
                        } else if (mod.equals("ComForumList")) {
                            CommonForm cf = new CommonForm();
                            // The click count is stored as text from _click_num;
                            // clickToSortClickNum parses it back to an int when sorting.
                            cf.setComForumList(jsonob.getInt("_id"), jsonob.getString("_replydate"), jsonob.getString("_click_num"), jsonob.getString("_title"), jsonob.getString("_content"));
                            commonFormList.add(cf);
                        } else if (mod.equals("RentSale")) {
                            CommonForm cf = new CommonForm();
                            cf.setRentSale(jsonob.getInt("_id"), jsonob.getString("_date"), jsonob.getString("_type"), jsonob.getString("_title"), jsonob.getString("_content"));
                            commonFormList.add(cf);
                        } else if (mod.equals("SecondHand")) {
                            CommonForm cf = new CommonForm();
                            cf.setSecondHand(jsonob.getInt("_id"), jsonob.getString("_date"), jsonob.getString("_price"), jsonob.getString("_title"), jsonob.getString("_content"));
                            commonFormList.add(cf);
                        } else if (mod.equals("Mail")) {
                            // isNull is true for both a missing key and a JSON null, so _body
                            // becomes an empty string in either case and the click path always
                            // passes a body for these modes.
                            String Body = jsonob.isNull("_body") ? "" : jsonob.getString("_body");
                            CommonForm cf = new CommonForm();
                            cf.setEailForm(jsonob.getInt("_id"), jsonob.getString("_date"), jsonob.getString("_sender"), jsonob.getString("_article"), jsonob.getString("_status"), Body);
                            commonFormList.add(cf);
                        } else if (mod.equals("Guest")) {
                            String Body = jsonob.isNull("_body") ? "" : jsonob.getString("_body");
                            CommonForm cf = new CommonForm();
                            cf.setEailForm(jsonob.getInt("_id"), jsonob.getString("_date"), jsonob.getString("_sender"), jsonob.getString("_article"), jsonob.getString("_status"), Body);
                            commonFormList.add(cf);
                        } else if (mod.equals("Keeper")) {
                            String Body = jsonob.isNull("_body") ? "" : jsonob.getString("_body");
                            CommonForm cf = new CommonForm();
                            cf.setEailForm(jsonob.getInt("_id"), jsonob.getString("_date"), jsonob.getString("_sender"), jsonob.getString("_article"), jsonob.getString("_status"), Body);
                            commonFormList.add(cf);
                        } else if (mod.equals("CommunityDiscount")) {
                            CommonForm cf = new CommonForm();
                            cf.setCommunityDiscount(jsonob.getInt("mer_id"), jsonob.getString("mer_atime"), jsonob.getString("mer_provide"), jsonob.getString("mer_name"), jsonob.getString("mer_addr"));
                            cf.setContent(jsonob.getString("_content"));
                            commonFormList.add(cf);
                        } else if (mod.equals("HomeService")) {
                            // Only rows that have service_id, date, item and amount are added;
                            // time, name and phone are still read with getString, so a row missing
                            // one of them throws. The list is re-sorted by date, newest first,
                            // after each row.
                            if (jsonob.has("service_id") && jsonob.has("service_date") && jsonob.has("service_item") && jsonob.has("service_amount")) {
                                CommonForm cf = new CommonForm();
                                cf.setHomeServiceForm(jsonob.getInt("service_id"),jsonob.getString("service_item"), jsonob.getString("service_date"), jsonob.getString("service_time"),jsonob.getString("service_name"),jsonob.getString("service_phone"),jsonob.getString("service_amount"));
                                commonFormList.add(cf);
                            }
                            Collections.sort(commonFormList, new Comparator<Object>() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    CommonForm cf1 = (CommonForm) o1;
                                    CommonForm cf2 = (CommonForm) o2;
                                    return cf2.getDate().compareTo(cf1.getDate());
                                }
                            });
                        } else if (mod.equals("Calendar")) {
                            CommonForm cf = new CommonForm();
                            // Calendar rows get an empty address and no content; a click only
                            // opens the next level, after the permission check.
                            cf.setCalendar(jsonob.getInt("_id"), jsonob.getString("_title"), jsonob.getString("_department"), jsonob.getString("_date"), "", jsonob.getString("_permission"));
                            cf.setPassword(jsonob.getString("_password"));
                            commonFormList.add(cf);
                        } else if (mod.equals("CalendarList")) {
                            CommonForm cf = new CommonForm();
                            cf.setCalendar(jsonob.getInt("_id"), jsonob.getString("_title"), jsonob.getString("_department"), jsonob.getString("_date"), jsonob.getString("_addr"), jsonob.getString("_permission"));
                            cf.setContent(jsonob.getString("_content"));
                            cf.setPassword(jsonob.getString("_password"));
                            commonFormList.add(cf);
                        } else if (mod.equals("LostFound")) {
                            // _image is optional; rows without it get an empty picture string in
                            // place of a URL.
                            Boolean image_is_exist = false;
                            if (jsonob.has("_image")) {
                                image_is_exist = true;
                            }
                            CommonForm cf = new CommonForm();
                            // The row's int id comes from service_id, while _id is read as text
                            // into the second slot.
                            cf.setLostFound(jsonob.getInt("service_id"),jsonob.getString("_id"),jsonob.getString("_date"),jsonob.getString("_addr"),jsonob.getString("_object"),jsonob.getString("_name"),jsonob.getString("_getdep"),jsonob.getString("_anndep"),jsonob.getString("_rdate"),jsonob.getString("_status"),image_is_exist ? jsonob.getString("_image") : "");
                            commonFormList.add(cf);
                        } else if (mod.equals("NoticeList")) {
                            CommonForm cf = new CommonForm();
                            cf.setNoticeList(jsonob.getInt("_id"), jsonob.getString("_date"), jsonob.getString("_title"), jsonob.getString("_content"));
                            commonFormList.add(cf);

                        } else if (mod.equals("RepairService") || mod.equals("MatterAssigned") || mod.equals("RepairService_outside") || mod.indexOf("RepairService") != -1) {
                                // MatterAssigned and every mod containing RepairService share one
                                // row shape: id, date, status, title and content.
                                CommonForm cf = new CommonForm();
                                cf.setRepairService(jsonob.getInt("_id"), jsonob.getString("_date"), jsonob.getString("_status"), jsonob.getString("_title"), jsonob.getString("_content"));
                                commonFormList.add(cf);

                        } else if (mod.equals("LifeLinkInfo")) {
                            CommonForm cf = new CommonForm();
                            // LifeLinkInfo rows keep only a name as title and a link as content;
                            // their id stays at the CommonForm default.
                            cf.setTitle(jsonob.getString("name"));
                            cf.setContent(jsonob.getString("link"));
                            commonFormList.add(cf);
                        } else if (mod.equals("GetAlbumForder") || mod.equals("getDocumentForder") ) {
                            // Album and document folders share one shape: the folder id, its name
                            // and an item count stored as text.
                            CommonForm cf = new CommonForm();
                            cf.set_id(jsonob.getInt("forder_id"));
                            cf.setTitle(jsonob.getString("forder_name"));
                            cf.setAmount(jsonob.getString("forder_num"));
                            commonFormList.add(cf);
                        } else if (mod.equals("GetAlbum")) {
                            // Each album yields a pic row and, when filesum or videosum is not
                            // "0", extra file and video rows with the same album_id and a suffixed
                            // name. E.g. picsum "12", filesum "3" and videosum "0" give two rows:
                            // the album with 12 typed pic and album_檔案 with 3 typed file.
                            CommonForm cf = new CommonForm();
                            cf.set_id(jsonob.getInt("album_id"));
                            cf.setTitle(jsonob.getString("album_name"));
                            cf.setAmount(jsonob.getString("picsum"));
                            cf.setType("pic");
                            commonFormList.add(cf);
                            if (!jsonob.getString("filesum").equals("0")){
                                CommonForm cf2 = new CommonForm();
                                cf2.set_id(jsonob.getInt("album_id"));
                                cf2.setTitle(jsonob.getString("album_name") +"_檔案");
                                cf2.setAmount(jsonob.getString("filesum"));
                                cf2.setType("file");
                                commonFormList.add(cf2);
                            }
                            if (!jsonob.getString("videosum").equals("0")){
                                CommonForm cf3 = new CommonForm();
                                cf3.set_id(jsonob.getInt("album_id"));
                                cf3.setTitle(jsonob.getString("album_name")+"_影片");
                                cf3.setAmount(jsonob.getString("videosum"));
                                cf3.setType("video");
                                commonFormList.add(cf3);
                            }
                        }else if (mod.equals("getDocument")) {
                            // A document yields a file row from document_id and docsum; the extra
                            // rows read album_id and album_name from the same object, typed pic
                            // for the file count and video for the video count.
                            CommonForm cf = new CommonForm();
                            cf.set_id(jsonob.getInt("document_id"));
                            cf.setTitle(jsonob.getString("document_name"));
                            cf.setAmount(jsonob.getString("docsum"));
                            cf.setType("file");
                            commonFormList.add(cf);
                            if (!jsonob.getString("filesum").equals("0")){
                                CommonForm cf2 = new CommonForm();
                                cf2.set_id(jsonob.getInt("album_id"));
                                cf2.setTitle(jsonob.getString("album_name") +"_檔案");
                                cf2.setAmount(jsonob.getString("filesum"));
                                cf2.setType("pic");
                                commonFormList.add(cf2);
                            }
                            if (!jsonob.getString("videosum").equals("0")){
                                CommonForm cf3 = new CommonForm();
                                cf3.set_id(jsonob.getInt("album_id"));
                                cf3.setTitle(jsonob.getString("album_name")+"_影片");
                                cf3.setAmount(jsonob.getString("videosum"));
                                cf3.setType("video");
                                commonFormList.add(cf3);
                            }
                        }else if (mod.equals("InterPhone")) {
                            // All seven intercom fields are read as text and must all be present,
                            // or the row throws.
                            String id = jsonob.getString("id");
                            String intercom_number = jsonob.getString("intercom_number");
                            String type = jsonob.getString("type");
                            String devid = jsonob.getString("dev_id");
                            String url = jsonob.getString("url");
                            String time = jsonob.getString("time");
                            String createdAt = jsonob.getString("created_at");
                            CommonForm cf = new CommonForm();
                            cf.setInterPhone(id,intercom_number,type,devid,url,time,createdAt);
                            commonFormList.add(cf);
                        } else if (mod.equals("Video")) {
                            // videoMode 1 rows use customer_id as both name and location; other
                            // rows read _name and _location.
                            if (videoMode == 1){
                                Logger.i(TAG, "jojo我不做人拉: ");
                                rname = jsonob.getString("customer_id");
                                rurl = jsonob.getString("_url");
                                rlocayion = jsonob.getString("customer_id");
                                CommonForm cf = new CommonForm();
                                cf.setVideoRtsp(rname,rlocayion,rurl);
                                commonFormList.add(cf);
                                Logger.i(TAG, "jojo我不做人拉:123 " + cf.getRurl());
                            }else {
                                Logger.i(TAG, "onResponse: " + videoMode);
                                rname = jsonob.getString("_name");
                                rlocayion = jsonob.getString("_location");
                                rurl = jsonob.getString("_url");
                                Logger.i(TAG, "jojo我不做人拉: " + rname + rlocayion + rurl);
                                CommonForm cf = new CommonForm();
                                cf.setVideoRtsp(rname,rlocayion,rurl);
                                commonFormList.add(cf);
                                Logger.i(TAG, "jojo我不做人拉:123 " + cf.getRurl());
                            }
                        }else if (mod.equals("CityHall")){
                            // CityHall news rows are parsed like Community news, task rows like
                            // repair rows, matching the func chosen in initialize.
                            if(func.equals("news")){
                                CommonForm cf = new CommonForm();
                                cf.setCommunity(jsonob.getInt("news_id"), jsonob.getString("news_date") + "  ", jsonob.getString("news_type"), jsonob.getString("news_title"), jsonob.getString("news_body"));
                                commonFormList.add(cf);
                            }else{
                                CommonForm cf = new CommonForm();
                                cf.setRepairService(jsonob.getInt("_id"), jsonob.getString("_date"), jsonob.getString("_status"), jsonob.getString("_title"), jsonob.getString("_content"));
                                commonFormList.add(cf);
                            }
                        }else if (mod.startsWith("Work")){
                            // Any mod starting with Work that reaches this listener is parsed as
                            // the repair row shape.
                            CommonForm cf = new CommonForm();
                            cf.setRepairService(jsonob.getInt("_id"), jsonob.getString("_date"), jsonob.getString("_status"), jsonob.getString("_title"), jsonob.getString("_content"));
                            commonFormList.add(cf);
                        } else {
                            // Everything else, including the gas fallback mode, becomes a gas row
                            // with title, end time, status and the _du reading.
                            CommonForm cf = new CommonForm();
                            cf.setGasForm(jsonob.getInt("_id"), jsonob.getString("_title"), jsonob.getString("_endtime"), jsonob.getString("_status"), jsonob.getString("_du"));
                            commonFormList.add(cf);
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Parser for WorkJournal and WorkPlan: reads the data array into id, title, start_time as
     * time, end_time as endtime, image and info as content, which are the fields the item click
     * hands to WorkReport.
     */
    private Response.Listener<String> volleyResponseStringWork = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (NsstParam.isLog) {
                Log.d("Volley", "response : " + response);
            }
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
            try {
                JSONObject jsonobj = new JSONObject(response);
                Log.d("對講機LOG", "volleyResponseStringWork = " + jsonobj.toString());
                int status = jsonobj.getInt("status");

                if (status == 1) {
                    commonFormList.clear();

                    JSONArray jasonarray = jsonobj.getJSONArray("data");
                    int size = jasonarray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonob = jasonarray.getJSONObject(i);
                        CommonForm cf = new CommonForm();
                        cf.set_id(jsonob.getInt("id"));
                        cf.setTitle(jsonob.getString("title"));
                        cf.setTime(jsonob.getString("start_time"));
                        cf.setEndtime(jsonob.getString("end_time"));
                        // status is optional here and stored as text from an int, e.g. 2 becomes
                        // "2"; plan rows may omit it.
                        if(jsonob.has("status")){
                            cf.setStatus(jsonob.getInt("status") + "");
                        }
                        cf.set_pic(jsonob.getString("image"));
                        cf.setContent(jsonob.getString("info"));
                        commonFormList.add(cf);
                    }
                    listAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hands the forum reply to mHandler with the status as what and _content as obj; no dialog is
     * cancelled. A reply missing status or _content is only printed, and no screen opens.
     */
    private Response.Listener<String> volleyResponseComForumContent = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (NsstParam.isLog) {
                Log.d("Volley", "response : " + response);
            }
            try {
                JSONObject jsonobj = new JSONObject(response);
                // sendToTarget posts the message to mHandler's queue, so the detail screen opens
                // after this method returns.
                mHandler.obtainMessage(jsonobj.getInt("status"), jsonobj.getString("_content")).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Ignores the reply body and reloads the list: Community reloads CommunityNews.php with mode
     * CommunityNews, any other mod CommonList.php with mode CommonList. It runs after a gas
     * reading is saved and after a news view is counted, so the list shows the change.
     */
    private Response.Listener<String> volleyResponseCommon = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (NsstParam.isLog) {
                Log.d("Volley", "response : " + response);
            }
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {mod.equals("Community") ? "CommunityNews" : "CommonList", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, mod.equals("Community") ? "CommunityNews.php" : "CommonList.php", volleyResponseString, volleyResponseError);
        }
    };

    // 自助訪客列表
    private Response.Listener<String> volleyResponseAutoReception = new Response.Listener<String>() {
        // Parses the guest list, packs each entry into setLostFound and sorts the rows by getDate,
        // newest first. The time slot is start and end joined by " - ", e.g. "09:00 - 10:00".
        @Override
        public void onResponse(String response) {
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
            Logger.d("獲得資料", "response = " + response);
            try {
                JSONObject jsonObj = new JSONObject(response);
                // status arrives as text and is parsed to an int; only 1 replaces the list.
                int status = Integer.parseInt(jsonObj.getString("status"));

                if (status == 1) {
                    commonFormList.clear();

                    JSONArray jsonArray = jsonObj.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject oj = jsonArray.getJSONObject(i);

                        String id = oj.getString("id");
                        oj.getString("user_id");
                        String reserve_date = oj.getString("reserve_date");
                        String com_name = oj.getString("com_name");
                        String guest_name = oj.getString("guest_name");
                        String time_start = oj.getString("time_start");
                        String time_end = oj.getString("time_end");
                        String guest_phone = oj.getString("guest_phone");
                        String amount = oj.getString("amount");
                        String qr_code = oj.getString("QRCode");
                        String state = oj.getString("status");

                        CommonForm cf = new CommonForm();
                        // Positions follow setLostFound's order: id, amount, reserve date, slot,
                        // community name, guest name, phone, QR code, an empty value, status and
                        // an empty picture.
                        cf.setLostFound(Integer.parseInt(id), amount, reserve_date, time_start + " - " + time_end, com_name, guest_name, guest_phone, qr_code, "", state, "");
                        commonFormList.add(cf);
                    }
                    // 排列
                    Collections.sort(commonFormList, new Comparator<Object>() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            CommonForm cf1 = (CommonForm) o1;
                            CommonForm cf2 = (CommonForm) o2;
                            // Descending by getDate, as in the HomeService branch, so the latest
                            // visit comes first.
                            return cf2.getDate().compareTo(cf1.getDate());
                        }
                    });
                    listAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                Logger.d("獲得資料", "error = " + e.getMessage());
            }
        }
    };

    // 訪客申請取消
    private Response.Listener<String> volleyResponseCancelAutoReception = new Response.Listener<String>() {
        // Handles the reply to a guest cancellation; the dialog is closed first and reshown only
        // when a reload follows.
        @Override
        public void onResponse(String response) {
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }

            try {
                JSONObject jsonObj = new JSONObject(response);
                int status = Integer.parseInt(jsonObj.getString("status"));
                // message is required; a reply without it throws before any reload or toast.
                String message = jsonObj.getString("message");

                // Only status 1 reloads the guest list, but the server's message is toasted for
                // every status, so a refusal is shown too.
                if (status == 1) {
                    if(pd == null) {
                        pd = ProgressDialog.show(ThreeInfoList.this, null, getString(R.string.dataProcessing));
                    } else {
                        pd.show();
                    }

                    String[] keys = {"mode", "user_id"};
                    String[] values = {"guestList", spfs.getString("userid", "")};
                    volleyNC.getFeatureData(keys, values, "AutoReception.php", volleyResponseAutoReception, volleyResponseError);
                }
                // showtoast、更新資料
                Toast.makeText(ThreeInfoList.this, message, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Logger.d("獲得資料", "error = " + e.getMessage());
            }
        }
    };

    /**
     * Shared by every request: it replaces volleyNC with a new controller and closes the dialog.
     * Nothing is retried or shown to the user, so the list keeps its previous rows.
     */
    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (NsstParam.isLog) {
                Log.d("Volley", "VolleyError = " + error);
            }

            // Later requests, including the next scroll page, go through this new controller.
            volleyNC = new VolleyNetworkController(ThreeInfoList.this);
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
        }
    };

    /**
     * Built while the activity is constructed on the main thread, so it handles messages there and
     * may start activities and show toasts.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // what carries the forum reply's status: 1 opens the content in DetailWebView under
            // strTitle, any other value shows the 登入失敗 toast.
            switch (msg.what) {
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putString("_content", msg.obj.toString());
                    bundle.putString("title", strTitle);
                    Intent intent = new Intent(ThreeInfoList.this, DetailWebView.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return;
                default:
                    Toast.makeText(ThreeInfoList.this, "登入失敗", Toast.LENGTH_SHORT).show();
                    return;
            }
        }
    };

    /**
     * Decodes a Base64 image and scales it to 360 by 49 times the static density, truncated to
     * int, with filtering off. It depends on density already being loaded, which is why initialize
     * reads it before decoding the banner.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        // E.g. density 1.5 gives 540 by 73, since 49 × 1.5 = 73.5 is truncated; density 2 gives
        // 720 by 98.
        return Bitmap.createScaledBitmap(bmp, (int) (360 * density), (int) (49 * density), false);
    }

    /**
     * Unregisters before super.onDestroy, ending the registration made in onCreate.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads the list when a create screen opened by clickToOrder returns resultCode 1 under a
     * matching code. Activity.RESULT_OK is -1, so a child that finishes with RESULT_OK does not
     * trigger a reload. Only the home service, matter, second-hand, rent/sale, government matter,
     * auto reception, work journal and work plan codes have a branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult", "requestCode = " + requestCode);
        Log.d("onActivityResult", "resultCode = " + resultCode);

        // Each branch repeats its mode's initial request, so new rows appear without rebuilding
        // the screen.
        if ((requestCode == nHomeService) && (resultCode == 1)) {
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"HomeService", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "ComService.php", volleyResponseString, volleyResponseError);
        } else if ((requestCode == nMatterService) && (resultCode == 1)) {
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"MatterAssigned", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "MatterAssigned.php", volleyResponseString, volleyResponseError);
        } else if ((requestCode == nSecondHand) && (resultCode == 1)) {
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"SocialPlace", func, spfs.getString("comid", ""), spfs.getString("userid", "")};
            volleyNC.getFeatureData(keys, values, "SocialPlace.php", volleyResponseString, volleyResponseError);
        } else if ((requestCode == nRentSale) && (resultCode == 1)) {
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"SocialPlace", func, spfs.getString("comid", ""), spfs.getString("userid", "")};
            volleyNC.getFeatureData(keys, values, "SocialPlace.php", volleyResponseString, volleyResponseError);
        } else if ((requestCode == nMatterService_government) && (resultCode == 1)) {
            String[] keys = {"mode", "func", "comid", "userid"};
            String[] values = {"MatterAssigned_government", func, userInfo.get_comid(), userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "MatterAssigned.php", volleyResponseString, volleyResponseError);
        } else if ((requestCode == nAutoReception) && (resultCode == 1)) {
            // 自動訪客系統
            if (pd == null) {
                // Only the auto reception branch shows the dialog, which
                // volleyResponseAutoReception cancels when the list arrives.
                pd = ProgressDialog.show(this, null, getString(R.string.dataProcessing));
            } else {
                pd.show();
            }
            String[] keys = {"mode", "user_id"};
            String[] values = {"guestList", spfs.getString("userid", "")};
            volleyNC.getFeatureData(keys, values, "AutoReception.php", volleyResponseAutoReception, volleyResponseError);
        }else if ((requestCode == nWorkJournal) && (resultCode == 1)) {
            String[] keys = {"mode", "user_id"};
            String[] values = {"work_diary", userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "Work.php", volleyResponseStringWork, volleyResponseError);
        }else if ((requestCode == nWorkPlan) && (resultCode == 1)) {
            String[] keys = {"mode", "user_id"};
            String[] values = {"work_plan", userInfo.get_userid()};
            volleyNC.getFeatureData(keys, values, "Work.php", volleyResponseStringWork, volleyResponseError);
        }
    }
}
