/*
 * Shows the current month's water or electricity meter readings, depending on the "key" extra the
 * screen was started with. onCreate applies edge-to-edge insets, loads a cached banner from shared
 * preferences, builds the shared head and bottom views, sets the meter type title, shows a
 * progress dialog and sends one request. The value of mod, "EnergyWater" or anything else, chooses
 * the title text, the endpoint suffix, the dialog title and the reading labels. The Volley
 * listeners fill the reading text views or show a message dialog, and both close the progress
 * dialog when they finish.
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
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.ProgressDialogFragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

public class EnergyMonitor extends AppCompatActivity {

    private SharedPreferences spfs = null;
    private UserInfo userInfo;
    private VolleyNetworkController volleyNC;

    /**
     * Static so the static decodeBase64 can read it. It is loaded from preferences in onCreate and
     * is 1.0 until then.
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
    private TextView tvDeviceCodeTitle;
    private TextView tvDeviceCode;
    private TextView tvCurrentValueTitle;
    private TextView tvCurrentValue;
    private TextView tvLastValueTitle;
    private TextView tvLastValue;
    private TextView tvNowValueTitle;
    private TextView tvNowValue;

    /**
     * Scales the banner to 360 by 49 units times density, whatever its own aspect ratio. With
     * density 2.0 the result is 720 by 98 pixels. Filtering is off, so no bilinear smoothing is
     * applied.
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
        setContentView(R.layout.energy_monitor_view);
        // Content draws under the system bars, and the inset listener pads the root view so it
        // stays clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
        // This has to be read before decodeBase64 is called below, because the banner size depends
        // on it.
        density = spfs.getFloat("density", 1.0f);

        // The banner is read from the company id, company name and "top_bar_bmp". For comid "A1"
        // and comname "X", the key is "A1Xtop_bar_bmp". An absent or empty value uses the bundled
        // drawable.
        String key = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";
        if (spfs.getString(key + "_bmp", "").length() > 0) {
            ImageView imageView = (ImageView) findViewById(R.id.image_banner);
            imageView.setImageBitmap(EnergyMonitor.decodeBase64(spfs.getString(key + "_bmp", "")));
        } else {
            ((ImageView) findViewById(R.id.image_banner)).setImageResource(R.drawable.action_bar);
        }

        // initialize sets mod, volleyNC and the views. It has to run before setClickListen,
        // getMetersData and the mod check below.
        initialize();
        setClickListen();

        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        // Keeps the same fragment from being shown a second time.
        if (!progressDialog.isAdded()) {
            progressDialog.show(getSupportFragmentManager(), "progress");
        }

        getMetersData();

        if (mod.equals("EnergyWater")) {

        } else {

        }
    }

    @Override
    public void onResume() {
        // onCreate already creates the controller, so this only rebuilds it if it has been
        // cleared.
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

        tvPageUp = (TextView) findViewById(R.id.tvPageUp);
        ((TextView) findViewById(R.id.tvTitle)).setText("能源監控");
        ((TextView) findViewById(R.id.tvTitle)).setVisibility(View.VISIBLE);

        // The starting intent has to carry extras with a "key" string. mod is read straight away
        // at the end of this method.
        Bundle extras = getIntent().getExtras();
        mod = extras.getString("key");
        func = extras.getString("func");

        tvDeviceCodeTitle = (TextView) findViewById(R.id.tvDeviceCodeTitle);
        tvDeviceCode = (TextView) findViewById(R.id.tvDeviceCode);
        tvCurrentValueTitle = (TextView) findViewById(R.id.tvCurrentValueTitle);
        tvCurrentValue = (TextView) findViewById(R.id.tvCurrentValue);
        tvLastValueTitle = (TextView) findViewById(R.id.tvLastValueTitle);
        tvLastValue = (TextView) findViewById(R.id.tvLastValue);
        tvNowValueTitle = (TextView) findViewById(R.id.tvNowValueTitle);
        tvNowValue = (TextView) findViewById(R.id.tvNowValue);

        // Only the exact value "EnergyWater" selects water. Every other value, including a
        // different case, is treated as electricity.
        if (mod.equals("EnergyWater")) {
            tvDeviceCodeTitle.setText("水錶監視");
        } else {
            tvDeviceCodeTitle.setText("電錶監視");
        }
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
     * Builds and shows a dialog that cannot be cancelled. Its title follows the meter type in mod.
     * The builder is reused between calls, and its view and button are replaced each time.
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
        if (mod.equals("EnergyWater")) {
            alertDialog.setTitle("水錶監視");
        } else {
            alertDialog.setTitle("電錶監視");
        }

        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setTextAppearance(android.R.style.TextAppearance_Large);
        textView.setText(msg);
        alertDialog.setView(textView);

        // The empty handler only makes the builder add the button. onShow then gives the button a
        // listener that dismisses the dialog, and since the dialog cannot be cancelled, that
        // button is the only way to close it.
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

    /**
     * keys and values pair up by index: mode=accumulate, year_month in yyyy-MM form, and user_id
     * from preferences. A March date gives the four-digit year followed by "-03". The path ends in
     * "water" for EnergyWater, or "electric" otherwise.
     */
    private void getMetersData() {
        LocalDate yearMonth = LocalDate.now();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM");
        String formatted = yearMonth.format(format);
        String[] keys = {"mode", "year_month", "user_id"};
        String[] values = {"accumulate", formatted, spfs.getString("userid", "")};
        String apiUrl = "";
        if(mod.equals("EnergyWater")) {
            apiUrl = "water";
        }else {
            apiUrl = "electric";
        }

        volleyNC.getApiData(keys, values, "restful/mobile/ba/energy/meters/" + apiUrl, volleyResponseMeter, volleyResponseError);
    }

    private Response.Listener<String> volleyResponseMeter = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            try {
                JSONObject rtnJson = new JSONObject(response);

                // status and message are required, and so are all five data fields when status is
                // true. A missing field throws a JSONException before any view is changed, so the
                // readings are never half-filled.
                boolean isSuccess = rtnJson.getBoolean("status");
                String rtnMsg = rtnJson.getString("message");

                if (isSuccess) {
                    JSONObject dataJson = rtnJson.getJSONObject("data");

                    String yearMonth = dataJson.getString("year_month");
                    String nowValus = dataJson.getString("month_valus");
                    String lastValus = dataJson.getString("last_month_valus");
                    String useValus = dataJson.getString("month_use_valus");
                    String valueType = dataJson.getString("value_type");

                    // The returned year_month is shown in the view named tvDeviceCode.
                    tvDeviceCode.setText(yearMonth);
                    // value_type is added to each label as the unit. For a unit U, the
                    // current-reading title becomes its text, then a line break, then "(U)".
                    if(mod.equals("EnergyWater")) {
                        tvNowValueTitle.setText("目前用水度數\n(" + valueType + ")");
                        tvLastValueTitle.setText("前期用水度數\n(" + valueType + ")");
                        tvCurrentValueTitle.setText("本期用水量(" + valueType + ")");
                    }else {
                        tvNowValueTitle.setText("目前用電度數\n(" + valueType + ")");
                        tvLastValueTitle.setText("前期用電度數\n(" + valueType + ")");
                        tvCurrentValueTitle.setText("本期用電量(" + valueType + ")");
                    }

                    // The three readings are shown exactly as the server sent them, with no
                    // parsing.
                    tvNowValue.setText(nowValus);
                    tvLastValue.setText(lastValus);
                    tvCurrentValue.setText(useValus);
                } else {
                    showMessageDialog(rtnMsg);
                }
            } catch (JSONException e) {
                showMessageDialog("發生錯誤，請稍後再試!!");
            }
            // Reached after success, after a false status and after a JSON error alike.
            // dismissAllowingStateLoss does not throw if the state has already been saved.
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
