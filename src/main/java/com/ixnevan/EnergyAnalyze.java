/*
 * Shows the current month's water or electricity total for the signed-in user as a pie chart.
 * onCreate applies edge-to-edge insets, loads a cached banner from shared preferences, builds the
 * shared head and bottom views, shows a progress dialog and sends one request. The Volley
 * listeners turn the reply into chart slices or a message dialog, and both close the progress
 * dialog when they finish. The entries list is filled by the response listener and read by
 * setCharData. The static density must be loaded before decodeBase64 runs, because it sets the
 * banner size.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.ProgressDialogFragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnergyAnalyze extends AppCompatActivity {

    private SharedPreferences spfs = null;
    private UserInfo userInfo;
    private VolleyNetworkController volleyNC;

    /**
     * Static so the static decodeBase64 can read it. It holds the stored "density" preference, is
     * 1.0 until onCreate loads it, and is shared by every instance of this class.
     */
    static float density = 1.0f;

    private AlertDialog.Builder alertDialog = null;
    /**
     * Built with the activity object, before onCreate runs. It is shown while the request is
     * pending and dismissed by whichever listener answers.
     */
    private ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance("資料處理中", false, false);

    private String mod = null;
    private String func = null;

    private TextView tvPageUp;
    private PieChart pieChart;

    /**
     * One slice per key in the reply's data object. The list is never cleared here, so every
     * successful reply appends to what it already holds.
     */
    private List<PieEntry> entries = new ArrayList<>();

    /**
     * Scales the decoded image to 360 by 49 units times density, whatever its own aspect ratio.
     * With density 2.75 the result is 990 by 134 pixels, because the cast truncates 134.75.
     * Filtering is off, so the scaling uses no bilinear smoothing.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);

        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        int newWidth = (int) (360 * density);
        int newHeight = (int) (49 * density); // 按照比例调整高度
        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

        return bitmap;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.energy_analyze_view);
        // Content now draws under the system bars. The listener below pads the root content view
        // by the bar insets to keep it clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Dark status-bar icons on a white status bar so that they stay readable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
        // This has to be read before decodeBase64 is called below, because the banner size depends
        // on it.
        density = spfs.getFloat("density", 1.0f);

        // Joins the company id, the company name and a fixed suffix. For comid "A1" and comname
        // "X", the image is read from "A1Xtop_bar_bmp". An absent or empty value falls back to the
        // bundled drawable.
        String key = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";
        if (spfs.getString(key + "_bmp", "").length() > 0) {
            ImageView imageView = (ImageView) findViewById(R.id.image_banner);
            imageView.setImageBitmap(EnergyAnalyze.decodeBase64(spfs.getString(key + "_bmp", "")));
        } else {
            ((ImageView) findViewById(R.id.image_banner)).setImageResource(R.drawable.action_bar);
        }

        // initialize has to come first. setClickListen uses the tvPageUp view it looks up, and
        // getAnalyzeData uses the volleyNC it creates.
        initialize();
        setClickListen();

        // Fallback in case newInstance returned null. The isAdded check stops the same fragment
        // from being shown twice.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        if (!progressDialog.isAdded()) {
            progressDialog.show(getSupportFragmentManager(), "progress");
        }

        getAnalyzeData();
    }

    @Override
    public void onResume() {
        // initialize already creates the controller during onCreate, so this only rebuilds it if
        // it has been cleared.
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

        // Missing company or user ids become empty strings.
        userInfo = new UserInfo(spfs.getString("comid", ""), spfs.getString("userid", ""));

        new BottomView(this);
        new HeadView(this, volleyNC, userInfo);

        tvPageUp = (TextView) findViewById(R.id.tvPageUp);
        ((TextView) findViewById(R.id.tvTitle)).setText("能源監控");
        ((TextView) findViewById(R.id.tvTitle)).setVisibility(View.VISIBLE);

        // Expects the starting intent to carry extras. The "key" and "func" strings are stored in
        // mod and func.
        Bundle extras = getIntent().getExtras();
        mod = extras.getString("key");
        func = extras.getString("func");

        pieChart = findViewById(R.id.pieChart);
        // The hole at 60 percent of the radius and the translucent ring at 65 percent leave the
        // slices as a ring. Touch rotation is off, and the legend lists the slice labels.
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleRadius(60f);
        pieChart.setTransparentCircleRadius(65f);
        pieChart.setDrawCenterText(false);
        pieChart.setCenterTextSize(16f);
        pieChart.getDescription().setEnabled(false);
        pieChart.setRotationEnabled(false);
        Legend l = pieChart.getLegend();
        l.setEnabled(true);

    }

    private void setClickListen() {
        tvPageUp.setOnClickListener(clickToPageUp);
    }

    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Builds and shows a dialog that cannot be cancelled, with msg in large text. The single
     * builder is kept between calls, and its view and button are replaced each time.
     */
    private void showMessageDialog(String msg) {
        // A reply that arrives after the screen was closed has no window left to show on.
        if (isFinishing()) {
            return;
        }
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this);
        }
        alertDialog.setCancelable(false);
        alertDialog.setTitle("能源分析");

        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setTextAppearance(android.R.style.TextAppearance_Large);
        textView.setText(msg);
        alertDialog.setView(textView);

        // The empty handler is only there so the builder adds the button. In onShow the button
        // gets its own listener, which dismisses the dialog. Since the dialog cannot be cancelled,
        // this button is the only way to close it.
        alertDialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDlg = alertDialog.create();
        alertDlg.setOnShowListener(new DialogInterface.OnShowListener() {
                                       @Override
                                       public void onShow(DialogInterface dialog) {
                                           Button confirm = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                           confirm.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   dialog.dismiss();
                                               }
                                           });
                                       }
                                   }
        );
        alertDlg.show();
    }

    private void setCharData() {
        // The colours are given to the slices in order. With more than five entries, the chart
        // library starts again from the first colour.
        int[] colors = {
                Color.parseColor("#4CAF50"),
                Color.parseColor("#6FA7E4"),
                Color.parseColor("#E0E000"),
                Color.parseColor("#E000E0"),
                Color.parseColor("#00E0E0")
        };

        // With no entries the chart is left as it was, so it keeps showing its empty-data state.
        if (entries != null && !entries.isEmpty()) {
            PieDataSet dataSet = new PieDataSet(entries, "");

            // 設置圓餅的顏色
            dataSet.setColors(colors);
            dataSet.setDrawValues(true); // 顯示每個扇形的數值
            dataSet.setSliceSpace(2f); // 扇形邊界
            PieData data = new PieData(dataSet);

            // invalidate redraws the chart with the new data at once.
            pieChart.setData(data);
            pieChart.invalidate();
        }

    }

    /**
     * The keys and values arrays pair up by index: mode=accumulate, year_month in yyyy-MM form,
     * and user_id from preferences. For a date in March, year_month is the four-digit year
     * followed by "-03".
     */
    private void getAnalyzeData() {
        LocalDate yearMonth = LocalDate.now();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM");
        String formatted = yearMonth.format(format);
        String[] keys = {"mode", "year_month", "user_id"};
        String[] values = {"accumulate", formatted, spfs.getString("userid", "")};

        volleyNC.getApiData(keys, values, "restful/mobile/ba/energy/analysis", volleyResponseAnalyze, volleyResponseError);
    }

    private Response.Listener<String> volleyResponseAnalyze = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            try {
                JSONObject rtnJson = new JSONObject(response);

                // status and message are both required, and so is data when status is true. If any
                // of them is missing, a JSONException is thrown and the generic error dialog is
                // shown.
                boolean isSuccess = rtnJson.getBoolean("status");
                String rtnMsg = rtnJson.getString("message");

                if (isSuccess) {
                    JSONObject dataJson = rtnJson.getJSONObject("data");

                    // Each data key becomes a slice label and its value becomes the slice size.
                    // For example, {"A":"12.5","B":"7"} gives a slice of 12.5 labelled A and a
                    // slice of 7 labelled B. getString also turns a JSON number into text for
                    // parseFloat.
                    Iterator<String> v = dataJson.keys();
                    while (v.hasNext()) {
                        String key = v.next();
                        String value = dataJson.getString(key);

                        // parseFloat throws NumberFormatException for non-numeric values, which
                        // the catch below handles alongside JSONException.
                        float floatValue = Float.parseFloat(value);

                        // If a later value fails to parse, the slices already added stay in
                        // entries, but setCharData is never reached.
                        entries.add(new PieEntry(floatValue, key));
                    }
                    setCharData();
                } else {
                    showMessageDialog(rtnMsg);
                }
            } catch (JSONException | NumberFormatException e) {
                showMessageDialog("發生錯誤，請稍後再試!!");
            }
            // Reached after success, after a false status and after a parse error alike.
            // dismissAllowingStateLoss does not throw if the activity's state has already been
            // saved.
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
        }
    };

    /**
     * Network or server failure: the progress dialog is closed before the message is shown.
     */
    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
            showMessageDialog("無法取得資料，請至網路狀況良好位置，再試一次!");
        }
    };

}
