/*
 * Shows an event-detail screen with the layout drawn edge to edge and padded by the system-bar
 * insets. The status bar is white with dark icons. The toolbar has the title 活動詳情, and its
 * navigation button closes the screen.
 */
package com.ixnevan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public class StoreAdView extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_ad_view);

        // 告知系統要不要進行 inset 處理
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Pads the content root by the system bar sizes, since the decor no longer fits system
        // windows, and passes the insets on unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(
                    systemBarInsets.left,
                    systemBarInsets.top,
                    systemBarInsets.right,
                    systemBarInsets.bottom
            );
            return insets;
        });

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);


        Toolbar toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle("活動詳情");
        // Zero padding removes the toolbar's own inner spacing, so the system-bar padding above is
        // the only offset.
        toolbar.setPadding(0, 0, 0, 0);

        // The navigation icon acts as back by finishing this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Only delegates to the superclass and adds no cleanup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
