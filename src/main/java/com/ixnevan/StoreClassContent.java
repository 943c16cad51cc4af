/*
 * Shows a two-column grid of goods for one category, which is named in the launching Intent and
 * fetched from a server with a POST request. onCreate sets up the edge-to-edge layout and toolbar,
 * registers with EventBus, builds the JSON request and enqueues it. The OkHttp callback parses the
 * "item" array into MerchantGoods on a background thread, then switches to the UI thread to attach
 * the adapter and hide the progress bar. Failed or unsuccessful responses go to neworkfail, which
 * uses isShown to keep only one alert on screen. A Record event whose message is "order" closes
 * the screen, and the EventBus registration made in onCreate is undone in onDestroy.
 */
package com.ixnevan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.adapter.StoreClassContentAdapter;
import com.ixnevan.module.MerchantGoods;
import com.ixnevan.util.DataRetriever;
import com.ixnevan.util.FrontPageLayoutDivider;
import com.ixnevan.util.Logger;
import com.ixnevan.util.Record;
import com.ixnevan.util.StoreUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreClassContent extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ArrayList arrayList;
    private List<MerchantGoods> goodsList;
    private StoreClassContentAdapter storeClassContentAdapter;
    private ProgressBar progressBar;
    private TextView showText;
    private String result="";
    private String classGood;
    private AlertDialog.Builder badNetwork;
    /**
     * True while the network-failure dialog is open, so repeated failures don't stack dialogs; it
     * is cleared by the dialog's button.
     */
    private boolean isShown;

    /**
     * ThreadMode.MAIN delivers this on the main thread, so calling finish here is allowed; any
     * message other than "order" is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Record record) {
        result = record.getMessage();
        Logger.d("EventBus", result);

        if (result.equals("order")) { finish(); }

        result = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_class_content_layout);

        // 讓應用程式佔滿全螢幕
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // The decor no longer fits system windows, so the root content is padded by the system-bar
        // insets to keep it out from under the status and navigation bars; returning insets
        // unchanged still passes them on to children.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),(v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // 設定狀態列顏色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        Intent intent = getIntent();

        // 打開EventBus傳輸
        EventBus.getDefault().register(StoreClassContent.this);
        // Built once and reused by every neworkfail call; theme 0 leaves the dialog on the default
        // theme.
        badNetwork = new AlertDialog.Builder(StoreClassContent.this, 0);

        isShown = false;

        // Category id sent as the request's "class" field; it is separate from the "className"
        // extra shown as the title.
        classGood = intent.getStringExtra("class");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        showText = (TextView) findViewById(R.id.classtext);

        recyclerView = (RecyclerView) findViewById(R.id.rlist);

        arrayList = new ArrayList();
        goodsList = new ArrayList<>();

        for (int i = 0; i < 12; i ++) {
            arrayList.add("0");
        }

        Bundle bundle = getIntent().getExtras();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(bundle.getString("className"));  // 改toolbar名稱

        toolbar.setPadding(0, 0, 0, 0);

        // 設定返回鍵
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //　獲取所有商品
        JSONObject itemobject = new JSONObject();
        // Requests up to 50 items starting at offset 0 for this class, with "top" set to false.
        try {
            itemobject.put("action", "getItemList");
            itemobject.put("top", false);
            itemobject.put("class", classGood);
            itemobject.put("skip", 0);
            itemobject.put("take", 50);
        } catch (Exception e) {
            e.getStackTrace();
        }

        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, so every view
        // change below must go through runOnUiThread.
        DataRetriever.getDataByPost("http://"+StoreUrl.address+"/nsst/mobile/SuperMarketAction.php", itemobject).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) { neworkfail(); }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Any non-2xx status closes the response and shows the failure dialog instead of
                // the grid.
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once, so it is parsed straight into a
                        // JSONObject.
                        JSONObject itemjson = new JSONObject(response.body().string());
                        JSONArray itemArray = itemjson.getJSONArray("item");

                        Log.d("JsonLOG1",itemArray.toString());

                        for (int i = 0; i < itemArray.length(); i ++) {
                            JSONObject object = itemArray.getJSONObject(i);

                            // id
                            String id = object.getString("id");
                            // merchant_id
                            String merchant_id = object.getString("merchant_id");
                            // class_id
                            String class_id = object.getString("class_id");
                            // 品名
                            String name = object.getString("name");
                            // 數量
                            String number = object.getString("number");
                            // 售價
                            String price = object.getString("price");
                            // 售出量
                            String sale = object.getString("sale");
                            // 描述
                            String description = object.getString("description");
                            // 圖片
                            String image = object.getString("image");
                            // The image field is split on ';' and then the second part on ','; the
                            // first entry is kept, e.g. "a;b,c" becomes "b".
                            String[] imageStrings = image.split(";");
                            imageStrings = imageStrings[1].split(",");
                            // 是否為熱賣品
                            String is_top = object.getString("is_top");
                            // 狀態
                            String status = object.getString("status");
                            // 點數
                            String point_sale = object.getString("point");

                            MerchantGoods goodsClass = new MerchantGoods(id, merchant_id, class_id, name, number, price, sale, description, imageStrings[0], is_top, status, point_sale);

                            goodsList.add(goodsClass);
                         }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty result reveals the classtext message; the adapter is still
                            // attached so the grid is simply empty.
                            if (goodsList.size() == 0) {
                                showText.setVisibility(View.VISIBLE);
                            }

                            Log.d("JsonLOG2", goodsList.size() + "");
                            storeClassContentAdapter = new StoreClassContentAdapter(StoreClassContent.this, goodsList);
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(StoreClassContent.this, 2);
                            // The divider is added each time this runs, which happens once per
                            // request in this screen.
                            recyclerView.addItemDecoration(new FrontPageLayoutDivider(StoreClassContent.this));
                            recyclerView.setLayoutManager(gridLayoutManager);
                            recyclerView.setAdapter(storeClassContentAdapter);

                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                 }else{
                     response.close();
                     neworkfail();
                 }
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(StoreClassContent.this);
        super.onDestroy();
    }

    /**
     * Called from the OkHttp thread, so the work is posted to the UI thread, where isShown is both
     * read and written.
     */
    public void neworkfail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShown) {
                    progressBar.setVisibility(View.GONE);

                    badNetwork.setTitle("連線失敗");
                    badNetwork.setMessage("網路連線異常, 請確認網路狀態後再重新操作");

                    // Pressing the button closes the dialog and clears isShown so a later failure
                    // can show it again.
                    badNetwork.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();  // 關閉網路異常訊息
                            isShown = false;
                        }
                    });

                    // Each show() creates a new dialog from the shared builder, with the title,
                    // message and button set just above.
                    badNetwork.show();
                    isShown = true;
                }
            }
        });
    }
}
