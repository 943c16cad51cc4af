/*
 * Lists energy readings from the last seven days, fetched from the server in pages and shown in a
 * RecyclerView. Header buttons resort the list by time, device name or value. onCreate does the
 * same banner and status bar setup as the feature menu, binds views, shows a blocking progress
 * dialog and requests the first page with cursor 0. Each reply appends its items to monitorList,
 * which the adapter displays, and then either requests the next page with the returned cursor or
 * dismisses the dialog. Server refusals, unparseable replies and network errors close the dialog
 * and show a message box.
 */
package com.ixnevan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.adapter.EnergyMonitorAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.EnergyMonitorModel;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.ProgressDialogFragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnergySearch extends AppCompatActivity {
    static float density = 1;
    private SharedPreferences spfs = null;
    private AlertDialog.Builder alertDialog = null;
    /**
     * Built when the activity object is created. The null check in onCreate only makes a new one
     * if this field has been cleared.
     */
    private com.ixnevan.util.ProgressDialogFragment progressDialog = com.ixnevan.util.ProgressDialogFragment
            .newInstance("資料處理中", false, false);
    private String mod = null;
    private String func = null;
    private TextView tvPageUp;
    private Button button1, button2, button3, button4;

    private VolleyNetworkController volleyNC;
    private UserInfo userInfo;

    /**
     * Page size sent as the "limit" parameter of each overview request.
     */
    private int dataLimit = 100;
    /**
     * The adapter is built over this list in initialize. Appends and sorts change it in place and
     * are each followed by a notify call so the RecyclerView refreshes.
     */
    private List<EnergyMonitorModel> monitorList = new ArrayList<EnergyMonitorModel>();
    /**
     * Sort direction flag shared by all three sort buttons: true sorts ascending, false
     * descending. Each press of any sort button flips it before sorting. So the first press after
     * opening sorts descending, and switching from one column to another also reverses direction.
     */
    private boolean isDateSort = true;

    private RecyclerView rvData;
    private EnergyMonitorAdapter energyMonitorAdapter;

    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        Bitmap result = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        return Bitmap.createScaledBitmap(result, (int) (360 * density), (int) (49 * density), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.energy_search_view);

        // Make the content appear beneath the status bar.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the insets paddings to the view.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            // Return CONSUMED if you don't want want the window insets to keep passing
            // down to descendant views.
            return windowInsets;
        });

        // 状态栏白底黑字
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
        // Read before decodeBase64 runs below. This class keeps its own static density, separate
        // from the menu screen's.
        density = spfs.getFloat("density", (float) 1.0);
        String keyBMP = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";
        if (spfs.getString(keyBMP + "_bmp", "").length() > 0) {
            String d = spfs.getString(keyBMP + "_bmp", "");
            ((ImageView) findViewById(R.id.image_banner)).setImageBitmap(decodeBase64(d));
        } else {
            ((ImageView) findViewById(R.id.image_banner)).setImageResource(R.drawable.action_bar);
        }

        initialize();
        setClickListen();

        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        // Showing a fragment that is already added throws, so this checks first.
        if (!progressDialog.isAdded()) {
            // 添加片段到活动窗口，并且启动
            progressDialog.show(getSupportFragmentManager(), "progress");
        }

        // Cursor 0 marks a fresh load: getOverviewData clears the list before requesting the first
        // page.
        getOverviewData(0);
    }

    @Override
    public void onResume() {
        if (volleyNC == null) {
            volleyNC = new VolleyNetworkController(this);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initialize() {

        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo(spfs.getString("comid", ""), spfs.getString("userid", ""));

        new BottomView(this);
        new HeadView(this, volleyNC, userInfo);
        // Bottom bar -----

        tvPageUp = (TextView) findViewById(R.id.tvPageUp);
        (((TextView) findViewById(R.id.tvTitle))).setText("能源監控");
        ((TextView) findViewById(R.id.tvTitle)).setVisibility(View.VISIBLE);

        // getExtras returns null when the intent has no extras, and the next line would then
        // throw, so this screen must be started with a bundle.
        Bundle bData = this.getIntent().getExtras();
        mod = bData.getString("key");
        func = bData.getString("func");

        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);
        button3 = (Button) findViewById(R.id.button3);
        button4 = (Button) findViewById(R.id.button4);
        rvData = (RecyclerView) findViewById(R.id.rvData);

        button1.setText("發生時間");
        button2.setText("設備名稱");
        button4.setText("數值");
        // Only three sort headers are used. The third button is hidden and gets no listener.
        button3.setVisibility(View.GONE);
        // --------------------------------------------------------------------//

        rvData.setLayoutManager(new LinearLayoutManager(this));
        energyMonitorAdapter = new EnergyMonitorAdapter(monitorList);
        rvData.setAdapter(energyMonitorAdapter);
    }

    private void setClickListen() {
        tvPageUp.setOnClickListener(clickToPageUp);
        button1.setOnClickListener(clickToSortDate);
        button2.setOnClickListener(clickToSortName);
        button4.setOnClickListener(clickToSortValue);
    }

    Button.OnClickListener clickToPageUp = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            EnergySearch.this.finish();
        }
    };

    Button.OnClickListener clickToSortDate = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            // Flip first, then sort. From the initial true, the first press sets false and takes
            // the descending branch below.
            isDateSort = !isDateSort;

            Collections.sort(monitorList, new Comparator<Object>() {

                @Override
                public int compare(Object arg0, Object arg1) {
                    EnergyMonitorModel rm1 = (EnergyMonitorModel) arg0;
                    EnergyMonitorModel rm2 = (EnergyMonitorModel) arg1;
                    if (isDateSort) {
                        // Times are compared as plain strings, so the order is by character. This
                        // matches time order only when every timestamp has the same fixed-width
                        // format.
                        return rm1.trigger_time.compareTo(rm2.trigger_time);
                    } else {
                        return rm2.trigger_time.compareTo(rm1.trigger_time);
                    }
                }
            });
            energyMonitorAdapter.notifyDataSetChanged();
        }
    };

    Button.OnClickListener clickToSortName = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            isDateSort = !isDateSort;

            Collections.sort(monitorList, new Comparator<Object>() {

                @Override
                public int compare(Object arg0, Object arg1) {
                    EnergyMonitorModel rm1 = (EnergyMonitorModel) arg0;
                    EnergyMonitorModel rm2 = (EnergyMonitorModel) arg1;
                    if (isDateSort) {
                        // Device names compare with String.compareTo, which is case-sensitive, so
                        // ASCII uppercase letters sort before lowercase ones.
                        return rm1.name.compareTo(rm2.name);
                    } else {
                        return rm2.name.compareTo(rm1.name);
                    }
                }
            });
            energyMonitorAdapter.notifyDataSetChanged();
        }
    };

    Button.OnClickListener clickToSortValue = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            isDateSort = !isDateSort;

            Collections.sort(monitorList, new Comparator<Object>() {

                @Override
                public int compare(Object arg0, Object arg1) {
                    EnergyMonitorModel rm1 = (EnergyMonitorModel) arg0;
                    EnergyMonitorModel rm2 = (EnergyMonitorModel) arg1;
                    if (isDateSort) {
                        // Values arrive as strings, so they are parsed first; comparing them as
                        // text would put "10" before "9". Double.compare ranks NaN above every
                        // number, so unparseable values go last in ascending order and first in
                        // descending.
                        return Double.compare(parseValue(rm1.value), parseValue(rm2.value));
                    } else {
                        return Double.compare(parseValue(rm2.value), parseValue(rm1.value));
                    }
                }
            });
            energyMonitorAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns NaN instead of throwing, so one malformed value does not abort the whole sort.
     */
    private static double parseValue(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Shows msg in a modal box that only the confirm button closes. The builder is kept in a field
     * and reconfigured on every call, with a fresh TextView each time.
     */
    private void showMessageDialog(String msg) {
        // A reply that arrives after the screen was closed has no window left to show on.
        if (isFinishing()) {
            return;
        }
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this);
        }
        // Not cancelable, so the back key or a tap outside does not dismiss it.
        alertDialog.setCancelable(false);
        alertDialog.setTitle("能源檢視");

        TextView tvMsg = new TextView(this);
        tvMsg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tvMsg.setTextAppearance(android.R.style.TextAppearance_Large);
        tvMsg.setText(msg);
        alertDialog.setView(tvMsg);

        alertDialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog adialog = alertDialog.create();
        // The button can only be fetched once the dialog is shown, so its click handler is
        // replaced here to dismiss the dialog.
        adialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {   // 代表 所對應到的 AlertDialog
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        adialog.show();
    }

    // 取得API資料.
    private void getOverviewData(int last_id) {
        // A cursor of 0 starts over, so earlier results are dropped. Any other cursor appends the
        // next page to what is already loaded.
        if (last_id == 0) {
            monitorList.clear();
        }

        LocalDate currentDate = LocalDate.now();

        // The window runs from seven days before today up to today, both formatted as yyyy-MM-dd.
        // On day 10 of a month the start is day 3.
        LocalDate  sevenDaysAgo = currentDate.minusDays(7);

        DateTimeFormatter pattern = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        String start_date = sevenDaysAgo.format(pattern);
        String end_date = currentDate.format(pattern);

        // Names and values are matched by position, so the two arrays must keep the same order and
        // length.
        String[] key = {"last_id", "limit", "start_date", "end_date", "user_id"};

        String[] data = {last_id + "", dataLimit + "", start_date, end_date, spfs.getString("userid", "")};
        // Both callbacks run later. The progress dialog stays up until one of them ends the chain.
        volleyNC.getApiData(key, data, "restful/mobile/ba/energy/overview", volleyResponseOverview, volleyResponseError);
    }

    // 處理overview的資料，尚有資料時繼續取得下一頁.
    private Response.Listener<String> volleyResponseOverview = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jObj = new JSONObject(response);
                boolean status = jObj.getBoolean("status");
                String message = jObj.getString("message");
                if (status) {
                    JSONArray dataArr = jObj.getJSONArray("data");
                    // The size before appending is the first inserted position. With 100 items
                    // loaded and 40 in this page, positions 100 through 139 are reported as
                    // inserted.
                    int currentItem = monitorList.size();

                    for (int i = 0; i< dataArr.length(); i++) {
                        // Every field read below, including sensors.name, is required. A missing
                        // one throws JSONException and jumps to the catch below, ending the
                        // paging.
                        JSONObject dataOBJ = dataArr.getJSONObject(i);
                        int id = dataOBJ.getInt("id");
                        String tag = dataOBJ.getString("tag");
                        String trigger_time = dataOBJ.getString("trigger_time");
                        String value = dataOBJ.getString("value");
                        String value_type = dataOBJ.getString("value_type");

                        String name = dataOBJ.getJSONObject("sensors").getString("name");

                        EnergyMonitorModel em = new EnergyMonitorModel();
                        // id is an int in the JSON but stored as a string on the model.
                        em.id = id + "";
                        em.tag = tag;
                        em.name = name;
                        em.trigger_time = trigger_time;
                        em.value = value;
                        em.value_type = value_type;

                        monitorList.add(em);
                    }

                    int itemCount = dataArr.length();
                    energyMonitorAdapter.notifyItemRangeInserted(currentItem, itemCount);

                    JSONObject meta = jObj.getJSONObject("meta");
                    boolean hasMore = meta.getBoolean("has_more");
                    // Paging continues by calling getOverviewData with the server's cursor. Each
                    // page therefore issues the next request from inside this callback until
                    // has_more is false.
                    if (hasMore) {
                        int next_cursor = meta.getInt("next_cursor");
                        getOverviewData(next_cursor);
                    } else {
                        if (progressDialog != null) {
                            // dismissAllowingStateLoss is used because this callback may arrive
                            // after the activity's state was saved, where a plain dismiss would
                            // throw.
                            progressDialog.dismissAllowingStateLoss();
                        }
                    }
                } else {
                    // When status is false, the server's own message is shown and paging stops,
                    // keeping any pages already loaded.
                    showMessageDialog(message);
                    if (progressDialog != null) {
                        progressDialog.dismissAllowingStateLoss();
                    }
                }
            } catch (JSONException e) {
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                }
                // Also reached when message, data or meta is missing from the reply.
                showMessageDialog("發生錯誤，請稍後再試!!");
            }
        }
    };

    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            // Covers network failures and error responses reported by Volley. Pages already loaded
            // stay in the list.
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
            showMessageDialog("無法取得資料，請至網路狀況良好位置，再試一次!");
        }
    };

}
