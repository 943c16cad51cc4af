/*
 * Fills a merchant's page. Position 0 is a header with the merchant's name, description and round
 * avatar, all taken from the first MerchantData entry. Each later position shows one of the
 * merchant's goods with name, price, point count and a Glide-loaded image. The count and the view
 * type both reserve that first slot, so goods are read at position minus one, and tapping a goods
 * row opens StoreDetail with its id.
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
import com.ixnevan.StoreDetail;
import com.ixnevan.module.MerchantData;
import com.ixnevan.module.MerchantGoods;
import com.ixnevan.util.StoreUrl;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class StoreMerchantPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    Context context;

    ArrayList<MerchantGoods> datatotal = new ArrayList<>();
    /**
     * Only the first entry is read, so the header binding needs at least one entry or get(0)
     * throws.
     */
    ArrayList<MerchantData> mDataList;


    public StoreMerchantPageAdapter(Context context, ArrayList<MerchantGoods> datatotal, ArrayList<MerchantData> dataList) {
        this.context = context;
        this.datatotal = datatotal;
        this.mDataList = dataList;
    }

    // The onCreateViewHolder is responsible to inflate the item view and return the created instance of ViewHolder.

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType only produces these two types, so the final null return is not
            // reached.
            if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.store_merchant_header, parent, false);

                return new HeaderViewHolder(v);
            } else if (viewType == TYPE_ITEM) {

                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.store_merchant_item, parent, false);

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
                    headerViewHolder.mName.setText(mDataList.get(0).getName());
                    // An empty description is replaced with fixed fallback text; any other
                    // description is shown as it is.
                    if(mDataList.get(0).getDescription().equals("")){
                        headerViewHolder.mDescription.setText("暫無商家介紹");
                    }else{
                        headerViewHolder.mDescription.setText(mDataList.get(0).getDescription());
                    }

                    // The avatar uses the same server image path as goods, but shows the user3
                    // drawable while it loads.
                    Glide.with(context).load("http://"+StoreUrl.address+"/image/" + mDataList.get(0).getImage()).placeholder(R.drawable.user3).into(headerViewHolder.circleImageView);

                }

            } else if (holder instanceof ItemViewHolder) {
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // The index is shifted by one for the header, e.g. position 1 shows
                // datatotal.get(0), the first goods.
                itemHolder.text.setText(datatotal.get(position - 1).getName());
                itemHolder.cost.setText("NT: " + datatotal.get(position - 1).getPrice());
                itemHolder.point.setText(datatotal.get(position - 1).getPoint() + "點");
                Glide.with(context).load("http://"+StoreUrl.address+"/image/" + datatotal.get(position - 1).getImage()).placeholder(R.drawable.load).into(itemHolder.mim);

                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, StoreDetail.class);
                        // position was captured at bind time, so the tap opens the goods shown in
                        // this row.
                        i.putExtra("goods_id", datatotal.get(position - 1).getId());
                        context.startActivity(i);
                    }
                });
            }

    }

    //This method returns the number of items present in the list

    @Override
    public int getItemCount() {

        // Goods count plus one header row, so a merchant with no goods still gets its header.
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



    /**
     * Holds the three header views that onBindViewHolder fills from mDataList.get(0).
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView mName;
        TextView mDescription;

        CircleImageView circleImageView;

        private HeaderViewHolder(View itemView) {
            super(itemView);

            mName = itemView.findViewById(R.id.mName);
            mDescription = itemView.findViewById(R.id.mDescribtion);
            circleImageView = itemView.findViewById(R.id.mImage);


        }


    }

    /**
     * Looks up the same view IDs as the home page item rows, so store_merchant_item must define
     * itempic, quantity, itemname and info_text_name.
     */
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
