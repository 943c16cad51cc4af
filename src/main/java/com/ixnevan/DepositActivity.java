/*
 * Runs a three-step screen for buying points: entering an amount, confirming it with its fee, then
 * showing payment barcodes. onCreate loads saved preferences and a banner, then initialize binds
 * the views and asks the server for the user's fee settings through volleyResponseFee. The OK and
 * Cancel listeners move the shared steps counter between 0 and 2, and setStepsShow redraws the
 * matching panel each time it changes. Confirming step 1 sends a second request, whose reply
 * volleyResponseBarCode turns into three Code 39 images. Both requests share one progress dialog
 * and one error listener.
 */
package com.ixnevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.ReceptionSelect;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivity  extends AppCompatActivity {
    VolleyNetworkController volleyNC;
    UserInfo userInfo;

    private ImageButton btnClose;
    Handler handler;

    private TextView tvBankAccount;
    private TextView tvUserAccount;
    private TextView tvUserName;
    private TextView tvDoorNo;
    private TextView tvFeeType;
    private TextView tvFeeValue;
    private TextView tvMoneyValue;
    private TextView tvDepositValue;
    private TextView tvFeeShow;
    private TextView tvMoneyTotal;
    private TextView tvDeadLine;
    private TextView tvBarCode1;
    private TextView tvBarCode2;
    private TextView tvBarCode3;
    private EditText etMoneyValue;

    private LinearLayout linearLayout1;
    private LinearLayout linearLayout2;
    private LinearLayout linearLayout3;

    private ImageButton imbtnOK;
    private ImageButton imbtnCancel;
    private ImageView ivBarCode1;
    private ImageView ivBarCode2;
    private ImageView ivBarCode3;

    private SharedPreferences spfs =null;
    private ProgressDialog pd = null;

    /**
     * Current page: 0 enters the amount, 1 confirms it, 2 shows barcodes; setStepsShow reads it to
     * pick the visible layout.
     */
    private int steps;
    /**
     * Comes from the server's handling_fee field; 1 adds the fee on top, and any other value takes
     * it out of the amount.
     */
    private int handling_fee_type;
    private int handling_fee_money = 0;
    /**
     * Holds the amount only after it passes the minimum check on step 0; steps 1 and 2 use this
     * value, not the text field.
     */
    private int buyMoney =0;
    /**
     * Upper limit on one deposit; it is shown on the input page and enforced as the user types.
     */
    private int maxMoney =5000;   //儲值最大金額
    /**
     * Lower limit, checked only when OK is pressed on step 0, not while typing.
     */
    private int minMoney =100;    //儲值最小金額

    private Dialog alert = null;

    private ImageView imageSteps;

    /**
     * Static, so the value read in onCreate is what decodeBase64 uses when it scales the image.
     */
    static float density = 1.0f;

    /**
     * Decodes a Base64 image and stretches it to 360 by 49 units times density, ignoring aspect
     * ratio; with density 2.0 the result is 720 by 98 pixels. Returns null when the bytes do not
     * form an image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);    //Base64解碼
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        if (bitmap == null) return null;
        Bitmap background = Bitmap.createScaledBitmap(bitmap, (int) (360 * density), (int) (49 * density), false);
        return background;
    }

    /**
     * EventBus calls this on the main thread; it closes the dialog held in alert if one is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(ReceptionSelect event) {
        Integer.parseInt(event.getMessage());

        if (alert != null)
            alert.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit);

        // The window draws behind the system bars, so the listener below pads the content by the
        // bar insets to keep views out from under them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        spfs = this.getSharedPreferences("com.ixnevan.prefs", Activity.MODE_PRIVATE);
        // density must be set before decodeBase64 runs on the next lines.
        density = spfs.getFloat("density", 1f);
        // The banner is saved under a key built from the company id, company name and "top_bar",
        // with "_bmp" added below.
        String fileName = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";

        ImageView topImage = (ImageView) findViewById(R.id.image_banner);
        topImage.setImageBitmap(decodeBase64(spfs.getString(fileName + "_bmp", "")));

        // initialize ends by calling setStepsShow, so steps has to be 0 before it runs.
        steps =0;
        initialize();
        setClickListen();
    }
    /**
     * Creates the network controller, starts the fee request, then binds every view and the amount
     * watcher. Volley delivers replies on the main thread, so volleyResponseFee runs only after
     * this method returns, when the views it fills are already bound.
     */
    private void initialize(){
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo();
        BottomView bottomV = new BottomView(this);
        HeadView headV = new HeadView(this,volleyNC,userInfo);

        // The progress dialog is created once and reused; each response listener cancels it.
        if (pd == null)
            pd =ProgressDialog.show(this, null, getString(R.string.dataProcessing));//顯示進度條
        else
            pd.show();

        String [] nodeNameArray = new String[] {"mode", "user_id"};
        // Mode "add_money" asks AddPoint.php for the user's name, bank account, group id and fee
        // settings for this user id.
        String [] valueArray = new String[] {"add_money", spfs.getString("userid", "")};
        volleyNC.getFeatureData2(nodeNameArray, valueArray, "AddPoint.php", volleyResponseFee, volleyResponseError);

        imageSteps = (ImageView)findViewById(R.id.imageSteps);
        ivBarCode1 = (ImageView)findViewById(R.id.ivBarCode1);
        ivBarCode2 = (ImageView)findViewById(R.id.ivBarCode2);
        ivBarCode3 = (ImageView)findViewById(R.id.ivBarCode3);
        imbtnOK = (ImageButton)findViewById(R.id.imbtnOK);
        imbtnCancel = (ImageButton)findViewById(R.id.imbtnCancel);
        btnClose = (ImageButton)findViewById(R.id.btnClose);

        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);

        tvFeeType = (TextView) findViewById(R.id.tvFeeType);
        tvFeeValue = (TextView) findViewById(R.id.tvFeeValue);
        tvDoorNo = (TextView) findViewById(R.id.tvDoorNo);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserAccount = (TextView) findViewById(R.id.tvUserAccount);
        tvBankAccount = (TextView) findViewById(R.id.tvBankAccount);

        tvDepositValue = (TextView) findViewById(R.id.tvDepositValue);
        tvMoneyValue = (TextView) findViewById(R.id.tvMoneyValue);
        tvFeeShow = (TextView) findViewById(R.id.tvFeeShow);
        tvMoneyTotal = (TextView) findViewById(R.id.tvMoneyTotal);
        tvBarCode1 = (TextView) findViewById(R.id.tvBarCode1);
        tvBarCode2 = (TextView) findViewById(R.id.tvBarCode2);
        tvBarCode3 = (TextView) findViewById(R.id.tvBarCode3);
        tvDeadLine = (TextView) findViewById(R.id.tvDeadLine);
        etMoneyValue = (EditText) findViewById(R.id.etMoneyValue);
        TextView tvMaxMoney = (TextView) findViewById(R.id.tvMaxMoney);
        // The limit labels show the field values, so changing maxMoney or minMoney changes the
        // page text as well.
        tvMaxMoney.setText(""+maxMoney);
        TextView tvMinMoney = (TextView) findViewById(R.id.tvMinMoney);
        tvMinMoney.setText(""+minMoney);

        tvUserName.setText(spfs.getString("username", ""));

        etMoneyValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is above 0 only when characters were typed or pasted, so deleting text
                // never triggers the check.
                if (count > 0) {
                    if ((""+s).length() > 0) {
                            int v = Integer.parseInt("" + s);
                            // Example: typing a 0 after 600 gives 6000, which is above 5000, so a
                            // dialog appears and the text is replaced. Replacing it fires this
                            // method again with 5000, which is not above the limit, so the reset
                            // does not repeat.
                            if (v > maxMoney) {
                                showMessageDialog("超過儲值金額上限!!",false);
                                etMoneyValue.setText("5000");
                            }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("點數儲值");
        tvTitle.setVisibility(View.VISIBLE);

        setStepsShow();
    }
    /**
     * The close button shares the OK listener, so what it does depends on steps; on step 2, where
     * OK and Cancel are hidden, it ends the activity.
     */
    private void setClickListen(){
        TextView tvPageUp = (TextView) findViewById(R.id.tvPageUp);
        tvPageUp.setOnClickListener(clickToPageUp);
        imbtnOK.setOnClickListener(clickToOK);
        imbtnCancel.setOnClickListener(clickToCancel);
        btnClose.setOnClickListener(clickToOK);

    }
    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DepositActivity.this.finish();
        }
    };
    /**
     * Step 0 checks the typed amount and moves on; step 1 asks for confirmation; step 2 closes the
     * screen. Example with minMoney 100: an entry of 50 shows a dialog and stays on step 0, while
     * 300 sets buyMoney to 300 and shows step 1.
     */
    View.OnClickListener clickToOK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //手機螢幕觸碰完成
                if (steps ==0){
                    if (etMoneyValue.getText().toString().trim().length()==0) {
                        Toast.makeText(DepositActivity.this, "請輸入儲值金額", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int moneyV = Integer.parseInt(etMoneyValue.getText().toString().trim());
                    if (moneyV < minMoney) {
                        showMessageDialog("儲值金額不能少於"+minMoney+"!!",false);
                        return;
                    }else
                        buyMoney = moneyV;

                    steps++;
                    setStepsShow();
                }else if (steps ==1){
                    // 第2步按確定
                    showConfirmDialog();
                }else {
                    DepositActivity.this.finish();
                }

        }
    };

    /**
     * Cancel closes the screen on step 0 and goes back from step 1 to step 0, where the typed
     * amount is still in the field. On step 2 it does nothing, and the button is hidden there
     * anyway.
     */
    View.OnClickListener clickToCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //手機螢幕觸碰取消
            if (steps ==0){
                DepositActivity.this.finish();
            }else if (steps ==1){
                steps--;
                setStepsShow();
            }
        }
    };
    /**
     * Handles the fee reply. A status of 1 fills the account labels and fee fields; any other
     * status shows the server's error in a dialog that ends the activity with result code 1 once
     * confirmed.
     */
    private Response.Listener<String> volleyResponseFee = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject restdata = new JSONObject(response);
                int status = restdata.getInt("status");
                 if (status==1){
                     JSONObject result = restdata.getJSONObject("result");
                     String userName = result.getString("username");
                     String bankAccount = result.getString("bank_account");
                     String groupID = result.getString("groupid");
                     handling_fee_type = result.getInt("handling_fee");
                     try {
                         // A missing or non-numeric handling_fee_money counts as a fee of 0, so
                         // the fee math in setStepsShow still works.
                         handling_fee_money =  result.getInt("handling_fee_money");
                     } catch (Exception e) {
                         handling_fee_money = 0;
                     }
                     // getString turns a JSON null into the text "null", so it is replaced with an
                     // empty label.
                     if (bankAccount.equals("null"))
                         bankAccount ="";

                     tvBankAccount.setText(bankAccount);
                     tvDoorNo.setText(groupID);
                     if (handling_fee_type ==1)
                        tvFeeType.setText("外加");
                     else
                        tvFeeType.setText("內含");

                     tvFeeValue.setText(handling_fee_money+"");
                     tvFeeShow.setText(handling_fee_money+"");
                     tvUserAccount.setText(userName);

                 }else {
                     String get_rslt = restdata.getString("error");
                     showMessageDialog(get_rslt,true);
                 }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Placed after the try, so the progress dialog closes whether the reply parsed or
            // threw JSONException.
            if (pd != null) {
                if (pd.isShowing())
                    pd.cancel();
            }
        }
    };
    /**
     * Handles the create_barcode reply. A status of 1 puts three barcode strings and a deadline on
     * the step 2 page; otherwise the server's error appears as a toast and the screen stays on
     * step 2.
     */
    private Response.Listener<String> volleyResponseBarCode = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject restdata = new JSONObject(response);
                int status = restdata.getInt("status");
                if (status==1){
                    JSONObject result = restdata.getJSONObject("result");

                    String barCode1 = result.getString("barcode_1");
                    String barCode2 = result.getString("barcode_2");
                    String barCode3 = result.getString("barcode_3");
                    String deadLine = result.getString("deadline");

                    tvBarCode1.setText(barCode1);
                    tvBarCode2.setText(barCode2);
                    tvBarCode3.setText(barCode3);

                    // 以 Code 39 格式產生條碼圖
                    try {
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.encodeBitmap(barCode1, BarcodeFormat.CODE_39, 800, 200);
                        ivBarCode1.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    try {
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.encodeBitmap(barCode2, BarcodeFormat.CODE_39, 800, 200);
                        ivBarCode2.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    try {
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.encodeBitmap(barCode3, BarcodeFormat.CODE_39, 800, 200);
                        ivBarCode3.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    tvDeadLine.setText(deadLine);

                }else {
                    String get_rslt = restdata.getString("error");
                    Toast.makeText(DepositActivity.this, get_rslt, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (pd != null) {
                if (pd.isShowing())
                    pd.cancel();
            }
        }
    };
    /**
     * Hides all three panels and then shows the one for the current step, so exactly one is
     * visible for steps 0 to 2.
     */
    private void setStepsShow(){
        linearLayout1.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.GONE);
        linearLayout3.setVisibility(View.GONE);

        if (steps ==0){
            linearLayout1.setVisibility(View.VISIBLE);
            imageSteps.setImageResource(R.drawable.step01);

        }else if (steps ==1){
            linearLayout2.setVisibility(View.VISIBLE);
            imageSteps.setImageResource(R.drawable.step02);

            // tvMoneyValue and tvMoneyTotal both show the entered amount whatever the fee type;
            // only tvDepositValue takes the fee into account.
            tvMoneyValue.setText(buyMoney+"");
            tvMoneyTotal.setText(buyMoney+"");

            // Example with buyMoney 1000 and a fee of 15: fee type 1 shows 1000 as the deposit,
            // and any other type shows 1000 - 15 = 985.
            if(handling_fee_type==1){
                tvDepositValue.setText(buyMoney +"");
            }else {
                int receivablesValue = buyMoney - handling_fee_money;
                tvDepositValue.setText(receivablesValue +"");
            }

        }else if (steps ==2) {
            linearLayout3.setVisibility(View.VISIBLE);
            // No step goes back from 2, so the buttons stay hidden for the rest of this activity.
            imbtnCancel.setVisibility(View.GONE);
            imbtnOK.setVisibility(View.GONE);
            imageSteps.setImageResource(R.drawable.step03);
        }
    }
    /**
     * Builds a dialog with a text field. The positive button's listener is replaced in onShow,
     * after the dialog exists, so the click goes to the code there and not to the empty builder
     * listener.
     */
    private void showInputDialog(String titleMSG){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(titleMSG);
        // 建立輸入的EditText元件
        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setView(input);

        dialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hides the keyboard before cancelling so it does not stay open after the dialog
                // closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.cancel();
            }
        });
        final AlertDialog alert = dialog.create();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button btn = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        alert.dismiss();
                    }
                });
            }
        });
        alert.show();
    }
    /**
     * Shows a message that can only be closed with its button. When rslt is true, that button also
     * sets result code 1 and finishes the activity.
     */
    private void showMessageDialog(String msgString,boolean rslt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("點數儲值");
        builder.setCancelable(false);

        // Copied to a final local so the anonymous click listener can read it.
        final boolean endFunction = rslt;

        TextView tv = new TextView(this);
        LinearLayout.LayoutParams get_lp = new LinearLayout.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tv.setText(msgString);
        tv.setLayoutParams(get_lp);
        builder.setView(tv);

        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                if (endFunction){
                    setResult(1);
                    finish();
                }
            }
        });

        //顯示對話盒
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Asks the user to confirm before barcodes are made. Confirming moves to step 2 and sends the
     * request; cancelling closes the whole activity instead of going back to step 1.
     */
    private void showConfirmDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注意:");
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams get_lp = new LinearLayout.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tv.setText(R.string.depositConfirm);
        tv.setLayoutParams(get_lp);
        builder.setView(tv);
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The step 2 page is shown before the request goes out, so its labels stay empty
                // until volleyResponseBarCode fills them.
                steps++;
                setStepsShow();

                if (pd == null)
                    pd =ProgressDialog.show(DepositActivity.this, null, getString(R.string.dataProcessing));//顯示進度條
                else
                    pd.show();
                String [] nodeNameArray = new String[] {"mode", "user_id", "money"};
                // Sends buyMoney, the amount checked on step 0, not whatever is now typed in the
                // text field.
                String [] valueArray = new String[] {"create_barcode", spfs.getString("userid", ""), buyMoney+""};
                volleyNC.getFeatureData2(nodeNameArray, valueArray, "AddPoint.php", volleyResponseBarCode, volleyResponseError);

                dialogInterface.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

   /**
    * Shared by both requests. It replaces the network controller with a new one, closes the
    * progress dialog and shows the error message in a long toast; the step is not changed.
    */
   private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            volleyNC = new VolleyNetworkController(DepositActivity.this);

            if (pd != null) {
                if (pd.isShowing())
                    pd.cancel();
            }
            Toast.makeText(DepositActivity.this, "發生錯誤，請聯絡服務人員!"+ "(" + error.getMessage() + ")", Toast.LENGTH_LONG).show();

        }
    };
    @Override
    public void onResume() {
        // Creates a controller only when none exists; onCreate already made one, so normally this
        // keeps the existing instance.
        if (volleyNC == null)
            volleyNC = new VolleyNetworkController(this);

        super.onResume();
    }
}
