/*
 * Shows one public-facility booking passed in through the intent's "form" extra, lists its orders
 * as selectable rows, optionally shows a QR code, and cancels the selected orders one server
 * request at a time. The selected order numbers are queued in cancelOrderList, and index 0 is
 * always the order being sent and reported. Each result dialog's confirm button drops that head
 * and sends the next order, and the activity finishes when the queue is empty. The progress dialog
 * pd is shared by the click handler and both Volley listeners.
 */
package com.ixnevan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.ixnevan.adapter.OrderPubFacilityDetailAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CommonForm;
import com.ixnevan.module.OrderPubFacilityItem;
import com.ixnevan.module.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPubFacilityDetail extends AppCompatActivity {

    /**
     * Scale factor read from preferences in onCreate, default 1; decodeBase64 uses it to size the
     * banner.
     */
    static float density = 1;

    /**
     * Decodes Base64 image bytes and scales them to 360x49 units times density without filtering,
     * so density 2.0 yields a 720x98 bitmap.
     */
    public static Bitmap decodeBase64(String input)
    {
        byte[] decodeByte= Base64.decode(input, Base64.DEFAULT);
        Bitmap temp = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
        return Bitmap.createScaledBitmap(temp,(int)(360*density),(int)(49*density),false);
    }

    private SharedPreferences spfs = null;
    private String mod = null, func = null;
    private VolleyNetworkController volleyNC = null;
    private UserInfo userInfo;
    private TextView tvPageUp, tv_order_pubfacility, tv_order_date, tv_order_time;
    private RecyclerView rv_order_list;
    private CheckBox cbAll;
    private Button btn_return, btn_cancel_order, btn_QRCode;
    /**
     * Row data behind the adapter, which holds this same list, so any change needs
     * notifyDataSetChanged.
     */
    private List<OrderPubFacilityItem> list = new ArrayList<>();
    private OrderPubFacilityDetailAdapter adapter;
    private CommonForm orderData;
    /**
     * QR content from the form; when it is empty, the QR button is hidden in setOrderData.
     */
    private String finalQRCode;
    /**
     * Queue of order numbers to cancel; its head is the order whose request is pending or whose
     * result dialog is showing.
     */
    private ArrayList<String> cancelOrderList = new ArrayList<>();
    private ProgressDialog pd = null;

    /**
     * The steps must stay in this order: setOrderData uses the adapter and QR button that
     * initialize creates, and density must be loaded before the banner is decoded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pubfacility_detail);

        // Content is laid out under the system bars, so the listener below pads the root content
        // view by the bar insets to keep views uncovered.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // 設定監聽器
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsetsCompat) -> {
            Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            return windowInsetsCompat;
        });

        // Dark status-bar icons, so they stay visible on the white bar colour set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        getWindow().setStatusBarColor(Color.WHITE);

        // 抓取首選項設定
        spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);

        density = spfs.getFloat("density",1.0f);

        // Banner key combines company id and name; a non-empty "_bmp" entry holds a Base64 image,
        // otherwise the bundled drawable is used.
        String key = spfs.getString("comid","")+spfs.getString("comname","")+"top_bar";

        if(spfs.getString(key+"_bmp","").length()>0)
            ((ImageView)findViewById(R.id.image_banner)).setImageBitmap(decodeBase64(spfs.getString(key+"_bmp","")));
        else ((ImageView)findViewById(R.id.image_banner)).setImageResource(R.drawable.action_bar);

        // 初始元件
        initialize();

        // 設定監聽器
        setClickListen();

        // 設定訂單資料
        setOrderData();
    }

    @Override
    public void onResume() {
        // The controller is recreated only if it is null; initialize already sets it on first
        // start.
        if (volleyNC == null)
            volleyNC = new VolleyNetworkController(this);

        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void initialize() {
        volleyNC = new VolleyNetworkController(this);
        // Missing company or user ids become empty strings here.
        userInfo = new UserInfo(spfs.getString("comid",""), spfs.getString("userid",""));

        // 底部元件
        new BottomView(this);

        // 頭部元件
        new HeadView(this, volleyNC, userInfo);

        tvPageUp = findViewById(R.id.tvPageUp);

        // 取得附帶資料
        Bundle bundle = getIntent().getExtras();
        mod = bundle.getString("key");
        func = bundle.getString("func");

        tv_order_pubfacility = findViewById(R.id.tv_order_pubfacility);
        tv_order_date = findViewById(R.id.tv_order_date);
        tv_order_time = findViewById(R.id.tv_order_time);
        btn_QRCode = findViewById(R.id.btn_QRCode);
        btn_return = findViewById(R.id.btn_return);
        btn_cancel_order = findViewById(R.id.btn_cancel_order);
        rv_order_list = findViewById(R.id.rv_order_list);
        cbAll = findViewById(R.id.cbAll);

        rv_order_list.setLayoutManager(new LinearLayoutManager(this));

        adapter = new OrderPubFacilityDetailAdapter(list);
        rv_order_list.setAdapter(adapter);

        // Select-all flags every row except those whose status is the cancelled/returned label, so
        // those rows are never queued, then redraws all rows.
        cbAll.setOnCheckedChangeListener((b, isD) -> {
            for (OrderPubFacilityItem item : this.list) {
                    if(!(item.status.equals("已取消/退回")))
                      item.isSelected = isD;
            }
                adapter.notifyDataSetChanged();
        });
    }

    private void setClickListen() {
        tvPageUp.setOnClickListener(clickToPageUp);

        btn_return.setOnClickListener(clickToPageUp);
        btn_cancel_order.setOnClickListener(clickToCancelOrder);
        btn_QRCode.setOnClickListener(clickToQRCode);
    }

    /**
     * Shared by the page-up text and the return button; both just close the activity.
     */
    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }

    };

    View.OnClickListener clickToQRCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showQRCodeDialog(finalQRCode);
        }
    };

    View.OnClickListener clickToCancelOrder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Cleared first so that orders from an earlier cancel run are not sent again.
            cancelOrderList.clear();
            // 抓取選取的訂單
            for (OrderPubFacilityItem item : list) {
                if (item.isSelected) {
                    cancelOrderList.add(item.orderNo);
                    Log.d("選取",item.orderNo+" "+item.time);
                }
            }

            // With nothing selected, only a toast is shown and no request is made.
            if (cancelOrderList.size() == 0) {
                Toast.makeText(OrderPubFacilityDetail.this, "請先選取要取消的預約單!", Toast.LENGTH_SHORT).show();
                return;
            }

            String[] strName = {"mode", "func","orderno","userid"};
            // Only the queue head is sent now; the rest follow one by one from the confirm button
            // in showMessageDialog.
            String[] strValue = {"PubFacility", "cancelOrder",cancelOrderList.get(0),spfs.getString("userid", null)};

            // Indeterminate and not cancelable, so the user waits until a listener closes it.
            pd = ProgressDialog.show(OrderPubFacilityDetail.this, "", "請稍候...", true, false);

            volleyNC.getPublicData(strName, strValue, "PubFacility.php", volleyResponseCancelOrder, volleyResponseError);

        }
    };

    /**
     * Closes the progress dialog, then shows the server's JSON "message" with the head order
     * number; a body that is not valid JSON shows a generic error for that order instead.
     */
    private Response.Listener<String> volleyResponseCancelOrder = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {

            Log.d("Volley", "response : " + s);

            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }

            // The head is read but not removed; it stays until the user confirms the dialog.
            String order = cancelOrderList.get(0);

            try {
                JSONObject resultObj = new JSONObject(s);
                String result = resultObj.getString("message");

                // 彈出提示
                String message = "單號:" + order + "," + result ;
                showMessageDialog(message, false);

            } catch (JSONException e) {
                e.printStackTrace();
                showMessageDialog("單號:" + order + ",發生錯誤，請稍後再試!", false);
            }
        }
    };

    /**
     * A network failure goes through the same dialog, so confirming it still moves the queue on to
     * the next order.
     */
    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }

            String message = "發生錯誤，請確認網路狀況後再試!";
            showMessageDialog(message, false);
        }
    };

    /**
     * Encodes the content as a 200x200 QR bitmap; if encoding throws WriterException, the method
     * returns without showing the dialog.
     */
    private void showQRCodeDialog(String content) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_qr_code);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        ImageView ivQRCode = dialog.findViewById(R.id.ivQRCode);
        Button btnClose = dialog.findViewById(R.id.btnClose);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);

        // Only the close button is needed in this dialog.
        btnCancel.setVisibility(View.GONE);

        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.encodeBitmap(content, BarcodeFormat.QR_CODE, 200, 200);
            ivQRCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
            return;
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The dialog cannot be dismissed without confirming, so the cancel queue advances only through
     * this button.
     */
    private void showMessageDialog(String message, boolean closePage){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle("取消公設預約");
        TextView v = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        v.setText(message);
        v.setLayoutParams(params);
        alert.setView(v);
        alert.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Drops the order just reported; this must happen before the size check, or the
                // same order would be sent again.
                cancelOrderList.remove(0);

                if (cancelOrderList.size() > 0)
                {
                    String[] strName = {"mode", "func","orderno","userid"};
                    String[] strValue = {"PubFacility", "cancelOrder",cancelOrderList.get(0),spfs.getString("userid", null)};

                    // A fresh progress dialog is shown for each queued order's request.
                    pd = ProgressDialog.show(OrderPubFacilityDetail.this, "", "請稍候...", true, false);
                    volleyNC.getPublicData(strName, strValue, "PubFacility.php", volleyResponseCancelOrder, volleyResponseError);
                }
                else finish();

                dialogInterface.cancel();
                if (closePage) finish();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Fills the rows from the serialized form. The form's time is expected as "start-end" hours,
     * so "9-11" becomes "9:00 ~ 11:00". That range is used only when the form has no sub-orders
     * and becomes its single row; otherwise each sub-order is a row with its own time.
     */
    private void setOrderData(){
        orderData = (CommonForm) getIntent().getSerializableExtra("form");
        tv_order_pubfacility.setText(orderData.getTitle());
        tv_order_date.setText(orderData.getDate());
        tv_order_time.setText(orderData.getTime());

        // 把全部訂單抓下來
        ArrayList<CommonForm> orderDataList = orderData.getAllInOneList();

        String[] time=orderData.getTime().split("-");
        String timeRange=time[0]+":00 ~ "+time[1]+":00";

        if (orderDataList.size()>0) {
            for (int i = 0; i < orderDataList.size(); i++) {
                // 抓取每筆資料出來
                CommonForm order = orderDataList.get(i);
                list.add(new OrderPubFacilityItem(order.getOrderno(), order.getTime(), order.getStatus()));
            }
        }
        else
            list.add(new OrderPubFacilityItem(orderData.getOrderno(), timeRange, orderData.getStatus()));

        // Refreshes the list once after all rows are added.
        adapter.notifyDataSetChanged();


        finalQRCode = orderData.getQRCode();

        if(finalQRCode.length()==0)
            btn_QRCode.setVisibility(View.GONE);

    }

}
