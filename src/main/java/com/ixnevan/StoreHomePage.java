/*
 * A fragment that shows the store's goods in a two-column grid whose first cell spans the full
 * width. The first list comes from the goodsArrayList argument. A swipe-to-refresh clears the
 * grid, shows a progress bar and calls refresh. refresh posts to SuperMarket.php, rebuilds a
 * MerchantGoods list from the product array and installs a fresh adapter on the UI thread. It also
 * stores the reply's user id in StoreUrl.new_user_id, which StoreDetail reads for its cart
 * requests. On a transport failure or a non-success reply, neworkfail restores the previous
 * adapter and shows a single failure dialog.
 */
package com.ixnevan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixnevan.adapter.StoreHomePageAdapter;
import com.ixnevan.module.MerchantGoods;
import com.ixnevan.util.DataRetriever;
import com.ixnevan.util.FrontPageLayoutDivider;
import com.ixnevan.util.Logger;
import com.ixnevan.util.StoreUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;


public class StoreHomePage extends Fragment {
    private RecyclerView recyclerView;
    private StoreHomePageAdapter mAdapter;
    /**
     * Holds the initial list from the fragment arguments. refresh builds its own local list and
     * does not replace this field.
     */
    private ArrayList<MerchantGoods> goodsArrayList=new ArrayList<>();
    private List<MerchantGoods> goodsList;

    //下拉更新的元件
    private SwipeRefreshLayout swipeRefreshLayout;
    private SharedPreferences spfs=null;

    /**
     * Eight drawables, passed unchanged to each StoreHomePageAdapter this fragment creates.
     */
    private final int[] classIcons={R.drawable.goods1,R.drawable.goods2,R.drawable.goods3,R.drawable.goods4,R.drawable.goods5,R.drawable.goods6,
            R.drawable.goods7,R.drawable.goods8};

