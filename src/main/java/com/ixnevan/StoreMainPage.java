/*
 * Hosts three tab fragments in one container: a home page built with this activity's extras as
 * arguments, and a cart page and an account page created when their tab is first tapped, unless
 * restored. Tab clicks go through showHome, showCart or showAccount, each of which calls show to
 * hide the visible fragment and show or add the chosen one, then selectTab to colour the labels.
 * The field current tracks the visible fragment and has to match what the fragment manager shows,
 * because show hides it without checking.
 */
package com.ixnevan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 生活集市商城: hosts the store's three tabs, 首頁 (StoreHomePage, given the goodsArrayList that
 * featureButtonView loaded), 購物車 (StoreCarPage) and 會員 (StoreAccoutPage). Each tab's fragment is
 * built once and then only shown or hidden.
 */
public class StoreMainPage extends AppCompatActivity {

    private StoreHomePage homePage;
    private StoreCarPage carPage;
    private StoreAccoutPage accountPage;
    private Fragment current;
    private TextView tabHome, tabCart, tabAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_main_page);

        // 讓應用程式佔滿全螢幕
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // With the decor no longer fitting system windows, content would draw under the bars;
        // padding the content view by the system bar insets keeps it clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // 設定狀態列顏色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        Bundle bundle = getIntent().getExtras();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(bundle.getString("titleString", "生活集市"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabHome = findViewById(R.id.tabHome);
        tabCart = findViewById(R.id.tabCart);
        tabAccount = findViewById(R.id.tabAccount);

        tabHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHome();
            }
        });
        tabCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCart();
            }
        });
        tabAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccount();
            }
        });

        // 首頁商品由上一頁傳入
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored the fragments, so they
            // are looked up instead of rebuilt, and the one not hidden becomes current; a new
            // instance would be added beside the restored copy.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof StoreHomePage) homePage = (StoreHomePage) f;
                else if (f instanceof StoreCarPage) carPage = (StoreCarPage) f;
                else if (f instanceof StoreAccoutPage) accountPage = (StoreAccoutPage) f;
                if ((f == homePage || f == carPage || f == accountPage) && !f.isHidden()) current = f;
            }
        }
        // Only a newly built home page gets the extras; a restored one keeps the arguments it
        // already had.
        if (homePage == null) {
            homePage = new StoreHomePage();
            homePage.setArguments(bundle);
        }
        if (current == null) {
            showHome();
        } else {
            // A restored current fragment is already visible, so only the tab colours need
            // setting.
            selectTab(current == carPage ? tabCart : current == accountPage ? tabAccount : tabHome);
        }
    }

    private void showHome() {
        show(homePage);
        selectTab(tabHome);
    }

    private void showCart() {
        // Refreshing only happens when switching back to a cart built earlier; tapping the cart
        // tab while it is visible does nothing extra.
        if (carPage == null) {
            carPage = new StoreCarPage();
        } else if (carPage != current) {
            // 已載入過的購物車重新取得內容(首次載入完成前不重整)
            RecyclerView cartlist = carPage.getView().findViewById(R.id.cartlist);
            if (cartlist.getAdapter() != null) {
                carPage.refresh();
            }
        }
        show(carPage);
        selectTab(tabCart);
    }

    private void showAccount() {
        if (accountPage == null) {
            accountPage = new StoreAccoutPage();
        }
        show(accountPage);
        selectTab(tabAccount);
    }

    private void show(Fragment fragment) {
        // Tapping the tab that is already showing leaves the fragments untouched.
        if (fragment == current) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.storeContent, fragment);
        }
        // commitNow applies the change at once, so isAdded is already true on the next tap and the
        // fragment is shown rather than added a second time.
        transaction.commitNow();
        current = fragment;
    }

    private void selectTab(TextView tab) {
        for (TextView t : new TextView[]{tabHome, tabCart, tabAccount}) {
            // The chosen tab turns blue and the other two grey; identity comparison works because
            // the three labels are always the same fields.
            t.setTextColor(t == tab ? Color.parseColor("#1E88E5") : Color.parseColor("#616161"));
        }
    }
}
