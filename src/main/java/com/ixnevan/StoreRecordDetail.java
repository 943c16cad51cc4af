/*
 * Shows the details of one order, passed in through the Intent extras as a serialized list of
 * OrderRecord. Only element 0 of that list is used. Its item string is parsed as a JSON array into
 * OrderRcordDetail rows for the RecyclerView. Its address, cost, memo and status code fill the
 * text views. Both lists go to StoreRecordDetailAdapter.
 */
package com.ixnevan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.adapter.StoreRecordDetailAdapter;
import com.ixnevan.module.OrderRcordDetail;
import com.ixnevan.module.OrderRecord;
import com.ixnevan.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreRecordDetail extends AppCompatActivity {
    private ArrayList<OrderRcordDetail> arrayList = new ArrayList<>();
    private ArrayList<OrderRecord> arrayList2;
    private RecyclerView recyclerView;
    private StoreRecordDetailAdapter storeOrderAdapter;
    private TextView totalCost,address,memo,orderStatus;
    private String result;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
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
        getWindow().setStatusBarColor(Color.WHITE);
        Bundle bundle=getIntent().getExtras();
        arrayList=new ArrayList<>();
        arrayList2=new ArrayList<>();
        address=findViewById(R.id.locationaddress);
        totalCost=findViewById(R.id.paymoney);
        memo=findViewById(R.id.edit_memo);
        recyclerView=findViewById(R.id.goodslist);
        orderStatus=findViewById(R.id.orderStatus);
        // The caller must put a list under "arrayList" with at least one element; every later read
        // uses index 0.
        arrayList2=(ArrayList<OrderRecord>) bundle.getSerializable("arrayList");
        try {
            // Each array element must carry id, name, image, good_name, cost, amount and
            // class_name.
            JSONArray jsonArray = new JSONArray(arrayList2.get(0).getList());
            // 遍歷訂單中的所有商品
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String id= jsonObject.getString("id");
                String name= jsonObject.getString("name");
                String image= jsonObject.getString("image");
                String good_name= jsonObject.getString("good_name");
                String cost= jsonObject.getString("cost");
                String amount= jsonObject.getString("amount");
                String className= jsonObject.getString("class_name");
                // Keeps the part of the image string between the first ";" and the next ","; a
                // string with no ";" throws at index 1, and the catch ends the loop.
                String[] base64Image = image.split(";");
                String base64CleanImg = base64Image[1].split(",")[0];
                OrderRcordDetail orderRcordDetail = new OrderRcordDetail(id,name, base64CleanImg,good_name,cost,amount,className);
                arrayList.add(orderRcordDetail);
            }
        }catch (Exception e){
            e.getStackTrace();
        }
        Toolbar toolbar =  findViewById(R.id.toolbar2);
        toolbar.inflateMenu(R.menu.back);
        toolbar.setTitle("訂單詳情");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Logger.d("arrayList2",arrayList2.get(0).getList());
        // append keeps any text the layout already gives these views, so the value follows it;
        // cost gets the unit 元 added.
        address.append(arrayList2.get(0).getAddress());
        totalCost.append(arrayList2.get(0).getCost()+"元");
        memo.setText(arrayList2.get(0).getMemo());
        // Only codes "0", "1" and "2" are mapped; any other code leaves orderStatus with its
        // layout text.
        if(arrayList2.get(0).getStatus().equals("0")) {
            orderStatus.setText("訂單狀態: " + " 未付款");
        }else if (arrayList2.get(0).getStatus().equals("1")){
            orderStatus.setText("訂單狀態: " + " 已付款(點數全抵)");
        }else if (arrayList2.get(0).getStatus().equals("2")){
            orderStatus.setText("訂單狀態: " + " 已付款(信用卡付款)");
        }
        LinearLayoutManager lm = new LinearLayoutManager(this);
        // The adapter gets both the parsed item rows and the original order list.
        storeOrderAdapter = new StoreRecordDetailAdapter(StoreRecordDetail.this, arrayList,arrayList2);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(storeOrderAdapter);
    }

}
