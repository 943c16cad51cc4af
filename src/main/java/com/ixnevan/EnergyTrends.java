/*
 * Shows a line chart of accumulated energy readings for a run of dates that starts today, under a
 * banner image taken from saved preferences. onCreate sets up the views and shows a progress
 * dialog, then getTrendsData sends one Volley request. volleyResponseTrends turns the reply's data
 * object into two parallel lists: dateList holds the date keys and entries holds the values, with
 * x equal to the position. setCharData builds the chart from those lists and installs
 * WeekdayColoredXAxisRenderer. That renderer reads each numeric x label back as an index into
 * dateList and draws the weekday and date in two coloured lines. Every failure path ends in a
 * modal message dialog.
 */
package com.ixnevan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.ProgressDialogFragment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EnergyTrends extends AppCompatActivity {
    private SharedPreferences spfs = null;
    private AlertDialog.Builder alertDialog = null;
    private ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance("資料處理中", false, false);
    private String mod = null;
    private String func = null;
    /**
     * Static and shared by every instance; onCreate loads it from preferences before decodeBase64
     * runs, because decodeBase64 scales by it.
     */
    static float density = 1.0F;

    private TextView tvPageUp;
    private LineChart chart;

    /**
     * dateList and entries run in parallel: the date at position i belongs to the entry whose x is
     * i, and the x-axis renderer depends on that pairing.
     */
    private List<String> dateList = new ArrayList<>();
    private List<Entry> entries = new ArrayList<>();

    private VolleyNetworkController volleyNC;
    private UserInfo userInfo;

    /**
     * Decodes Base64 image bytes and resizes the bitmap to a 360 by 49 box scaled by density, with
     * filtering off; for example, a density of 2.0 gives 720 by 98 pixels.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(decodedByte,0,decodedByte.length);
        bmp = Bitmap.createScaledBitmap(bmp, (int)(360 * density), (int)(49 * density), false);
        return bmp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.energy_trends_view);

        // 設置 edge-to-edge 顯示
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // 設置 WindowInsets 以適應系統欄位
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // 推倒主內容的邊界以避免遮擋
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
        // Density must be read before the banner is decoded below, or decodeBase64 would scale by
        // the previous or default value.
        density = spfs.getFloat("density", 1.0F);
        // The banner is stored per company under the company id and name plus "top_bar" and
        // "_bmp"; if nothing is stored, the bundled action_bar drawable is used.
        String key = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";
        if (spfs.getString(key + "_bmp", "").length() > 0) {
            ImageView imageView = findViewById(R.id.image_banner);
            Bitmap background = decodeBase64(spfs.getString(key + "_bmp", ""));
            imageView.setImageBitmap(background);
        } else {
            ImageView imageView = findViewById(R.id.image_banner);
            imageView.setImageResource(R.drawable.action_bar);
        }

        initialize();
        setClickListen();

        if(progressDialog == null) progressDialog = new ProgressDialogFragment();
        // The isAdded check stops the same fragment from being shown twice; the response and error
        // listeners dismiss it.
        if(!progressDialog.isAdded()) progressDialog.show(getSupportFragmentManager(), "progress");
        getTrendsData();
    }

    @Override
    public void onResume() {
        // Makes sure a network controller exists again when the activity returns to the
        // foreground.
        if(volleyNC == null) volleyNC = new VolleyNetworkController(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the network controller and the user identity from saved preferences, then sets up the
     * title and the chart's fixed options. The launching intent must carry extras, because mod and
     * func are read from its "key" and "func" entries.
     */
    private void initialize() {
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo(spfs.getString("comid",""), spfs.getString("userid",""));
        BottomView bottomView = new BottomView(this);
        HeadView headView = new HeadView(this, volleyNC, userInfo);
        tvPageUp = findViewById(R.id.tvPageUp);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("能源監控");
        tvTitle.setVisibility(View.VISIBLE);

        Bundle extras = getIntent().getExtras();
        mod = extras.getString("key");
        func = extras.getString("func");

        chart = findViewById(R.id.lineChart);

        Description desc = chart.getDescription();
        desc.setEnabled(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(true);
        // With touch turned off, the chart cannot be panned, zoomed or highlighted, so the labels
        // always line up with the fixed axis range set in setCharData.
        chart.setTouchEnabled(false);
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
     * Uses one shared builder. Each call replaces its title, view and button, then creates and
     * shows a new dialog.
     */
    private void showMessageDialog(String message) {
        // A reply that arrives after the screen was closed has no window left to show on.
        if (isFinishing()) {
            return;
        }
        if(alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this);
        }
        // Because the dialog cannot be cancelled, back and outside taps do nothing; only the
        // positive button closes it.
        alertDialog.setCancelable(false);
        alertDialog.setTitle("能源趨勢");
        TextView messageView = new TextView(this);
        messageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        messageView.setTextAppearance(android.R.style.TextAppearance_Large);
        messageView.setText(message);

        alertDialog.setView(messageView);
        alertDialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog dialog = alertDialog.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button btnPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // The button's listener is replaced after show, so a tap runs this explicit
                // dismiss instead of the empty listener set on the builder.
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Expects JSON with a boolean "status", a string "message" and, on success, a "data" object
     * that maps yyyy-MM-dd keys to numeric strings. "message" is read before the status is
     * checked, so if it is missing the generic error is shown even for a successful reply.
     */
    private Response.Listener<String> volleyResponseTrends = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try{
                JSONObject jsonData = new JSONObject(response);
                boolean isSuccess = jsonData.getBoolean("status");
                String msg = jsonData.getString("message");
                if(isSuccess) {
                    JSONObject trens = jsonData.getJSONObject("data");
                    // Starts at -1 so that the first key gets x 0; the x positions follow the
                    // order in which keys() yields them.
                    int n = -1;

                    for (Iterator<String> it = trens.keys(); it.hasNext(); ) {
                        String key = it.next();
                        n ++;
                        String value = trens.getString(key);
                        dateList.add(key);
                        // A value that is not a number throws NumberFormatException, which the
                        // catch below handles like a JSONException.
                        entries.add(new Entry(n, Float.parseFloat(value)));
                    }

                    setCharData();
                }else{
                    showMessageDialog(msg);
                }
            }catch (JSONException | NumberFormatException e) {
                showMessageDialog("發生錯誤，請稍後再試!!");
            }
            // Runs after the success, failure and exception paths alike; dismissAllowingStateLoss
            // also works after the activity's state has been saved.
            if(progressDialog != null) progressDialog.dismissAllowingStateLoss();
        }

    };

    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The progress dialog is dismissed before the message appears, so the two never stack.
            if(progressDialog != null) progressDialog.dismissAllowingStateLoss();
            showMessageDialog("無法取得資料，請至網路狀況良好位置，再試一次!");
        }
    };

    /**
     * Returns early when there is no data, so the chart keeps its empty state. Otherwise it styles
     * one blue series, pins the x-axis to one label per entry and rounds the y-axis up to a whole
     * hundred.
     */
    private void setCharData() {
        if (entries == null || entries.isEmpty() || dateList == null || dateList.isEmpty()) {
            return;
        }

        // 建立折線資料集
        LineDataSet dataSet = new LineDataSet(entries, "電");
        dataSet.setColor(Color.BLUE);
        dataSet.setLineWidth(2f);
        dataSet.setDrawCircles(true);
        dataSet.setCircleRadius(3f);
        dataSet.setCircleColor(Color.BLUE);
        dataSet.setDrawValues(true);
        dataSet.setDrawFilled(false);

        // 更新圖表數據
        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setLabelRotationAngle(0f);
        xAxis.setCenterAxisLabels(false);
        // With seven entries the axis runs from 0 to 6 and forcing seven labels puts one label on
        // each integer x, which the renderer then maps to a date.
        xAxis.setAxisMinimum(0);
        xAxis.setAxisMaximum(entries.size() - 1);
        xAxis.setLabelCount(entries.size(), true); // 確保顯示每一個點的所有分類信息

        // The extra bottom space makes room for the two-line labels drawn by the renderer.
        chart.setExtraBottomOffset(20f);  // 底部空間增加
        xAxis.setYOffset(10f); // 分類標籤與軸線的垂直偏移

        chart.setExtraRightOffset(20f); // 设置右侧空间以确保最后一个点完整显示

        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // 在这里格式化 x 轴标签
                int index = (int) value;
                // The renderer parses this text back with Float.parseFloat outside its try block,
                // so it must stay a plain number.
                return String.valueOf(index); // 返回格式化的字符串
            }
        });

        // 設置自定義標籤顯示
        WeekdayColoredXAxisRenderer renderer = new WeekdayColoredXAxisRenderer(
                chart.getViewPortHandler(),
                chart.getXAxis(),
                chart.getTransformer(YAxis.AxisDependency.LEFT),
                dateList
        );
        chart.setXAxisRenderer(renderer);

        YAxis yLeft = chart.getAxisLeft();
        // Starting at 0 keeps the maximum at no less than 0 even when every value is negative.
        float maxY = 0f;
        for (Entry entry : entries) {
            maxY = Math.max(maxY, entry.getY());
        }

        // Adds one spare hundred above the rounded-up peak: a peak of 250 gives ceil(2.5)=3, then
        // 4, so the maximum is 400; a peak of exactly 300 also gives 400; a peak of 0 gives 100.
        float niceMax = (float)((Math.ceil(maxY / 100.0f) + 1.0f) * 100.0f);
        yLeft.setAxisMinimum(0f);
        yLeft.setAxisMaximum(niceMax);
        // Five forced labels over 0 to niceMax fall on quarters; with a maximum of 400 they are 0,
        // 100, 200, 300 and 400, which matches the granularity set below.
        yLeft.setLabelCount(5, true); // 設置為固定 5 個標籤（包括最大和最小值）
        yLeft.setGranularity(niceMax / 4f); // 計算標籤間隔来設置為均等分配

        yLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // 在這裡格式化 Y 軸標籤
                return String.valueOf((int)value);
            }
        });

        // 更新圖表設置
        chart.setAutoScaleMinMaxEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getDescription().setEnabled(false);  // 禁用描述
        chart.getLegend().setTextSize(12f);        // 設置圖例文字大小

        chart.invalidate();
    }

    /**
     * Replaces each x label with the weekday and the MM/dd date of the matching dateList entry. It
     * holds the same list object as the activity, so later changes to that list are seen on
     * redraw.
     */
    public class WeekdayColoredXAxisRenderer extends XAxisRenderer {
        private List<String> dateList;

        private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        private SimpleDateFormat out = new SimpleDateFormat("MM/dd", Locale.TAIWAN);

        public WeekdayColoredXAxisRenderer(
                ViewPortHandler viewPortHandler,
                XAxis xAxis,
                Transformer trans,
                List<String> dateList) {
            super(viewPortHandler, xAxis, trans);
            this.dateList = dateList;
        }

        /**
         * The anchor and angle are ignored: every line is drawn at x, one text size lower per
         * line, plus 10 pixels.
         */
        @Override
        protected void drawLabel(
                Canvas c,
                String formattedLabel,
                float x,
                float y,
                MPPointF anchor,
                float angle) {

            // 將標籤文字轉換為數據集索引
            int dataIndex = (int)Float.parseFloat(formattedLabel);

            // 取得該索引對應的日期
            if (dataIndex >= 0 && dataIndex < dateList.size()) {
                String text = "";
                String startDate = dateList.get(dataIndex);

                // 轉換日期字串
                int color = mXAxis.getTextColor(); // 預設顏色
                try {
                    Date date = sdf.parse(startDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

                    String weekday = getWeek(dayOfWeek);
                    // The first line is the weekday character from getWeek in parentheses; the
                    // second is the date as MM/dd.
                    text = "(" + weekday + ")\n" + out.format(date);

                    // 根据星期几改变字体颜色
                    switch (dayOfWeek) {
                        // Saturday labels are green and Sunday labels are red; all other days are
                        // black.
                        case Calendar.SATURDAY:
                            color = Color.parseColor("#4CAF50");
                            break;
                        case Calendar.SUNDAY:
                            color = Color.RED;
                            break;
                        default:
                            color = Color.BLACK;
                            break;
                    }

                } catch (Exception e) {
                    // 解析失敗時不顯示文字
                    text = "";
                }


                // 設置字體顏色
                mAxisLabelPaint.setColor(color);

                // 分行繪製文字
                String[] lines = text.split("\n");
                float lineHeight = mAxisLabelPaint.getTextSize();

                for (int i = 0; i < lines.length; i++) {
                    c.drawText(lines[i],
                            x,
                            y + (lineHeight * i) + 10,
                            mAxisLabelPaint
                    );
                }
            }
        }

        /**
         * Maps a Calendar day-of-week constant to its one-character weekday; any other value gives
         * an empty string.
         */
        private String getWeek(int index) {
            String week = "";
            switch (index) {
                case Calendar.SUNDAY:
                    week = "日";
                    break;
                case Calendar.MONDAY:
                    week = "一";
                    break;
                case Calendar.TUESDAY:
                    week = "二";
                    break;
                case Calendar.WEDNESDAY:
                    week = "三";
                    break;
                case Calendar.THURSDAY:
                    week = "四";
                    break;
                case Calendar.FRIDAY:
                    week = "五";
                    break;
                case Calendar.SATURDAY:
                    week = "六";
                    break;
                default:
            }
            return week;
        }
    }

    /**
     * Asks the trends endpoint for accumulated data starting today, formatted as yyyy-MM-dd, for
     * the saved user id. The key and value arrays are paired by position, and the reply goes to
     * volleyResponseTrends or volleyResponseError.
     */
    private void getTrendsData() {
        final String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        String[] paramKey = {"mode", "start_date", "user_id"};
        String[] paramValue = {"accumulate", today, spfs.getString("userid", "")};
        volleyNC.getApiData(paramKey, paramValue, "restful/mobile/ba/energy/trends", volleyResponseTrends, volleyResponseError);
    }
}
