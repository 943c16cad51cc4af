/*
 * Shows a confirmation screen for an order passed in through the launching Intent's extras, then
 * sends that order to the store server. onCreate reads the order list and the member map, binds
 * the list to a RecyclerView, sums price and points, and fills in the member fields. The submit
 * button opens a confirmation dialog whose positive button checks the address and contact data,
 * builds a JSON body and posts it asynchronously. Network failures arrive on an OkHttp thread and
 * are passed through neworkfail to the UI thread. The screen registers with EventBus when created,
 * unregisters when destroyed, and then broadcasts a delayed Refresh event.
 */
package com.ixnevan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.adapter.StoreOrderAdapter;
import com.ixnevan.module.StoreOrder;
import com.ixnevan.util.CusToast;
import com.ixnevan.util.DataRetriever;
import com.ixnevan.util.Logger;
import com.ixnevan.util.Refresh;
import com.ixnevan.util.StoreUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class StoreOrderCheck extends AppCompatActivity {
    private ArrayList<StoreOrder> orderData;
    private RecyclerView goodsList;
    private StoreOrderAdapter myAdapter;
    private Button submit;
    private TextView totalPrice;
    private EditText address,memo;
    /**
     * The total number of points this order could offset, kept as a string for display.
     */
    private String canDiscount;
    private TextView point,memberName,memberPhone,memberEmail;
    private CheckBox checkpoint;
    private HashMap<String, String> memberData = new HashMap<>();
    private ArrayList<String> arrayList;
    private String points;
    private SharedPreferences spfs = null;
    private AlertDialog.Builder badNetwork;
    /**
     * Stays true while the network-failure dialog is up, so repeated failures open only one
     * dialog; only that dialog's OK button clears it.
     */
    private boolean isShown;
    private int number=0;
    int price=0;
    /**
     * EventBus calls this on the main thread for any String posted while the screen is registered;
     * the string must parse as an int, or Integer.valueOf throws NumberFormatException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(String s){
        number=Integer.valueOf(s);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_order);
        Intent intent=getIntent();
        //註冊成為訂閱者 （這裡的this就是訂閱者）
        EventBus.getDefault().register(this);
        // With decor fitting turned off, content draws under the system bars, so the listener
        // below pads the root view by the bar sizes to keep widgets uncovered.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false); // 允許我們控制底部導航欄
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // 根據系統欄的尺寸（顯示區域大小）來調整小部件的佈局
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            // 完成視圖的初始設定
            return windowInsets;
        });
        //設定status bar是亮色調
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The light-status-bar flag above gives dark icons, which keeps them visible on this white
        // background.
        getWindow().setStatusBarColor(Color.WHITE);
        // A theme id of 0 makes the builder use the context's default alert dialog theme.
        badNetwork = new AlertDialog.Builder(this,0);
        isShown = false;
        orderData = new ArrayList<>();
        Bundle bundle = intent.getExtras();
        // Both extras are required: getExtras returns null without them and this line throws, and
        // the casts assume an ArrayList of StoreOrder and a HashMap of strings.
        orderData = (ArrayList<StoreOrder>) bundle.getSerializable("orderData");
        memberData = (HashMap<String, String>) bundle.getSerializable("memberData");
        goodsList = findViewById(R.id.goodslist);
        submit = findViewById(R.id.submit);
        totalPrice = findViewById(R.id.paymoney);
        address = findViewById(R.id.edit_location);
        memo = findViewById(R.id.edit_memo);
        point = findViewById(R.id.point);
        memberName = findViewById(R.id.membername);
        memberPhone = findViewById(R.id.memberphone);
        memberEmail = findViewById(R.id.membermail);
        checkpoint = findViewById(R.id.checkpoint);
        spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.toolbar2);
        toolbar.setTitle("訂單資訊");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        myAdapter = new StoreOrderAdapter(this, orderData);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        goodsList.setLayoutManager(lm);
        goodsList.setAdapter(myAdapter);
        int sumPrice=0;
        int sumPoint=0;
        // Each item adds price times quantity, both parsed from strings. For example, items (price
        // "50", points "5", qty "2") and (price "30", points "0", qty "1") give sumPrice 50*2+30*1
        // = 130 and sumPoint 5*2+0*1 = 10.
        for(int i=0;i<orderData.size();i++){
           sumPrice+=Integer.valueOf(orderData.get(i).getPrice())*Integer.valueOf(orderData.get(i).getNumberItem());
           sumPoint+=Integer.valueOf(orderData.get(i).getPoint())*Integer.valueOf(orderData.get(i).getNumberItem());
        }
        price=sumPrice;
        canDiscount = String.valueOf(sumPoint);
        // Appends to whatever text the layout already holds; a missing "points" key is
        // concatenated as "null".
        point.append(memberData.get("points")+"點"+"   ※此交易可以折"+canDiscount+"點");
        memberName.setText("姓名: "+memberData.get("name"));
        memberPhone.setText("電話: "+memberData.get("phone"));
        memberEmail.setText("信箱: "+ memberData.get("email"));
        totalPrice.setText("付款金額為: "+sumPrice+"元");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StoreOrderCheck.this,0);
                builder.setTitle("確定要將訂單送出嗎?");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d("點數狀態",checkpoint.isChecked()+"");
                              // Only an exactly empty address is rejected; an address made only of
                              // spaces passes.
                              if(address.getText().toString().equals("")){
                             CusToast.showToast(StoreOrderCheck.this, "尚未輸入地址喔");
                        }else {
                            // Phone and email must both be non-empty; if either key is missing,
                            // get returns null and equals throws NullPointerException.
                            if (!memberData.get("phone").equals("") && !memberData.get("email").equals("")) {
                                //將訂單組合為JSONObject
                                JSONObject jsonObject = new JSONObject(),content = new JSONObject();
                                try {
                                    // Items are keyed by item id, so two entries with the same id
                                    // leave only the later one, since JSONObject.put replaces an
                                    // existing key.
                                    for(int i=0;i<orderData.size();i++){
                                        JSONObject temp= new JSONObject();
                                        temp.put("number",orderData.get(i).getNumberItem());
                                        temp.put("name",orderData.get(i).getName());
                                        content.put(orderData.get(i).getItemId(),temp);
                                    }
                                    jsonObject.put("user_id", StoreUrl.new_user_id);
                                    jsonObject.put("action", "setCheckOut");
                                    // The merchant comes from the first item only, so an empty
                                    // list throws here; the catch below swallows it and the object
                                    // is still sent with just the fields put before that point.
                                    jsonObject.put("merchant_id", orderData.get(0).getMerchantId());
                                    jsonObject.put("address", address.getText().toString());
                                    jsonObject.put("memo", memo.getText().toString());
                                    // Sent as a JSON boolean taken from the checkbox at the moment
                                    // of confirmation.
                                    jsonObject.put("use_point", checkpoint.isChecked());
                                    jsonObject.put("item", content);
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                                Logger.d("連線", jsonObject.toString());
                                // enqueue returns at once; both callbacks below run on an OkHttp
                                // worker thread, not the UI thread.
                                DataRetriever.getDataByPost("http://"+StoreUrl.address+"/nsst/mobile/SuperMarketAction.php", jsonObject).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                        neworkfail();
                                    }
                                    @Override
                                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                        // Non-2xx replies fall through with no message to the
                                        // user.
                                        if (response.isSuccessful()) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response.body().string());
                                                String status_code = jsonObject.getString("status");

                                                Logger.d("回傳",jsonObject.toString());
                                                // A status of "1" counts as success; any other
                                                // status shows the server's message, posted to the
                                                // UI thread because views can't be touched from this
                                                // callback thread.
                                                if (status_code.equals("1")) {
                                                        finish();
                                                } else {
                                                    String message = jsonObject.getString("message");
                                                    runOnUiThread(() -> CusToast.showToast(StoreOrderCheck.this, message));
                                                }
                                            } catch (Exception e) {
                                                e.getStackTrace();
                                            }
                                        }
                                    }
                                });
                                // The screen finishes right after queuing the request, without
                                // waiting for the reply, so both callbacks may run while the
                                // activity is already finishing.
                                finish();
                            } else
                                CusToast.showToast(StoreOrderCheck.this,"尚未設定手機號碼或信箱喔");
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes only the dialog; nothing is sent and the form keeps its input.
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so EventBus no longer delivers String events
        // to this destroyed instance.
        EventBus.getDefault().unregister(this);
        // The no-argument Handler binds to the current thread's looper, here the main thread, so
        // the Refresh event reaches other subscribers one second after this screen is destroyed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                EventBus.getDefault().post(new Refresh("refresh"));
            }
        }, 1000);
    }
    /**
     * Safe to call from any thread, since all of its work is posted to the UI thread.
     */
    public void neworkfail(){
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // The screen closes as the order is sent, so by now it can't show a dialog.
                if (isFinishing()) {
                    CusToast.showToast(StoreOrderCheck.this, "網路連線異常, 請確認網路狀態後再重新操作");
                    return;
                }
                // Reuses the one builder from onCreate, so each show sets title, message and
                // button again before building a new dialog.
                if(!isShown){
                    badNetwork.setTitle("連線失敗");
                    badNetwork.setMessage("網路連線異常, 請確認網路狀態後再重新操作");
                    badNetwork.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Reset here so the next network failure can open the dialog again.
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