    private AlertDialog.Builder badNetwork;
    private boolean isShown;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,Bundle savedInstanceState){

        View v=inflater.inflate(R.layout.store_home,container,false);
        goodsList = new ArrayList<>();
        //組合畫面
        progressBar =v.findViewById(R.id.progressBar);
        badNetwork = new AlertDialog.Builder(getActivity(),0);
        isShown = false;
        spfs=getActivity().getSharedPreferences("com.ixnevan.prefs",Context.MODE_PRIVATE);
        Bundle bundle=getArguments();
        // Expects arguments holding a Serializable list under goodsArrayList. Without arguments,
        // getArguments returns null and this call throws.
        goodsArrayList=(ArrayList)bundle.getSerializable("goodsArrayList");
        swipeRefreshLayout=(SwipeRefreshLayout) v.findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe is disabled until the reply is handled, and the success runnable or
                // neworkfail re-enables it, so a second refresh cannot start mid-request. Removing
                // the adapter leaves the progress bar over an empty grid.
                swipeRefreshLayout.setEnabled(false);
                recyclerView.setAdapter(null);
                progressBar.setVisibility(View.VISIBLE);
                refresh();
                // refresh only enqueues the request and returns at once. The swipe spinner is
                // therefore stopped immediately, and the progress bar alone marks the pending
                // load.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        inid(v,goodsArrayList);
        return v;
    }
    public void inid(View root,ArrayList<MerchantGoods> goodsArrayList){
        // 創建元件
        recyclerView=(RecyclerView) root.findViewById(R.id.homeview);

        // Uses two spans per row. With the lookup below, position 0 takes both spans and every
        // later position takes one, so six items lay out as 0 | 1,2 | 3,4 | 5.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
        // 第一格佔滿整列
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(position==0){
                    return 2;
                }
                else{
                    return 1;
                }
            }
        });

        //設置方向(此方向影響gridLayoutManager
        int orientation = gridLayoutManager.VERTICAL;
        gridLayoutManager.setOrientation(orientation);

        recyclerView.setLayoutManager(gridLayoutManager);

        //將畫面加入到recyclerView(此處只需加入adapter)

        Context context = getActivity();

        mAdapter = new StoreHomePageAdapter(context, goodsArrayList,classIcons);

        recyclerView.setAdapter(mAdapter);

        //刷新結束後隱藏進度條
        progressBar.setVisibility(View.INVISIBLE);

        //重啟下拉式重整
        swipeRefreshLayout.setEnabled(true);
    }

    /**
     * The local list shadows the field, so each refresh starts empty and the new adapter receives
     * only this reply's goods.
     */
    public void refresh() {
        //建立新的商品列表
            ArrayList<MerchantGoods> goodsArrayList = new ArrayList<>();
            JSONObject mainPageData=new JSONObject();
            try{
                // Preferences that are missing are sent as empty strings, and the domain value is
                // a fixed string.
                mainPageData.put("user_id",spfs.getString("userid",""));
                mainPageData.put("code",spfs.getString("platformpath",""));
                mainPageData.put("domain","203.0.113.10:8080");
            }catch (Exception e){
                e.getStackTrace();
            }
            DataRetriever.getDataByPost("http://"+StoreUrl.address+"/nsst/mobile/SuperMarket.php", mainPageData)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            neworkfail();
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            if(response.isSuccessful()){
                                try{
                                    JSONObject jsondata = new JSONObject(response.body().string());
                                    String status = jsondata.getString("status");
                                    if(status.equals("1")){
                                        Logger.d("連線",status);
                                        Logger.d("連線",response.toString());
                                        Logger.d("連線",jsondata.toString());
                                        JSONObject user_data = jsondata.getJSONObject("user_data");
                                        // Written before the products are parsed, so the id is
                                        // already set even if a later product fails to parse.
                                        StoreUrl.new_user_id = user_data.getString("id");
                                        JSONArray product = jsondata.getJSONArray("product");
                                        Logger.d("商品列表",product.toString());
                                        //for 迴圈產生商品物件
                                        for(int i = 0; i < product.length(); i++){
                                            JSONObject goodsIndex = product.getJSONObject(i);
                                            String Index_id = goodsIndex.getString("id");
                                            String Index_name = goodsIndex.getString("name");

                                            String Index_image = goodsIndex.getString("image");
                                            String Index_description = goodsIndex.getString("description");
                                            String Index_is_top = goodsIndex.getString("is_top");
                                            String Index_price = goodsIndex.getString("price");
                                            String Index_point = goodsIndex.getString("point");

                                            String[] imageArray = Index_image.split(";");
                                            String[] RealImage = imageArray[1].split(",");
                                            // Fields that the product reply does not provide are
                                            // filled with empty strings.
                                            MerchantGoods goods = new MerchantGoods(Index_id,"", "",Index_name, "",Index_price, "",Index_description,RealImage[0],Index_is_top,"",Index_point);

                                            goodsArrayList.add(goods);
                                            Logger.d("商品列表",Index_id);
                                        }
                                    }else{
                                        Logger.d("連線",status);
                                        Logger.d("連線",response.toString());
                                        Logger.d("連線",jsondata.toString());
                                    }
                                }catch (Exception e){
                                    e.getStackTrace();
                                }
                                // getActivity returns null once the fragment is detached, and the
                                // UI update is then skipped. This runnable runs for any successful
                                // HTTP reply, so a status other than "1" leaves an empty grid.
                                if(getActivity()!= null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
                                            // 第一格佔滿整列
                                            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                                @Override
                                                public int getSpanSize(int position) {
                                                    if(position==0){
                                                        return 2;
                                                    }
                                                    else{
                                                        return 1;
                                                    }
                                                }
                                            });
                                            //設置方向(此方向影響gridLayoutManager
                                            int orientation = gridLayoutManager.VERTICAL;
                                            gridLayoutManager.setOrientation(orientation);
                                            // Adds the divider only once. Each refresh reuses the
                                            // same RecyclerView, and extra decorations would
                                            // stack.
                                            if (recyclerView.getItemDecorationCount() == 0) {
                                                recyclerView.addItemDecoration(new FrontPageLayoutDivider(getActivity()));
                                            }
                                            Logger.d("LOGLOG", goodsList.size()+"");
                                            recyclerView.setLayoutManager(gridLayoutManager);

                                            //將畫面加入到recyclerView(此處只需加入adapter)
                                            //簡單列表
                                            mAdapter = new StoreHomePageAdapter(getActivity(),goodsArrayList,classIcons);
                                            recyclerView.setAdapter(mAdapter);
                                            swipeRefreshLayout.setEnabled(true);
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }else{
                                // Closes the unread body to release the connection before the
                                // failure is reported.
                                response.close();
                                neworkfail();
                            }
                        }
                    });
    }

    public void neworkfail(){
        if(getActivity()!= null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Puts back the adapter that onRefresh removed, so the last loaded goods
                    // reappear after a failed refresh.
                    recyclerView.setAdapter(mAdapter);
                    swipeRefreshLayout.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    if (!isShown) {
                        progressBar.setVisibility(View.GONE);
                        badNetwork.setTitle("連線失敗");
                        badNetwork.setMessage("網路連線異常, 請確認網路狀態後再重新操作");
                        badNetwork.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                isShown = false;
                            }
                        });
                        badNetwork.show();
                        isShown = true;
                    }
                }
            });
        }
    }

}
