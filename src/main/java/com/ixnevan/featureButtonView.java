/*
 * Shows one of several grids of up to nine feature buttons, chosen by the "feature" extra of the
 * launching intent, and sends each tap to a list, map, web page, calendar, deposit or store
 * screen. onCreate reads the shared preferences for the banner image, per-platform icon images,
 * per-key isshow_ flags and _Num counts. It then packs the visible keys into the nine button slots
 * in a fixed order and attaches each key's listener. Most listeners clear and refill the shared
 * bundle, reset the slot's badge and start the next activity through the shared intent field. Many
 * build a form body with the user id for DetailWebView, while the limited-purchase button posts
 * JSON over OkHttp and opens the store screen with the parsed goods. Two listeners relaunch this
 * same activity with another feature value to show a nested grid.
 */
package com.ixnevan;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.VolleyError;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.MerchantGoods;
import com.ixnevan.module.UserInfo;
import com.ixnevan.module.decodeBase64ForImage;
import com.ixnevan.util.AESUtil;
import com.ixnevan.util.CusToast;
import com.ixnevan.util.DataRetriever;
import com.ixnevan.util.Logger;
import com.ixnevan.util.StoreUrl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class featureButtonView extends Activity {
    /**
     * Extras of the launching intent. onCreate reads its "feature" value, and most listeners then
     * clear and reuse this same Bundle object to carry extras onward, so after the first tap it no
     * longer holds the launch extras.
     */
    Bundle bundle;
    /**
     * nsstURL is the endpoint picked by the feature branch in onCreate, the platform URL plus a
     * fixed script name. postData is the last form body built by a web-page listener, shaped like
     * func=NAME&user_id=ID.
     */
    String nsstURL, postData;

    /**
     * Both stay null until initialize runs after setContentView: tvTitle then receives strTitle
     * and tvPageUp is wired by setClickListen.
     */
    private TextView tvPageUp = null, tvTitle = null;
    private WebView webView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.featurebuttonview);
        // Drawing edge to edge lets content run under the system bars, which is why the insets
        // listener below has to add padding back.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);//EdgeToEdge 全螢幕顯示
        // Pads the content root by the current system-bar insets each time insets are dispatched,
        // so the layout sits between the status and navigation bars. Returning the insets
        // unconsumed lets child views still see them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // The light-status-bar flag switches the status icons to a dark colour so they stay
        // visible on the white bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//狀態列淺色=true
        getWindow().setStatusBarColor(Color.WHITE);//狀態列顏色

        // The launching intent must carry a "feature" string, because every branch below calls
        // equals on it.
        bundle = this.getIntent().getExtras();

        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo();

        // Every layout choice below comes from this private preference file: density, banner
        // bytes, icon bytes, isshow_ flags and _Num counts. The density is read into the static
        // field before decodeBase64 runs, since that method scales by it.
        spfs = getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
        //密度
        density =  spfs.getFloat("density",1.0f);
        //----大圖----
        String comID = spfs.getString("comid","")+spfs.getString("comname","");
        // Banner key example: comid "12" and comname "abc" give "12abctop_bar", so the Base64
        // banner is read from "12abctop_bar_bmp".
        String img_key = comID + "top_bar";
        // If the stored text cannot be turned into a bitmap, decodeBase64 throws. The empty catch
        // absorbs that, and the banner view keeps whatever image the layout gives it.
        try {
            ((ImageView)findViewById(R.id.image_banner)).setImageBitmap(decodeBase64(spfs.getString(img_key+"_bmp","")));
        }catch (Exception e){}
        //-----小按鈕變數---------
        String iconPath;
        // Per-branch lookup from a preference key such as "news" to the listener that key's button
        // runs.
        Map<String,View.OnClickListener> map = new HashMap<>();
        // Per-branch lookup from the same keys to the bundled drawable used when no downloaded
        // icon is stored for the key.
        Map<String, Integer> defaultImg = new HashMap<>();
        // The nine button slots, filled from the first in key order. No branch lists more than
        // nine keys, and Community uses all nine, so the slot index stays in range.
        int[] bt_ids = {R.id.btFeatureBtn01,R.id.btFeatureBtn02,R.id.btFeatureBtn03,R.id.btFeatureBtn04,
                R.id.btFeatureBtn05,R.id.btFeatureBtn06,R.id.btFeatureBtn07,R.id.btFeatureBtn08,R.id.btFeatureBtn09};
        // Holds the matching branch's keys in display order. The feature value can equal only one
        // branch name, so the list receives exactly one key set.
        ArrayList<String> string_array = new ArrayList<> ();


        // Prefix for per-platform icon names. For example, platformpath "xy" gives "icon_xy_", and
        // the news key then becomes "icon_xy_news.png" in setButtonShow.
        iconPath = "icon_"+spfs.getString("platformpath","")+"_";
        Logger.d("iconPath",iconPath);

        //-----特色-----
        //各功能點擊事件 + 預設底圖
        if(bundle.getString("feature").equals("Wenlin")){
            // Every branch except Deposit stores its endpoint in nsstURL and its header text in
            // strTitle; initialize later copies strTitle into the title view.
            nsstURL = spfs.getString("platformurl","")+".php";
            strTitle = "建商專區";

            map.put("wenlin_hotnews",clickToWenlinHotnews);
            map.put("wenlin_news",clickToWenlinNews);

            defaultImg.put("wenlin_hotnews",R.drawable.wenlin_hotnews);
            defaultImg.put("wenlin_news",R.drawable.wenlin_news);

            String[] wenlinKey = {"wenlin_hotnews","wenlin_news"};
            string_array.addAll(Arrays.asList(wenlinKey));
            // i counts only the buttons shown so far, so visible keys pack into consecutive slots
            // with no gaps for hidden ones. For example, if only wenlin_news is flagged, it takes
            // slot 01.
            int i=0;
            for(String s:string_array){
                // A key shows only when its isshow_ flag is true. A missing flag counts as false
                // and leaves that key out.
                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    // i was just advanced, so i-1 is the slot filled above. Its badge shows the
                    // count stored under KEY_Num and is hidden when that count is zero or absent.
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                }
            }
            //------特色-----特色-----特色-----特色
        }
        // Counter services: smerchant and firm open the map screen after a location-permission
        // check, and the other three open list screens.
        if(bundle.getString("feature").equals("ComService")){
            nsstURL = spfs.getString("platformurl","")+".php";
            strTitle = "櫃台服務";
            map.put("smerchant",clickToMerchant);
            map.put("homeservice",clickToHomeService);
            map.put("firm",clickToFirm);
            map.put("document",clickToDocument);
            map.put("lostfound",clickToLostFound);

            defaultImg.put("smerchant",R.drawable.smerchant);
            defaultImg.put("homeservice",R.drawable.homeservice);
            defaultImg.put("firm",R.drawable.firm);
            defaultImg.put("document",R.drawable.document);
            defaultImg.put("lostfound",R.drawable.lostfound);

            String[] keyArray = {"smerchant","homeservice","firm","document","lostfound"};
            string_array.addAll(Arrays.asList(keyArray));
            int i=0;
            for(String s:string_array){
                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                }
            }
        }
        //------特色-----特色-----特色-----特色
        if(bundle.getString("feature").equals("Repair")){
            // The two business repair keys reuse the indoor and outdoor drawables. They differ
            // only by their listener and the is_business flag it sends.
            nsstURL = spfs.getString("platformurl","")+"Order.php";
            strTitle = "修繕服務";
            map.put("repair_outside",clickToRepairOutside);
            map.put("repair_inside",clickToRepairInside);
            map.put("repair_outside_business",clickToRepairOutsideBusiness);
            map.put("repair_inside_business",clickToRepairInsideBusiness);

            defaultImg.put("repair_outside",R.drawable.repair_outside);
            defaultImg.put("repair_inside",R.drawable.repair_inside);
            defaultImg.put("repair_outside_business",R.drawable.repair_outside);
            defaultImg.put("repair_inside_business",R.drawable.repair_inside);

            String[] keyArray = {"repair_outside","repair_inside","repair_outside_business","repair_inside_business"};
            string_array.addAll(Arrays.asList(keyArray));
            int i=0;
            for(String s:string_array){

                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                }
            }
        }
        //------特色-----特色-----特色-----特色
        if(bundle.getString("feature").equals("Community")){
            // Community is the one branch with nine keys, so it fills all nine slots when every
            // flag is on. Its last_news, CMC_message and faq keys open web pages posted to this
            // nsstURL.
            nsstURL = spfs.getString("platformurl","")+"CommunityNews.php";
            strTitle = "公告發佈";
            map.put("news",clickToNews);
            map.put("meet",clickToMeet);
            map.put("activity",clickToActivity);
            map.put("account",clickToAccount);
            map.put("tender",clickToTender);
            map.put("coupon",clickToCoupon);
            map.put("last_news",clickToLastNews);
            map.put("CMC_message",clickToCMCMessage);
            map.put("faq",clickToFAQ);


            defaultImg.put("news",R.drawable.news);
            defaultImg.put("meet",R.drawable.meet);
            defaultImg.put("activity",R.drawable.activity);
            defaultImg.put("account",R.drawable.account);
            defaultImg.put("tender",R.drawable.tender);
            defaultImg.put("coupon",R.drawable.coupon);
            defaultImg.put("last_news",R.drawable.last_news);
            defaultImg.put("CMC_message",R.drawable.cmc_message);
            defaultImg.put("faq",R.drawable.faq);

            // CMC_message keeps its capitals in the isshow_ and _Num keys. setButtonShow
            // lowercases the icon name, though, so its icon preferences are looked up under
            // "icon_..._cmc_message.png_url" and "_bmp".
            String[] articlesKey = {"news","meet","activity","account","tender","coupon","last_news","CMC_message","faq"};
            string_array.addAll(Arrays.asList(articlesKey));
            int i=0;
            for(String s:string_array){
                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                    Logger.d("","s+_Num = "+s+"_Num");
                }
            }
        }
        //------特色-----特色-----特色-----特色
        if(bundle.getString("feature").equals("LifeMarket")){
            // In this branch the "merchant" key runs clickToSMerchant (map screen, func
            // getSMerchant). The counter branch's "smerchant" key runs clickToMerchant instead.
            nsstURL = spfs.getString("platformurl","")+"ComService.php";
            strTitle = "生活集市";
            map.put("merchant",clickToSMerchant);
            map.put("special_store",clickToSpecialStore);
            map.put("limit_buy",clickToLimitBuy);
            map.put("household_purchase",clickToHouseholdPurchase);
            map.put("ticket",clickToTicket);
            map.put("super_market",clickToSuperMarket);
            map.put("peripheral_business",clickToPeripheralBusiness);

            defaultImg.put("merchant",R.drawable.merchant);
            defaultImg.put("special_store",R.drawable.special_store);
            defaultImg.put("limit_buy",R.drawable.limit_buy);
            defaultImg.put("household_purchase",R.drawable.household_purchase);
            defaultImg.put("ticket",R.drawable.ticket);
            defaultImg.put("super_market",R.drawable.super_market);
            defaultImg.put("peripheral_business",R.drawable.peripheral_business);

            String[] keyArray = {"merchant","special_store","limit_buy","household_purchase","ticket","super_market","peripheral_business"};
            string_array.addAll(Arrays.asList(keyArray));
            int i=0;
            for(String s:string_array){
                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                }
            }
        }

        //------特色-----特色-----特色-----特色
        if(bundle.getString("feature").equals("SocialPlace")){
            // rentsale and secondhand relaunch this activity with the RentSale or SecondHand
            // feature to give a second grid. forum posts to its own SocialPlace URL rather than
            // nsstURL.
            nsstURL = spfs.getString("platformurl","")+"SocialPlace.php";
            strTitle = "交流園地";
            map.put("vote",clickToVote);
            map.put("forum",clickToForum);
            map.put("rentsale",clickToRentsale);
            map.put("secondhand",clickToSecondhand);
            map.put("parking_information",clickToParkingInformation);

            defaultImg.put("vote",R.drawable.vote);
            defaultImg.put("forum",R.drawable.forum);
            defaultImg.put("rentsale",R.drawable.rentsale);
            defaultImg.put("secondhand",R.drawable.secondhand);
            defaultImg.put("parking_information",R.drawable.parking_information);

            String[] keyArray = {"vote","forum","rentsale","secondhand","parking_information"};
            string_array.addAll(Arrays.asList(keyArray));
            int i=0;
            for(String s:string_array){
                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                }
            }
        }
        //------特色-----特色-----特色-----特色
        if(bundle.getString("feature").equals("Rules")){
            // All four rule keys open the list screen with key ComRules, each with a different
            // func.
            nsstURL = spfs.getString("platformurl","")+"ComRules.php";
            strTitle = "組織規章";
            map.put("aboutInfo",clickToAboutInfo);
            map.put("comOrganization",clickToComOrganization);
            map.put("manageRule",clickToManageRule);
            map.put("communityManageRule",clickToCommunityManageRule);

            defaultImg.put("aboutInfo",R.drawable.aboutinfo);
            defaultImg.put("comOrganization",R.drawable.comorganization);
            defaultImg.put("manageRule",R.drawable.managerule);
            defaultImg.put("communityManageRule",R.drawable.communitymanagerule);

            String[] keyArray = {"aboutInfo","comOrganization","manageRule","communityManageRule"};
            string_array.addAll(Arrays.asList(keyArray));
            int i=0;
            for(String s:string_array){
                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                }
            }
        }

        //------特色-----特色-----特色-----特色
        if(bundle.getString("feature").equals("Bulletin")){
            // The keys are added here before the listener and drawable maps are filled. That order
            // is harmless because the loop that reads the maps runs after both.
            nsstURL = spfs.getString("platformurl","")+"ActivityPublish.php";
            strTitle = "活動報報";
            String[] articlesKey = {"festival","topic_spot","building_spot","recommended_travel"};
            string_array.addAll(Arrays.asList(articlesKey));
            map.put("festival",clickToFestival);
            map.put("topic_spot",clickToTopicSpot);
            map.put("building_spot",clickToBuildingSpot);
            map.put("recommended_travel",clickToRecommendedTravel);

            defaultImg.put("festival",R.drawable.festival);
            defaultImg.put("topic_spot", R.drawable.topic_spot);
            defaultImg.put("building_spot",R.drawable.building_spot);
            defaultImg.put("recommended_travel",R.drawable.recommended_travel);

            int i = 0;
            for(String s:string_array){
                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                }
            }
        }
        //------特色-----特色-----特色-----特色
        if(bundle.getString("feature").equals("Order")){
            // Both order buttons post the decrypted account and the stored password to this
            // nsstURL through the web page.
            nsstURL = spfs.getString("platformurl","")+"Order.php";
            strTitle = "點餐";
            map.put("inside_order",clickToInsideOrder);
            map.put("outside_order",clickToOutsideOrder);

            defaultImg.put("inside_order",R.drawable.inside_order);
            defaultImg.put("outside_order",R.drawable.outside_order);
            String[] keyArray = {"inside_order","outside_order"};
            string_array.addAll(Arrays.asList(keyArray));
            int i=0;
            for(String s:string_array){
                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                }
            }
        }
        //------特色-----特色-----特色-----特色
        if(bundle.getString("feature").equals("SecondHand")){
            // Reached from the SocialPlace grid. The my-listings key opens the list screen, and
            // the other three open web pages on this SocialPlace endpoint.
            nsstURL = spfs.getString("platformurl","")+"SocialPlace.php";
            strTitle = "二手商品";
            map.put("secondhand_my",clickToSecondhandMy);
            map.put("secondhand_area",clickToSecondhandArea);
            map.put("secondhand_global",clickToSecondhandGlobal);
            map.put("secondhand_advanced",clickToSecondhandAdvanced);

            defaultImg.put("secondhand_my",R.drawable.secondhand_my);
            defaultImg.put("secondhand_area",R.drawable.secondhand_area);
            defaultImg.put("secondhand_global",R.drawable.secondhand_global);
            defaultImg.put("secondhand_advanced",R.drawable.secondhand_advanced);


            String[] articlesKey = {"secondhand_my","secondhand_area","secondhand_global","secondhand_advanced"};
            string_array.addAll(Arrays.asList(articlesKey));
            int i=0;
            for(String s:string_array){
                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                }
            }
        }
        //------特色-----特色-----特色-----特色
        if(bundle.getString("feature").equals("RentSale")){
            // Same structure as the SecondHand grid, with rent and sale keys on the same
            // SocialPlace endpoint.
            nsstURL = spfs.getString("platformurl","")+"SocialPlace.php";
            strTitle = "房屋租售";
            map.put("rentsale_my",clickToRentSaleMy);
            map.put("rentsale_area",clickToRentSaleArea);
            map.put("rentsale_global",clickToRentSaleGlobal);
            map.put("rentsale_advanced",clickToRentSaleAdvanced);

            defaultImg.put("rentsale_my",R.drawable.rentsale_my);
            defaultImg.put("rentsale_area",R.drawable.rentsale_area);
            defaultImg.put("rentsale_global",R.drawable.rentsale_global);
            defaultImg.put("rentsale_advanced",R.drawable.rentsale_advanced);

            String[] articlesKey = {"rentsale_my","rentsale_area","rentsale_global","rentsale_advanced"};
            string_array.addAll(Arrays.asList(articlesKey));
            int i =0;
            for(String s:string_array){
                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                }
            }
        }
        //------特色-----特色-----特色-----特色
        if(bundle.getString("feature").equals("Health")){
            // The four reminder keys open the local calendar screen and do not reset their badge.
            // health_info opens a web page on its own CommonList endpoint.
            nsstURL = spfs.getString("platformurl","")+"SocialPlace.php";
            strTitle = "健康照護";
            map.put("health_info",clickToHealthInfo);
            map.put("health_activity",clickToHealthActivity);
            map.put("medication",clickToMedication);
            map.put("rehabilitation",clickToRehabilitation);
            map.put("come_back",clickToComeBack);

            defaultImg.put("health_info",R.drawable.health_info);
            defaultImg.put("health_activity",R.drawable.health_activity);
            defaultImg.put("medication",R.drawable.medication);
            defaultImg.put("rehabilitation",R.drawable.rehabilitation);
            defaultImg.put("come_back",R.drawable.come_back);

            String[] articlesKey = {"health_info","health_activity","medication","rehabilitation","come_back"};
            string_array.addAll(Arrays.asList(articlesKey));
            int i =0;
            for(String s:string_array){
                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                }
            }
        }
        //------特色-----特色-----特色-----特色
        if(bundle.getString("feature").equals("Deposit")){
            // Sets no nsstURL because its listeners open native screens. It also shows every key
            // without checking isshow_ flags and sets no badges.
            strTitle = "點數儲值";
            map.put("actdeposit",clickToDeposit);
            map.put("pointlog",clickToPointLog);
            map.put("depositlog",clickToDepositLog);

            defaultImg.put("actdeposit",R.drawable.actdeposit);
            defaultImg.put("pointlog",R.drawable.pointlog);
            defaultImg.put("depositlog",R.drawable.depositlog);

            String[] keyArray = {"actdeposit","pointlog","depositlog"};
            string_array.addAll(Arrays.asList(keyArray));
            int i=0;
            for(String s:string_array){
                    // Slots 01 to 03 always receive actdeposit, pointlog and depositlog, in that
                    // order.
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
            }
        }

        if(bundle.getString("feature").equals("CitiHall")){
            nsstURL = spfs.getString("platformurl","")+"Order.php";
            strTitle = "市府服務";
            map.put("government_news",clickToCityHallNews);
            map.put("government_matters_assigned",clickToCityHallTodolist);

            defaultImg.put("government_news",R.drawable.government_news);
            defaultImg.put("government_matters_assigned",R.drawable.government_matters);
            int i=0;
            // Matters-assigned is listed first. When both flags are on, it takes slot 01 and news
            // takes slot 02.
            String[] keyArray = {"government_matters_assigned","government_news"};
            string_array.addAll(Arrays.asList(keyArray));
            for(String s:string_array){
                // Logs each flag's value under the Volley tag before the same flag is tested.
                Log.d("Volley", "isshow_"+s+": "+spfs.getBoolean("isshow_"+s,false));
                if(spfs.getBoolean("isshow_"+s,false)){
                    setButtonShow(bt_ids[i++],defaultImg.get(s),iconPath+s+".png",map.get(s));
                    setRedPoint(bt_ids[i-1],spfs.getInt(s+"_Num",0));
                }
            }
        }
