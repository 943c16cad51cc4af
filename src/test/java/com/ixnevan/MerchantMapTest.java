/*
 * Drives the merchant screens against the server. Each test logs in, goes from the home page to
 * the feature menu to MerchantMap, and waits for the list to fill before it asserts anything. The
 * Geocoding shadow answers the blocking geocoder call from a fixed address table, so markers land
 * at known coordinates. The class-wide h640dp qualifier keeps the rows and the markers on one
 * screen. Location permissions are granted on the application shadow before the page opens, except
 * in the map test, which grants fine location only after the page has asked for it. Detail pages
 * are read back from the WebView shadow's last loadDataWithBaseURL call.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/** 週邊商家, 協力廠商 and 熱門店家 (MerchantMap): the list, its sorts and search, the map with the user's position, a merchant's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MerchantMapTest.Geocoding.class, qualifiers = "h640dp") // the three rows and the map's markers on one screen
public class MerchantMapTest extends WithServer {

    /** The phone's geocoder finding the seed's addresses (Robolectric answers only the listener form; the app calls the blocking one). */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Maps exact address strings to {latitude, longitude}. Any other string, including one
         * with different spacing, has no entry.
         */
        private static final Map<String, double[]> PLACES = Map.of(
                "台北市大安區忠孝東路四段 200 號", new double[] {25.0416, 121.5519}, "台北市信義區松仁路 100 號", new double[] {25.0355, 121.5680},
                "台北市信義區松高路 12 號", new double[] {25.0394, 121.5657}, "新北市板橋區文化路一段 50 號", new double[] {25.0133, 121.4660},
                "台北市信義區基隆路一段 88 號", new double[] {25.0445, 121.5600}, "新北市永和區中正路 30 號", new double[] {25.0080, 121.5160},
                "台北市中山區南京東路二段 66 號", new double[] {25.0520, 121.5310});

        /**
         * Replaces the blocking getFromLocationName for every Geocoder in the test. The max
         * argument is ignored, so the result never holds more than one address.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // An address missing from the table gives an empty list, not null.
            List<Address> found = new ArrayList<>();
            if (PLACES.containsKey(name)) {
                // Locale.TAIWAN only labels the Address. Only latitude and longitude are filled,
                // from index 0 and 1 of the table entry.
                found.add(new Address(Locale.TAIWAN));
                found.get(0).setLatitude(PLACES.get(name)[0]);
                found.get(0).setLongitude(PLACES.get(name)[1]);
            }
            return found;
        }
    }

    /**
     * The grant goes through the application shadow, so it holds for every activity started later
     * in the same test. The map test calls this twice so that fine location arrives late.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Taps the home page's button and the menu's merchant button, and waits for the list's rows. */
    private MerchantMap open(Function<HomePage, View.OnClickListener> homeButton, Function<featureButtonView, View.OnClickListener> menuButton, int rows) {
        // Logs in as resident01 of community c047 on the server's port. The returned home page is
        // where every navigation here starts.
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        Host.homeButton(home, homeButton.apply(home)).performClick();
        featureButtonView menu = Host.follow(home, featureButtonView.class);
        // Host.wiredTo gets the menu's whole decor view and the chosen listener, and returns the
        // view that is then clicked. The menu button is picked by its listener, not by an id.
        Host.wiredTo(menu.getWindow().getDecorView(), menuButton.apply(menu)).performClick();
        MerchantMap page = Host.follow(menu, MerchantMap.class);
        ListView list = page.findViewById(R.id.listMerchantView);
        // Host.idleUntil reports whether the condition came true. Asserting on it fails the test
        // here instead of carrying on with a half-loaded list.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == rows));
        return page;
    }

    /** Taps the shown view whose text is exactly this (a marker's row on the map, its info window). */
    private static void tap(MerchantMap page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches by case-insensitive containment. The filter therefore keeps
        // only a shown TextView whose text is exactly this: for "晨光早餐店" it skips the marker row "●
        // 晨光早餐店". get() throws if nothing matches.
        found.stream().filter(v -> v.isShown() && ((TextView) v).getText().toString().equals(text)).findFirst().get().performClick();
    }

    /** The page DetailWebView shows for the merchant the app opened. */
    private static String detail(MerchantMap page, String title) {
        DetailWebView web = Host.follow(page, DetailWebView.class);
        assertEquals(title, ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        // Returns the HTML handed to the WebView, so callers compare against markup such as the
        // leading <h3> title.
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aSearchedRowOpensThatMerchantsPage() throws Exception {
        // Both location permissions are granted before the page opens, unlike the map test, which
        // grants fine location only after the page requests it.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MerchantMap page = open(h -> h.clickToService, m -> m.clickToMerchant, 3);
        assertTrue(Host.texts(page).containsAll(Arrays.asList("週邊商家", "公告日期", "優惠名稱", "店家名稱",
                "2024-10-12", "鏡框 8 折", "明亮眼鏡行", "2024-09-15", "拿鐵 9 折", "巷口咖啡館")));
        stubserver.Screen.screenshot(page, "merchant_list");

        // "咖啡" leaves one of the three rows, 巷口咖啡館, and the next wait is for that single row.
        Host.type(page, R.id.edMerchantSearch, "咖啡");
        ListView list = page.findViewById(R.id.listMerchantView);
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 1));
        // A null view and position 0 fire the list's item listener the way a tap on the first
        // filtered row would.
        list.performItemClick(null, 0, 0);
        String shown = detail(page, "社區優惠");
        // The whole shown HTML is the assertion message, so a failure prints what the page
        // actually rendered.
        assertTrue(shown, shown.startsWith("<h3>巷口咖啡館</h3><p>拿鐵 9 折</p><p>地址：台北市信義區松高路 12 號</p>"));
    }

    @Test
    public void theMapHoldsTheMerchantsAndTheUserOnceFineLocationIsGranted() throws Exception {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION); // what the menu asks for
        MerchantMap page = open(h -> h.clickToService, m -> m.clickToMerchant, 3);
        // With only coarse location granted, the page must request ACCESS_FINE_LOCATION, and the
        // activity shadow records that request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand with request code 100. The permission is granted on the
        // shadow first, so any later permission check agrees with the result.
        page.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        page.findViewById(R.id.imageMap).performClick();
        // Each geocoded merchant shows as "● " plus its name. All three must appear before the
        // user's own position is added.
        assertTrue(Host.idleUntil(() -> Host.texts(page).containsAll(Arrays.asList("● 明亮眼鏡行", "● 晨光早餐店", "● 巷口咖啡館"))));

        // the fused location client has no Play services here: the fix comes through the callback the page registers
        assertFalse(Host.texts(page).contains("● 我在這裡"));
        Location here = new Location(LocationManager.FUSED_PROVIDER);
        here.setLatitude(25.0330);
        here.setLongitude(121.5654);
        // Reads the page's private locationCallback field by reflection and hands it the fix at
        // 25.0330, 121.5654. Renaming that field breaks this test.
        ReflectionHelpers.<LocationCallback>getField(page, "locationCallback").onLocationResult(LocationResult.create(List.of(here)));
        assertTrue(Host.texts(page).contains("● 我在這裡"));
        stubserver.Screen.screenshot(page, "merchant_map");

        // The first tap hits the marker row and opens its info window, whose text is the bare
        // name. The second tap opens the merchant's page.
        tap(page, "● 晨光早餐店");
        tap(page, "晨光早餐店"); // its info window
        assertTrue(detail(page, "社區優惠").startsWith("<h3>晨光早餐店</h3><p>飲品買一送一</p>"));
    }

    @Test
    public void eachEntryMapsItsMerchantsAndSortsThem() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        List<Function<HomePage, View.OnClickListener>> homes = List.of(h -> h.clickToService, h -> h.clickToService, h -> h.clickToLifeMarket);
        List<Function<featureButtonView, View.OnClickListener>> menus = List.of(m -> m.clickToMerchant, m -> m.clickToFirm, m -> m.clickToSMerchant);
        // Each row holds the page title and then the merchant names. Its length minus one, for
        // example 4 - 1 = 3 for 週邊商家, is the row count that open waits for.
        String[][] shown = {{"週邊商家", "明亮眼鏡行", "晨光早餐店", "巷口咖啡館"}, {"協力廠商", "安心水電行", "大同清潔公司"}, {"熱門店家", "綠野有機超市", "好日子花店"}};
        for (int i = 0; i < 3; i++) {
            MerchantMap page = open(homes.get(i), menus.get(i), shown[i].length - 1);
            assertTrue(Host.texts(page).contains(shown[i][0]));
            if (page.findViewById(R.id.imageMap).isShown()) page.findViewById(R.id.imageMap).performClick(); // the offers open on their list
            for (int n = 1; n < shown[i].length; n++) assertTrue(shown[i][n], Host.texts(page).contains("● " + shown[i][n]));

            // Switches back to the list before the sort buttons are tried.
            page.findViewById(R.id.tvToList).performClick();
            ListView list = page.findViewById(R.id.listMerchantView);
            for (int button : new int[] {R.id.button1, R.id.button2, R.id.button3}) {
                Object first = list.getAdapter().getItem(0);
                page.findViewById(button).performClick();
                // Each sort must move the previous first row to the last place. assertSame
                // compares item identity, so a sort that rebuilt the items would fail.
                assertSame(first, list.getAdapter().getItem(list.getAdapter().getCount() - 1));
            }
        }
    }
}
