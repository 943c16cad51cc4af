/*
 * Builds an edge-to-edge screen from the aboutapp layout, padding the root content view by the
 * system bar insets and giving it a white status bar with dark icons. It then creates the shared
 * page header through HeadView, using a new network controller and an empty UserInfo.
 */
package com.ixnevan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixnevan.adapter.ItemListAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CommonForm;
import com.ixnevan.module.UserInfo;

import java.util.ArrayList;

public class AboutAPP extends Activity {

    ImageView iv;

    private ArrayList<CommonForm> commonFormList;

    TextView tvPageUp;

    ListView listViewListing;
    ItemListAdapter listAdapter;

    boolean isShowCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutapp);
        // Drawing behind the system bars is only usable because the insets listener below pads the
        // content view back inside them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        View rootView = findViewById(android.R.id.content);
        // The listener returns the insets unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return windowInsets;
        });
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        initialize();

        setClickListen();
    }

    private void initialize() {
        VolleyNetworkController volleyNC = new VolleyNetworkController(this);
        UserInfo userInfo = new UserInfo();
        // The header is built only for its effect on the layout; the reference is not kept.
        HeadView headView = new HeadView(this, volleyNC, userInfo);


    }

    private void setClickListen() {

    }
}
