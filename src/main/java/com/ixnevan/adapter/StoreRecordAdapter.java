/*
 * Lists a store's order records, one row per OrderRecord, and opens a detail screen for the tapped
 * record. Each record carries its goods as a JSON array string. Binding parses that array into
 * OrderRcordDetail objects and shows the first item's name and image, the item count, the record's
 * name, total cost and order time. It then attaches a click listener that passes the parsed items
 * and the record to StoreRecordDetail in a Bundle.
 */
package com.ixnevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnevan.R;
import com.ixnevan.StoreRecordDetail;
import com.ixnevan.module.OrderRcordDetail;
import com.ixnevan.module.OrderRecord;
import com.ixnevan.util.StoreUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家訂單紀錄頁面的Adapter
 */
public class StoreRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<OrderRecord> arrayList = new ArrayList<>();
    private Context context;
    /**
     * Both detail lists are scratch lists that every bind replaces, so between binds they hold
     * only the row bound last.
     */
    private ArrayList<OrderRcordDetail> orderRecordList = new ArrayList<>();
    private ArrayList<OrderRcordDetail> orderRecordListForDetail = new ArrayList<>();

    public StoreRecordAdapter(Context context, ArrayList<OrderRecord> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_record_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        orderRecordList = new ArrayList<>();
        orderRecordListForDetail = new ArrayList<>();
        // Keeps this bind's list in a final local so the click listener still holds it after a
        // later bind replaces the field with another row's list.
        final ArrayList<OrderRcordDetail> rowDetailList = orderRecordListForDetail;


        try {
            // getList() must hold a JSON array. If the array or any element fails to parse, the
            // exception is caught and the loop stops, so the row shows only the items parsed
            // before the failure, and the item count covers only those.
            JSONArray json = new JSONArray(arrayList.get(position).getList());
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                // getString throws when a key is missing, so each element needs all seven keys or
                // parsing stops at that element.
                String id = jsonObject.getString("id");
                String name = jsonObject.getString("name");
                String image = jsonObject.getString("image");
                String good_name = jsonObject.getString("good_name");
                String cost = jsonObject.getString("cost");
                String amount = jsonObject.getString("amount");
                String class_name = jsonObject.getString("class_name");

                // The image string is split at ';', the second part is split at ',', and the first
                // piece is kept, so x;a.jpg,b.jpg yields a.jpg. A string without ';' throws here
                // and ends parsing.
                String imageSplit[] = image.split(";");
                imageSplit = imageSplit[1].split(",");

                Log.d("訂單", "" + json);

                OrderRcordDetail orderRcordDetail = new OrderRcordDetail(id, name, imageSplit[0], good_name, cost, amount, class_name);
                orderRecordList.add(orderRcordDetail);
                // This list is rebuilt on every bind, so it holds only this row's items.
                orderRecordListForDetail.add(orderRcordDetail);
                ((ItemViewHolder) holder).itemname.setText(orderRecordList.get(0).getName());

                Glide.with(context)
                        .load("http://"+StoreUrl.address+"/image/" + orderRecordList.get(0).getImage())      //圖片來源
                        .placeholder(R.drawable.load)   //加載時顯示預設圖片
                        .fitCenter()
                        .into(((ItemViewHolder) holder).pic);
            }

        } catch (Exception e) {
            e.getStackTrace();
        }

        ((ItemViewHolder) holder).number.setText("總件數: " + orderRecordList.size() + "件");
        ((ItemViewHolder) holder).title.setText(arrayList.get(position).getName());
        ((ItemViewHolder) holder).cost.setText("交易總額: " + arrayList.get(position).getCost() + "元");
        ((ItemViewHolder) holder).date.setText("下單時間: " + arrayList.get(position).getCreated_at());

        ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StoreRecordDetail.class);
                Bundle bundle = new Bundle();
                OrderRecord orderRecord = arrayList.get(position);
                ArrayList<OrderRcordDetail> orderRcordDetailArrayList = new ArrayList<>();
                ArrayList<OrderRecord> mArrayList = new ArrayList<>();
                // Only this row's items are sent.
                orderRcordDetailArrayList = rowDetailList;
                // The record is wrapped in a one-element list so that both extras are ArrayLists,
                // stored under the keys orderRecordList and arrayList.
                mArrayList.add(orderRecord);
                // Writing the Bundle serializes the list elements too, so OrderRcordDetail and
                // OrderRecord must be Serializable.
                bundle.putSerializable("orderRecordList", orderRcordDetailArrayList);
                bundle.putSerializable("arrayList", mArrayList);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per record, however many items each record's JSON lists.
        return arrayList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView cost;
        TextView date;
        TextView number;
        ImageView pic;
        TextView itemname;

        private ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.mtitle);
            cost = itemView.findViewById(R.id.cost);
            itemname = itemView.findViewById(R.id.itemname);
            date = itemView.findViewById(R.id.date);
            pic = itemView.findViewById(R.id.pic);
            number = itemView.findViewById(R.id.number);
        }
    }

}