//---------------------------------------------------------
        initialize();
        // Must follow initialize, which assigns tvPageUp (dereferenced here) and shows the
        // strTitle chosen by the branch above.
        setClickListen();
    }//--------------------------------------------onCreate

    /**
     * Shows or hides the count view paired with a button slot. For example,
     * setRedPoint(btFeatureBtn03, 4) shows "4" on txFeatureBtn03. Passing 0 hides it, which most
     * listeners do on tap to clear the badge.
     */
    void setRedPoint(int ID,int n){
        Logger.d("", " n = "+String.valueOf(n));
        TextView t = null;
        // Maps each of the nine button ids to its count view. Any other id leaves t null, and the
        // method returns without changing anything.
        switch (ID){
            case R.id.btFeatureBtn01:
                t = findViewById(R.id.txFeatureBtn01);
                break;
            case R.id.btFeatureBtn02:
                t = findViewById(R.id.txFeatureBtn02);
                break;
            case R.id.btFeatureBtn03:
                t = findViewById(R.id.txFeatureBtn03);
                break;
            case R.id.btFeatureBtn04:
                t = findViewById(R.id.txFeatureBtn04);
                break;
            case R.id.btFeatureBtn05:
                t = findViewById(R.id.txFeatureBtn05);
                break;
            case R.id.btFeatureBtn06:
                t = findViewById(R.id.txFeatureBtn06);
                break;
            case R.id.btFeatureBtn07:
                t = findViewById(R.id.txFeatureBtn07);
                break;
            case R.id.btFeatureBtn08:
                t = findViewById(R.id.txFeatureBtn08);
                break;
            case R.id.btFeatureBtn09:
                t = findViewById(R.id.txFeatureBtn09);
                break;
        }
        if(t == null) return;
        if(n==0){
            t.setVisibility(View.GONE);
            return;
        }
        t.setVisibility(View.VISIBLE);
        t.setText(String.valueOf(n));
    }

    /**
     * Shared across instances. onCreate overwrites it from the stored density before the banner is
     * decoded.
     */
    static float density = 1.0f;
    /**
     * Turns stored Base64 banner text into a bitmap stretched to a fixed banner size in pixels,
     * ignoring the source aspect ratio.
     */
    public static Bitmap decodeBase64(String input) {
        // 解码 Base64 字符串为字节数组/大图
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        // decodeByteArray returns null for bytes it cannot read. The scaling step then throws, and
        // the caller's catch deals with that.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        // The 360 by 49 size is multiplied by density and truncated by the int cast. Density 2.0
        // gives 720 by 98 pixels; 1.5 gives 540 by 73, since 73.5 drops to 73.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (360f * density), (int) (49f * density), false); //普通圖片大小
        return bitmap;
    }
    /**
     * Header text set by the matching feature branch. It stays empty if no branch matches.
     */
    String strTitle = "";

    /**
     * Builds the header and footer helpers with this activity and looks up the title and page-up
     * views. It relies on setContentView having run and on strTitle already being set.
     */
    private void initialize(){
        BottomView bottomView = new BottomView(this);
        HeadView headView = new HeadView(this, volleyNC, userInfo);
        tvPageUp = (TextView) findViewById(R.id.tvPageUp);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(strTitle);
    }

    /**
     * Created in onCreate before HeadView receives it. It is recreated in onResume when null and
     * again after each Volley error reported to volleyResponseError.
     */
    VolleyNetworkController volleyNC = null;
    UserInfo userInfo = null;
    /**
     * isImageWebView decides whether back hides the enlarged-image layer or finishes the activity;
     * see isShowImageView.
     */
    boolean isImageWebView = false,isOnlywebView = false;
    /**
     * Opened in onCreate before any button gets a listener, so the listeners read it without a
     * null check.
     */
    private SharedPreferences spfs = null;
    String _content;
    Button btClose;

    /**
     * Rebuilt on each limited-purchase tap. It is filled on the OkHttp callback thread, then put
     * in the bundle for the store screen.
     */
    private ArrayList<MerchantGoods> goodsArrayList ;

    private String[] itemActivity = {"打籃球", "游泳", "跟朋友吃飯"};
    private String[] itemMedication = {"吃抗生素", "化療", "吃感冒藥"};
    private String[] itemRehabilitation = {"復健", "復健", "復健"};
    private String[] itemComeBack = {"回診", "回診", "回診"};

    //-----顯示按鈕------  id  Drawable  圖名  點擊事件
    void setButtonShow(int ID,int resID,String iconName,View.OnClickListener ck){
        Bitmap bitmap;
        // Makes the slot visible and picks its background: a downloaded icon when its URL
        // preference is non-empty, otherwise the bundled drawable resID. It then attaches the
        // key's listener.
        findViewById(ID).setVisibility(View.VISIBLE);
        // Icon keys are the lowercased icon name plus a suffix, for example "icon_xy_news.png_url"
        // and "icon_xy_news.png_bmp". A stored URL only switches to the downloaded icon; the image
        // itself comes from the _bmp Base64 text.
        if(!spfs.getString(iconName.toLowerCase()+"_url","").equals("")){
            bitmap = decodeBase64ForImage.decodeForImage(spfs.getString(iconName.toLowerCase()+"_bmp",""));
            BitmapDrawable drawable = new BitmapDrawable(bitmap);
            findViewById(ID).setBackground(drawable);
        }
        else{
            findViewById(ID).setBackgroundResource(resID);
        }
        findViewById(ID).setOnClickListener(ck);
    }

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread. The limited-purchase callback uses it to close its dialog later.
     */
    Handler handler = new Handler();
    // 建商專區《熱門新聞》
    View.OnClickListener clickToWenlinHotnews = new View.OnClickListener() {
        // List-screen pattern shared by many listeners: clear the shared bundle, reset this slot's
        // badge, put key and func, then start ThreeInfoList through the shared intent.
        public void onClick(View v) {
            // Clearing first keeps the launch extras and any earlier tap's extras out of this
            // request's bundle.
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","WenlinNews");
            bundle.putString("func","getHotNews");
            // intent is the shared field. putExtras copies the bundle's entries into it, and
            // setClass points it at the list screen.
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 建商專區《新聞》
    View.OnClickListener clickToWenlinNews = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","WenlinNews");
            bundle.putString("func","getNews");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 櫃台服務 《輔家商家》
    View.OnClickListener clickToMerchant = new View.OnClickListener() {
        public void onClick(View v) {
            // The map screen needs coarse location. Without that permission, the tap only requests
            // it with request code 1 and returns, so the map opens only on a later tap once
            // permission is granted.
            if (ContextCompat.checkSelfPermission(featureButtonView.this,Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                //沒有地理位置權限
                ActivityCompat.requestPermissions(featureButtonView.this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},1);
                return;
            }
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","ComService");
            bundle.putString("func","getMerchant");
            intent.putExtras(bundle);
            // Uses the same key ComService as the firm button. The func value, getMerchant versus
            // getFirm, selects what the map shows.
            intent.setClass(featureButtonView.this, MerchantMap.class);
            startActivity(intent);
        }
    };
    // 櫃台服務 《到府服務》
    View.OnClickListener clickToHomeService = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","HomeService");
            bundle.putString("func","listService");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 櫃台服務 《公司行號》
    View.OnClickListener clickToFirm = new View.OnClickListener() {
        public void onClick(View v) {
            if (ContextCompat.checkSelfPermission(featureButtonView.this,Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                //沒有地理位置權限
                ActivityCompat.requestPermissions(featureButtonView.this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},1);
                return;
            }
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","ComService");
            bundle.putString("func","getFirm");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, MerchantMap.class);
            startActivity(intent);
        }
    };
    // 櫃台服務 《文件資料》
    View.OnClickListener clickToDocument = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","getDocumentForder");
            // This list request sends an empty func, so only the key identifies the document list.
            bundle.putString("func","");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 櫃台服務 《撿到遺失物》
    View.OnClickListener clickToLostFound = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","LostFound");
            bundle.putString("func","getLostList");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 修繕服務
    View.OnClickListener clickToRepairOutside = new View.OnClickListener() {
        public void onClick(View v) {
            Logger.d("顯示2","室外");
            bundle.clear();
            setRedPoint(v.getId(),0);
            // Admin check: the name stored under comname_acc forms a second key. For example, "c1"
            // reads "c1_type", and the value "admin" selects the admin variant of the list key.
            if (spfs.getString(spfs.getString("comname_acc","") + "_type", "").equals("admin"))  //取得用戶管理者資訊 (是否admin帳號登入)
                bundle.putString("key","RepairService_admin_outside");
            else
                bundle.putString("key","RepairService_outside");
            bundle.putString("func","getRepairList_outside");
            // is_business is sent as a string flag: "0" for the resident repair buttons and "1"
            // for the business ones.
            bundle.putString("is_business","0");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this,  ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 修繕服務 《室內》
    View.OnClickListener clickToRepairInside = new View.OnClickListener() {
        public void onClick(View v) {
            Logger.d("顯示2","室內");
            bundle.clear();
            setRedPoint(v.getId(),0);
            if (spfs.getString(spfs.getString("comname_acc","") + "_type", "").equals("admin"))  //取得用戶管理者資訊 (是否admin帳號登入)
                bundle.putString("key","RepairService_admin");
            else
                bundle.putString("key","RepairService");
            bundle.putString("func","getRepairList");
            bundle.putString("is_business","0");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this,  ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 修繕服務 《室內-商》
    View.OnClickListener clickToRepairInsideBusiness = new View.OnClickListener() {
        public void onClick(View v) {
            Logger.d("顯示2","室內 - 商");
            bundle.clear();
            setRedPoint(v.getId(),0);
            if (spfs.getString(spfs.getString("comname_acc","") + "_type", "").equals("admin"))  //取得用戶管理者資訊 (是否admin帳號登入)
                bundle.putString("key","RepairService_admin");
            else
                bundle.putString("key","RepairService");
            bundle.putString("func","getRepairList");
            bundle.putString("is_business","1");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this,  ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 修繕服務 《室外-商》
    View.OnClickListener clickToRepairOutsideBusiness = new View.OnClickListener() {
        public void onClick(View v) {
            Logger.d("顯示2","室外 - 商");
            bundle.clear();
            setRedPoint(v.getId(),0);
            if (spfs.getString(spfs.getString("comname_acc","") + "_type", "").equals("admin"))  //取得用戶管理者資訊 (是否admin帳號登入)
                bundle.putString("key","RepairService_admin_outside");
            else
                bundle.putString("key","RepairService_outside");
            bundle.putString("func","getRepairList");
            bundle.putString("is_business","1");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this,  ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 組織規章
    View.OnClickListener clickToAboutInfo = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","ComRules");
            bundle.putString("func","getAboutInfo");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 組織規章
    View.OnClickListener clickToComOrganization = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","ComRules");
            bundle.putString("func","getComOrganization");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 組織規章
    View.OnClickListener clickToManageRule = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","ComRules");
            bundle.putString("func","getComManageRules");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 組織規章
    View.OnClickListener clickToCommunityManageRule = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","ComRules");
            bundle.putString("func","getCommunityManageRules");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 公告發佈
    View.OnClickListener clickToNews = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","Community");
            bundle.putString("func","news");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 公告發佈
    View.OnClickListener clickToMeet = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","Community");
            bundle.putString("func","meeting");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 公告發佈
    View.OnClickListener clickToActivity = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","Community");
            bundle.putString("func","activity");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 公告發佈
    View.OnClickListener clickToAccount = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","Community");
            bundle.putString("func","account");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 公告發佈
    View.OnClickListener clickToTender = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","Community");
            bundle.putString("func","tender");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 公告發佈
    View.OnClickListener clickToCoupon = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","Community");
            bundle.putString("func","coupon");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 公告發佈 《最新消息》
    View.OnClickListener clickToLastNews = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            // Web-page pattern: the form body is func plus the stored user id, for example
            // "func=last_news&user_id=42". DetailWebView receives it with the endpoint in _url,
            // title "postURL" and a display title in titleString.
            postData = "func=last_news&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            // nsstURL here comes from the Community branch: the platform URL plus
            // CommunityNews.php.
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "最新消息");
            // A new Intent replaces the shared field, so a later list-screen tap reuses this
            // object and retargets it with setClass.
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 公告發佈 《管委會訊息》
    View.OnClickListener clickToCMCMessage = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=CMC_message&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "管委會訊息");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 公告發佈 《常見問題》
    View.OnClickListener clickToFAQ = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=FAQ&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "常見問題");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 生活集市
    View.OnClickListener clickToSMerchant = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","ComService");
            bundle.putString("func","getSMerchant");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, MerchantMap.class);
            startActivity(intent);
        }
    };
    // 生活集市 《限時搶購》
    View.OnClickListener clickToLimitBuy = new View.OnClickListener() {
        public void onClick(View v) {
            // Limited purchase skips the web page. It fetches the products itself and opens the
            // store screen with them.
            setRedPoint(v.getId(),0);
            //設置進度條
            ProgressDialog progressDialog = new ProgressDialog(featureButtonView.this); // 创建ProgressDialog对象
            // The dialog stays up while the request runs, and touches outside it do not dismiss
            // it.
            progressDialog.setMessage("Loading....");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show(); // 显示 ProgressDialog
            postData = "func=getLimitBuy&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            // These web-page extras remain in the bundle and later reach StoreMainPage together
            // with the goods list.
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "限時搶購");
            // JSON body for the store endpoint: the user id, the platform code and a fixed
            // platform address. put throws only for a null name or a non-finite number, which the
            // catch covers.
            JSONObject parmas = new JSONObject();
            // A fresh list for each tap, so products from an earlier tap are not carried over.
            goodsArrayList  = new ArrayList<>();
            try {
                parmas.put("user_id",  spfs.getString("userid","")); //登入用戶ID
                parmas.put("code", spfs.getString("platformpath",""));//平台代號
                parmas.put("domain", "203.0.113.10:8080");          //平台IP
            }catch (Exception  e){
                e.getStackTrace();
            }
            //---連線
            String url ="http://"+StoreUrl.address+"/nsst/mobile/SuperMarket.php";
            // enqueue runs the call asynchronously and invokes these callbacks on an OkHttp worker
            // thread. UI work below therefore goes through runOnUiThread or the handler.
            DataRetriever.getDataByPost(url,parmas).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures are logged with the exception message.
                    Logger.d("連線失敗",e.getMessage());
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only successful HTTP codes are parsed. An OkHttp body can be consumed once,
                    // so it is read into a string here and parsed from that.
                    if(response.isSuccessful()){
                        String s="",id="";
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            s = jsonObject.getString("status");
                            // A status of "1" means success. Any other value shows the
                            // login-failure toast on the UI thread.
                            if(s.equals("1")){//成功
                                Logger.d("連線",s);
                                Logger.d("連線",response.toString());
                                Logger.d("連線",jsonObject.toString());
                                // The server's user id is kept in a static field of StoreUrl so
                                // the store screens can read it.
                                StoreUrl.new_user_id = jsonObject.getJSONObject("user_data").getString("id");//用戶ID
                                JSONArray jsonArray = jsonObject.getJSONArray("product");//取得所有商品資訊
                                Logger.d("商品列表",jsonArray.toString());
                                // Each product must carry all seven fields read below. A missing
                                // field makes getString throw, and the catch then shows the
                                // read-failure toast.
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    id = object.getString("id");
                                    String name = object.getString("name");
                                    String image = object.getString("image");
                                    String description = object.getString("description");
                                    String is_top = object.getString("is_top");
                                    String price = object.getString("price");
                                    String point = object.getString("point");
                                    // Keeps the text between the first and second semicolon, then
                                    // the part before the first comma. For example, "a;b,c;d"
                                    // gives "b,c" and then "b". A value with no semicolon throws
                                    // and lands in the catch.
                                    image = image.split(";")[1];
                                    String[] str = image.split(",");
                                    MerchantGoods merchantGoods = new MerchantGoods(id,"","",name,"",price,"",description,str[0],is_top,"",point);
                                    goodsArrayList.add(merchantGoods);
                                    Logger.d("商品列表",id);
                                }
                                //資料讀取成功
                                Logger.d("連線","資料讀取成功進商城");
                                // The list travels as a Serializable extra, so its MerchantGoods
                                // items must be serializable for the bundle to carry them to the
                                // next activity.
                                bundle.putSerializable("goodsArrayList",goodsArrayList);
                                // EXTRA加入數據，供下個階段調用
                                Intent intent = new Intent(featureButtonView.this, StoreMainPage.class);
                                // Starts the store screen from the OkHttp thread, carrying the
                                // web-page extras and goodsArrayList.
                                intent.putExtras(bundle);
                                startActivity(intent);
                                Logger.d("連線","成功進商城");
                                // 启动一个延时任务来关闭 ProgressDialog
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread through the main-thread handler,
                                        // three seconds after the store screen is started.
                                        progressDialog.cancel();
                                    }
                                }, 3000); // 3秒后关闭对话框

                            }else{
                                Logger.d("連線",s);
                                Logger.d("連線",response.toString());
                                Logger.d("連線",jsonObject.toString());
                                // Toasts must be shown on the UI thread, so the call is posted
                                // from this callback with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CusToast.showToast(featureButtonView.this,"登入失敗");
                                    }
                                });

                            }//else 錯誤
                        }catch (Exception e){
                            e.getStackTrace();
                            // Parsing errors close the dialog and show a read-failure toast, both
                            // on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.cancel();
                                    CusToast.showToast(featureButtonView.this,"資料讀取失敗");
                                }
                            });
                        }
                    }
                }
            });



        }
    };
    // 生活集市 《特約店家》
    View.OnClickListener clickToSpecialStore = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getSpecialStore&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "特約店家");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 生活集市 《住戶團購》
    View.OnClickListener clickToHouseholdPurchase = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getHouseholdPurchase&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "住戶團購");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 生活集市 《電子票券》
    View.OnClickListener clickToTicket = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getTicket&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "優惠卷");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 生活集市 《超級市場》
    View.OnClickListener clickToSuperMarket = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getSuperMarket&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "生活百貨");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 生活集市 《周邊商家》
    View.OnClickListener clickToPeripheralBusiness = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getPeripheralBusiness&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "週邊商家");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 交流園地
    View.OnClickListener clickToVote = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","ComVote");
            bundle.putString("func","getComVote");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    // 交流園地 《討論區》
    View.OnClickListener clickToForum = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            // The forum posts to the platform URL plus SocialPlace.php directly. Its body is kept
            // in a local variable, so the postData field is left unchanged.
            String forumData = "func=getComForumList&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",forumData);
            bundle.putString("_url",spfs.getString("platformurl","") + "SocialPlace.php");
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "討論區");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 交流園地 《房屋租售》
    View.OnClickListener clickToRentsale = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","RentSale");
            // Relaunches this activity with feature RentSale, so its onCreate builds the
            // rent-and-sale grid. key and func are sent in the same extras.
            bundle.putString("feature","RentSale");
            bundle.putString("func","getRentSale");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, featureButtonView.class);
            startActivity(intent);
        }
    };
    // 交流園地 《二手商品》
    View.OnClickListener clickToSecondhand = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            bundle.putString("key","SecondHand");
            bundle.putString("feature","SecondHand");
            bundle.putString("func","getSecondHand");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, featureButtonView.class);
            startActivity(intent);
        }
    };
    // 交流園地 《車位資訊》
    View.OnClickListener clickToParkingInformation = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getParkingInformation&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "車位資訊");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 活動報報
    View.OnClickListener clickToFestival = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getFestival&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "熱門節慶");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 活動報報
    View.OnClickListener clickToTopicSpot = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getTopic_Spot&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "主題景點");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 活動報報
    View.OnClickListener clickToBuildingSpot = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getBuilding_Spot&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "大樓景點");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 活動報報
    View.OnClickListener clickToRecommendedTravel = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getRecommended_Travel&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "推薦之旅");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 點餐
    View.OnClickListener clickToInsideOrder = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            //解密與轉換Base64
            byte[] platformacc = AESUtil.DecryptAES(Base64.decode(spfs.getString("platformacc",""),Base64.DEFAULT));
            String acc = "";
            try {
                acc = new String(platformacc, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is required on every Java platform, so this exception cannot occur
                // in practice.
                throw new RuntimeException(e);
            }
            byte[] platformpw = Base64.decode(spfs.getString("platformpw",""),Base64.DEFAULT);
            // Decoding and then re-encoding yields Base64 text again, so the password goes into
            // the body in Base64 form, not as decoded bytes.
            platformpw = Base64.encode(platformpw,Base64.DEFAULT);
            String pw = "";
            try {
                pw = new String(platformpw, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The body carries the user id, the decrypted account and the Base64 password, for
            // example func=getInside_Order&user_id=42&username=acc&password=... .
            postData = "func=getInside_Order&user_id=" + spfs.getString("userid","") +"&username="+acc+"&password="+pw;
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "內部點餐");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    // 點餐
    View.OnClickListener clickToOutsideOrder = new View.OnClickListener() {
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            //解密與轉換Base64
            byte[] platformacc = AESUtil.DecryptAES(Base64.decode(spfs.getString("platformacc",""),Base64.DEFAULT));
            String acc = "";
            try {
                acc = new String(platformacc, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            byte[] platformpw = Base64.decode(spfs.getString("platformpw",""),Base64.DEFAULT);
            platformpw = Base64.encode(platformpw,Base64.DEFAULT);
            String pw = "";
            try {
                pw = new String(platformpw, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            postData = "func=getOutside_Order&user_id=" + spfs.getString("userid","") +"&username="+acc+"&password="+pw;
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "外部點餐");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    };

    /**
     * Page-up runs the same isShowImageView step as the back key.
     */
    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        public void onClick(View v) {
            isShowImageView();
        }
    };
    View.OnClickListener clickToClose = new View.OnClickListener() {
        public void onClick(View v) {
            isShowImageView();
        }
    };

    /**
     * When the enlarged-image layer is flagged as shown, the call clears the flag and hides
     * RLImgaeBig. Otherwise the activity finishes.
     */
    private void isShowImageView(){
        if(isImageWebView) {
            isImageWebView =! isImageWebView;
            findViewById(R.id.RLImgaeBig).setVisibility(View.GONE);
            return;
        }
        finish();
    }

    /**
     * Needs initialize to have assigned tvPageUp first.
     */
    private void setClickListen(){
        tvPageUp.setOnClickListener(clickToPageUp);
    }

    @Override //--------------------------------------------------------------------------------------------------------onResume
    public void onResume() {
        // Restores the Volley controller if it was dropped, before the base class resumes the
        // activity.
        if (volleyNC == null)
            volleyNC = new VolleyNetworkController(this);
        super.onResume();
    }

    /**
     * Logs the Volley error and replaces the controller with a fresh one bound to this activity.
     */
    private com.android.volley.Response.ErrorListener volleyResponseError = new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.d("Volley", "VolleyError = " + error);
            volleyNC = new VolleyNetworkController(featureButtonView.this);
        }
    };

    /**
     * Back is consumed here and routed through isShowImageView instead of the default finish;
     * every other key falls through to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isShowImageView();
            return true;  //不再調用父類
        }
        return super.onKeyDown(keyCode, event);  //調用父類
    }

    /**
     * Shared by the listeners. List-screen buttons retarget it with setClass, while web-page,
     * calendar and deposit buttons replace it with a new Intent.
     */
    Intent intent =new Intent();
    //-----------------------------------------------------------------租售--------------
    //租售───我的刊登
    View.OnClickListener clickToRentSaleMy = new View.OnClickListener() {
        //查詢我的刊登
        public void onClick(View v) {
            // Gives the list screen both its key and func and a prepared form body with nsstURL.
            // That URL is the platform URL plus SocialPlace.php, set by the RentSale branch.
            bundle.clear();
            setRedPoint(v.getId(),0);
            postData = "func=getRentSale_AddItems&user_id=" + spfs.getString("userid","");
            bundle.putString("key","RentSale");
            bundle.putString("feature","RentSale");
            bundle.putString("func","getRentSale");
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    //租售───區內房屋
    View.OnClickListener clickToRentSaleArea = new View.OnClickListener() {
        //查詢本區房屋
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            // The area, global and advanced buttons differ only in func and display title, and all
            // post to the same SocialPlace endpoint.
            postData = "func=getRentSale_Area&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "區內房屋");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    //租售───全區房屋
    View.OnClickListener clickToRentSaleGlobal = new View.OnClickListener() {
        //查詢全區房屋
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getRentSale_Global&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "全區房屋");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    //租售───進階設定
    View.OnClickListener clickToRentSaleAdvanced = new View.OnClickListener() {
        //進階設定
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getRentSale_AdvancedSetting&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "進階設定");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    //-----------------------------------------------------------------二手商品--------------
    //二手───我的刊登
    View.OnClickListener clickToSecondhandMy = new View.OnClickListener() {
        //查詢我的刊登
        public void onClick(View v) {
            // Mirrors the rent-and-sale my-listings button, using the SecondHand key and feature
            // and its own func in the body.
            bundle.clear();
            setRedPoint(v.getId(),0);
            postData = "func=getSecondHand_AddItems&user_id=" + spfs.getString("userid","");
            bundle.putString("key","SecondHand");
            bundle.putString("feature","SecondHand");
            bundle.putString("func","getSecondHand");
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    //二手───區內二手
    View.OnClickListener clickToSecondhandArea = new View.OnClickListener() {
        //查詢本區二手
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getSecondHand_Area&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "區內二手");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    //二手───全區二手
    View.OnClickListener clickToSecondhandGlobal = new View.OnClickListener() {
        //查詢全區二手
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getSecondHand_Global&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "全區二手");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    //二手───進階設定
    View.OnClickListener clickToSecondhandAdvanced = new View.OnClickListener() {
        //進階設定
        public void onClick(View v) {
            setRedPoint(v.getId(),0);
            postData = "func=getSecondHand_AdvancedSetting&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.clear();
            bundle.putString("_content",postData);
            bundle.putString("_url",nsstURL);
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "進階設定");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);

        }
    };


    //-----------------------------------------------------------健康照護---------------------

    //健康照護───休閒提醒
    View.OnClickListener clickToHealthActivity = new View.OnClickListener() {
        public void onClick(View v) {
            // Calendar reminders pass only a title extra. The four reminder buttons differ only in
            // that title and do not reset their badge.
            intent = new Intent(featureButtonView.this, HealthCalendar.class);
            intent.putExtra("title","休閒提醒");
            startActivity(intent);
        }
    };
    //健康照護───用藥提醒
    View.OnClickListener clickToMedication = new View.OnClickListener() {
        public void onClick(View v) {
            intent = new Intent(featureButtonView.this, HealthCalendar.class);
            intent.putExtra("title","用藥提醒");
            startActivity(intent);
        }
    };
    //健康照護───復健提醒
    View.OnClickListener clickToRehabilitation = new View.OnClickListener() {
        public void onClick(View v) {
            intent = new Intent(featureButtonView.this, HealthCalendar.class);
            intent.putExtra("title","復健提醒");
            startActivity(intent);
        }
    };
    //健康照護───回診提醒
    View.OnClickListener clickToComeBack = new View.OnClickListener() {
        //回診提醒
        public void onClick(View v) {
            intent = new Intent(featureButtonView.this, HealthCalendar.class);
            intent.putExtra("title","回診提醒");
            startActivity(intent);
        }
    };
    //健康照護───健康資訊網頁
    View.OnClickListener clickToHealthInfo = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            // Health info uses its own CommonList.php endpoint instead of nsstURL, and it does not
            // reset its badge.
            String healthUrl = spfs.getString("platformurl","") + "CommonList.php";
            // This local postData shadows the field, so the field keeps whatever an earlier tap
            // stored.
            String postData = "func=getHealthCare&user_id=" + spfs.getString("userid","");
            //bundle 交易內容
            bundle.putString("_content",postData);
            bundle.putString("_url",healthUrl);
            bundle.putString("title", "postURL");
            bundle.putString("titleString","健康照護");
            intent = new Intent(featureButtonView.this, DetailWebView.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    /**
     * Opens the deposit screen with an emptied bundle.
     */
    View.OnClickListener clickToDeposit = new View.OnClickListener() {
        //儲值
        public void onClick(View v) {
            bundle.clear();
            intent =new Intent(featureButtonView.this, DepositActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    View.OnClickListener clickToDepositLog = new View.OnClickListener() {
        //實體點數儲值紀錄
        public void onClick(View v) {
            bundle.clear();
            // DepositLog serves both log buttons. The mod extra, DepositLog or PointsLog, selects
            // which log it shows.
            bundle.putString("mod","DepositLog");
            intent =new Intent(featureButtonView.this, DepositLog.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    View.OnClickListener clickToPointLog = new View.OnClickListener() {
        //點數儲值紀錄
        public void onClick(View v) {
            bundle.clear();
            bundle.putString("mod","PointsLog");
            intent =new Intent(featureButtonView.this, DepositLog.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    //-----------------------------------------------------市政服務
    //新聞
    View.OnClickListener clickToCityHallNews = new View.OnClickListener() {
        public void onClick(View v) {
            bundle.clear();
            setRedPoint(v.getId(),0);
            // City news list. The to-do button below uses the same key CityHall with func
            // MatterAssignList.
            bundle.putString("key","CityHall");
            bundle.putString("func","news");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    //待辦
    View.OnClickListener clickToCityHallTodolist = new View.OnClickListener() {//MatterAssignList
        public void onClick(View v) {
            // Unlike the news button, this one leaves its slot's badge unchanged.
            bundle.clear();
            bundle.putString("key","CityHall");
            bundle.putString("func","MatterAssignList");
            intent.putExtras(bundle);
            intent.setClass(featureButtonView.this, ThreeInfoList.class);
            startActivity(intent);
        }
    };
    //---------------------------------------------
}
