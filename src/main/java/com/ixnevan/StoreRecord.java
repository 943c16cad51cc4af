/*
 * Shows the signed-in user's shopping order records in a list. onCreate pads the root view by the
 * system bar insets, sets up the toolbar, and sends a POST with the user id and the action name.
 * The OkHttp callback runs on a worker thread. There it parses the reply's data array into
 * OrderRecord objects in dataList, then switches to the UI thread to attach the adapter. Both the
 * transport-failure path and the non-2xx path go through neworkfail, which shows one retry-advice
 * dialog at a time.
 */
package com.ixnevan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.adapter.StoreRecordAdapter;
import com.ixnevan.module.OrderRecord;
import com.ixnevan.util.DataRetriever;
import com.ixnevan.util.FrontPageLayoutDivider;
import com.ixnevan.util.StoreUrl;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class  StoreRecord extends AppCompatActivity {
    /**
     * Filled only on the OkHttp worker thread, and handed to the adapter on the UI thread after
     * the parse loop ends.
     */
    private ArrayList<OrderRecord> dataList;
    private RecyclerView recyclerView;
    private StoreRecordAdapter storeRecordAdapter;
    private AlertDialog.Builder badNetwork;
    /**
     * True while the failure dialog is on screen; it stops a second failure from opening another
     * dialog over it.
     */
    private boolean isShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_order_record);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false); // 允許我們控制底部導航欄
        // Content is drawn behind the system bars after the call above, so this listener pads the
        // root by the bar sizes to keep views uncovered.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // 根據系統欄的尺寸（顯示區域大小）來調整小部件的佈局
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            // 完成視圖的初始設定
            return windowInsets;
        });
        //設定status bar是亮色調
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        dataList = new ArrayList<>();
        recyclerView = findViewById(R.id.goodslist);
        // The one builder is reused for every failure, and neworkfail sets its title, message and
        // button again before each show.
        badNetwork = new AlertDialog.Builder(this,0);
        isShown = false;
        Toolbar toolbar = findViewById(R.id.toolbar2);
        toolbar.setTitle("訂單查詢");
        toolbar.setPadding(0,0,0,0);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        JSONObject jsonObject = new JSONObject();
        // If a put fails, the exception is swallowed and the request still goes out with whatever
        // keys were added.
        try {
            jsonObject.put("user_id", StoreUrl.new_user_id);
            jsonObject.put("action","getShoppingOrder");
        } catch (Exception e) {
            e.getStackTrace();
        }
        //連線回傳
        DataRetriever.getDataByPost("http://"+StoreUrl.address+"/nsst/mobile/SuperMarketAction.php", jsonObject).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                neworkfail();
            }
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Only 2xx codes are parsed; other codes close the response and show the failure
                // dialog.
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body at once and closes it.
                        String res = response.body().string();
                        JSONObject jsonObject = new JSONObject(res);
                        String success = jsonObject.getString("status");
                        // 檢查連結是否成功
                        if (success.equals("1")) {
                            JSONArray newArray =jsonObject.getJSONArray("data");
                            // 遍歷所有訂單
                            for(int i=0;i< newArray.length();i++) {
                                JSONObject newJson = newArray.getJSONObject(i);

                                // getString throws when a key is missing, which ends the loop;
                                // records added before that entry stay in the list.
                                String id = newJson.getString("id");
                                String name= newJson.getString("name");
                                String image= newJson.getString("image");
                                String cost= newJson.getString("cost");
                                String status= newJson.getString("status");
                                String address= newJson.getString("address");
                                String no= newJson.getString("no");
                                String use_point= newJson.getString("use_point");
                                String point= newJson.getString("point");
                                String assess= newJson.getString("assess");
                                String memo= newJson.getString("memo");
                                String created_at= newJson.getString("created_at");
                                // The items are kept as an unparsed JSON string inside the record.
                                String list_data= newJson.getString("list_data");
                                OrderRecord orderRecord = new OrderRecord(id,name, image, cost, status, address, no, use_point, point, assess, memo, created_at, list_data);
                                dataList.add(orderRecord);
                            }

                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    // Reached after a 2xx reply whether parsing succeeded or not, so the adapter
                    // shows whatever dataList holds by then.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayoutManager lm = new LinearLayoutManager(StoreRecord.this);
                            storeRecordAdapter = new StoreRecordAdapter(StoreRecord.this,dataList);
                            recyclerView.addItemDecoration(new FrontPageLayoutDivider(StoreRecord.this));//分隔線
                            recyclerView.setLayoutManager(lm);
                            recyclerView.setAdapter(storeRecordAdapter);
                        }
                    });
                }else{
                    response.close();
                    neworkfail();
                }
            }
        });

    }
    /**
     * Can be called from the worker thread, so the dialog work is posted to the UI thread.
     */
    public void neworkfail(){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(!isShown){
                    badNetwork.setTitle("連線失敗");
                    badNetwork.setMessage("網路連線異常, 請確認網路狀態後再重新操作");
                    badNetwork.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Cleared only when the button is pressed, so the next failure can
                            // show the dialog again.
                            isShown=false;
                        }
                    });
                    badNetwork.show();
                    isShown=true;
                }
            }
        });
    }
}
