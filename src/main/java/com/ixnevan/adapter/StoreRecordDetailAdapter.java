/*
 * Lists the items of one order record, one row per OrderRcordDetail, reusing the order_item
 * layout. Name, price, item id and amount go into labelled text views, and Glide fetches the image
 * from the store server.
 */
package com.ixnevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnevan.R;
import com.ixnevan.module.OrderRcordDetail;
import com.ixnevan.module.OrderRecord;
import com.ixnevan.util.StoreUrl;

import java.util.ArrayList;

/**
 * 商家用戶訂單詳細頁面的Adapter
 */
public class StoreRecordDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<OrderRecord> records;
    private ArrayList<OrderRcordDetail> details;
    private Context context;

    /**
     * The lists are kept by reference; details alone decides how many rows there are and what they
     * show.
     */
    public StoreRecordDetailAdapter(Context context, ArrayList<OrderRcordDetail> details, ArrayList<OrderRecord> records) {
        this.context = context;
        this.details = details;
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ItemViewHolder) holder).name.setText(details.get(position).getName());
        ((ItemViewHolder) holder).price.setText("商品價格: " + details.get(position).getCost() + "元");
        ((ItemViewHolder) holder).itemId.setText("商品編號: " + details.get(position).getId());
        ((ItemViewHolder) holder).number.setText("購買數量: " + details.get(position).getAmount());
        Glide.with(context)
                .load("http://"+StoreUrl.address+"/image/" + details.get(position).getImage())      //圖片來源
                .placeholder(R.drawable.load)   //加載時顯示預設圖片
                .fitCenter()
                .into(((ItemViewHolder) holder).pic);
    }

    @Override
    public int getItemCount() {
        // An empty details list shows an empty screen.
        return details.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView price;
        TextView number;
        ImageView pic;
        TextView itemId;

        /**
         * The item id goes into the view named ordernumber.
         */
        private ItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.goodstitle);
            price = itemView.findViewById(R.id.goodsprice);
            pic = itemView.findViewById(R.id.goodspic);
            number = itemView.findViewById(R.id.goodsnumber);
            itemId = itemView.findViewById(R.id.ordernumber);
        }
    }

}
