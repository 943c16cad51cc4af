/*
 * Shows the user's shopping cart as a list of per-store entries fetched from the server. When the
 * view is created, it sends three independent POSTs to the same endpoint, told apart by their
 * "action" field: the point balance, the member profile and the cart. The first two fill a shared
 * map that is handed to the list adapter. Only the cart response builds the list, on the UI thread
 * through inid. A "refresh" message on the EventBus repeats the cart request and swaps in a new
 * adapter, while failed point or cart requests raise a single connection-error dialog.
 */
package com.ixnevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.adapter.StoreCartAdapter;
import com.ixnevan.module.Cart;
import com.ixnevan.module.CartContent;
import com.ixnevan.util.CusToast;
import com.ixnevan.util.DataRetriever;
import com.ixnevan.util.Refresh;
import com.ixnevan.util.StoreUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class StoreCarPage extends Fragment {
    private String name,email,phone,points;
    private RecyclerView cartlist;
    private String result;
    private StoreCartAdapter myAdapter;
    private ProgressBar progressBar;
    private SharedPreferences spfs = null;
    private ArrayList<CartContent> cartContentList;
    private ArrayList<Cart> cartLists;
    private ArrayList<String> storeList, storeOrder;
    private TextView cartText;
    /**
     * Keys written here are "points", "name", "email" and "phone", each only when its response has
     * status "1", so the adapter can receive a map missing any of them.
     */
    private HashMap<String, String> memberData;  // 會員資料,點數
    /**
     * One builder is reused; neworkfail sets its title, message and button again before each show.
     */
    private AlertDialog.Builder badNetwork;
    /**
     * Set true when the error dialog is shown and back to false only from its OK button, so
     * further failures while it is up open no second dialog.
     */
    private boolean isShown;

    /**
     * Delivered on the main thread for every posted Refresh; only the message "refresh" reloads
     * the cart, and result is cleared afterwards so no message lingers in the field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Refresh refresh) {
        result = refresh.getMessage();
        if (result.equals("refresh")) { refresh(); }

        result = null;
    }

    /**
     * Returns the inflated view before any response arrives; the list is built later by the cart
     * callback, and the other two requests only fill memberData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_car, container, false);
        memberData = new HashMap<>();

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // 存取文字敘述的SharedPreferences建立或以無否名之私有模式來存取(指只有此程式可看)
        spfs = getActivity().getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
        badNetwork = new AlertDialog.Builder(getActivity(), 0);

        isShown = false;

        // 打開EventBus傳輸
        EventBus.getDefault().register(StoreCarPage.this);

        // 丟資料用
        cartLists = new ArrayList<>();
        cartContentList = new ArrayList<>();
        cartText = (TextView) view.findViewById(R.id.cart_text);

        // 從伺服器取得會員點數
        JSONObject pointData = new JSONObject();
        try {
            pointData.put("user_id", StoreUrl.new_user_id);
            pointData.put("action", "getPointData");
        } catch (Exception e) {
            e.getStackTrace();
        }

        // enqueue runs the call off the main thread; onFailure covers transport errors, and a
        // non-2xx status goes to the same dialog after the response is closed.
        DataRetriever.getDataByPost("http://"+StoreUrl.address+"/nsst/mobile/SuperMarketAction.php", pointData).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) { neworkfail(); }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONObject pointObject = new JSONObject(response.body().string());

                        // Any other status, a missing key or an unparsable body is caught and
                        // leaves memberData without "points", with nothing shown to the user.
                        if (pointObject.getString("status").equals("1")) {
                            JSONObject objectPoint = pointObject.getJSONObject("point_data");

                            points = objectPoint.getString("free_point");
                            memberData.put("points", points);
                            Log.d("點數", points);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }else{
                    // The body is not read on this branch, so the response is closed here to
                    // release it.
                    response.close();
                    neworkfail();
                }
            }
        });

        // 從伺服器取得會員資料
        JSONObject memberobject = new JSONObject();
        try {
            memberobject.put("action", "getMember");
            memberobject.put("user_id", StoreUrl.new_user_id);
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Unlike the point and cart requests, a transport failure here only logs, and a non-2xx
        // status shows a toast instead of the dialog.
        DataRetriever.getDataByPost("http://"+StoreUrl.address+"/nsst/mobile/SuperMarketAction.php", memberobject).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) { Log.d("會員資料", "fail"); }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONObject memberjson = new JSONObject(response.body().string());

                        if (memberjson.getString("status").equals("1")) {
                            JSONObject member_Object = memberjson.getJSONObject("data");

                            name = member_Object.getString("name");
                            email = member_Object.getString("email");
                            phone = member_Object.getString("mobile");

                            memberData.put("name", name);
                            memberData.put("email", email);
                            memberData.put("phone", phone);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                } else {
                    CusToast.showToast(getActivity(), "發生錯誤");
                }
            }
        });

        // 從伺服器取得購物車資料
        JSONObject cartobject = new JSONObject();
        try {
            cartobject.put("action", "getShoppingCart");
            cartobject.put("user_id", StoreUrl.new_user_id);
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Its successful response is the only path in onCreateView that builds the list.
        DataRetriever.getDataByPost("http://"+StoreUrl.address+"/nsst/mobile/SuperMarketAction.php", cartobject).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) { neworkfail(); }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // A parse error is caught and the entries added so far are kept: if the
                        // second of three entries lacks "status", only the first is shown, and
                        // with no "data" array the list is empty and inid shows the empty-cart
                        // text.
                        JSONArray cartarray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < cartarray.length(); i++) {
                            JSONObject object = cartarray.getJSONObject(i);

                            //　商店名稱
                            String storeName = object.getString("name");
                            // 商店id
                            String merchant_id = object.getString("merchant_id");
                            // status
                            String status = object.getString("status");
                            // item
                            String item = object.getString("item_array");

                            // item_array is read as a string and passed along without parsing.
                            Cart cart = new Cart(storeName, status, merchant_id, item);  // 吧資料放入class

                            cartLists.add(cart);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    // getActivity is null once the fragment is detached, and then the list is not
                    // built.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // view is the local from inflate, captured by the callback, so
                                // inid looks up the RecyclerView in this fragment's layout.
                                inid(view, cartLists, cartContentList, memberData);
                            }
                        });
                    }
                }else{
                    response.close();
                    neworkfail();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops Refresh events from reaching a fragment whose view is going
        // away.
        EventBus.getDefault().unregister(StoreCarPage.this);
        // lets the cart adapter leave the bus as well
        if (cartlist != null) {
            cartlist.setAdapter(null);
        }
        super.onDestroyView();
    }

    /**
     * Touches views, so it must run on the UI thread; its only caller reaches it through
     * runOnUiThread. Sets up a vertical list with a new adapter over the given carts and member
     * map, then hides the spinner.
     */
    public void inid(View view, ArrayList<Cart> cartLists, ArrayList<CartContent> cartContents, HashMap<String, String> member) {
        // Kept in a field because refresh and onDestroyView reach the list through it rather than
        // through the view.
        cartlist = (RecyclerView) view.findViewById(R.id.cartlist);

        // With two carts the text turns INVISIBLE and keeps its layout space; with zero it becomes
        // VISIBLE over the empty list.
        if (cartLists.size() > 0) {
            cartText.setVisibility(View.INVISIBLE);
        } else {
            cartText.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);  // 設定方向
        cartlist.setLayoutManager(layoutManager);

        myAdapter = new StoreCartAdapter(getActivity(), cartLists, member);
        cartlist.setAdapter(myAdapter);

        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses cartlist without looking it up, so it relies on inid having run at least once.
     */
    public void refresh() {
        Log.d("購物車Refresh", "購物車Refresh");

        // A new list is built instead of clearing the old one, so the current adapter keeps
        // showing its list until it is replaced below.
        cartLists = new ArrayList<>();

        progressBar.setVisibility(View.VISIBLE);

        // 從伺服器取得購物車資料
        JSONObject cartobject = new JSONObject();
        try {
            cartobject.put("action", "getShoppingCart");
            cartobject.put("user_id", StoreUrl.new_user_id);
        } catch (Exception e) {
            e.getStackTrace();
        }

        DataRetriever.getDataByPost("http://"+StoreUrl.address+"/nsst/mobile/SuperMarketAction.php", cartobject).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) { neworkfail(); }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Same parsing as in onCreateView: a bad entry stops the loop, and the entries
                // before it are kept.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONArray cartarray = jsonObject.getJSONArray("data");

                        Log.d("購物車Refresh", cartarray.toString());

                        for (int i = 0; i < cartarray.length(); i++) {
                            JSONObject object = cartarray.getJSONObject(i);

                            //　商店名稱
                            String storeName = object.getString("name");
                            // 商店id
                            String merchant_id = object.getString("merchant_id");
                            // status
                            String status = object.getString("status");
                            // item
                            String item = object.getString("item_array");

                            Cart cart = new Cart(storeName, status, merchant_id, item);  // 吧資料放入class

                            cartLists.add(cart);
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("購物車Refresh", cartLists.size() + "");

                                // Same visibility rule as in inid, repeated here because inid is
                                // not called on refresh.
                                if (cartLists.size() > 0) {
                                    cartText.setVisibility(View.INVISIBLE);
                                } else {
                                    cartText.setVisibility(View.VISIBLE);
                                }

                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);  // 設定方向
                                cartlist.setLayoutManager(layoutManager);

                                // The adapter gets the same memberData map, which by now may hold
                                // values from the initial point and member requests.
                                myAdapter = new StoreCartAdapter(getActivity(), cartLists, memberData);
                                cartlist.setAdapter(myAdapter);

                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }else{
                    response.close();
                    neworkfail();
                }
            }
        });
    }

    /**
     * Called from OkHttp threads, so the dialog work is posted to the UI thread, and it is skipped
     * when the fragment has no activity.
     */
    public void neworkfail() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isShown) {
                        // GONE, unlike the INVISIBLE used after a successful load, also frees the
                        // spinner's layout space.
                        progressBar.setVisibility(View.GONE);

                        badNetwork.setTitle("連線失敗");
                        badNetwork.setMessage("網路連線異常, 請確認網路狀態後再重新操作");

                        // Replaces any listener set by an earlier call, since the same builder is
                        // reused.
                        badNetwork.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();  // 關閉網路異常訊息
                                isShown = false;
                            }
                        });

                        // Each show creates a new dialog from the builder, and isShown is what
                        // keeps it to one at a time.
                        badNetwork.show();
                        isShown = true;
                    }
                }
            });
        }
    }
}
