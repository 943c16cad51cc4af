package com.ixnevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnevan.R;
import com.ixnevan.StoreDetail;
import com.ixnevan.module.MerchantGoods;
import com.ixnevan.util.StoreUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of goods for a class; tapping a row opens StoreDetail with that item's id.
 */
public class StoreClassContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<com.ixnevan.module.MerchantGoods> datatotal = new ArrayList<>();

    Context context;

    public StoreClassContentAdapter(Context context, List<com.ixnevan.module.MerchantGoods> datatotal) {
        this.context = context;
        this.datatotal = datatotal;
    }

    // The onCreateViewHolder is responsible to inflate the item view and return the created instance of ViewHolder.
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_class_item, parent, false);
        return new ItemViewHolder(v);
    }

    //The onBindViewHolder is responsible to bind the data in each row. It gives the view type position which lets you know which data to be bound.
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        Log.d("GG", "Item");
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.text.setText(datatotal.get(position).getName());
        // Price is prefixed with "NT: " and points are suffixed with "點"; both are displayed as
        // plain strings.
        itemHolder.cost.setText("NT: " + datatotal.get(position).getPrice());
        itemHolder.point.setText(datatotal.get(position).getPoint() + "點");

        // The image name is appended to a fixed server path; the load placeholder is shown until
        // it arrives.
        Glide.with(context).load("http://"+StoreUrl.address+"/image/" + datatotal.get(position).getImage()).placeholder(R.drawable.load).into(itemHolder.mim);


        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, StoreDetail.class);
                // Reads the id at click time through the captured position, so the list must not
                // shrink before the click or get will throw.
                i.putExtra("goods_id", datatotal.get(position).getId());
                context.startActivity(i);
            }
        });


    }

    //This method returns the number of items present in the list
    @Override
    public int getItemCount() {
        return datatotal.size(); // This returns the number of items present in the list
    }



    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mim;
        TextView text;
        TextView cost;
        TextView point;




        private ItemViewHolder(View itemView) {
            super(itemView);
            mim = itemView.findViewById(R.id.itempic);
            // The point text goes into the view with id quantity and the price into
            // info_text_name; the layout ids do not match the field names.
            point = itemView.findViewById(R.id.quantity);
            text = itemView.findViewById(R.id.itemname);
            cost = itemView.findViewById(R.id.info_text_name);

        }


    }

}
