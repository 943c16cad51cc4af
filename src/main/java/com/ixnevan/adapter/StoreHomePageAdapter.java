/*
 * Fills the store home page list. Position 0 is a header holding a sideways two-row grid of eight
 * fixed goods categories, served by a ClassPageAdapter. Every later position shows one
 * MerchantGoods with name, price, point count and an image that Glide fetches from the store
 * server. getItemViewType and getItemCount both reserve that one slot before the goods, so goods
 * are always read at position minus one, and tapping a goods row opens StoreDetail with that goods
 * id.
 */
package com.ixnevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnevan.R;
import com.ixnevan.StoreDetail;
import com.ixnevan.module.MerchantGoods;
import com.ixnevan.util.StoreUrl;

import java.util.ArrayList;
import java.util.List;

public class StoreHomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    Context context;

    List<com.ixnevan.module.MerchantGoods> datatotal = new ArrayList<>();
    int[] icon;


    public StoreHomePageAdapter(Context context, List<MerchantGoods> datatotal, int[] iconlist) {
        this.context = context;
        this.datatotal = datatotal;
        this.icon = iconlist;

    }

    // The onCreateViewHolder is responsible to inflate the item view and return the created instance of ViewHolder.

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only produces TYPE_HEADER and TYPE_ITEM, so the final null return is not
        // reached.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_home_header, parent, false);

            return new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_home_items, parent, false);

            return new ItemViewHolder(v);
        }
        return null;


    }

    //The onBindViewHolder is responsible to bind the data in each row. It gives the view type position which lets you know which data to be bound.

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //Binding data with viewType
        if (holder instanceof HeaderViewHolder) {
            if (position == 0) {
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Each header bind builds a new grid manager and ClassPageAdapter; two spans in
                // horizontal orientation give two rows scrolled sideways, so the eight categories
                // fill four columns.
                headerViewHolder.manager = new GridLayoutManager(context, 2);
                headerViewHolder.manager.setOrientation(GridLayoutManager.HORIZONTAL);
                headerViewHolder.mAdapter = new ClassPageAdapter(context, headerViewHolder.arrayList, headerViewHolder.classIcons);
                headerViewHolder.goodsclass.setLayoutManager(headerViewHolder.manager);
                headerViewHolder.goodsclass.setHasFixedSize(false);
                headerViewHolder.goodsclass.setAdapter(headerViewHolder.mAdapter);

            }

        } else if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Position 0 is the header, so the goods index is position - 1, e.g. position 3 shows
            // datatotal.get(2).
            itemHolder.text.setText(datatotal.get(position - 1).getName());
            itemHolder.cost.setText("NT: " + datatotal.get(position - 1).getPrice());
            itemHolder.point.setText(datatotal.get(position - 1).getPoint() + "點");
            // The image URL joins StoreUrl.address, "/image/" and the goods image name; the load
            // drawable shows until the image arrives.
            Glide.with(context).load("http://"+StoreUrl.address+"/image/" + datatotal.get(position - 1).getImage()).placeholder(R.drawable.load).into(itemHolder.mim);

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, StoreDetail.class);
                    // position was captured as final at bind time, so the click opens the goods
                    // this row was bound with.
                    i.putExtra("goods_id", datatotal.get(position - 1).getId());
                    context.startActivity(i);
                }
            });
        }

    }

    //This method returns the number of items present in the list

    @Override
    public int getItemCount() {
        Log.d("LOGLOG", datatotal.size() + "");
        // One more than the goods count, for the header: three goods give four rows, and an empty
        // list still shows the header.
        return datatotal.size() + 1; // This returns the number of items present in the list
    }

    // The first position is the header, every other position is an item
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Icons and names are parallel arrays of eight entries, where index i of one belongs with
         * index i of the other, so a new category must be added to both at the same place.
         */
        private final int[] classIcons = new int[]{
                R.drawable.lipstick,
                R.drawable.baby,
                R.drawable.laptop,
                R.drawable.girlcloth,
                R.drawable.boycloth,
                R.drawable.phone,
                R.drawable.fruit,
                R.drawable.fish
        };
        private final String[] classname = new String[]{"美妝保健",
                "嬰幼童與母親",
                "3C與筆電",
                "女生衣著",
                "男生衣著",
                "手機平板與周邊",
                "生鮮蔬果",
                "生猛海鮮"};
        RecyclerView goodsclass;
        ArrayList<String> arrayList;
        ClassPageAdapter mAdapter;
        GridLayoutManager manager;


        private HeaderViewHolder(View itemView) {
            super(itemView);

            goodsclass = itemView.findViewById(R.id.goodsclass);

            // Copies the names into the list that ClassPageAdapter receives together with
            // classIcons.
            arrayList = new ArrayList<>();
            for (int i = 0; i < classname.length; i++) {
                arrayList.add(classname[i]);
            }


        }


    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mim;
        TextView text;
        TextView cost;
        TextView point;


        private ItemViewHolder(View itemView) {
            super(itemView);
            mim = itemView.findViewById(R.id.itempic);
            point = itemView.findViewById(R.id.quantity);
            text = itemView.findViewById(R.id.itemname);
            cost = itemView.findViewById(R.id.info_text_name);

        }


    }

}
