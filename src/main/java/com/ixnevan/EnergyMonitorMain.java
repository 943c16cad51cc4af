/*
 * Shows the energy monitoring menu: a banner image, header and footer bars, and five feature
 * buttons that each open another screen. onCreate sets up the edge-to-edge layout and the white
 * status bar. It reads the saved screen density and banner from shared preferences. It then calls
 * initialize to bind views and read the launching intent's extras, and setClickListen to attach
 * handlers to those views, so the order of those two calls matters. Each feature handler starts an
 * activity with a bundle whose "key" names the chosen feature.
 */
package com.ixnevan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.UserInfo;

public class EnergyMonitorMain extends AppCompatActivity {
    /**
     * Scale factor used by decodeBase64. It is static and is overwritten from preferences in
     * onCreate before the banner is decoded.
     */
    static float density = 1;
    
    private SharedPreferences spfs = null;
    private String mod = null;
    private String func = null;

    private Button btFeatureBtn01, btFeatureBtn02, btFeatureBtn03, btFeatureBtn04, btFeatureBtn05, btFeatureBtn06;
    private TextView tvPageUp;

    private VolleyNetworkController volleyNC;
    private UserInfo userInfo;

    private ProgressDialog pd = null;

    /**
     * Decodes a Base64 image and stretches it to 360 by 49 times density, truncating each side
     * with the int cast. At density 1.5 the result is 540 by 73, since 73.5 is cut down. The
     * source's aspect ratio is not kept.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        Bitmap result = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        return Bitmap.createScaledBitmap(result, (int) (360 * density), (int) (49 * density), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.featurebuttonview);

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
        // Must run before decodeBase64 below, which reads this static value. Without a stored
        // value the banner is scaled with density 1.
        density = spfs.getFloat("density", (float) 1.0);
        // The banner is stored per company under a key built from company id, company name and a
        // fixed suffix. When no non-empty string is stored there, the bundled drawable is shown
        // instead.
        String keyBMP = spfs.getString("comid", "")+spfs.getString("comname", "")+"top_bar";
        if (spfs.getString(keyBMP+"_bmp", "").length() > 0) {
            String d = spfs.getString(keyBMP+"_bmp", "");
            ((ImageView)findViewById(R.id.image_banner)).setImageBitmap(decodeBase64(d));
        } else {
            ((ImageView)findViewById(R.id.image_banner)).setImageResource(R.drawable.action_bar);
        }

        initialize();
        setClickListen();
    }

    @Override
    public void onResume() {
        // initialize already creates the controller in onCreate, so this only builds one if the
        // field was cleared after that.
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

        // Created before HeadView, which receives it together with userInfo.
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo(spfs.getString("comid", ""), spfs.getString("userid", ""));

        // Bottom bar -----
        new BottomView(this);
        new HeadView(this, volleyNC, userInfo);
        // Bottom bar -----

        tvPageUp = (TextView)findViewById(R.id.tvPageUp);
        (((TextView)findViewById(R.id.tvTitle))).setText("能源監控");
        ((TextView)findViewById(R.id.tvTitle)).setVisibility(View.VISIBLE);

        // getExtras returns null when the intent has no extras, and the next line would then
        // throw, so callers must start this screen with a bundle. A missing key only leaves mod or
        // func null.
        Bundle bData = this.getIntent().getExtras();
        mod = bData.getString("key");
        func = bData.getString("func");

        btFeatureBtn01 = (Button)findViewById(R.id.btFeatureBtn01);
        btFeatureBtn02 = (Button)findViewById(R.id.btFeatureBtn02);
        btFeatureBtn03 = (Button)findViewById(R.id.btFeatureBtn03);
        btFeatureBtn04 = (Button)findViewById(R.id.btFeatureBtn04);
        btFeatureBtn05 = (Button)findViewById(R.id.btFeatureBtn05);
        btFeatureBtn06 = (Button)findViewById(R.id.btFeatureBtn06);

        // Only the first five buttons get an icon and are made visible. The sixth keeps whatever
        // the layout gives it.
        btFeatureBtn01.setBackgroundResource(R.drawable.energy_search);
        btFeatureBtn01.setVisibility(View.VISIBLE);
        btFeatureBtn02.setBackgroundResource(R.drawable.energy_trends);
        btFeatureBtn02.setVisibility(View.VISIBLE);
        btFeatureBtn03.setBackgroundResource(R.drawable.energy_analyze);
        btFeatureBtn03.setVisibility(View.VISIBLE);
        btFeatureBtn04.setBackgroundResource(R.drawable.energy_water);
        btFeatureBtn04.setVisibility(View.VISIBLE);
        btFeatureBtn05.setBackgroundResource(R.drawable.energy_electricity);
        btFeatureBtn05.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after initialize, since the listeners are set on views that initialize looks up.
     */
    private void setClickListen(){

        tvPageUp.setOnClickListener(clickToPageUp);

        btFeatureBtn01.setOnClickListener(clickToEnergySearch);

        btFeatureBtn02.setOnClickListener(clickToEnergyTrends);

        btFeatureBtn03.setOnClickListener(clickToEnergyAnalyze);

        btFeatureBtn04.setOnClickListener(clickToEnergyWater);

        btFeatureBtn05.setOnClickListener(clickToEnergyElectricity);
    }

    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes this screen, returning to whichever activity launched it.
            EnergyMonitorMain.this.finish();
        }
    };

    /**
     * Each feature listener follows the same pattern: it puts the feature name under "key" in a
     * bundle and starts the target activity with that bundle.
     */
    View.OnClickListener clickToEnergySearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent energySearchIntent = new Intent();
            Bundle deData = new Bundle();
            deData.putString("key", "EnergySearch");
            energySearchIntent.putExtras(deData);
            energySearchIntent.setClass(EnergyMonitorMain.this, EnergySearch.class);
            startActivity(energySearchIntent);
        }
    };

    View.OnClickListener clickToEnergyTrends = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent energyTrendsIntent = new Intent();
            Bundle deData = new Bundle();
            deData.putString("key", "EnergyTrends");
            energyTrendsIntent.putExtras(deData);
            energyTrendsIntent.setClass(EnergyMonitorMain.this, EnergyTrends.class);
            startActivity(energyTrendsIntent);
        }
    };

    View.OnClickListener clickToEnergyAnalyze = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent energyAnalyzeIntent = new Intent();
            Bundle deData = new Bundle();
            deData.putString("key", "EnergyAnalyze");
            energyAnalyzeIntent.putExtras(deData);
            energyAnalyzeIntent.setClass(EnergyMonitorMain.this, EnergyAnalyze.class);
            startActivity(energyAnalyzeIntent);
        }
    };

    View.OnClickListener clickToEnergyWater = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Water and electricity both open EnergyMonitor. Only the "key" value in the bundle
            // tells that screen which one was chosen.
            Intent energyWaterIntent = new Intent();
            Bundle deData = new Bundle();
            deData.putString("key", "EnergyWater");
            energyWaterIntent.putExtras(deData);
            energyWaterIntent.setClass(EnergyMonitorMain.this, EnergyMonitor.class);
            startActivity(energyWaterIntent);
        }
    };

    View.OnClickListener clickToEnergyElectricity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent energyElectricityIntent = new Intent();
            Bundle deData = new Bundle();
            deData.putString("key", "EnergyElectricity");
            energyElectricityIntent.putExtras(deData);
            energyElectricityIntent.setClass(EnergyMonitorMain.this, EnergyMonitor.class);
            startActivity(energyElectricityIntent);
        }
    };
}
