/*
 * Displays the account announcement layout inside an edge-to-edge window with a white status bar
 * and dark status icons. Its onClick handler swaps the screen to the community announcement layout
 * when a view whose id is btCommunicateAnnoun is clicked.
 */
package com.ixnevan;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public class CommunityOptionDetail extends Activity implements View.OnClickListener {

    private Button btCommunicateAnnoun = null;
    private Button btMeetingOfCommumity = null;
    private Button btActiveOfCommunity = null;
    private Button btAccountAnnounce=null;
    private Button btInviewBidsAnnounce = null;
    private Button btBenefitOfCommunity = null;
    private TextView tvPageUp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account_announce);

        // Content is drawn under the system bars, and the root view is padded by their insets so
        // nothing sits behind them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets i = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(i.left, i.top, i.right, i.bottom);
            return insets;
        });

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // 設定狀態列是白色背景
        getWindow().setStatusBarColor(Color.WHITE);


        initialize();
        setClickListen();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; any id other than btCommunicateAnnoun is ignored.
        if (v.getId() == R.id.btCommunicateAnnoun) {
            //公告設施 首頁
            setContentView(R.layout.fragment_community_announce);
        }
    }

    private void initialize() {

    }

    private void setClickListen() {

    }

    public static void backPressHandle(){

    }
}
