package com.ixnevan;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.NsstParam;
import com.ixnevan.module.UserInfo;
import com.ixnevan.module.decodeBase64ForImage;
import com.ixnevan.util.CusToast;
import com.ixnevan.util.DataRetriever;
import com.ixnevan.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 首頁  */
public class HomePage extends AppCompatActivity {
    private ViewPager     mViewPager ;  			/** 主選單 ViewPager */
    private Button     btSCTransceiver;
    PagerAdapter apdter; /** 主選單 ViewPager 介面轉場動畫 */
    static float density = 1;  			/** 螢幕解析度 */

    UserInfo userInfo;                          /** 用戶資訊 */
    VolleyNetworkController volleyNC;           /** Volley */

    /** 各大模組 */
    List<View> viewList;                        /** 首頁 - 最下面分頁頁面 */

    TextView tvPageUp ;                         /** 首頁 - 各模組分頁左上角其中之一 */
    TextView tvCommunicatePageUp ;             /** 首頁 - 各模組分頁左上角其中之一 - 社群*/
    TextView tvCommunityPageUp ;               /** 首頁 - 各模組分頁左上角其中之一 - 社區動態*/
    TextView tvServicePageUp ;                 /** 首頁 - 各模組分頁左上角其中之一 - 服務*/
    TextView tvPublicPageUp ;                  /** 首頁 - 各模組分頁左上角其中之一 - 公告*/
    TextView tvRepairPageUp ;                  /** 首頁 - 各模組分頁左上角其中之一 - 報修*/
    TextView tvWenlinPageUp ;                  /** 首頁 - 各模組分頁左上角其中之一 - 文林*/
    TextView tvLifeMarketPageUp ;              /** 首頁 - 各模組分頁左上角其中之一 - 生活市集*/

    TextView tvCommunityTitle;
    TextView tvCommunicateTitle;
    TextView tvServiceTitle;
    TextView tvPublicTitle;

    ImageView bt001;

    /** 首頁第一頁 - 各按鈕的紅點標籤*/
    TextView txCommunicateAnnoun;
    TextView txGasMeter;
    TextView txService;
    TextView txCalendar;
    TextView txLostFound;
    TextView txInfoAlert;

    /** 社區動態 - 各分頁按鈕 的標題*/
    TextView txCommunityAnnoun;     /** 社區動態 - 最新公告-社區公告*/
    TextView txActiveOfCommunity;   /** 社區動態 - 最新公告-活動訊息*/
    TextView txAccountAnnounce;     /** 社區動態 - 最新公告-收支明細*/
    TextView txInviewBidsAnnounce;  /** 社區動態 - 最新公告-招標公告*/
    TextView txBenefitOfCommunity;  /** 社區動態 - 最新公告-商品優惠*/

    /** 社群 - 各分頁按鈕 的標題*/
    TextView txVoteCommunity;   /** 社群 - 社群討論-公共問題調查*/
    TextView txCommunicate;     /** 社群 - 社群討論-社區論壇*/
    TextView txCommunicateDiscuss;
    TextView txRentHouse;       /** 社群 - 交易平台-土地租售*/
    TextView txSecondHand;      /** 社群 - 交易平台-二手物流*/
    TextView txMailSearch;      /** 社群 - 郵件查詢*/
    TextView txAlbum;           /** 社群 - 社區相簿*/
    TextView txPublicOrder;     /** 社群 - 公共秩序*/
    TextView txGuest;

    /** 服務 - 各分頁按鈕 的標題*/
    TextView txCommunityDiscount;   /** 服務 - 社區特約商店 */
    TextView txHouseService;        /** 服務 - 房屋服務*/

    /** 報修 - 各分頁按鈕 的標題*/
    TextView txFixed;       /** 報修 -  住戶報修*/
    TextView txKeeper;     /** 報修 -  緊急通報*/

    /** 後台可開關的功能項目 */
    ArrayList<String> list = new ArrayList<String>(Arrays.asList(
            "community"
            , "news"
            , "meet"
            , "activity", "account", "tender", "coupon"
            , "last_news"
            , "CMC_message"
            , "faq"
            , "socialplace"
            , "vote", "forum", "rentsale", "rentsale_my", "rentsale_area", "rentsale_global", "rentsale_advanced", "secondhand", "secondhand_my", "secondhand_area", "secondhand_global", "secondhand_advanced"
            , "parking_information"
            , "mail", "album"
            , "rules", "aboutInfo", "comOrganization", "manageRule"
            , "communityManageRule","comservice"
            , "homeservice", "firm", "smerchant"
            , "document"
            , "lostfound"
            , "calendar", "bulletin", "festival", "topic_spot", "building_spot", "recommended_travel"
            , "gas"
            , "guest"
            , "repair", "repair_outside", "repair_inside"
            , "lifeinfo"
            , "order", "inside_order", "outside_order"
            , "keeper"
            , "notice"
            , "pubFacility", "interPhone", "todolist", "lifemarket", "merchant", "special_store"
            , "limit_buy", "household_purchase", "ticket", "super_market", "peripheral_business"
            , "wenlin"
            , "wenlin_hotnews", "wenlin_news"
            , "neighborhood", "municipality", "situation_controll", "health_care"

            , "smart_appliances", "managed_fee", "photographic_monitoring", "emergency"
            , "energy_monitoring"
            , "security", "gas_switch"
            , "TTU_health_care"
            , "TTU_appliances", "SAMPO_appliances"
            , "book_borrowing", "traffic_information"
            , "ICOMI", "fire_alarm", "taxi_service", "community_associations", "family_message", "charge"
            , "intercom", "earthquake_Pwave", "health_info", "medication", "rehabilitation", "health_activity", "come_back"

            , "repair_outside_business"
            , "repair_inside_business"

            , "government_matters_assigned"
            , "government_news"
            ));

    int viewStatus = 0; /** 模組分頁狀態 */

    int[] CommunitySubButton = { R.id.btCommunityAnnoun,
            R.id.btMeetingOfCommumity,
            R.id.btActiveOfCommunity,
            R.id.btAccountAnnounce,
            R.id.btInviewBidsAnnounce,
            R.id.btBenefitOfCommunity};

    int[] SocialPlaceSubButton = { R.id.btVoteCommunity,
            R.id.btCommunicateDiscuss,
            R.id.btRentHouse,
            R.id.btSecondHand };

    int[] ServiceSubButton = { R.id.btCommunityDiscount,
            R.id.btHouseService,
            R.id.bt603,
            R.id.bt604 };

    int[] OrganizationSubButton = { R.id.btCommunityBaselineData,
            R.id.btCommunityManagerOrganize,
            R.id.btManagerMemo,
            R.id.btManagerManagerMemo };

    /**
     * Slot ids in display order: 54 slots, nine per page across the six grid pages, with slot k on
     * page k / 9. Each id must exist in the layout of its page.
     */
    int[] HomePageButton = {
            R.id.bt001, R.id.bt002, R.id.bt003, R.id.btAlbum, R.id.btGasMeter, R.id.btService,
            R.id.btCalendar, R.id.btLostFound, R.id.btInfoAlert, R.id.btPublicMemo, R.id.btFixed,
            R.id.btLifeInfo, R.id.btOrder,
            R.id.bt014, R.id.bt015, R.id.bt016, R.id.bt017, R.id.bt018,
            R.id.bt019, R.id.bt020, R.id.bt021, R.id.bt022, R.id.bt023,
            R.id.bt024, R.id.bt025, R.id.bt026, R.id.bt027, R.id.bt028,
            R.id.bt029, R.id.bt030, R.id.bt031, R.id.bt032, R.id.bt033,
            R.id.bt034, R.id.bt035, R.id.bt036, R.id.bt037, R.id.bt038,
            R.id.bt039, R.id.bt040, R.id.bt041, R.id.bt042, R.id.bt043,
            R.id.bt044, R.id.bt045, R.id.bt046, R.id.bt047, R.id.bt048,
            R.id.bt049, R.id.bt050, R.id.bt051, R.id.bt052, R.id.bt053,
            R.id.bt054
    };

    int[] WenlinSubButton = { R.id.btGetHotNews,
            R.id.btGetNews };

    /** 版本更新 */
    private static final int MY_REQUEST_CODE = 100;

    private AppUpdateManager appUpdateManager;

    //點圖片連去跳轉的位置
    String urls = "";

    String iconPath;

    private ProgressDialog pd = null;

