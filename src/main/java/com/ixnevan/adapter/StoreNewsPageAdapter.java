/*
 * Lists news titles, one row per string in dataTitle, each with the same bundled picture loaded
 * through Glide and a detail button that opens StoreAdView. Rows differ only in their title, and
 * the button starts the same screen with no extras for every row.
 */
package com.ixnevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnevan.R;
import com.ixnevan.StoreAdView;

import java.util.ArrayList;

public class StoreNewsPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;

    ArrayList<String> dataTitle;

    public StoreNewsPageAdapter(Context context, ArrayList<String> dataTitle) {
        this.context = context;
        this.dataTitle = dataTitle;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the default view type, so a single item layout is inflated.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_news_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.newsTitle.setText(dataTitle.get(position));

        // The picture is one fixed drawable rather than one per row, scaled with fitCenter, with
        // the load drawable shown first.
        Glide.with(context)
                .load(R.drawable.test)
                .placeholder(R.drawable.load)
                .fitCenter()
                .into(itemHolder.newsPic);

        itemHolder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreAdView.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is the size of the title list, so an empty list shows no rows.
        return dataTitle.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView newsTitle;
        ImageView newsPic;
        Button detail;

        private ItemViewHolder(View itemView) {
            super(itemView);
            newsTitle = itemView.findViewById(R.id.newtitle);
            newsPic = itemView.findViewById(R.id.newpic);
            detail = itemView.findViewById(R.id.detail);
        }
    }
}
