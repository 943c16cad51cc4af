/*
 * Shows the community announcement menu with edge-to-edge padding and routes its clicks through
 * one handler. onCreate inflates fragment_community_announce, applies system-bar insets as padding
 * and sets a white status bar with dark icons. It then looks up six buttons and the back text view
 * and registers this activity as the listener for all of them. onClick chooses what to do by view
 * id.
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

public class CommunityHome extends Activity  implements View.OnClickListener{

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
        setContentView(R.layout.fragment_community_announce);



        // Draws under the system bars and pads the root content view by their insets; returning
        // the insets leaves them available to child views.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets i = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(i.left, i.top, i.right, i.bottom);
            return insets;
        });

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // 設定狀態列是白色背景
        getWindow().setStatusBarColor(Color.WHITE);

        // Order matters: initialize must fill the fields first, because setClickListen
        // dereferences each one.
        initialize();
        setClickListen();
    }

    private void initialize() {
        btCommunicateAnnoun = (Button) findViewById(R.id.btCommunicateAnnoun);
        btMeetingOfCommumity = (Button) findViewById(R.id.btMeetingOfCommumity);
        btActiveOfCommunity = (Button) findViewById(R.id.btActiveOfCommunity);
        btAccountAnnounce=(Button)findViewById(R.id.btAccountAnnounce);
        btInviewBidsAnnounce = (Button) findViewById(R.id.btInviewBidsAnnounce);
        btBenefitOfCommunity = (Button) findViewById(R.id.btBenefitOfCommunity);
        tvPageUp = (TextView) findViewById(R.id.tvPageUp);
    }

    private void setClickListen() {
        // One listener object serves all seven views, so onClick must tell them apart by getId().
        btCommunicateAnnoun.setOnClickListener(this);
        btMeetingOfCommumity.setOnClickListener(this);
        btActiveOfCommunity.setOnClickListener(this);
        btAccountAnnounce.setOnClickListener(this);
        btInviewBidsAnnounce.setOnClickListener(this);
        btBenefitOfCommunity.setOnClickListener(this);
        tvPageUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the btCommunicateAnnoun id is matched, and it reloads the same layout into this
        // activity; clicks from the other registered views fall through without action.
        if (v.getId() == R.id.btCommunicateAnnoun) {
            // 公告設施首頁
            setContentView(R.layout.fragment_community_announce);
        }
    }
    public static void backPressHandle(){

    }
}