    /** 版本更新 */
    private InstallStateUpdatedListener installStateUpdatedListener = state -> {
        // When a flexible download has finished, completeUpdate installs it, which restarts the
        // app. The listener is registered in onCreate and removed in onDestroy.
        Logger.d("HomePage", "state.installStatus() = " + state.installStatus());
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            appUpdateManager.completeUpdate();
        }
    };

    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        public void onClick(View v) {

            // Every back tap shows the home page again. The switch then hides the open panel and,
            // for three of the panels, refreshes the section's red point.
            findViewById(R.id.RLHomePage).setVisibility(View.VISIBLE);
            switch(v.getId()) {

                case R.id.tvCommunityPageUp: /** 點擊社區上標-關閉社區分頁，回到首頁*/

                    /** 社區紅點的更新*/
                    setRedPoint(R.id.bt001, ( spfs.getInt("nNews", 0) + spfs.getInt("nMeet", 0) + spfs.getInt("nActivity", 0) +
                            spfs.getInt("nAccount", 0) + spfs.getInt("nTender", 0) + spfs.getInt("nCoupon", 0) ) );

                    findViewById(R.id.RLCommunity).setVisibility(View.GONE);

                    break;
                case R.id.tvCommunicatePageUp: /** 點後退鈕-關閉社群分頁，回到首頁 */

                    /** 社群紅點的更新*/
                    setRedPoint(R.id.bt002, (spfs.getInt("nVote", 0) + spfs.getInt("nForum", 0) +
                            spfs.getInt("nRentsale", 0) + spfs.getInt("nSecondhand", 0)));

                    findViewById(R.id.RLCommunicate).setVisibility(View.GONE);

                    break;
                case R.id.tvServicePageUp: /** 點後退鈕-關閉服務分頁，回到首頁 */

                    /** 服務紅點的更新*/
                    setRedPoint(R.id.btService, (spfs.getInt("nComsale", 0) + spfs.getInt("nHomeservice", 0)));

                    findViewById(R.id.RLService).setVisibility(View.GONE);

                    break;
                case R.id.tvPublicPageUp: /** 點後退鈕-關閉公告分頁，回到首頁 */

                    findViewById(R.id.RLPublic).setVisibility(View.GONE);

                    break;
                case R.id.tvRepairPageUp: /** 點後退鈕-關閉報修分頁，回到首頁 */

                    findViewById(R.id.RLRepair).setVisibility(View.GONE);

                    break;
                case R.id.tvWenlinPageUp: /** 點後退鈕-關閉文林分頁，回到首頁 */

                    findViewById(R.id.RLWenlin).setVisibility(View.GONE);

                    break;
                case R.id.tvLifeMarketPageUp: /** 點後退鈕-關閉生活市集分頁，回到首頁 */

                    findViewById(R.id.RLLifeMarket).setVisibility(View.GONE);

                    break;
                default:
                    break;
            }
        }
    };


    int nWhichButton = 0; /** 設定所點選的是哪顆按鈕 */

    /**
     * Every list listener below reuses this one Intent and this one Bundle. bundle.clear() resets
     * the bundle, but putExtras merges into the intent's existing extras. A key set by an earlier
     * click, such as "func", therefore stays on the intent unless it is overwritten. Listeners
     * that assign intent = new Intent(...) replace the shared intent, and later listeners inherit
     * that one.
     */
    Intent intent = new Intent();  		/** 想使用Bundle要有Intent */
    Bundle bundle = new Bundle();  		/** 傳遞參數 */

    /** 點擊「社區動態」 */
    View.OnClickListener clickToCommunicateAnnoun = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "Community");   /** 切換查詢種類 */
            bundle.putString("feature", "Community"); /** 存key給特徵按鈕用 */

            intent.putExtras(bundle);
            intent.setClass(HomePage.this,featureButtonView.class);
            startActivity(intent);
        }
    };

    /** 點擊社群首頁的「交易平台」*/
    View.OnClickListener clickToSocialPlace = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "SocialPlace");   		/** 切換查詢種類 */
            bundle.putString("feature", "SocialPlace");   	/** 存key給特徵按鈕用 */
            bundle.putString("func", "getRentSale");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this,featureButtonView.class);
            startActivity(intent);
        }
    };

    /** 點擊服務首頁的「社區活動與購物」*/
    View.OnClickListener clickToService = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "ComService");   /** 切換查詢種類 */
            bundle.putString("feature", "ComService");   /** 存key給特徵按鈕用 */

            intent.putExtras(bundle);
            intent.setClass(HomePage.this,featureButtonView.class);
            startActivity(intent);
        }
    };

    /** 點擊社群首頁的「郵件查詢」 */
    View.OnClickListener clickToMailSearch = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新郵件查詢的小紅點-未讀郵件數*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nMail");

            bundle.putString("key", "Mail");
            bundle.putString("func", "getEmailList");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點擊社群首頁的「社區相簿」*/
    View.OnClickListener clickToAlbum = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新相簿的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nAlbum");

            bundle.putString("key", "GetAlbumForder");
            bundle.putString("func", "");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選服務首頁的「訪客資訊」 */
    View.OnClickListener clickToGuest = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "Guest");
            bundle.putString("func", "getGuestList");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選服務首頁的「簽名編號」*/
    View.OnClickListener clickToReception = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "auto_reception");
            bundle.putString("func", "getReceptionList");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選服務首頁的「繳費機」*/
    View.OnClickListener clickToDeposit = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "Deposit");
            bundle.putString("feature", "Deposit");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, featureButtonView.class);
            startActivity(intent);

        }
    };

    /** 點選服務首頁的「出入停車場」*/
    View.OnClickListener clickToBarrier = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "barrier_control");
            bundle.putString("func", "getReceptionList");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, BarrierControl.class);
            startActivity(intent);

        }
    };

    /** 點選服務首頁的「二維條碼」*/
    View.OnClickListener clickToQRCode = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();


            intent.setClass(HomePage.this, QrcodeViwer.class);
            startActivity(intent);

        }
    };

    /** 點擊服務首頁的「訂購服務」*/
    View.OnClickListener clickToOrder = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("feature", "Order");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this,featureButtonView.class);
            startActivity(intent);
        }
    };

    /** 點擊「佈告欄」*/
    View.OnClickListener clickToBulletin = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("feature", "Bulletin");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this,featureButtonView.class);
            startActivity(intent);
        }
    };

    /** 點擊報修首頁的「緊急通報」*/
    View.OnClickListener clickToKeeper = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新緊急通報的小紅點 */
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nKeeper");

            bundle.putString("key", "Keeper");
            bundle.putString("func", "getKeeperList");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點擊報修首頁的「抄表查詢」*/
    View.OnClickListener clickToGasMeter = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新抄表查詢的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nGas");

            bundle.putString("key", "GasMeter");
            bundle.putString("func", "getGasList");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 文林功能-抓熱門消息*/
    View.OnClickListener clickToGetHotNews = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "WenlinNews");
            bundle.putString("func", "getHotNews");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 文林功能-抓最新消息*/
    View.OnClickListener clickToGetNews = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "WenlinNews");
            bundle.putString("func", "getNews");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點擊最新公告分頁裡面的「社區公告」*/
    View.OnClickListener clickToCommunityAnnoun = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新社區公告的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nNews");

            bundle.putString("key", "Community");
            bundle.putString("func", "news");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點擊最新公告分頁裡面的「開會資訊」*/
    View.OnClickListener clickToMeetingOfCommumity = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新開會資訊的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nMeet");

            bundle.putString("key", "Community");
            bundle.putString("func", "meeting");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點擊最新公告分頁裡面的「活動訊息」*/
    View.OnClickListener clickToActiveOfCommunity = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新活動訊息的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nActivity");

            bundle.putString("key", "Community");
            bundle.putString("func", "activity");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點擊最新公告分頁裡面的「收支明細」*/
    View.OnClickListener clickToAccountAnnounce = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新收支明細的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nAccount");

            bundle.putString("key", "Community");
            bundle.putString("func", "account");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點擊最新公告分頁裡面的「招標公告」*/
    View.OnClickListener clickToInviewBidsAnnounce = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新招標公告的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nTender");

            bundle.putString("key", "Community");
            bundle.putString("func", "tender");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點擊最新公告分頁裡面的「商品優惠」*/
    View.OnClickListener clickToBenefitOfCommunity = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新商品優惠的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nCoupon");

            bundle.putString("key", "Community");
            bundle.putString("func", "coupon");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選社群動態裡面的「公共問題調查」*/
    View.OnClickListener clickToVoteCommunity = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新公共問題調查的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nVote");

            bundle.putString("key", "ComVote");
            bundle.putString("func", "getComVote");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選社群動態裡面的「社區論壇」*/
    View.OnClickListener clickToCommunicateDiscuss = new View.OnClickListener() {
        public void onClick(View v) {
            String strContent = "func=getComForumList&user_id="+spfs.getString("userid","" );
            String strUrl = spfs.getString("platformurl","" ) + "SocialPlace.php";
            bundle.clear();

            bundle.putString("_content", strContent);
            bundle.putString("_url", strUrl);
            bundle.putString("title", "postURL");

            // Replaces the shared intent; listeners that only call setClass then reuse this one.
            intent = new Intent(HomePage.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /** 點選「特約商店」*/
    View.OnClickListener clickToMerchant = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新特約商店的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nComsale");

            bundle.putString("key", "ComService");
            bundle.putString("func", "getMerchant");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, MerchantMap.class);
            startActivity(intent);

        }
    };

    /** 開啟外部家電App，未安裝時開啟商店頁面*/
    View.OnClickListener clickToFactory = new View.OnClickListener() {
        public void onClick(View v) {

            // If installed, the app is launched in a new task. Otherwise its store page is opened
            // through ACTION_VIEW.
            if(checkAppInstalled(HomePage.this,"com.ehome4aphone")){

                Intent LaunchIntent = getPackageManager()
                        .getLaunchIntentForPackage("com.ehome4aphone");
                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(LaunchIntent);

            }else{

                Intent print = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.ehome4aphone"));
                startActivity(print);
            }
        }
    };

    /** 點選「房屋服務」*/
    View.OnClickListener clickToHouseService = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新房屋服務的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nHomeservice");

            bundle.putString("key", "HomeService");
            bundle.putString("func", "listService");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選「官方特店」*/
    View.OnClickListener clickToSmerchant = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新官方特店的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nComsale");

            bundle.putString("key", "ComService");
            bundle.putString("func", "getSMerchant");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, MerchantMap.class);
            startActivity(intent);

        }
    };

    /** 點選我的文件夾*/
    View.OnClickListener clickToDocument = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "getDocumentForder");
            bundle.putString("func", "");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選「行事曆」*/
    View.OnClickListener clickToCalendar = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新行事曆的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nCalendar");

            bundle.putString("key", "Calendar");
            bundle.putString("func", "getCalendars");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選「失物招領」*/
    View.OnClickListener clickToLostFound = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新失物招領的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nLostfound");

            bundle.putString("key", "LostFound");
            bundle.putString("func", "getLostList");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選「資訊警示」*/
    View.OnClickListener clickToInfoAlert = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新資訊警示的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nNotice");

            bundle.putString("key", "NoticeList");
            bundle.putString("func", "getNoticeList");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選「文林」*/
    View.OnClickListener clickToWenlin = new View.OnClickListener() {
        public void onClick(View v) {

            /** 切到文林分頁 */
            findViewById(R.id.RLWenlin).setVisibility(View.VISIBLE);
            findViewById(R.id.RLHomePage).setVisibility(View.GONE);

        }
    };

    /** 點選「生活市集」*/
    View.OnClickListener clickToLifeMarket = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "LifeMarket");
            bundle.putString("feature", "LifeMarket"); 	/** 存key給特徵按鈕用 */

            intent.putExtras(bundle);
            intent.setClass(HomePage.this,featureButtonView.class);
            startActivity(intent);

        }
    };

    /** 點選「公共公約」*/
    View.OnClickListener clickToPublicMemo = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "Rules");
            bundle.putString("feature", "Rules"); 		/** 存key給特徵按鈕用 */

            intent.putExtras(bundle);
            intent.setClass(HomePage.this,featureButtonView.class);
            startActivity(intent);

        }
    };

    /** 點選「住戶報修」 */
    View.OnClickListener clickToFixed = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            /** 更新住戶報修的小紅點*/
            setRedPoint(v.getId(), 0);

            /** 所有紅點加總 */
            updateBadge("nRepair");

            bundle.putString("feature", "Repair"); 		/** 存key給特徵按鈕用 */

            intent.putExtras(bundle);
            intent.setClass(HomePage.this,featureButtonView.class);
            startActivity(intent);

        }
    };

    /** 點選「工作夾」 */
    View.OnClickListener clickToTodolist = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "MatterAssigned");
            bundle.putString("func", "MatterAssignList");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this,ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選「生活資訊」 */
    View.OnClickListener clickToLifeInfo = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "LifeLinkInfo");
            bundle.putString("func", "");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選「公共設施預約」 */
    View.OnClickListener clickToPubFacility = new View.OnClickListener() {
        public void onClick(View v) {

            // Facility booking needs a stored "publicacc". Only a missing key stops here; any
            // stored value passes.
            if(spfs.getString("publicacc", null) ==null){
                Toast toast = Toast.makeText(HomePage.this, "請先登入公設帳號", Toast.LENGTH_SHORT);
                toast.show();
            }else{
                Intent it = new Intent(HomePage.this, PubFacility.class);
                startActivity(it);
            }
        }
    };

    /** 點選「對講安防 」-開啟外部App，未安裝時導向商店 */
    View.OnClickListener clickToInterPhone = new View.OnClickListener() {
        public void onClick(View v) {

            Logger.i("APP是否存在", "onClick: "+spfs.getString("publicpath", null));
            // There is no install check here. When nothing handles the custom scheme,
            // startActivity throws ActivityNotFoundException, and the catch turns that into the
            // "not installed" toast plus the store redirect.
            try {
                // A local Intent shadows the shared field, so extras left over from other clicks
                // don't reach this launch.
                Intent intent = new Intent();
                intent.setData(Uri.parse("schscheme://com.schideron.ucontrol/detail"));
                intent.putExtra("", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "未安裝程式", Toast.LENGTH_LONG).show();
                redirectToPlayStore();
            }
        }
    };

    /** 點選「里鄰」 */
    View.OnClickListener clickToNeighborhood = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            String strUrl = spfs.getString("platformurl","" ) + "CommonList.php";
            String strContent = "func=getNeighborhood&user_id="+spfs.getString("userid","" );

            bundle.putString("_content", strContent);
            bundle.putString("_url", strUrl);
            bundle.putString("title", "postURL");

            bundle.putString("titleString", "里鄰專區"); //自訂標題
            intent = new Intent(HomePage.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /** 點選「市政」 */
    View.OnClickListener clickToMunicipality = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            String strUrl = spfs.getString("platformurl","" ) + "CommonList.php";
            String strContent = "func=getMunicipality&user_id="+spfs.getString("userid","" );

            bundle.putString("_content", strContent);
            bundle.putString("_url", strUrl);
            bundle.putString("title", "postURL");

            bundle.putString("titleString", "市政專區"); //自訂標題
            intent = new Intent(HomePage.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /** 點選「情境控制」 */
    View.OnClickListener clickToSituationControll = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            String strUrl = spfs.getString("platformurl","" ) + "CommonList.php";
            String strContent = "func=getSituationControll&user_id="+spfs.getString("userid","" );

            bundle.putString("_content", strContent);
            bundle.putString("_url", strUrl);
            bundle.putString("title", "postURL");

            bundle.putString("titleString", "情境控制"); //自訂標題
            intent = new Intent(HomePage.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /** 點選「健康照護」*/
    View.OnClickListener clickToHealthCare = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "Health");
            bundle.putString("feature", "Health"); 		/** 存key給特徵按鈕用 */

            intent.putExtras(bundle);
            intent.setClass(HomePage.this,featureButtonView.class);
            startActivity(intent);

        }
    };

    /** 點選「智慧家電」*/
    View.OnClickListener clickToSmartAppliances = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            String strUrl = spfs.getString("platformurl","" ) + "CommonList.php";
            String strContent = "func=getSmartAppliances&user_id="+spfs.getString("userid","" );

            bundle.putString("_content", strContent);
            bundle.putString("_url", strUrl);
            bundle.putString("title", "postURL");

            bundle.putString("titleString", "智慧家電"); //自訂標題
            intent = new Intent(HomePage.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /** 點選「攝影監控」*/
    View.OnClickListener clickToPhotographicMonitoring = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            // Uses CameraList.php and ThreeInfoList, so it can't go through setOnClickForFeature.
            String strUrl = spfs.getString("platformurl","" ) + "CameraList.php";
            String strContent = "func=getPhotographicMonitoring&user_id="+spfs.getString("userid","" );

            bundle.putString("_content", strContent);
            bundle.putString("_url", strUrl);
            bundle.putString("title", "postURL");

            bundle.putString("titleString", "攝影監控"); //自訂標題
            bundle.putString("key", "Video");

            intent = new Intent(HomePage.this, ThreeInfoList.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /** 點選「管理費」*/
    View.OnClickListener clickToManagedFee = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            String strUrl = spfs.getString("platformurl","" ) + "CommonList.php";
            String strContent = "func=getManagedFee&user_id="+spfs.getString("userid","" );

            bundle.putString("_content", strContent);
            bundle.putString("_url", strUrl);
            bundle.putString("title", "postURL");

            bundle.putString("titleString", "管理費"); //自訂標題
            intent = new Intent(HomePage.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /** 點選「緊急求救」*/
    View.OnClickListener clickToEmergency = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getEmergency&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "緊急求救");
        }
    };

    /** 點選「能源控制」*/
    View.OnClickListener clickToEnergyMonitoring = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getEnergyMonitoring&user_id="+spfs.getString("userid","" );

            setOnClickForFeature(strContent, "能源控制");
        }
    };

    /** 點選「保全功能」*/
    View.OnClickListener clickToSecurity = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getSecurity&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "保全功能");
        }
    };

    /** 點選「瓦斯開關」*/
    View.OnClickListener clickToGasSwitch = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getGasSwitch&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "瓦斯開關");
        }
    };

    /** 點選「TTU健康照護」-開啟外部網頁*/
    View.OnClickListener clickToTTUHealthCare = new View.OnClickListener() {
        public void onClick(View v) {

            String strUrl = "http://203.0.113.10/";
            // Opens the address in an external viewer through ACTION_VIEW. No user data is passed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(strUrl));
            startActivity(intent);
        }
    };

    /** 點選「TTU家電」-開啟外部網頁*/
    View.OnClickListener clickToTTUAppliances = new View.OnClickListener() {
        public void onClick(View v) {

            String strUrl = "https://appliances.example/#!/index";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(strUrl));
            startActivity(intent);
        }
    };

    /** 點選「聲寶家電」*/
    View.OnClickListener clickToSAMPOAppliances = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getSAMPOAppliances&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "聲寶家電");
        }
    };

    /** 點選「圖書借閱」*/
    View.OnClickListener clickToBookBorrowing = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getBookBorrowing&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "圖書借閱");
        }
    };

    /** 點選「交通資訊」*/
    View.OnClickListener clickToTrafficInformation = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getTrafficInformation&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "交通資訊");
        }
    };

    /** 點選「iCOMI」*/
    View.OnClickListener clickToICOMI = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getICOMI&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "iCOMI");
        }
    };

    /** 點選「市政府」*/
    View.OnClickListener clickToCityHall = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            setRedPoint(v.getId(), 0);

            // The key is "government", without the n prefix, matching the name
            // volleyResponseIsShow stores.
            updateBadge("government");

            bundle.putString("feature", "CitiHall"); 		/** 存key給特徵按鈕用 */

            intent.putExtras(bundle);
            intent.setClass(HomePage.this,featureButtonView.class);
            startActivity(intent);

        }
    };

    /** 點選「工作日誌」*/
    View.OnClickListener clickToWorkJournal = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "WorkJournal");
            bundle.putString("func", "MatterAssignList");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選「工作計畫」*/
    View.OnClickListener clickToWorkPlan = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "WorkPlan");
            bundle.putString("func", "MatterAssignList");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, ThreeInfoList.class);
            startActivity(intent);

        }
    };

    /** 點選「點名表」*/
    View.OnClickListener clickToAttendance = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "Attendance");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, AttendanceMap.class);
            startActivity(intent);

        }
    };

    /** 點選「能源監控-第二版」*/
    View.OnClickListener clickToEnergyMonitoringV2 = new View.OnClickListener() {
        public void onClick(View v) {

            bundle.clear();

            bundle.putString("key", "EnergyMonitor");

            intent.putExtras(bundle);
            intent.setClass(HomePage.this, EnergyMonitorMain.class);
            startActivity(intent);
        }
    };

    /** 點選「火災警報」*/
    View.OnClickListener clickToFireAlarm = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getFireAlarm&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "火災警報");
        }
    };

    /** 點選「叫車服務」*/
    View.OnClickListener clickToTaxiService = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getTaxiService&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "叫車服務");
        }
    };

    /** 點選「社區社團」*/
    View.OnClickListener clickToCommunityAssociations = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getCommunityAssociations&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "社區社團");
        }
    };

    /** 點選「家庭留言」*/
    View.OnClickListener clickToFamilyMessage = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getFamilyMessage&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "家庭留言");
        }
    };

    /** 點選「汽機充電」*/
    View.OnClickListener clickToCharge = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getCharge&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "汽機充電");
        }
    };

    View.OnClickListener clickToPlant = new View.OnClickListener() {
        public void onClick(View v) {

            Intent intent = new Intent(HomePage.this, PlantList.class);
            HomePage.this.startActivity(intent);
        }
    };

    /** 點選「對講安防」 */
    View.OnClickListener clickToIntercom = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getIntercom&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "對講安防");
        }
    };

    /** 點選「地震P波」 */
    View.OnClickListener clickToEarthquakePwave = new View.OnClickListener() {
        public void onClick(View v) {

            String strContent = "func=getEarthquakePWave&user_id="+spfs.getString("userid","" );
            setOnClickForFeature(strContent, "地震P波");
        }
    };

    /** 點選「社區基本資料」分頁*/
    View.OnClickListener clickToCommunityBaselineData = new View.OnClickListener() {
        public void onClick(View v) {

            String keyArray[] = { "mode", "func","comid","userid" };
            String valueArray[] = {"ComRules", "getAboutInfo", userInfo.get_comid(), userInfo.get_userid()};

            // All four organisation tabs post to ComRules.php and differ only in func. The answer
            // comes back through volleyResponseString and mHandler.
            volleyNC.getFeatureData(keyArray, valueArray, "ComRules.php", volleyResponseString, volleyResponseError);
        }
    };

    /** 點選「社區組織」分頁*/
    View.OnClickListener clickToCommunityManagerOrganize = new View.OnClickListener() {
        public void onClick(View v) {

            String keyArray[] = { "mode", "func","comid","userid" };
            String valueArray[] = {"ComRules", "getComOrganization", userInfo.get_comid(), userInfo.get_userid()};

            volleyNC.getFeatureData(keyArray, valueArray, "ComRules.php", volleyResponseString, volleyResponseError);
        }
    };

    /** 點選「管理公約」分頁*/
    View.OnClickListener clickToManagerMemo = new View.OnClickListener() {
        public void onClick(View v) {

            String keyArray[] = { "mode", "func","comid","userid" };
            String valueArray[] = {"ComRules", "getComManageRules", userInfo.get_comid(), userInfo.get_userid()};

            volleyNC.getFeatureData(keyArray, valueArray, "ComRules.php", volleyResponseString, volleyResponseError);
        }
    };

    View.OnClickListener clickToManagerManagerMemo = new View.OnClickListener() {
        public void onClick(View v) {

            String keyArray[] = { "mode", "func","comid","userid" };
            String valueArray[] = {"ComRules", "getCommunityManageRules", userInfo.get_comid(), userInfo.get_userid()};

            volleyNC.getFeatureData(keyArray, valueArray, "ComRules.php", volleyResponseString, volleyResponseError);
        }
    };

    /** 把後台設定資料撈起來的Volley */
    private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            if (NsstParam.isLog) Log.d("Volley", "response : " + response);
            try {

                JSONObject jsonObject = new JSONObject(response);
                // The server status becomes msg.what and _content becomes the payload. A missing
                // status or _content throws JSONException, and the response is dropped after
                // logging.
                Message msg = mHandler.obtainMessage(jsonObject.getInt("status"), jsonObject.getString("_content"));
                msg.sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /** 更新社區Logo */
    private Response.Listener<String> volleyResponseLogo = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (NsstParam.isLog) Log.d("Volley", "volleyResponseLogo_response : " + response);
                    try {
                        String url = "";
                        Bitmap bm = null;
                        JSONObject jObj = new JSONObject(response);
                        if (jObj.getInt("status") == 1) {
                            JSONArray jArray = new JSONArray(jObj.getString("advertarray"));
                            JSONObject logoObj = jArray.getJSONObject(0);

                            SharedPreferences.Editor editor = spfs.edit();

                            // Same per-community key scheme as the logo handling in onResume.
                            String sig = spfs.getString("comid","") + spfs.getString("comname","") + "top_bar";

                            editor.putInt(sig, 1);
                            editor.putString(sig + "_url", logoObj.getString("_url"));

                            try {
                                if (!logoObj.getString("_url").equals("")) {

                                    url = logoObj.getString("_url");

                                    String nsstURL = "http://"+ spfs.getString("platformip", null)+ ":"+ spfs.getString("platformport", null) +"/"+ spfs.getString("platformpath", null);
                                    if (url.contains(nsstURL)){
                                        URL aURL = new URL(url); //設定圖片URL

                                        /** 解析圖片 */
                                        bm = BitmapFactory.decodeStream(aURL.openConnection().getInputStream());
                                    } else {

                                        /** 以平台位址重組圖片路徑 */
                                        int i = nsstURL.lastIndexOf("/");
                                        String newstring = nsstURL.substring(i);
                                        int j = url.indexOf(newstring);
                                        String tmp = url.substring(j);
                                        url = "http://"+ spfs.getString("platformip", null)+ ":"+ spfs.getString("platformport", null) + tmp;

                                        URL aURL = new URL(url); //設定圖片URL

                                        /** 解析圖片 */
                                        bm = BitmapFactory.decodeStream(aURL.openConnection().getInputStream());
                                    }
                                }

                            } catch (MalformedURLException e1) {

                                e1.printStackTrace();
                            } catch (IOException e1) {

                                e1.printStackTrace();
                            }
                            editor.putString(sig + "_bmp", encodeTobase64(bm));
                            editor.commit();
                            ImageView imv = (ImageView) findViewById(R.id.image_banner);
                            imv.setImageBitmap(bm);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /** 接收後台傳回來的資料-裡面有「社區公約」、「社區組織」、「管理公約」、「社區基本資料」 */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putString("_content", msg.obj.toString());

                    // The title is the same for all four ComRules requests. Which button was
                    // tapped is not carried into this message.
                    bundle.putString("title", "社區組織規章");


                    Intent intent = new Intent(HomePage.this, DetailWebView.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                default:
                    Toast toast = Toast.makeText(HomePage.this, "登入失敗", Toast.LENGTH_SHORT);
                    toast.show();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.homepage);

        /** 內容避開系統列，狀態列為白底深色字 */
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Content is drawn edge to edge. Padding by the system-bar insets keeps it clear of the
        // status and navigation bars, and the insets are returned unconsumed for child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
        // Dark status-bar icons, for the white status bar set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        // Runs 1 s later through a Handler. A failure is logged and ignored.
        getToken();

        volleyNC = new VolleyNetworkController(HomePage.this);

        userInfo = new UserInfo();

        // spfs must be set before initialize and before any listener can fire, since most of them
        // read it.
        spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
        density = spfs.getFloat("density", 1);

        /** 底部切換 */
        BottomView bottomView = new BottomView(HomePage.this);

        /** 頂部與登入資訊 */
        HeadView headveiw = new HeadView(HomePage.this, volleyNC, userInfo);

        /** 廣告 */
        AdvertView ad = new AdvertView(HomePage.this, volleyNC);

        // Stays up until volleyResponseIsShow or the error listener cancels it.
        if (HomePage.this.pd == null) {
            HomePage.this.pd = ProgressDialog.show(HomePage.this, null, getString(R.string.dataProcessing));
        }

        initialize();       //初始化
        setClickListen();

        /** 版本更新 */
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Registered before checkUpdate, so a download that completes during this session is
        // caught.
        appUpdateManager.registerListener(installStateUpdatedListener);
        checkUpdate();

        chekPostMessage();

    }

    private void initialize() {

        tvCommunityPageUp = (TextView) findViewById(R.id.tvCommunityPageUp);
        tvCommunicatePageUp = (TextView) findViewById(R.id.tvCommunicatePageUp);
        tvServicePageUp = (TextView) findViewById(R.id.tvServicePageUp);
        tvPublicPageUp = (TextView) findViewById(R.id.tvPublicPageUp);

        tvCommunityTitle = (TextView) findViewById(R.id.tvCommunityTitle);
        tvCommunicateTitle = (TextView) findViewById(R.id.tvCommunicateTitle);
        tvServiceTitle = (TextView) findViewById(R.id.tvServiceTitle);
        tvPublicTitle = (TextView) findViewById(R.id.tvPublicTitle);

        tvRepairPageUp = (TextView) findViewById(R.id.tvRepairPageUp);
        tvWenlinPageUp = (TextView) findViewById(R.id.tvWenlinPageUp);
        tvLifeMarketPageUp = (TextView) findViewById(R.id.tvLifeMarketPageUp);

        /**
         * 首頁廣告ViewPage
         */
        getLayoutInflater();
        LayoutInflater infla4 = LayoutInflater.from(HomePage.this);
        View pageAD01 = (View) infla4.inflate(
                R.layout.adview, null);
        View pageAD02 = (View) infla4.inflate(
                R.layout.adview2, null);

        final ArrayList<View> viewListAD = new ArrayList<View>();
        viewListAD.add(pageAD01);
        viewListAD.add(pageAD02);


        // instantiateItem returns the page view itself, so isViewFromObject is an identity check.
        // A page view is added to the pager only while it is instantiated; destroyItem removes it,
        // since a view can have only one parent.
        PagerAdapter pagerAdapter1 = new PagerAdapter() {
            public int getCount() {
                return viewListAD.size();
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(viewListAD.get(position));
            }

            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(viewListAD.get(position));
                return viewListAD.get(position);
            }


            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return (arg0 == arg1);
            }

        };

        //設定廣告Viewpager
        ViewPager adPager = (ViewPager) this.findViewById(R.id.pagerAd);
        adPager.setCurrentItem(0);
        adPager.setAdapter(pagerAdapter1);

        //設定滑動選單的頁面更換事件
        adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            //當頁面滾動時呼叫
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            //當新頁面被選擇時呼叫
            @Override
            public void onPageSelected(int position) {

            }

            //當滾動狀態改變時呼叫
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        /** ViewPager管理各模組的網格排列*/
        getLayoutInflater();
        LayoutInflater infla = LayoutInflater.from(HomePage.this);
        View pageOne01 = (View) infla.inflate(
                R.layout.fragment_home_first, null);
        View pageOne02 = (View) infla.inflate(
                R.layout.fragment_home_second, null);
        View pageOne03 = (View) infla.inflate(
                R.layout.fragment_home_third, null);
        View pageOne04 = (View) infla.inflate(
                R.layout.fragment_home_fourth, null);
        View pageOne05 = (View) infla.inflate(
                R.layout.fragment_home_fifth, null);
        View pageOne06 = (View) infla.inflate(
                R.layout.fragment_home_sixth, null);

        viewList = new ArrayList<View>();
        viewList.add(pageOne01);
        viewList.add(pageOne02);
        viewList.add(pageOne03);
        viewList.add(pageOne04);
        viewList.add(pageOne05);
        viewList.add(pageOne06);

        // Same identity scheme as the ad pager. getCount follows viewList, which
        // volleyResponseIsShow may shrink.
        apdter = new PagerAdapter() {
            public int getCount() {
                return viewList.size();
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(viewList.get(position));
            }

            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(viewList.get(position));
                return viewList.get(position);
            }


            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return (arg0 == arg1);
            }

        };

        //設定主選單Viewpager
        mViewPager = (ViewPager) this.findViewById(R.id.pagerMainMenu);
        mViewPager.setCurrentItem(0);
        mViewPager.setAdapter(apdter);

        //設定滑動選單的頁面更換事件
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            //當頁面滾動時呼叫
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            //當新頁面被選擇時呼叫
            @Override
            public void onPageSelected(int position) {

            }

            //當滾動狀態改變時呼叫
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        /** 首頁第一頁 */
        View viewOneFirst = viewList.get(0);
        bt001 = (ImageView)viewOneFirst.findViewById(R.id.bt001);
        txCommunicateAnnoun= (TextView) viewOneFirst.findViewById(R.id.tx001);
        txCommunicate = (TextView) viewOneFirst.findViewById(R.id.tx002);
        txMailSearch = (TextView) viewOneFirst.findViewById(R.id.tx003);
        txAlbum = (TextView) viewOneFirst.findViewById(R.id.txAlbum);
        txGasMeter = (TextView) viewOneFirst.findViewById(R.id.txGasMeter);
        txService = (TextView) viewOneFirst.findViewById(R.id.txService);
        txCalendar = (TextView) viewOneFirst.findViewById(R.id.txCalendar);
        txLostFound = (TextView) viewOneFirst.findViewById(R.id.txLostFound);
        txInfoAlert = (TextView) viewOneFirst.findViewById(R.id.txInfoAlert);

        /** 服務 */
        View viewOneThird = viewList.get(2);

        txCommunityDiscount = (TextView)findViewById(R.id.txCommunityDiscount);
        txHouseService = (TextView)findViewById(R.id.txHouseService);

        userInfo = new UserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The dialog from onCreate may already have been cancelled, so it is shown again for this
        // refresh.
        if (HomePage.this.pd == null) {
            HomePage.this.pd = ProgressDialog.show(HomePage.this, null, getString(R.string.dataProcessing));
        }

        if (!HomePage.this.pd.isShowing()) {
            HomePage.this.pd.show();
        }

        // Each resume gets a fresh budget of six retries.
        nVolleyError = 0;
        /** 取得更新狀態的活動項目 */
        if (volleyNC == null) {
            volleyNC = new VolleyNetworkController(HomePage.this);
        }

        if(spfs.getString("platformurl","" ).isEmpty()){

            SharedPreferences.Editor editor = spfs.edit();
            editor.putString("platformurl", "http://"+ spfs.getString("platformip", "")+ ":"+ spfs.getString("platformport", "")+ "/"+ spfs.getString("platformpath", "")+ "/nsst/mobile/");
            editor.commit();

        }

        // Starts the chain updateNewContent, then showIcon. getLogo and getIconImage below run in
        // parallel with it. setButtonShow reads the icon prefs at layout time, so icons downloaded
        // in this pass may only appear on the next resume.
        String keyArray[] = {"mode", "comid", "userid"};
        String valueArray[] = {"updateNewContent", spfs.getString("comid", ""), spfs.getString("userid", "")};

        volleyNC.getFeatureData(keyArray, valueArray, "login.php", volleyResponseUpdate, volleyResponseError);

        /** 取得對應用戶的社區Logo */

        JSONObject jObj = new JSONObject();
        try {
            jObj.put("mode", "getLogo");
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Same address as platformurl, but rebuilt with null defaults. Java string concatenation
        // writes a missing key into the URL as the text "null".
        String nsstURL = "http://" + spfs.getString("platformip", null) + ":" + spfs.getString("platformport", null) + "/" + spfs.getString("platformpath", null) + "/nsst/mobile/";
        Logger.i("home -"," nsstURL :  "+nsstURL);
        // OkHttp runs these callbacks on a background thread. That lets the logo download below
        // block, and every view access goes through runOnUiThread.
        DataRetriever.getDataByPost(nsstURL + "login.php", jObj).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A network failure only shows a toast. The logo request is not retried.
                        CusToast.showToast(HomePage.this,"請檢察網路是否正常");

                    }
                });
            }
            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String body = response.body().string();
                if (NsstParam.isLog) Log.d("Volley", "volleyResponseLogo_response : " + body);
                try {
                    Bitmap bm = null;
                    JSONObject jObj = new JSONObject(body);
                    Log.d("讀取", "volleyResponseLogo_response: "+jObj.toString());

                    if (jObj.getInt("status") == 1) {
                        Log.d("讀取", "讀取");
                        JSONArray jArray = new JSONArray(jObj.getString("advertarray"));
                        JSONObject logoObj = jArray.getJSONObject(0);

                        SharedPreferences.Editor editor = spfs.edit();

                        // Logo prefs are keyed per community as comid + comname + "top_bar", with
                        // "_url" and "_bmp" suffixes. The int 1 records that a logo entry was
                        // received.
                        String sig = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";

                        editor.putInt(sig, 1);
                        editor.putString(sig + "_url", logoObj.getString("_url"));
                        String url = logoObj.getString("_url");

                        try {
                            Log.d("顯示LOG10/15",logoObj.getString("_url"));
                            if (!logoObj.getString("_url").equals("")) {

                                /** 以平台位址重組圖片路徑 */
                                String nsstURL = "http://" + spfs.getString("platformip", null) + ":" + spfs.getString("platformport", null) + "/" + spfs.getString("platformpath", null);
                                int i = nsstURL.lastIndexOf("/");
                                String newString = nsstURL.substring(i);
                                int j = url.lastIndexOf(newString);
                                if (j >= 0) {
                                    String tmp = url.substring(j);
                                    url = "http://" + spfs.getString("platformip", null) + ":" + spfs.getString("platformport", null) + tmp;
                                }
                                URL aURL = new URL(url); //設定圖片URL
                                /** 解析圖片 */
                                bm = BitmapFactory.decodeStream(aURL.openConnection().getInputStream());

                            }

                        } catch (MalformedURLException e1) {

                            e1.printStackTrace();
                        } catch (IOException e1) {

                            e1.printStackTrace();
                        }
                        // Only a decoded image replaces the cached _bmp, so a failed download
                        // keeps the previous one.
                        if(bm != null) {
                            editor.putString(sig + "_bmp", encodeTobase64(bm));
                        }
                        // urls holds the address Glide loads for the banner; the cached bitmap is
                        // not used for the banner here. When status isn't 1, urls keeps its
                        // previous value.
                        HomePage.this.urls=url;
                        editor.commit();

                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                HomePage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from Glide or the view lookup is ignored, and the banner
                        // stays as it was.
                        try {

                            Glide.with(HomePage.this).load(HomePage.this.urls).into(((ImageView) HomePage.this.findViewById(R.id.image_banner)));
                        }catch (Exception e){


                        }
                    }
                });
            }
        });

        /** 取得所有功能Icon */

        iconPath = "icon_"+spfs.getString("platformpath", "")+"_";
        String keyArray2[] = { "mode", "devtoken", "size", "deviceType" };
        Logger.i("HomePage","iconPath = "+iconPath);
        String valueArray2[] = { "getIconImage", spfs.getString("registration_id", ""), spfs.getString("iconsize", ""), "android" };

        volleyNC.getFeatureData(keyArray2, valueArray2, "login.php",
                volleyResponseUpdateIcon, volleyResponseError);

    }

    /** 版本更新 */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The update flow reports back with MY_REQUEST_CODE. Any result except RESULT_OK,
        // including the user declining, closes this activity.
        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.e("AppUpdate", "Update request failed. Result code: " + resultCode);
                finish();
            }
        }
    }

    /** 版本更新 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    /** 各模組分頁的返回鈕點選事件 */
    private void setClickListen(){

        tvCommunityPageUp.setOnClickListener(clickToPageUp);
        tvCommunicatePageUp.setOnClickListener(clickToPageUp);
        tvServicePageUp.setOnClickListener(clickToPageUp);
        tvPublicPageUp.setOnClickListener(clickToPageUp);
        tvRepairPageUp.setOnClickListener(clickToPageUp);
        tvWenlinPageUp.setOnClickListener(clickToPageUp);
        tvLifeMarketPageUp.setOnClickListener(clickToPageUp);

    }

    /** 申請通知權限 */
    private void chekPostMessage() {

        int postPermission = ContextCompat.checkSelfPermission(this,Manifest.permission.POST_NOTIFICATIONS);//检查权限
        List<String> PermissionList = new ArrayList<>();

        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that nothing is
        // requested. Request code 99.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && postPermission != PackageManager.PERMISSION_GRANTED) {
            //没有授权，编写申请权限代码
            PermissionList.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (PermissionList.size() > 0) {//有权限没有通过，需要申请
            String[] permissions = new String[PermissionList.size()];
            for (int i = 0; i < PermissionList.size(); i++) {
                permissions[i] = PermissionList.get(i);
            }
            ActivityCompat.requestPermissions(this, permissions, 99);
        }

    }

    /** 版本更新 */
    private void checkUpdate() {
        // The update flow starts only when Play reports an update. A failed check is logged and
        // the app carries on.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener((OnSuccessListener<AppUpdateInfo>) appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, HomePage.this, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), MY_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        appUpdateInfoTask.addOnFailureListener(e -> {
            Log.e("HomePage", "appUpdateInfoTask.updateFail!");
            e.printStackTrace();
        });
    }

    /**
     * Uses the market: scheme when some app resolves it, and otherwise falls back to the https
     * store page.
     */
    private void redirectToPlayStore() {
        final String appPackageName = "com.schideron.ucontrol";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /** 設定跳頁-WebView */
    void setOnClickForFeature(String strContent, String titleString){

        bundle.clear();

        String strUrl = spfs.getString("platformurl","" ) + "CommonList.php";

        bundle.putString("_content", strContent);
        bundle.putString("_url", strUrl);
        bundle.putString("title", "postURL");

        bundle.putString("titleString", titleString); //自訂標題
        intent = new Intent(HomePage.this, DetailWebView.class);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect. Base64.DEFAULT inserts line
     * breaks into the output, so the decoder has to accept them. A null bitmap returns an empty
     * string instead of throwing.
     */
    public static String encodeTobase64(Bitmap image) {
        String imageEncoded = "";
        ByteArrayOutputStream  baos = new ByteArrayOutputStream();
        if(image != null) {
            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();

            imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        }
        return imageEncoded;
    }

    /**
     * From Android 11, getInstalledPackages lists only packages visible to this app. The target
     * must be visible to it, or this returns false even when the app is installed. A null or empty
     * name also returns false.
     */
    private boolean checkAppInstalled(Context context, String pkgName){
        if(pkgName == null || pkgName.isEmpty())
        {
            return false;
        }
        List<PackageInfo> info=context.getPackageManager().getInstalledPackages(0);
        if(info==null || info.isEmpty())
            return false;
        for(int i=0;i<info.size();i++)
        {
            if(pkgName.equals(info.get(i).packageName))
            {
                return true;
            }
        }
        return false;
    }

    /** 設定首頁Icon是否顯示和置換圖示 */
    void setButtonShow(View v, int id, int def, String key){
        v.findViewById(id).setVisibility(View.VISIBLE);
        // A custom icon is used only when volleyResponseUpdateIcon stored a URL under the same
        // key. The key passed in, for example iconPath + "mail.png", matches only when the
        // server's icon name is "mail.png" itself; otherwise the default drawable is used.
        if( !spfs.getString(key + "_url", "").equals("")) {
            Bitmap bm = decodeBase64ForImage.decodeForImage(spfs.getString(key + "_bmp", ""));
            BitmapDrawable bmpDraw = new BitmapDrawable(bm);
            v.findViewById(id).setBackground(bmpDraw);

        } else {
            v.findViewById(id).setBackgroundResource(def);
        }
    }

    /** 更新小紅點 */
    void setRedPoint1( int id, int nNum ) {
        // Same as setRedPoint, but takes the TextView id directly. A missing view is ignored.
        TextView tv = (TextView) findViewById(id);
        if (tv == null) return; /**防呆*/
        if (nNum == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(nNum));
        }

    }

    /**
     * Maps a button id to its red-point TextView. Ids without a case, including bt028 onward, get
     * no red point. findViewById on the activity only finds pages currently attached to the
     * ViewPager, which by default holds the current page and one on each side. For other pages tv
     * is null and the count is skipped.
     */
    void setRedPoint( int id, int nNum ) {

        TextView tv = null;
        // The red point belongs to the slot, not the feature. A count passed for
        // HomePageButton[idx] shows on whichever TextView that slot maps to.
        switch( id ){
            case R.id.bt001:
                tv = (TextView) findViewById(R.id.tx001);
                break;
            case R.id.bt002:
                tv = (TextView) findViewById(R.id.tx002);
                break;
            case R.id.bt003:
                tv = (TextView) findViewById(R.id.tx003);
                break;
            case R.id.bt014:
                tv = (TextView) findViewById(R.id.tx014);
                break;
            case R.id.bt015:
                tv = (TextView) findViewById(R.id.tx015);
                break;
            case R.id.bt016:
                tv = (TextView) findViewById(R.id.tx016);
                break;
            case R.id.bt017:
                tv = (TextView) findViewById(R.id.tx017);

                break;
            case R.id.bt018:
                tv = (TextView) findViewById(R.id.tx018);

                break;
            case R.id.bt019:
                tv = (TextView) findViewById(R.id.tx019);

                break;
            case R.id.bt020:
                tv = (TextView) findViewById(R.id.tx020);

                break;
            case R.id.bt021:
                tv = (TextView) findViewById(R.id.tx021);

                break;
            case R.id.bt022:
                tv = (TextView) findViewById(R.id.tx022);

                break;
            case R.id.bt023:
                tv = (TextView) findViewById(R.id.tx023);

                break;
            case R.id.bt024:
                tv = (TextView) findViewById(R.id.tx024);

                break;
            case R.id.bt025:
                tv = (TextView) findViewById(R.id.tx025);

                break;
            case R.id.bt026:
                tv = (TextView) findViewById(R.id.tx026);

                break;
            case R.id.bt027:
                tv = (TextView) findViewById(R.id.tx027);

                break;

            case R.id.btAccountAnnounce:
                tv = (TextView) findViewById(R.id.txAccountAnnounce);
                break;
            case R.id.btActiveOfCommunity:
                tv = (TextView) findViewById(R.id.txActiveOfCommunity);
                break;

            case R.id.btAlbum:
                tv = (TextView) findViewById(R.id.txAlbum);
                break;
            case R.id.btBenefitOfCommunity:
                tv = (TextView) findViewById(R.id.txBenefitOfCommunity);
                break;
            case R.id.btCalendar:
                tv = (TextView) findViewById(R.id.txCalendar);
                break;

            case R.id.btCommunicateDiscuss:
                tv = (TextView) findViewById(R.id.txCommunicateDiscuss);
                break;
            case R.id.btCommunityAnnoun:
                tv = (TextView) findViewById(R.id.txCommunityAnnoun);
                break;

            case R.id.btCommunityDiscount:
                tv = (TextView) findViewById(R.id.txCommunityDiscount);
                break;
            case R.id.btLifeInfo:
                tv = (TextView) findViewById(R.id.txLifeInfo);
                break;
            case R.id.btLostFound:
                tv = (TextView) findViewById(R.id.txLostFound);
                break;
            case R.id.btMeetingOfCommumity:
                tv = (TextView) findViewById(R.id.txMeetingOfCommumity);
                break;
            case R.id.btOrder:
                tv = (TextView) findViewById(R.id.txOrder);
                break;
            case R.id.btPublicMemo:
                tv = (TextView) findViewById(R.id.txPublicMemo);
                break;
            case R.id.btRentHouse:
                tv = (TextView) findViewById(R.id.txRentHouse);
                break;

            case R.id.btSecondHand:
                tv = (TextView) findViewById(R.id.txSecondHand);
                break;
            case R.id.btService:
                tv = (TextView) findViewById(R.id.txService);
                break;

            case R.id.btVoteCommunity:
                tv = (TextView) findViewById(R.id.txVoteCommunity);
                break;
            case R.id.btFixed:
                tv = (TextView) findViewById(R.id.txFixed);
                break;
            case R.id.btGasMeter:
                tv = (TextView) findViewById(R.id.txGasMeter);
                break;
            case R.id.btHouseService:
                tv = (TextView) findViewById(R.id.txHouseService);
                break;

            case R.id.btInfoAlert:
                tv = (TextView) findViewById(R.id.txInfoAlert);
                break;
            case R.id.btInviewBidsAnnounce:
                tv = (TextView) findViewById(R.id.txInviewBidsAnnounce);
                break;

        }

        if (tv == null) {

            return;
        }
        else{
            // Raising translationZ draws the red point above its sibling button.
            tv.setTranslationZ(50);
            // Zero hides the point. Any other value, negative included, is shown as it is.
            if (nNum == 0) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                tv.setText(String.valueOf(nNum));
            }
        }

    }

    /** 扣除已讀項目的數量，更新紅點總數與桌面徽章 */
    void updateBadge(String strItem) {
        SharedPreferences prefs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);

        int nTotal = 0;
        int nItem = 0;
        int nResult = 0;

        nTotal =  prefs.getInt("nTotal", 0);
        nItem =  prefs.getInt(strItem, 0);

        if (NsstParam.isLog) Log.d("", "nItem = " + nItem);

        // There is no lower bound. If the item count exceeds nTotal, the result goes negative and
        // is passed to setBadge unchanged.
        nResult = nTotal - nItem;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("nTotal", nResult);
        editor.putInt(strItem, 0);
        editor.commit();

        setBadge(this, nResult);
    }

    /**
     * Sends the BADGE_COUNT_UPDATE broadcast that some launchers listen for; launchers that don't
     * listen ignore it. Nothing is sent when this package has no launcher activity.
     */
    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the first launcher activity whose package equals this app's, compared
     * case-insensitively, or null when there is none.
     */
    public static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolve : resolveInfo) {
            String pkgName = resolve.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                String className = resolve.activityInfo.name;
                return className;
            }
        }
        return null;
    }

    private void getToken(){

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                if (!task.isSuccessful()) {
                                    Log.w("FCM", "Fetching token failed", task.getException());
                                    return;
                                }
                                String token = task.getResult();
                            }
                        });
            }
        }, 1000);
    }

    /** Volley錯誤次數，超過6次即停止重試 */
    int nVolleyError = 0;
    /**
     * Shared by every Volley request in this class, so any failure counts towards the same limit.
     * Errors 1 to 6 each schedule a retry. The 7th error shows the toast and dismisses the
     * progress dialog. onResume resets the count.
     */
    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {

            nVolleyError++;
            if (NsstParam.isLog) Log.d("Volley", "VolleyError = " + error + "  nVolleyError = " + nVolleyError);

            if (nVolleyError > 6) {
                Toast.makeText(HomePage.this, "無網路服務或系統繁忙", Toast.LENGTH_SHORT).show();
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
            } else {
                /** 5秒後重新取得更新狀態 */
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String keyArray[] = {"mode", "comid", "userid"};
                        String valueArray[] = {"updateNewContent", spfs.getString("comid", ""), spfs.getString("userid", "")};

                        volleyNC.getFeatureData(keyArray, valueArray, "login.php", volleyResponseUpdate, volleyResponseError);
                    }
                }, 5000);

                return;
            }
        }

    };

    private SharedPreferences spfs = null;
    /**
     * Per-module counts filled by volleyResponseUpdate; the slot meanings are listed there. 50
     * entries, of which 0..19 are written.
     */
    int nAllpoint[] = new int[50];

    /** 下載各功能的自訂Icon並存入偏好設定 */
    private Response.Listener<String> volleyResponseUpdateIcon = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            if (NsstParam.isLog) Log.d("Volley", "volleyResponseUpdateIcon : " + response);

            try {

                JSONObject jObj = new JSONObject(response);
                SharedPreferences.Editor editor = spfs.edit();
                // IconArray may arrive as JSON null, whose toString is "null". This check stops
                // before getJSONArray would throw on it.
                if (jObj.getInt("status") == 1 && !jObj.get("IconArray").toString().equals("null")) {

                    JSONArray jArray = jObj.getJSONArray("IconArray");

                    for(int i = 0; i < jArray.length(); i++) {

                        String key = jArray.getJSONObject(i).getString("name");

                        // Keys are iconPath + name + suffix. Example: platformpath "app" and name
                        // "mail.png" give "icon_app_mail.png_url" and "icon_app_mail.png_bmp".
                        String url_key = iconPath+jArray.getJSONObject(i).getString("name")+"_url";
                        String bmp_key = iconPath+jArray.getJSONObject(i).getString("name")+"_bmp";

                        editor.putString(url_key, jArray.getJSONObject(i).getString("url"));
                        URL ImageURL = new URL(jArray.getJSONObject(i).getString("url")); //設定圖片URL
                        /** 解析圖片 */
                        Bitmap bm = BitmapFactory.decodeStream(ImageURL.openConnection().getInputStream());
                        editor.putString(bmp_key, encodeTobase64(bm));

                    } // for
                    // Commit only after the loop. If any icon's URL or download fails, the
                    // exception leaves the loop and none of this response's entries are saved.
                    editor.commit();

                }

            } catch (JSONException e) {

                e.printStackTrace();
            } catch (MalformedURLException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };


    /** 取得各模組的更新數量，接著查詢首頁Icon的顯示設定 */
    private Response.Listener <String> volleyResponseUpdate = new Response.Listener <String>() {

        @Override
        public void onResponse(String response) {
            if (NsstParam.isLog) Log.d("Volley", "volleyResponseUpdate_response : " + response);

            try {

                JSONObject jObj = new JSONObject(response);
                if (jObj.getInt("status") == 1) {

                    JSONObject updateObj = new JSONObject(jObj.getString("updatearray"));

                    SharedPreferences.Editor editor = spfs.edit();

                    // Every name in list gets "<name>_Num"; a missing key or JSON null stores 0.
                    // Names not in list get no _Num entry, so their red points read the default 0.
                    for( String item : list )
                    {
                        if(!updateObj.isNull(item)){
                            editor.putInt(item + "_Num", updateObj.getInt(item));

                        }else{
                            editor.putInt(item + "_Num", 0);

                        }
                    }

                    editor.commit();

                    /** 從updatearray中一一對應取得module的數量 */
                    nAllpoint[0] = updateObj.getInt("news");
                    nAllpoint[1] = updateObj.getInt("meet");
                    nAllpoint[2] = updateObj.getInt("activity");
                    nAllpoint[3] = updateObj.getInt("account");
                    nAllpoint[4] = updateObj.getInt("tender");
                    nAllpoint[5] = updateObj.getInt("coupon");
                    nAllpoint[6] = updateObj.getInt("vote");
                    nAllpoint[7] = updateObj.getInt("forum");
                    nAllpoint[8] = updateObj.getInt("rentsale");
                    nAllpoint[9] = updateObj.getInt("secondhand");
                    nAllpoint[10] = updateObj.isNull("comsale") ? 0 : updateObj.getInt("comsale");
                    nAllpoint[11] = updateObj.getInt("homeservice");
                    nAllpoint[12] = updateObj.getInt("mail");
                    nAllpoint[13] = updateObj.getInt("album");
                    nAllpoint[14] = updateObj.getInt("gas");
                    nAllpoint[15] = updateObj.getInt("calendar");
                    nAllpoint[16] = updateObj.getInt("lostfound");
                    nAllpoint[17] = updateObj.getInt("notice");
                    nAllpoint[18] = updateObj.getInt("repair");
                    nAllpoint[19] = updateObj.getInt("keeper");

                    String[] keyArray = { "mode"};
                    String[] valueArray = { "showIcon" };
                    // Chains to volleyResponseIsShow. Layout happens only after the counts above
                    // have been stored, because the red points read them back from spfs.
                    volleyNC.getFeatureData2( keyArray, valueArray, "login.php", volleyResponseIsShow, volleyResponseError );

                }

            } catch (JSONException e) {
                e.printStackTrace();
                String[] keyArray = { "mode"};
                String[] valueArray = { "showIcon" };
                volleyNC.getFeatureData2( keyArray, valueArray, "login.php", volleyResponseIsShow, volleyResponseError );
            }
        }

    };

    /** 依後台設定依序排列首頁Icon（每頁9個），並設定點擊事件、小紅點與頁面指示點 */
    private Response.Listener<String> volleyResponseIsShow = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            if (NsstParam.isLog) Log.d("Volley", "volleyResponseIsShow_response : " + response);

            try {

                JSONObject jObj = new JSONObject(response);
                if (jObj.getInt("status") == 1) {

                    JSONObject updateObj = new JSONObject(jObj.getString("updatearray"));

                    SharedPreferences.Editor editor = spfs.edit();

                    if (NsstParam.isLog) {
                        Log.d("Volley", "jObj.length()_response : " + updateObj.length());
                        Log.d("Volley", "isnull : " + String.valueOf(updateObj.isNull("firm")));
                    }

                    // The map is created and discarded; the listeners are assigned directly in the
                    // blocks below.
                    new HashMap<String, View.OnClickListener>().put("news", clickToCommunityAnnoun);

                    for( String item : list )
                    {
                        // An isshow_ flag is true only for a value of exactly 1. A missing key,
                        // JSON null or any other number stores false.
                        if(!updateObj.isNull(item) && updateObj.getInt(item) == 1){
                            editor.putBoolean("isshow_" + item, true);
                        }else{
                            editor.putBoolean("isshow_" + item, false);
                        }
                    }

                    editor.commit();

                    for( String item : list ) { }

                    // editor was already committed above. This put and all later ones are written
                    // by the commit at the end of this method.
                    if (!updateObj.isNull("secondhand_my") && updateObj.getInt("secondhand_my") == 1) {
                        editor.putBoolean("isshow_secondhand_my", true);
                    }

                    // Layout starts on page 0. view is reassigned as slots cross page boundaries.
                    View view = viewList.get(0);

                    for (int k = 0; k < HomePageButton.length; k++) { }

                    int idx;            /** 目前排到的按鈕位置 */
                    int badgeTotal;     /** 紅點總數 */

                    // Slot layout: idx is the index of the last slot used in HomePageButton. Each
                    // enabled feature takes the next slot, and slot k sits on page k / 9, nine to
                    // a page. idx starts at -1 when community is off, so the first enabled feature
                    // still lands on slot 0. The order of the blocks below is the order the icons
                    // appear on screen.
                    if (!updateObj.isNull("community") && updateObj.getInt("community") == 1) {
                        setButtonShow(view, HomePageButton[0], R.drawable.community, iconPath + "community.png");
                        view.findViewById(HomePageButton[0]).setOnClickListener(clickToCommunicateAnnoun);
                        setRedPoint(HomePageButton[0], spfs.getInt("community_Num", 0));
                        idx = 0;
                    } else {
                        idx = -1;
                    }

                    // The nine blocks from community to gas can reach slot 8 at most, so they all
                    // draw on page 0 without a page check. Adding a block inside this run can push
                    // gas past slot 8, and then it would need a boundary check like the blocks
                    // after it.
                    if (!updateObj.isNull("socialplace") && updateObj.getInt("socialplace") == 1) {
                        idx++;
                        setButtonShow(view, HomePageButton[idx], R.drawable.socialplace, iconPath + "socialplace.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToSocialPlace);
                        setRedPoint(HomePageButton[idx], spfs.getInt("socialplace_Num", 0));
                        editor.putInt("nSocialplace", 0);
                    }

                    if (!updateObj.isNull("mail") && updateObj.getInt("mail") == 1) {
                        idx++;
                        setButtonShow(view, HomePageButton[idx], R.drawable.mail, iconPath + "mail.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToMailSearch);
                        setRedPoint(HomePageButton[idx], spfs.getInt("mail_Num", 0));
                        // badgeTotal is first assigned here or in the else branch. Java's
                        // definite-assignment rule needs both branches, because the blocks below
                        // only add to it. Community and socialplace come before this point and
                        // never count towards the badge.
                        badgeTotal = nAllpoint[12];
                        editor.putInt("nMail", nAllpoint[12]);
                    } else {
                        badgeTotal = 0;
                    }

                    if (!updateObj.isNull("album") && updateObj.getInt("album") == 1) {
                        idx++;
                        setButtonShow(view, HomePageButton[idx], R.drawable.album, iconPath + "album.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToAlbum);
                        setRedPoint(HomePageButton[idx], spfs.getInt("album_Num", 0));
                        badgeTotal += nAllpoint[13];
                        editor.putInt("nAlbum", nAllpoint[13]);
                    }

                    if (!updateObj.isNull("rules") && updateObj.getInt("rules") == 1) {
                        idx++;
                        setButtonShow(view, HomePageButton[idx], R.drawable.rules, iconPath + "rules.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToPublicMemo);
                        setRedPoint(HomePageButton[idx], spfs.getInt("rules_Num", 0));
                    }

                    if (!updateObj.isNull("comservice") && updateObj.getInt("comservice") == 1) {
                        idx++;
                        setButtonShow(view, HomePageButton[idx], R.drawable.comservice, iconPath + "comservice.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToService);
                        setRedPoint(HomePageButton[idx], spfs.getInt("comservice_Num", 0));
                        editor.putInt("nService", 0);
                    }

                    if (!updateObj.isNull("calendar") && updateObj.getInt("calendar") == 1) {
                        idx++;
                        setButtonShow(view, HomePageButton[idx], R.drawable.calendar, iconPath + "calendar.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToCalendar);
                        setRedPoint(HomePageButton[idx], spfs.getInt("calendar_Num", 0));
                        badgeTotal += nAllpoint[15];
                        editor.putInt("nCalendar", nAllpoint[15]);
                    }

                    if (!updateObj.isNull("bulletin") && updateObj.getInt("bulletin") == 1) {
                        idx++;
                        setButtonShow(view, HomePageButton[idx], R.drawable.bulletin, iconPath + "bulletin.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToBulletin);
                        setRedPoint(HomePageButton[idx], spfs.getInt("bulletin_Num", 0));
                    }

                    if (!updateObj.isNull("gas") && updateObj.getInt("gas") == 1) {
                        idx++;
                        setButtonShow(view, HomePageButton[idx], R.drawable.gas, iconPath + "gas.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToGasMeter);
                        setRedPoint(HomePageButton[idx], spfs.getInt("gas_Num", 0));
                        badgeTotal += nAllpoint[14];
                        editor.putInt("nGas", nAllpoint[14]);
                    }

                    if (!updateObj.isNull("guest") && updateObj.getInt("guest") == 1) {
                        if (++idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.guest, iconPath + "guest.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToGuest);
                        setRedPoint(HomePageButton[idx], spfs.getInt("guest_Num", 0));
                        badgeTotal += nAllpoint[13];
                        editor.putInt("nAlbum", nAllpoint[13]);
                    }

                    if (!updateObj.isNull("repair") && updateObj.getInt("repair") == 1) {
                        if (++idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.repairservice, iconPath + "repairservice.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToFixed);
                        setRedPoint(HomePageButton[idx], spfs.getInt("repair_Num", 0));
                        badgeTotal += nAllpoint[18];
                        editor.putInt("nRepair", nAllpoint[18]);
                    }

                    if (!updateObj.isNull("lifeinfo") && updateObj.getInt("lifeinfo") == 1) {
                        if (++idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.lifeinfo, iconPath + "lifeinfo.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToLifeInfo);
                        setRedPoint(HomePageButton[idx], spfs.getInt("lifeinfo_Num", 0));
                    }

                    if (!updateObj.isNull("order") && updateObj.getInt("order") == 1) {
                        if (++idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.order, iconPath + "order.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToOrder);
                        setRedPoint(HomePageButton[idx], spfs.getInt("order_Num", 0));
                    }

                    if (!updateObj.isNull("keeper") && updateObj.getInt("keeper") == 1) {
                        if (++idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.keeper, iconPath + "keeper.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToKeeper);
                        setRedPoint(HomePageButton[idx], spfs.getInt("keeper_Num", 0));
                        badgeTotal += nAllpoint[19];
                        editor.putInt("nKeeper", nAllpoint[19]);
                    }

                    if (!updateObj.isNull("notice") && updateObj.getInt("notice") == 1) {
                        if (++idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.notice, iconPath + "notice.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToInfoAlert);
                        setRedPoint(HomePageButton[idx], spfs.getInt("notice_Num", 0));
                        badgeTotal += nAllpoint[17];
                        editor.putInt("nNotice", nAllpoint[17]);
                    }

                    if (!updateObj.isNull("pubFacility") && updateObj.getInt("pubFacility") == 1) {
                        if (++idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.pubfacility, iconPath + "pubfacility.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToPubFacility);
                        setRedPoint(HomePageButton[idx], spfs.getInt("pubFacility_Num", 0));
                        badgeTotal += nAllpoint[14];
                        editor.putInt("nGas", nAllpoint[14]);
                    }

                    if (!updateObj.isNull("interPhone") && updateObj.getInt("interPhone") == 1) {
                        if (++idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.interphone, iconPath + "interphone.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToInterPhone);
                        setRedPoint(HomePageButton[idx], spfs.getInt("interPhone_Num", 0));
                        badgeTotal += nAllpoint[14];
                        editor.putInt("nGas", nAllpoint[14]);
                    }

                    if (!updateObj.isNull("todolist") && updateObj.getInt("todolist") == 1) {
                        if (++idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.todolist, iconPath + "todolist.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToTodolist);
                        setRedPoint(HomePageButton[idx], spfs.getInt("todolist_Num", 0));
                        badgeTotal += nAllpoint[14];
                        editor.putInt("nGas", nAllpoint[14]);
                    }

                    // The nine blocks lifemarket..photographic_monitoring reach slot 26 at most,
                    // so the > 17 and > 8 boundaries are enough. view only moves forward, because
                    // idx only grows.
                    if (!updateObj.isNull("lifemarket") && updateObj.getInt("lifemarket") == 1) {
                        if (++idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.lifemarket, iconPath + "lifemarket.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToLifeMarket);
                        setRedPoint(HomePageButton[idx], spfs.getInt("lifemarket_Num", 0));
                        badgeTotal += nAllpoint[14];
                        editor.putInt("nGas", nAllpoint[14]);
                    }

                    if (!updateObj.isNull("wenlin") && updateObj.getInt("wenlin") == 1) {
                        if (++idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.wenlin, iconPath + "wenlin.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToWenlin);
                        setRedPoint(HomePageButton[idx], spfs.getInt("wenlin_Num", 0));
                    }

                    if (!updateObj.isNull("neighborhood") && updateObj.getInt("neighborhood") == 1) {
                        if (++idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.neighborhood, iconPath + "neighborhood.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToNeighborhood);
                        setRedPoint(HomePageButton[idx], spfs.getInt("neighborhood_Num", 0));
                    }

                    if (!updateObj.isNull("municipality") && updateObj.getInt("municipality") == 1) {
                        if (++idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.municipality, iconPath + "municipality.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToMunicipality);
                        setRedPoint(HomePageButton[idx], spfs.getInt("municipality_Num", 0));
                    }

                    if (!updateObj.isNull("situation_controll") && updateObj.getInt("situation_controll") == 1) {
                        if (++idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.situation_controll, iconPath + "situation_controll.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToSituationControll);
                        setRedPoint(HomePageButton[idx], spfs.getInt("situation_controll_Num", 0));
                    }

                    if (!updateObj.isNull("health_care") && updateObj.getInt("health_care") == 1) {
                        if (++idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.health_care, iconPath + "health_care.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToHealthCare);
                        setRedPoint(HomePageButton[idx], spfs.getInt("health_care_Num", 0));
                    }

                    if (!updateObj.isNull("smart_appliances") && updateObj.getInt("smart_appliances") == 1) {
                        if (++idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.smart_appliances, iconPath + "smart_appliances.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToSmartAppliances);
                        setRedPoint(HomePageButton[idx], spfs.getInt("smart_appliances_Num", 0));
                    }

                    if (!updateObj.isNull("managed_fee") && updateObj.getInt("managed_fee") == 1) {
                        if (++idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.managed_fee, iconPath + "managed_fee.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToManagedFee);
                        setRedPoint(HomePageButton[idx], spfs.getInt("managed_fee_Num", 0));
                    }

                    if (!updateObj.isNull("photographic_monitoring") && updateObj.getInt("photographic_monitoring") == 1) {
                        if (++idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.photographic_monitoring, iconPath + "photographic_monitoring.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToPhotographicMonitoring);
                        setRedPoint(HomePageButton[idx], spfs.getInt("photographic_monitoring_Num", 0));
                    }

                    // The nine blocks emergency..traffic_information reach slot 35 at most, so the
                    // boundaries are 26, 17 and 8.
                    if (!updateObj.isNull("emergency") && updateObj.getInt("emergency") == 1) {
                        if (++idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.emergency, iconPath + "emergency.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToEmergency);
                        setRedPoint(HomePageButton[idx], spfs.getInt("emergency_Num", 0));
                    }

                    if (!updateObj.isNull("energy_monitoring") && updateObj.getInt("energy_monitoring") == 1) {
                        if (++idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.energy_monitoring, iconPath + "energy_monitoring.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToEnergyMonitoring);
                        setRedPoint(HomePageButton[idx], spfs.getInt("energy_monitoring_Num", 0));
                    }

                    if (!updateObj.isNull("security") && updateObj.getInt("security") == 1) {
                        if (++idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.security, iconPath + "security.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToSecurity);
                        setRedPoint(HomePageButton[idx], spfs.getInt("security_Num", 0));
                    }

                    if (!updateObj.isNull("gas_switch") && updateObj.getInt("gas_switch") == 1) {
                        if (++idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.gas_switch, iconPath + "gas_switch.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToGasSwitch);
                        setRedPoint(HomePageButton[idx], spfs.getInt("gas_switch_Num", 0));
                    }

                    if (!updateObj.isNull("TTU_health_care") && updateObj.getInt("TTU_health_care") == 1) {
                        if (++idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.ttu_health_care, iconPath + "ttu_health_care.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToTTUHealthCare);
                        setRedPoint(HomePageButton[idx], spfs.getInt("TTU_health_care_Num", 0));
                    }

                    if (!updateObj.isNull("TTU_appliances") && updateObj.getInt("TTU_appliances") == 1) {
                        if (++idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.ttu_appliances, iconPath + "ttu_appliances.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToTTUAppliances);
                        setRedPoint(HomePageButton[idx], spfs.getInt("TTU_appliances_Num", 0));
                    }

                    if (!updateObj.isNull("SAMPO_appliances") && updateObj.getInt("SAMPO_appliances") == 1) {
                        if (++idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.sampo_appliances, iconPath + "sampo_appliances.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToSAMPOAppliances);
                        setRedPoint(HomePageButton[idx], spfs.getInt("SAMPO_appliances_Num", 0));
                    }

                    if (!updateObj.isNull("book_borrowing") && updateObj.getInt("book_borrowing") == 1) {
                        if (++idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.book_borrowing, iconPath + "book_borrowing.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToBookBorrowing);
                        setRedPoint(HomePageButton[idx], spfs.getInt("book_borrowing_Num", 0));
                    }

                    if (!updateObj.isNull("traffic_information") && updateObj.getInt("traffic_information") == 1) {
                        if (++idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.traffic_information, iconPath + "traffic_information.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToTrafficInformation);
                        setRedPoint(HomePageButton[idx], spfs.getInt("traffic_information_Num", 0));
                    }

                    // The nine blocks ICOMI..factory reach slot 44 at most, which lies on page 4
                    // (slots 36..44). Inserting a feature anywhere above shifts every later slot
                    // by one, and a block's highest reachable slot must stay within the boundaries
                    // it tests.
                    if (!updateObj.isNull("ICOMI") && updateObj.getInt("ICOMI") == 1) {
                        if (++idx > 35) {
                            view = viewList.get(4);
                        } else if (idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.icomi, iconPath + "icomi.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToICOMI);
                        setRedPoint(HomePageButton[idx], spfs.getInt("ICOMI_Num", 0));
                    }

                    if (!updateObj.isNull("fire_alarm") && updateObj.getInt("fire_alarm") == 1) {
                        if (++idx > 35) {
                            view = viewList.get(4);
                        } else if (idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.fire_alarm, iconPath + "fire_alarm.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToFireAlarm);
                        setRedPoint(HomePageButton[idx], spfs.getInt("fire_alarm_Num", 0));
                    }

                    if (!updateObj.isNull("taxi_service") && updateObj.getInt("taxi_service") == 1) {
                        if (++idx > 35) {
                            view = viewList.get(4);
                        } else if (idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.taxi_service, iconPath + "taxi_service.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToTaxiService);
                        setRedPoint(HomePageButton[idx], spfs.getInt("taxi_service_Num", 0));
                    }

                    if (!updateObj.isNull("community_associations") && updateObj.getInt("community_associations") == 1) {
                        if (++idx > 35) {
                            view = viewList.get(4);
                        } else if (idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.community_associations, iconPath + "community_associations.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToCommunityAssociations);
                        setRedPoint(HomePageButton[idx], spfs.getInt("community_associations_Num", 0));
                    }

                    if (!updateObj.isNull("family_message") && updateObj.getInt("family_message") == 1) {
                        if (++idx > 35) {
                            view = viewList.get(4);
                        } else if (idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.family_message, iconPath + "family_message.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToFamilyMessage);
                        setRedPoint(HomePageButton[idx], spfs.getInt("family_message_Num", 0));
                    }

                    if (!updateObj.isNull("charge") && updateObj.getInt("charge") == 1) {
                        if (++idx > 35) {
                            view = viewList.get(4);
                        } else if (idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.charge, iconPath + "charge.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToCharge);
                        setRedPoint(HomePageButton[idx], spfs.getInt("charge_Num", 0));
                    }

                    if (!updateObj.isNull("intercom") && updateObj.getInt("intercom") == 1) {
                        if (++idx > 35) {
                            view = viewList.get(4);
                        } else if (idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.intercom, iconPath + "intercom.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToIntercom);
                        setRedPoint(HomePageButton[idx], spfs.getInt("intercom_Num", 0));
                    }

                    if (!updateObj.isNull("earthquake_Pwave") && updateObj.getInt("earthquake_Pwave") == 1) {
                        if (++idx > 35) {
                            view = viewList.get(4);
                        } else if (idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.earthquake_pwave, iconPath + "earthquake_pwave.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToEarthquakePwave);
                        setRedPoint(HomePageButton[idx], spfs.getInt("earthquake_Pwave_Num", 0));
                    }

                    if (!updateObj.isNull("factory") && updateObj.getInt("factory") == 1) {
                        if (++idx > 35) {
                            view = viewList.get(4);
                        } else if (idx > 26) {
                            view = viewList.get(3);
                        } else if (idx > 17) {
                            view = viewList.get(2);
                        } else if (idx > 8) {
                            view = viewList.get(1);
                        }
                        setButtonShow(view, HomePageButton[idx], R.drawable.factory, iconPath + "factory.png");
                        view.findViewById(HomePageButton[idx]).setOnClickListener(clickToFactory);
                        setRedPoint(HomePageButton[idx], spfs.getInt("factory_Num", 0));
                    }

                    if (!updateObj.isNull("plant") && updateObj.getInt("plant") == 1) {
                        // From here the page is computed as idx / 9, which covers every page; for
                        // example, idx 45 gives page 5. HomePageButton holds 54 ids and viewList
                        // starts with 6 pages, so idx has to stay within 0..53. Each id
                        // HomePageButton[k] must exist in the layout of page k / 9, because the
                        // lookup runs on that page only.
                        idx++;
                        View page = viewList.get(idx / 9);
                        setButtonShow(page, HomePageButton[idx], R.drawable.plant, iconPath + "plant.png");
                        page.findViewById(HomePageButton[idx]).setOnClickListener(clickToPlant);
                    }

                    if (!updateObj.isNull("auto_reception") && updateObj.getInt("auto_reception") == 1) {
                        idx++;
                        View page = viewList.get(idx / 9);
                        setButtonShow(page, HomePageButton[idx], R.drawable.reception, iconPath + "reception.png");
                        page.findViewById(HomePageButton[idx]).setOnClickListener(clickToReception);
                    }

                    if (!updateObj.isNull("barrier_control") && updateObj.getInt("barrier_control") == 1) {
                        idx++;
                        View page = viewList.get(idx / 9);
                        setButtonShow(page, HomePageButton[idx], R.drawable.barrier_control, iconPath + "barrier_control.png");
                        page.findViewById(HomePageButton[idx]).setOnClickListener(clickToBarrier);
                    }

                    if (!updateObj.isNull("asset_qrcode") && updateObj.getInt("asset_qrcode") == 1) {
                        idx++;
                        View page = viewList.get(idx / 9);
                        setButtonShow(page, HomePageButton[idx], R.drawable.asset_qrcode, iconPath + "asset_qrcode.png");
                        page.findViewById(HomePageButton[idx]).setOnClickListener(clickToQRCode);
                    }

                    if (!updateObj.isNull("charge_fee") && updateObj.getInt("charge_fee") == 1) {
                        idx++;
                        View page = viewList.get(idx / 9);
                        setButtonShow(page, HomePageButton[idx], R.drawable.deposit, iconPath + "deposit.png");
                        page.findViewById(HomePageButton[idx]).setOnClickListener(clickToDeposit);
                    }

                    /** 管理者帳號才顯示的功能 */
                    if (spfs.getString(spfs.getString("comname_acc", "") + "_type", "").equals("admin")) {

                        if (!updateObj.isNull("government") && updateObj.getInt("government") == 1) {
                            idx++;
                            View page = viewList.get(idx / 9);
                            setButtonShow(page, HomePageButton[idx], R.drawable.government, iconPath + "government.png");
                            page.findViewById(HomePageButton[idx]).setOnClickListener(clickToCityHall);
                            setRedPoint(HomePageButton[idx], spfs.getInt("government_Num", 0));
                            badgeTotal += nAllpoint[20];
                            editor.putInt("government", nAllpoint[20]);
                        }

                        if (!updateObj.isNull("work_journal") && updateObj.getInt("work_journal") == 1) {
                            idx++;
                            View page = viewList.get(idx / 9);
                            setButtonShow(page, HomePageButton[idx], R.drawable.work_journal, iconPath + "work_journal.png");
                            page.findViewById(HomePageButton[idx]).setOnClickListener(clickToWorkJournal);
                        }

                        if (!updateObj.isNull("work_plan") && updateObj.getInt("work_plan") == 1) {
                            idx++;
                            View page = viewList.get(idx / 9);
                            setButtonShow(page, HomePageButton[idx], R.drawable.work_plan, iconPath + "work_plan.png");
                            page.findViewById(HomePageButton[idx]).setOnClickListener(clickToWorkPlan);
                        }
                    }

                    if (!updateObj.isNull("energy_monitoring_v2") && updateObj.getInt("energy_monitoring_v2") == 1) {
                        idx++;
                        View page = viewList.get(idx / 9);
                        setButtonShow(page, HomePageButton[idx], R.drawable.energy_monitoring, iconPath + "energy_monitoring.png");
                        page.findViewById(HomePageButton[idx]).setOnClickListener(clickToEnergyMonitoringV2);
                    }

                    if (!updateObj.isNull("attendance") && updateObj.getInt("attendance") == 1) {
                        idx++;
                        View page = viewList.get(idx / 9);
                        setButtonShow(page, HomePageButton[idx], R.drawable.attendance, iconPath + "attendance.png");
                        page.findViewById(HomePageButton[idx]).setOnClickListener(clickToAttendance);
                    }

                    // These buttons sit in the module panels rather than the slot grid, so their
                    // listeners are set on every pass, whatever the flags say.
                    findViewById(R.id.btGetHotNews).setOnClickListener(clickToGetHotNews);
                    findViewById(R.id.btGetNews).setOnClickListener(clickToGetNews);
                    findViewById(R.id.btSmerchant).setOnClickListener(clickToMerchant);

                    // nTotal is replaced, not added to. The sum of the counted features on this
                    // pass becomes the base that updateBadge later subtracts from.
                    editor.putInt("nTotal", badgeTotal);
                    editor.commit();
                    // The launcher badge is refreshed with the same total that was just stored.
                    setBadge(HomePage.this, badgeTotal);

                    /** 移除沒用到的頁面，並在每頁加上頁面指示點 */
                    int pageCount = idx / 9 + 1;
                    // Trailing pages are removed from viewList itself. Nothing in this class
                    // inflates them again for this activity instance.
                    for (int size = viewList.size(); size > pageCount; size--) {
                        viewList.remove(size - 1);
                    }

                    // Every kept page gets one dot per kept page, with its own index highlighted.
                    // With 3 pages, page 1 shows normal, pressed, normal. Each page layout must
                    // contain a LinearLayout with id layer4, otherwise the lookup returns null and
                    // removeAllViews fails.
                    for (int p = 0; p < viewList.size(); p++) {
                        LinearLayout layout = (LinearLayout) viewList.get(p).findViewById(R.id.layer4);
                        layout.removeAllViews();
                        for (int d = 0; d < pageCount; d++) {
                            ImageView dot = new ImageView(getApplicationContext());
                            if (d == p) {
                                dot.setImageResource(R.drawable.btn_ad_pressed);
                            } else {
                                dot.setImageResource(R.drawable.btn_ad_normal);
                            }
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // These margins are in pixels, not dp.
                            params.leftMargin = 5;
                            params.rightMargin = 5;
                            layout.addView(dot, params);
                        }
                    }

                    // getCount reads viewList.size(), which may just have shrunk. ViewPager must
                    // be told through notifyDataSetChanged whenever the count changes, and it
                    // throws IllegalStateException if it sees a different count without that call.
                    apdter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Dismisses the progress dialog opened in onCreate or onResume. This runs whether or
            // not the layout above completed, since a JSONException is caught before this point.
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
        }
    };

}
