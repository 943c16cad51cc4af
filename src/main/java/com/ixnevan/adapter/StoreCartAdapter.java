/*
 * Shows the shopping cart grouped by store: each row is one Cart whose item_array JSON is parsed
 * into CartContent entries and handed to a nested CarListAdapter. Quantities arrive separately as
 * GoodsNumber events on the main thread and are merged into one map, keyed by goods id, that all
 * rows share. Tapping a row's checkout button parses the same JSON again, pairs each item with its
 * quantity from that map, and starts StoreOrderCheck with the resulting StoreOrder list and the
 * member data in a Bundle.
 */
package com.ixnevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.R;
import com.ixnevan.StoreOrderCheck;
import com.ixnevan.module.Cart;
import com.ixnevan.module.CartContent;
import com.ixnevan.module.GoodsNumber;
import com.ixnevan.module.StoreOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private String result;
    private ArrayList<Cart> datatotal = new ArrayList<>();
    private ArrayList<CartContent> datatota2 = new ArrayList<>();
    private ArrayList<CartContent> cartContentList = new ArrayList<>();
    private ArrayList<StoreOrder> orderData = new ArrayList<>();
    private HashMap<String, String> memberData;
    /**
     * Maps goods id to chosen quantity; onMessageEvent fills it and checkout reads it, and an id
     * absent here is ordered with quantity 1.
     */
    private Map<String, Integer> orderList;

    public StoreCartAdapter(Context context, ArrayList<Cart> datatotal, HashMap<String, String> member) {
        HashMap<String, Integer> OrderList = new HashMap<>();
        this.datatotal = datatotal;
        this.datatota2 = datatota2;
        this.context = context;
        this.memberData = member;
        orderList = new HashMap<>();
        // Registers with EventBus on construction so quantity updates arrive as GoodsNumber
        // events, until the list lets this adapter go.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // The list shows a newer adapter, or none once the cart page is closed.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoodsNumber msg) {
        result = msg.getMessage();
        // Only events whose message is "item" carry quantities; other messages are ignored.
        // Entries are copied in, so an id sent again replaces its earlier count, e.g. {"17":2}
        // followed by {"17":5} leaves 5.
        if (result.equals("item")) {
            for (Object object : msg.getOrderList().keySet()) {
                // Each value is cast to Integer before being stored, so the event map must hold
                // Integer values.
                orderList.put(object.toString(), (Integer) msg.getOrderList().get(object));
            }
        }
        result = null;
    }

    // The onCreateViewHolder is responsible to inflate the item view and return the created instance of ViewHolder.

    @Override
    public int getItemViewType(int position) {
        // Every row gets the default view type, so onCreateViewHolder needs only the cart_item
        // layout.
        return super.getItemViewType(position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item, parent, false);
        return new ItemViewHolder(v);

    }

    //The onBindViewHolder is responsible to bind the data in each row. It gives the view type position which lets you know which data to be bound.

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //Binding data with viewType
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.manager.setOrientation(RecyclerView.VERTICAL);

        // A new list is made on each bind, so each row's CarListAdapter gets only that store's
        // items instead of one list shared by every row.
        cartContentList = new ArrayList<>();
        try {
            JSONArray itemArray = new JSONArray(datatotal.get(position).getItem_array());
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject object = itemArray.getJSONObject(i);
                String name = object.getString("name");
                String number = object.getString("number");
                String price = object.getString("price");
                String point = object.getString("point");
                String sale = object.getString("sale");
                String image = object.getString("image");
                String status = object.getString("status");
                String id = object.getString("id");
                // The image field is split at ';' and then at ','; the first name of the second
                // part is kept, e.g. "x;a.jpg,b.jpg" gives "a.jpg". A value without ';' throws,
                // which ends the loop in the catch, so later items and the inner adapter are not
                // set for this row.
                String[] imageParts = image.split(";");
                String[] imageFiles = imageParts[1].split(",");
                CartContent cartContent = new CartContent(id, name, number,
                        price, point,
                        sale, imageFiles[0], status);
                cartContentList.add(cartContent);
            }
            ((ItemViewHolder) holder).myAdapter = new CarListAdapter(context, cartContentList);
            ((ItemViewHolder) holder).carlist.setLayoutManager(((ItemViewHolder) holder).manager);
            ((ItemViewHolder) holder).carlist.setAdapter(((ItemViewHolder) holder).myAdapter);
        } catch (Exception e) {
            e.getStackTrace();
        }


        // The store name is set outside the try, so it still shows when the item JSON fails to
        // parse.
        itemHolder.name.setText(datatotal.get(position).getName());
        itemHolder.checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each tap so an order never carries items from an earlier tap or
                // another store.
                orderData = new ArrayList<>();
                Bundle bundle = new Bundle();
                try {
                    JSONArray itemArray = new JSONArray(datatotal.get(position).getItem_array());
                    Log.d("itemArray", itemArray.toString());
                    for (int i = 0; i < itemArray.length(); i++) {
                        JSONObject object = itemArray.getJSONObject(i);
                        String name_obj = object.getString("name");
                        String number_obj = object.getString("number");
                        String price_obj = object.getString("price");
                        String point_obj = object.getString("point");
                        String sale_obj = object.getString("sale");
                        String image_obj = object.getString("image");
                        String status_goods = object.getString("status");
                        String id_goods = object.getString("id");
                        // Quantity defaults to 1, and the scan below replaces it when the map
                        // holds this id, e.g. orderList {"17":3} with id "17" gives "3".
                        String quantity=String.valueOf(1);
                        Iterator iterator = orderList.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            if (entry.getKey().equals(id_goods)) {
                                quantity = String.valueOf(entry.getValue());

                            }
                        }

                        // Merchant id and name are the same for every item, because both come from
                        // this row's Cart.
                        final String merchant_id = datatotal.get(position).getMerchant_id();
                        final String merchant_name = datatotal.get(position).getName();
                        String[] imageParts = image_obj.split(";");
                        String[] imageFiles = imageParts[1].split(",");


                        StoreOrder storeOrder = new StoreOrder(name_obj, number_obj, merchant_id, merchant_name, price_obj, imageFiles[0], point_obj, sale_obj, id_goods, quantity);
                        orderData.add(storeOrder);

                    }


                } catch (Exception e) {
                    e.getStackTrace();
                }

                // Both lists go in as Serializable extras; if parsing threw partway through, only
                // the orders built before the failure are sent.
                bundle.putSerializable("orderData", orderData);
                bundle.putSerializable("memberData", memberData);
                Intent intent2 = new Intent();
                intent2.setClass(context, StoreOrderCheck.class);
                intent2.putExtras(bundle);
                context.startActivity(intent2);
            }
        });


    }


    //This method returns the number of items present in the list

    @Override
    public int getItemCount() {
        return (datatotal.size());


    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        CarListAdapter myAdapter;

        Button checkout;
        TextView name;
        RecyclerView carlist;
        /**
         * Each holder owns its LinearLayoutManager, because a layout manager can serve only one
         * RecyclerView at a time; it is built with the adapter's context.
         */
        LinearLayoutManager manager = new LinearLayoutManager(context);


        private ItemViewHolder(View itemView) {
            super(itemView);
            checkout = itemView.findViewById(R.id.checkout);
            name = itemView.findViewById(R.id.storename);
            carlist = itemView.findViewById(R.id.carlist);
        }


    }

    public void reload() {

    }
}
