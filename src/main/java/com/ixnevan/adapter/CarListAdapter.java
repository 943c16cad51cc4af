/*
 * Binds each CartContent to a row and keeps per-item counts in quantities, keyed by goods id,
 * rather than in the views, so a recycled row shows the count its item had. Both buttons route
 * through changeQuantity, which updates the map and the row text before posting. Only changes are
 * posted; an item never tapped is never sent and counts as 1 here.
 */
package com.ixnevan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnevan.R;
import com.ixnevan.module.CartContent;
import com.ixnevan.module.GoodsNumber;
import com.ixnevan.util.StoreUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 購物車商品: one merchant's goods in the cart, each with a quantity (1 at first) that - and +
 * change. Every change posts GoodsNumber("item", goods id to quantity) for StoreCartAdapter's
 * checkout.
 */
public class CarListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Read by position only; the adapter never adds or removes entries.
     */
    ArrayList<CartContent> datatotal;
    // 各商品的購買數量
    private Map<String, Integer> quantities = new HashMap<>();

    public CarListAdapter(Context context, ArrayList<CartContent> datatotal) {
        this.context = context;
        this.datatotal = datatotal;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_list_item, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final CartContent content = datatotal.get(position);

        itemHolder.name.setText(content.getName());
        // For price 100 and point 5 the text reads "NT: 100   5點".
        itemHolder.price.setText("NT: " + content.getPrice() + "   " + content.getPoint() + "點");
        itemHolder.number.setText(String.valueOf(quantityOf(content)));
        // Pictures come from the store server's /image/ path, with the load drawable shown until
        // the picture arrives.
        Glide.with(context).load("http://" + StoreUrl.address + "/image/" + content.getImage()).placeholder(R.drawable.load).into(itemHolder.pic);

        // Listeners are replaced on every bind and capture this row's content and holder, so a
        // recycled holder acts on its new item.
        itemHolder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minus button stops at 1: at quantity 1 the tap does nothing and nothing is
                // posted.
                if (quantityOf(content) > 1) {
                    changeQuantity(content, quantityOf(content) - 1, itemHolder);
                }
            }
        });
        itemHolder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQuantity(content, quantityOf(content) + 1, itemHolder);
            }
        });
    }

    private int quantityOf(CartContent content) {
        Integer quantity = quantities.get(content.getId());
        // Goods with no entry yet count as 1, matching the number first shown.
        return quantity == null ? 1 : quantity;
    }

    private void changeQuantity(CartContent content, int quantity, ItemViewHolder itemHolder) {
        quantities.put(content.getId(), quantity);
        itemHolder.number.setText(String.valueOf(quantity));

        // Each post carries only the changed goods id, so a change from 2 to 3 posts the map {id:
        // 3} and reports one item's new total, not the whole cart.
        Map<String, Integer> orderList = new HashMap<>();
        orderList.put(content.getId(), quantity);
        EventBus.getDefault().post(new GoodsNumber("item", orderList));
    }

    @Override
    public int getItemCount() {
        return datatotal.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        TextView name;
        TextView price;
        TextView number;
        Button minus;
        Button plus;

        private ItemViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.cartpic);
            name = itemView.findViewById(R.id.cartname);
            price = itemView.findViewById(R.id.cartprice);
            number = itemView.findViewById(R.id.cartnumber);
            minus = itemView.findViewById(R.id.cartminus);
            plus = itemView.findViewById(R.id.cartplus);
        }
    }
}
