/*
 * Shows store notifications, one row per string. Each row's title is the string and its picture is
 * a fixed bundled drawable loaded by Glide, with a loading placeholder. Tapping a row opens the
 * notification detail screen.
 */
package com.ixnevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnevan.R;
import com.ixnevan.StoreNotiDetail;

import java.util.ArrayList;

/**
 * 商家通知頁面的Adapter
 */
public class StoreNotiPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<String> arrayList;

    /**
     * Keeps the caller's list by reference, so each row reads whatever the list holds at bind
     * time; the caller must notify the adapter after changing it.
     */
    public StoreNotiPageAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_noti_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ItemViewHolder) holder).notiTitle.setText(arrayList.get(position));
        // Every row gets the same drawable whatever its position; only the title differs between
        // rows.
        Glide.with(context)
                .load(R.drawable.test)      //圖片來源
                .placeholder(R.drawable.load)   //加載時顯示預設圖片
                .fitCenter()
                .into(((ItemViewHolder) holder).notiPic);

        ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras, so the detail screen is not told which row was
                // tapped.
                Intent intent = new Intent(context, StoreNotiDetail.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per string; an empty list shows nothing.
        return arrayList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView notiTitle;
        TextView notiContent;
        TextView notiDate;
        ImageView notiPic;

        /**
         * Looks up the row's views once per holder so that rebinding a recycled row does not
         * search the layout again.
         */
        private ItemViewHolder(View itemView) {
            super(itemView);
            notiTitle = itemView.findViewById(R.id.notititle);
            notiContent = itemView.findViewById(R.id.noticontent);
            notiDate = itemView.findViewById(R.id.notidate);
            notiPic = itemView.findViewById(R.id.notipic);
        }
    }

}
