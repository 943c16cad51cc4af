/*
 * Shows one store item. onCreate reads the goods_id extra and posts a getItemData request. When
 * the JSON reply arrives on the network thread, the code builds a GoodsDetail into goodsDetails
 * and then fills the views on the UI thread. The goods* fields, such as the merchant id and price,
 * are set only inside that UI step, and the order, add-to-cart and merchant-link buttons read them
 * later when clicked. Both cart buttons post the same setShoppingCart payload and differ only in
 * what they do on success. Transport failures, and non-success replies to the item load, go to
 * neworkfail, which keeps at most one failure dialog open.
 */
package com.ixnevan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnevan.module.GoodsDetail;
import com.ixnevan.util.CusToast;
import com.ixnevan.util.DataRetriever;
import com.ixnevan.util.Logger;
import com.ixnevan.util.Record;
import com.ixnevan.util.StoreUrl;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class StoreDetail extends AppCompatActivity {

    private Button storedetail;

    private ImageView ivimage;
    private TextView content,goods_price,goods_title,goods_count;
    private TextView goodscontents;
    private CircleImageView merchantPic;
    private String goodsMerchantId;
    private String goodsMerchantName;
    private String pic;
    private String goodsId;
    private String goodsPrice;
    private String goodsDescription;
    private String goodsCount;
    private String goodsImage;
    private String goodsTitle;
    private Button order;
    private Button cartIn;
    private SharedPreferences spfs=null;
    /**
     * Holds parsed item replies. The UI step reads only index 0, and the list stays empty unless a
     * reply parses completely.
     */
    private ArrayList<GoodsDetail>goodsDetails=new ArrayList<>();

    /**
     * One builder is reused for every failure dialog. isShown stops neworkfail from opening a
     * second dialog while one is up, and the dialog's OK button clears it.
     */
    private AlertDialog.Builder badNetwork;
    private boolean isShown;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_detail_layout);

        // Lets the layout draw under the system bars. The listener below pads the content view by
        // the bar insets so nothing sits behind them, and returning the insets unchanged still
        // passes them on to child views.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        View edgeToEdgeView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(edgeToEdgeView, (v, windowInsets) -> {
            Insets systemBarsInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBarsInset.left, systemBarsInset.top, systemBarsInset.right, systemBarsInset.bottom);
            return windowInsets;
        });

        // The light status bar flag switches to dark status icons, which stay readable on the
        // white bar colour set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        badNetwork = new AlertDialog.Builder(this,0);
        isShown=false;
        spfs=getSharedPreferences("com.ixnevan.prefs",MODE_PRIVATE);

        Intent intent = getIntent();

        // Sent as item_id here and reused by both cart requests. It is null if the launching
        // Intent carries no goods_id extra.
        goodsId = intent.getStringExtra("goods_id");

        Logger.d("pic", String.valueOf(goodsId));

        storedetail = findViewById(R.id.storedetail);
        ivimage = findViewById(R.id.ivImage);
        content = findViewById(R.id.goodscontent);
        goods_price = findViewById(R.id.goodprice);
        goods_title = findViewById(R.id.goodtitle);
        goods_count = findViewById(R.id.goodcount);
        goodscontents=findViewById(R.id.goodscontents);
        merchantPic=findViewById(R.id.merchantPic);

        order=findViewById(R.id.itemBetting);
        cartIn=findViewById(R.id.itemAddCart);

        JSONObject itemData=new JSONObject();
        try{
            itemData.put("action", "getItemData");
            itemData.put("item_id", goodsId);
        }catch (Exception e){
            e.getStackTrace();
        }

        // OkHttp invokes this callback off the main thread, so every view change below is posted
        // through runOnUiThread.
        DataRetriever.getDataByPost("http://"+StoreUrl.address+"/nsst/mobile/SuperMarketAction.php", itemData)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        neworkfail();
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        if(response.isSuccessful()){
                            try {
                                // The body can be read only once. Every key read from data must be
                                // present; a missing one throws JSONException, the catch below
                                // takes it, and goodsDetails stays empty.
                                JSONObject jsondata = new JSONObject(response.body().string());
                                JSONObject data = jsondata.getJSONObject("data");
                                String id= data.getString("id");
                                String merchant_id= data.getString("merchant_id");
                                String class_id= data.getString("class_id");
                                String name= data.getString("name");
                                String number= data.getString("number");
                                String price= data.getString("price");
                                String point= data.getString("point");
                                String sale= data.getString("sale");
                                String description= data.getString("description");
                                String image= data.getString("image");
                                String is_top= data.getString("is_top");
                                String status= data.getString("status");
                                String created_at= data.getString("created_at");
                                String updated_at= data.getString("updated_at");
                                String merchant_name= data.getString("merchant_name");
                                String merchant_status= data.getString("merchant_status");
                                String mid= data.getString("mid");
                                String merchant_image= data.getString("merchant_image");
                                String class_name= data.getString("class_name");

                                // image is ';'-separated; the first entry of the comma list in the second part is used
                                String[] imageArray = image.split(";");
                                // For example, an image value of "x;a.jpg,b.jpg" splits into ["x",
                                // "a.jpg,b.jpg"], so RealImage[0] is "a.jpg". A value with no ';'
                                // makes imageArray[1] throw, and no item is added.
                                String[] RealImage = imageArray[1].split(",");
                                GoodsDetail good = new GoodsDetail(id,merchant_id,class_id,name,number,price,point,sale,description,RealImage[0],is_top,status,created_at,updated_at,merchant_name,merchant_status,mid,merchant_image,class_name);
                                goodsDetails.add(good);
                                Logger.d("JsonLOG1", price);

                            }catch (Exception e){
                                e.getStackTrace();
                            }
                            // Posted even when parsing failed. The empty check then skips every
                            // view update, and the layout keeps its initial contents.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(goodsDetails.isEmpty()){
                                        return;
                                    }
                                    // The loaded item is copied into fields because the button
                                    // listeners, set up earlier in onCreate, read these fields at
                                    // click time.
                                    goodsTitle = goodsDetails.get(0).getName();
                                    goodsImage = goodsDetails.get(0).getImage();
                                    goodsDescription = goodsDetails.get(0).getDescription();
                                    goodsPrice = goodsDetails.get(0).getPrice();
                                    goodsCount = goodsDetails.get(0).getNumber();
                                    goodsMerchantId = goodsDetails.get(0).getMerchant_id();
                                    goodsMerchantName = goodsDetails.get(0).getMerchant_name();

                                    CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
                                    collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);

                                    // Both pictures load from the /image/ path on the same host.
                                    // Glide centre-crops the item picture and shows the load
                                    // drawable until it arrives.
                                    Glide.with(StoreDetail.this).load("http://"+StoreUrl.address+"/image/"+goodsImage).centerCrop().placeholder(R.drawable.load).into(ivimage);
                                    goods_title.setText(goodsTitle);
                                    goods_price.setText("$"+goodsPrice);
                                    goods_count.setText("庫存: "+goodsCount);
                                    // The heading and a newline are set first, and the description
                                    // is appended after the merchant views. As a result, content
                                    // reads as a heading line followed by the description.
                                    content.setText("商品詳情"+"\n");
                                    goodscontents.setText(goodsMerchantName);
                                    Glide.with(StoreDetail.this).load("http://"+StoreUrl.address+"/image/"+goodsDetails.get(0).getMerchant_image()).placeholder(R.drawable.user3).into(merchantPic);
                                    content.append(goodsDescription);
                                }
                            });

                        }
                        else {
                            neworkfail();
                        }
                    }
                });




        //Toolbar
        Toolbar toolbar=findViewById(R.id.toolbar2);
        toolbar.setTitle("商品總覽");
        toolbar.setPadding(0,0,0,0);
        // The navigation icon only closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //下單
        order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The payload is built at click time, so it carries whatever merchant id and price
                // the item load stored. Before the load finishes those fields are null, and
                // JSONObject.put with a null value removes the key instead of storing it. sale is
                // sent as 0.
                JSONObject shoppingcartData=new JSONObject();
                try{
                    // new_user_id is the static that StoreHomePage.refresh sets from its user_data
                    // reply.
                    shoppingcartData.put("user_id", StoreUrl.new_user_id);
                    shoppingcartData.put("action", "setShoppingCart");
                    shoppingcartData.put("merchant_id", goodsMerchantId);
                    shoppingcartData.put("item_id", goodsId);
                    shoppingcartData.put("price", goodsPrice);
                    shoppingcartData.put("sale", 0);

                }catch (Exception e){
                    e.getStackTrace();
                }
                DataRetriever.getDataByPost("http://"+StoreUrl.address+"/nsst/mobile/SuperMarketAction.php", shoppingcartData)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                neworkfail();
                            }

                            @Override
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                if(response.isSuccessful()){
                                    try{
                                        JSONObject jsondata = new JSONObject(response.body().string());
                                        String status = jsondata.getString("status");
                                        // A status of "1" means the server accepted the cart
                                        // entry. On the order path, a Record("order") is then
                                        // posted on the default EventBus for its subscribers, and
                                        // this screen closes.
                                        if(status.equals("1")){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new Intent().setClassName("com.ixnevan", "StoreClassContent");
                                                    EventBus.getDefault().post(new Record("order"));
                                                    finish();
                                                }
                                            });
                                        }else{
                                            // Any other status is expected to carry a message
                                            // string, which is shown as a toast. If the reply has
                                            // no message, the lookup throws and nothing is shown.
                                            String message = jsondata.getString("message");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CusToast.showToast(StoreDetail.this,message);
                                                }
                                            });
                                        }
                                    }
                                    catch (Exception e){
                                        e.getStackTrace();
                                    }
                                }
                            }
                        });
            }
        });

        //加入購物車(後端)
        cartIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same request as the order button. Only the success handling differs: a
                // toast is shown, instead of posting an event and finishing.
                JSONObject shoppingcartData=new JSONObject();
                try{
                    shoppingcartData.put("user_id", StoreUrl.new_user_id);
                    shoppingcartData.put("action", "setShoppingCart");
                    shoppingcartData.put("merchant_id", goodsMerchantId);
                    shoppingcartData.put("item_id", goodsId);
                    shoppingcartData.put("price", goodsPrice);
                    shoppingcartData.put("sale", 0);

                }catch (Exception e){
                    e.getStackTrace();
                }
                DataRetriever.getDataByPost("http://"+StoreUrl.address+"/nsst/mobile/SuperMarketAction.php", shoppingcartData)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                neworkfail();
                            }
                            @Override
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                if(response.isSuccessful()){
                                    try{
                                        JSONObject jsondata = new JSONObject(response.body().string());
                                        String status = jsondata.getString("status");
                                        if(status.equals("1")){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CusToast.showToast(StoreDetail.this,"新增成功");
                                                }
                                            });
                                        }else{
                                            String message = jsondata.getString("message");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CusToast.showToast(StoreDetail.this,message);
                                                }
                                            });
                                        }
                                    }
                                    catch (Exception e){
                                        e.getStackTrace();
                                    }
                                }
                            }
                        });
            }
        });

        //供應商連結
        storedetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the merchant page with the loaded merchant id, which is null if the item
                // has not loaded yet. This activity then finishes, so Back does not return here.
                Intent intent = new Intent(StoreDetail.this, StoreMerchantPage.class);
                intent.putExtra("merchantId", goodsMerchantId);
                startActivity(intent);
                finish();
            }
        });



        Map<String, String> map = new HashMap<>();
        map.put("goods_id", "0");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {


            }
        });

    }

    /**
     * Can be called from any thread because all dialog work is posted to the UI thread. isShown is
     * read and written only on that thread, so overlapping failures produce one dialog until OK
     * resets the flag.
     */
    public void neworkfail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isShown){
                    badNetwork.setTitle("連線失敗");
                    badNetwork.setMessage("網路連線異常, 請確認網路狀態後再重新操作");
                    badNetwork.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            isShown=false;
                        }
                    });
                    badNetwork.show();
                    isShown = true;
                }
            }
        });
    }
}
