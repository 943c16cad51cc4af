/*
 * Renders one cell per category name with the icon at the same index in classIcons, and launches
 * StoreClassContent when a cell is tapped. classIcons needs at least as many entries as
 * classNames, since the count comes from the names alone.
 */
package com.ixnevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.R;
import com.ixnevan.StoreClassContent;

import java.util.ArrayList;

/**
 * 商品分類: one cell per category (icon and name) in the store home header. A tap opens
 * StoreClassContent with the category number (1 for the first) as "class" and its name as
 * "className".
 */
public class ClassPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<String> classNames;
    int[] classIcons;

    public ClassPageAdapter(Context context, ArrayList<String> classNames, int[] classIcons) {
        this.context = context;
        this.classNames = classNames;
        this.classIcons = classIcons;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every cell uses one layout; viewType is not consulted.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.class_page_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only returns ItemViewHolder.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.name.setText(classNames.get(position));
        itemHolder.icon.setImageResource(classIcons[position]);

        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, StoreClassContent.class);
                // The extra is 1-based and a string: the cell at position 0 sends "1", position 4
                // sends "5".
                intent.putExtra("class", String.valueOf(position + 1));
                // The name is read again at tap time from the same list, at the position captured
                // when bound.
                intent.putExtra("className", classNames.get(position));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return classNames.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        private ItemViewHolder(View itemView) {
            super(itemView);
            // Both ids come from class_page_item, the only layout this adapter inflates.
            icon = itemView.findViewById(R.id.classpic);
            name = itemView.findViewById(R.id.classname);
        }
    }
}
