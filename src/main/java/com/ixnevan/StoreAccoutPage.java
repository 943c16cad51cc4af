/*
 * Builds the store account tab. It inflates the layout and adds three icon-and-label buttons into
 * their containers, then posts a getMember request for the current user with OkHttp. When the
 * reply's status is "1", the name and email are kept in fields, then shown on the UI thread, and
 * the avatar is loaded with Glide. Only the first button has a click action, which opens
 * StoreRecord. The progress bar is hidden as soon as the request is queued, so it does not wait
 * for the reply.
 */
package com.ixnevan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ixnevan.util.CusButton;
import com.ixnevan.util.CusToast;
import com.ixnevan.util.DataRetriever;
import com.ixnevan.util.StoreUrl;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class StoreAccoutPage extends Fragment {

    private ProgressBar progressBar;
    private TextView title,mail;

    private CircleImageView circleImageView;

    // 開啟按鈕物件
    private CusButton btDataConfig = null;
    private CusButton btDataConfig2 = null;
    private CusButton btDataConfig3 = null;

    // 開啟按鈕容器物件
    private LinearLayout llbtDataConfig = null;
    private LinearLayout llbtDataConfig2 = null;
    private LinearLayout llbtDataConfig3 = null;

    private SharedPreferences spfs = null;

    private String name,email;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.store_account, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        spfs = getActivity().getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);

        title = rootView.findViewById(R.id.title);
        mail = rootView.findViewById(R.id.mail);

        circleImageView = rootView.findViewById(R.id.tab4Image);



        // Each CusButton is built from an icon drawable and a label string, then placed into the
        // matching container below.
        btDataConfig = new CusButton(getActivity(), R.drawable.store_order, R.string.orderSearch);
        btDataConfig2 = new CusButton(getActivity(), R.drawable.store_notification, R.string.notification);
        btDataConfig3 = new CusButton(getActivity(), R.drawable.store_call, R.string.peopleNoti);

        // 指定開啟按鈕容器物件
        llbtDataConfig = rootView.findViewById(R.id.ll_bt_data_config);
        llbtDataConfig2 = rootView.findViewById(R.id.ll_bt_data_config2);
        llbtDataConfig3 = rootView.findViewById(R.id.ll_bt_data_config3);


        llbtDataConfig.addView(btDataConfig);
        llbtDataConfig2.addView(btDataConfig2);
        llbtDataConfig3.addView(btDataConfig3);

        // Request body: action "getMember" and the user id held statically in StoreUrl; a put
        // failure is swallowed and the request is still sent.
        JSONObject account = new JSONObject();
        try{
            account.put("action","getMember");
            account.put("user_id",StoreUrl.new_user_id);
        }catch (Exception e){
            e.getStackTrace();
        }
        Call post2 = DataRetriever.getDataByPost("http://"+StoreUrl.address+"/nsst/mobile/SuperMarketAction.php", account);
        // enqueue runs the callbacks on an OkHttp worker thread, so view updates must be posted
        // back to the UI thread.
        post2.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                if (response.isSuccessful()) {
                    try{
                        // status is compared as the string "1"; any other status or a parse error
                        // leaves name and email as they were, and the UI is still updated with
                        // them.
                        JSONObject result = new JSONObject(response.body().string());
                        String status = result.getString("status");

                        if(status.equals("1")){
                            JSONObject data = result.getJSONObject("data");
                            name = data.getString("name");
                            email = data.getString("email");

                        }
                    }catch (Exception e){
                        e.getStackTrace();
                    }
                    // getActivity returns null once the fragment is detached, so the update is
                    // skipped instead of failing when the reply arrives late.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                title.setText(name);
                                mail.setText(email);
                                // Glide uses the name string as the image source, with the user3
                                // drawable shown while loading.
                                Glide.with(getActivity())
                                        .load(name)
                                        .placeholder(R.drawable.user3)
                                        .into(circleImageView);
                            }
                        });
                    }

                }else{
                    // Runs for any non-2xx HTTP status.
                    CusToast.showToast(getActivity(), "發生錯誤");
                }
            }
        });
        // 開啟按鈕事件
        btDataConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.setClass(getActivity(), StoreRecord.class);
                getActivity().startActivity(intent);

            }
        });

        // Runs right after enqueue, before any reply arrives.
        progressBar.setVisibility(View.INVISIBLE);

        return rootView;


    }
}
