/*
 * Lists the goods of a store order, one row per StoreOrder, using the order_item layout. Name,
 * unit price, item id and bought quantity go into labelled text views. Glide fetches the item
 * image from the store server.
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
import com.ixnevan.module.StoreOrder;
import com.ixnevan.util.StoreUrl;

import java.util.ArrayList;

/**
 * 商家訂單頁面的Adapter
 */
public class StoreOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<StoreOrder> arrayList;

    /**
     * Keeps the caller's list by reference, so each row reads whatever the list holds at bind
     * time; the caller must notify the adapter after changing it.
     */
    public StoreOrderAdapter(Context context, ArrayList<StoreOrder> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ItemViewHolder) holder).name.setText(arrayList.get(position).getName());
        ((ItemViewHolder) holder).price.setText("商品單價: " + arrayList.get(position).getPrice() + "元");
        ((ItemViewHolder) holder).itemId.setText("商品編號: " + arrayList.get(position).getItemId());
        ((ItemViewHolder) holder).number.setText("購買數量: " + arrayList.get(position).getNumberItem());
        Glide.with(context)
                .load("http://"+StoreUrl.address+"/image/" + arrayList.get(position).getImage())      //圖片來源
                .placeholder(R.drawable.load)   //加載時顯示預設圖片
                .fitCenter()
                .into(((ItemViewHolder) holder).pic);
    }

    @Override
    public int getItemCount() {
        // One row per order entry; an empty list shows nothing.
        return arrayList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView price;
        TextView number;
        TextView itemId;
        ImageView pic;

        /**
         * The item id goes into the view named ordernumber, not into a view named after ids.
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
