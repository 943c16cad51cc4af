/*
 * Fetches one merchant's record and its goods with a single POST carrying action getMerchantData
 * and the merchantId extra. On a status of "1" the response callback fills merchantData with the
 * merchant and goodsList with each item off the main thread, then switches to the UI thread to
 * hide the spinner and show a two-column grid whose first cell is the merchant. A failed request,
 * a non-2xx reply or a missing merchant record ends in neworkfail, which shows a connection error
 * dialog while isShown is not already set.
 */
package com.ixnevan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.adapter.StoreMerchantPageAdapter;
import com.ixnevan.module.MerchantData;
import com.ixnevan.module.MerchantGoods;
import com.ixnevan.util.DataRetriever;
import com.ixnevan.util.Logger;
import com.ixnevan.util.StoreUrl;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家頁面: the merchant's name, description and picture above its goods (getMerchantData).
 */
public class StoreMerchantPage extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ArrayList<MerchantGoods> goodsList = new ArrayList<>();
    private ArrayList<MerchantData> merchantData = new ArrayList<>();
    /**
     * Reused for every error; neworkfail sets its title, message and button again before each
     * show.
     */
    private AlertDialog.Builder badNetwork;
    /**
     * True while the error dialog is up, so repeated failures do not stack dialogs; only the
     * dialog's button clears it.
     */
    private boolean isShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_merchant_page);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        // A theme id of 0 lets the builder take the alert dialog theme from the activity's theme.
        badNetwork = new AlertDialog.Builder(this, 0);
        isShown = false;

        String merchantId = getIntent().getStringExtra("merchantId");

        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.merchantview);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        toolbar.setTitle("商家資訊");
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 取得商家資料與商品
        JSONObject merchantObject = new JSONObject();
        try {
            merchantObject.put("action", "getMerchantData");
            // When the extra is absent, putting a null value leaves merchant_id out of the request
            // body.
            merchantObject.put("merchant_id", merchantId);
        } catch (Exception e) {
            e.getStackTrace();
        }

        DataRetriever.getDataByPost("http://" + StoreUrl.address + "/nsst/mobile/SuperMarketAction.php", merchantObject).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) { neworkfail(); }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // OkHttp delivers this callback on a worker thread, so the lists are filled here
                // and views are only touched inside runOnUiThread.
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        // Any other status leaves both lists empty, which the UI step below treats
                        // as a failure.
                        if (json.getString("status").equals("1")) {
                            JSONObject data = json.getJSONObject("data");
                            // description may be absent and then becomes an empty string; name and
                            // image are required, and a missing one throws into the catch below
                            // before any goods are read.
                            merchantData.add(new MerchantData(data.getString("name"), data.optString("description", ""), data.getString("image")));

                            JSONArray itemArray = json.getJSONArray("item");
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject object = itemArray.getJSONObject(i);
                                // 圖片
                                String[] imageStrings = object.getString("image").split(";");
                                imageStrings = imageStrings[1].split(",");
                                goodsList.add(new MerchantGoods(object.getString("id"), object.getString("merchant_id"),
                                        object.getString("class_id"), object.getString("name"), object.getString("number"),
                                        object.getString("price"), object.getString("sale"), object.getString("description"),
                                        imageStrings[0], object.getString("is_top"), object.getString("status"),
                                        object.getString("point")));
                            }
                        }
                        Logger.d("商家商品", goodsList.size() + "");
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    // The UI step runs even when parsing threw, so whatever was read before the
                    // exception is still shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            // 沒有商家資料時無法顯示頁首
                            if (merchantData.size() == 0) {
                                neworkfail();
                                return;
                            }
                            GridLayoutManager gridLayoutManager = new GridLayoutManager(StoreMerchantPage.this, 2);
                            // 第一格(商家)佔滿整列
                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    // Position 0 is the merchant header spanning both columns;
                                    // goods from position 1 onward take one column each, two per
                                    // row.
                                    return position == 0 ? 2 : 1;
                                }
                            });
                            recyclerView.setLayoutManager(gridLayoutManager);
                            recyclerView.setAdapter(new StoreMerchantPageAdapter(StoreMerchantPage.this, goodsList, merchantData));
                        }
                    });
                } else {
                    // A non-2xx reply is handled the same way as a network failure.
                    neworkfail();
                }
            }
        });
    }

    /**
     * Posts to the UI thread whatever thread calls it, since the network callback calls it from a
     * worker thread.
     */
    public void neworkfail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShown) {
                    progressBar.setVisibility(View.GONE);

                    badNetwork.setTitle("連線失敗");
                    badNetwork.setMessage("網路連線異常, 請確認網路狀態後再重新操作");

                    // The listener is set again on each show; the builder keeps only the latest
                    // one.
                    badNetwork.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();  // 關閉網路異常訊息
                            isShown = false;
                        }
                    });

                    // Each call builds a new dialog from the builder and shows it.
                    badNetwork.show();
                    isShown = true;
                }
            }
        });
    }
}
