/*
 * Checks that each home-page button and each feature-menu button starts the screen or address that
 * an expected string describes. Each string is either an address containing ':' or a class name
 * followed by "key=value" extras, with placeholders that assertOpens fills from the preferences
 * written at login. home logs in, waits until the last expected button is visible and clears the
 * intents started during login. tapEveryHomeButton then clicks the buttons in order, and checkMenu
 * builds each feature menu from the intent it received, recursing into the menus it opens. The
 * tests cover a resident without the admin-only buttons, an admin, every feature menu an admin
 * sees, and a second community with modules switched off.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest extends WithServer {

    /** A DetailWebView that posts func (and the user) to a platform page, under a title. */
    private static String web(String page, String func, String title) {
        // The content packs func and the user's id into one value, so everything after "_content="
        // up to the next space is compared as one extra.
        return "DetailWebView title=postURL _url={pu}" + page + " _content=func=" + func + "&user_id={u} titleString=" + title;
    }

    /**
     * Shorthand for the pages served by CommonList.php.
     */
    private static String d(String func, String title) {
        return web("CommonList.php", func, title);
    }

    /** What each home button opens, in the order the code places them; WENLIN is the in-page panel. */
    private static final String WENLIN = "RLWenlin";
    /**
     * Index i is the button HomePageButton[i], nine to a page. Indices 50 to 52 are the admin-only
     * entries, and the energy monitor comes after them.
     */
    private static final String[] HOME = {
            "featureButtonView key=Community feature=Community", "featureButtonView key=SocialPlace feature=SocialPlace func=getRentSale",
            "ThreeInfoList key=Mail func=getEmailList", "ThreeInfoList key=GetAlbumForder func=", "featureButtonView key=Rules feature=Rules",
            "featureButtonView key=ComService feature=ComService", "ThreeInfoList key=Calendar func=getCalendars",
            "featureButtonView feature=Bulletin", "ThreeInfoList key=GasMeter func=getGasList", "ThreeInfoList key=Guest func=getGuestList",
            "featureButtonView feature=Repair", "ThreeInfoList key=LifeLinkInfo func=", "featureButtonView feature=Order",
            "ThreeInfoList key=Keeper func=getKeeperList", "ThreeInfoList key=NoticeList func=getNoticeList", "PubFacility",
            "schscheme://com.schideron.ucontrol/detail", "ThreeInfoList key=MatterAssigned func=MatterAssignList",
            "featureButtonView key=LifeMarket feature=LifeMarket", WENLIN, d("getNeighborhood", "里鄰專區"),
            d("getMunicipality", "市政專區"), d("getSituationControll", "情境控制"), "featureButtonView key=Health feature=Health",
            d("getSmartAppliances", "智慧家電"), d("getManagedFee", "管理費"),
            "ThreeInfoList key=Video title=postURL _url={pu}CameraList.php _content=func=getPhotographicMonitoring&user_id={u} titleString=攝影監控",
            d("getEmergency", "緊急求救"), d("getEnergyMonitoring", "能源控制"), d("getSecurity", "保全功能"), d("getGasSwitch", "瓦斯開關"),
            "http://203.0.113.10/", "https://appliances.example/#!/index", d("getSAMPOAppliances", "聲寶家電"),
            d("getBookBorrowing", "圖書借閱"), d("getTrafficInformation", "交通資訊"), d("getICOMI", "iCOMI"), d("getFireAlarm", "火災警報"),
            d("getTaxiService", "叫車服務"), d("getCommunityAssociations", "社區社團"), d("getFamilyMessage", "家庭留言"),
            d("getCharge", "汽機充電"), d("getIntercom", "對講安防"), d("getEarthquakePWave", "地震P波"),
            "https://play.google.com/store/apps/details?id=com.ehome4aphone", "PlantList",
            "ThreeInfoList key=auto_reception func=getReceptionList", "BarrierControl key=barrier_control func=getReceptionList",
            "QrcodeViwer", "featureButtonView key=Deposit feature=Deposit",
            // admin only: government, work_journal, work_plan
            "featureButtonView feature=CitiHall", "ThreeInfoList key=WorkJournal func=MatterAssignList",
            "ThreeInfoList key=WorkPlan func=MatterAssignList",
            "EnergyMonitorMain key=EnergyMonitor"};
    /**
     * A resident's list drops the three admin-only entries, so the resident has 51 buttons where
     * the admin has 54.
     */
    private static final int ADMIN_ONLY = 50;

    /** Each feature menu: its title, then its buttons in order, "key what-it-opens". */
    private static final Map<String, String[]> FEATURES = new HashMap<>();

    static {
        // The recurring prefix of list screens, which the rows below append keys and funcs to.
        String tl = "ThreeInfoList key=";
        // Row 0 is the menu's title. Each later row is a button key, a space, and then what the
        // button opens; checkMenu drops the key.
        FEATURES.put("Community", new String[]{"公告發佈", "news " + tl + "Community func=news", "meet " + tl + "Community func=meeting",
                "activity " + tl + "Community func=activity", "account " + tl + "Community func=account",
                "tender " + tl + "Community func=tender", "coupon " + tl + "Community func=coupon",
                "last_news " + web("CommunityNews.php", "last_news", "最新消息"), "CMC_message " + web("CommunityNews.php", "CMC_message", "管委會訊息"),
                "faq " + web("CommunityNews.php", "FAQ", "常見問題")});
        FEATURES.put("SocialPlace", new String[]{"交流園地", "vote " + tl + "ComVote func=getComVote",
                "forum " + web("SocialPlace.php", "getComForumList", "討論區"),
                "rentsale featureButtonView feature=RentSale key=RentSale func=getRentSale",
                "secondhand featureButtonView feature=SecondHand key=SecondHand func=getSecondHand",
                "parking_information " + web("SocialPlace.php", "getParkingInformation", "車位資訊")});
        // RentSale and SecondHand share one template. For RentSale the key prefix is "rentsale",
        // and its first row expects feature, key and func getRentSale along with a content of
        // func=getRentSale_AddItems and the SocialPlace.php address.
        for (String[] t : new String[][]{{"RentSale", "房屋租售", "房屋"}, {"SecondHand", "二手商品", "二手"}}) {
            String f = t[0], k = f.toLowerCase();
            FEATURES.put(f, new String[]{t[1], k + "_my " + tl + f + " feature=" + f + " func=get" + f
                    + " _content=func=get" + f + "_AddItems&user_id={u} _url={pu}SocialPlace.php",
                    k + "_area " + web("SocialPlace.php", "get" + f + "_Area", "區內" + t[2]),
                    k + "_global " + web("SocialPlace.php", "get" + f + "_Global", "全區" + t[2]),
                    k + "_advanced " + web("SocialPlace.php", "get" + f + "_AdvancedSetting", "進階設定")});
        }
        FEATURES.put("ComService", new String[]{"櫃台服務", "smerchant MerchantMap key=ComService func=getMerchant",
                "homeservice " + tl + "HomeService func=listService", "firm MerchantMap key=ComService func=getFirm",
                "document " + tl + "getDocumentForder func=", "lostfound " + tl + "LostFound func=getLostList"});
        FEATURES.put("Deposit", new String[]{"點數儲值", "actdeposit DepositActivity", "pointlog DepositLog mod=PointsLog",
                "depositlog DepositLog mod=DepositLog"});
        // Both order pages carry the admin's user name and the platform password taken from {pw}.
        String order = "DetailWebView title=postURL _url={pu}Order.php _content=func=get%s_Order&user_id={u}&username=admin01&password={pw} titleString=%s";
        FEATURES.put("Order", new String[]{"點餐", "inside_order " + String.format(order, "Inside", "內部點餐"),
                "outside_order " + String.format(order, "Outside", "外部點餐")});
        FEATURES.put("Bulletin", new String[]{"活動報報", "festival " + web("ActivityPublish.php", "getFestival", "熱門節慶"),
                "topic_spot " + web("ActivityPublish.php", "getTopic_Spot", "主題景點"),
                "building_spot " + web("ActivityPublish.php", "getBuilding_Spot", "大樓景點"),
                "recommended_travel " + web("ActivityPublish.php", "getRecommended_Travel", "推薦之旅")});
        FEATURES.put("LifeMarket", new String[]{"生活集市", "merchant MerchantMap key=ComService func=getSMerchant",
                "special_store " + web("ComService.php", "getSpecialStore", "特約店家"),
                "limit_buy (the store: StoreTest)",
                "household_purchase " + web("ComService.php", "getHouseholdPurchase", "住戶團購"),
                "ticket " + web("ComService.php", "getTicket", "優惠卷"), "super_market " + web("ComService.php", "getSuperMarket", "生活百貨"),
                "peripheral_business " + web("ComService.php", "getPeripheralBusiness", "週邊商家")});
        FEATURES.put("Rules", new String[]{"組織規章", "aboutInfo " + tl + "ComRules func=getAboutInfo",
                "comOrganization " + tl + "ComRules func=getComOrganization", "manageRule " + tl + "ComRules func=getComManageRules",
                "communityManageRule " + tl + "ComRules func=getCommunityManageRules"});
        FEATURES.put("Repair", new String[]{"修繕服務",
                "repair_outside " + tl + "RepairService_admin_outside func=getRepairList_outside is_business=0",
                "repair_inside " + tl + "RepairService_admin func=getRepairList is_business=0",
                "repair_outside_business " + tl + "RepairService_admin_outside func=getRepairList is_business=1",
                "repair_inside_business " + tl + "RepairService_admin func=getRepairList is_business=1"});
        FEATURES.put("Health", new String[]{"健康照護", "health_info " + d("getHealthCare", "健康照護"),
                "health_activity HealthCalendar title=休閒提醒", "medication HealthCalendar title=用藥提醒",
                "rehabilitation HealthCalendar title=復健提醒", "come_back HealthCalendar title=回診提醒"});
        FEATURES.put("CitiHall", new String[]{"市府服務", "government_matters_assigned " + tl + "CityHall func=MatterAssignList",
                "government_news " + tl + "CityHall func=news"});
    }

    /**
     * Feature menus have at most nine buttons; slots past a menu's last row must not be visible.
     */
    private static final int[] FEATURE_BUTTONS = {R.id.btFeatureBtn01, R.id.btFeatureBtn02, R.id.btFeatureBtn03, R.id.btFeatureBtn04,
            R.id.btFeatureBtn05, R.id.btFeatureBtn06, R.id.btFeatureBtn07, R.id.btFeatureBtn08, R.id.btFeatureBtn09};

    /** Checks that the started intent opens what the line names: a class and its extras, or an address. */
    private void assertOpens(String expected, Intent started) {
        // Placeholders take their values from the login preferences, and a missing preference
        // becomes "". The string is split on spaces, so no expected value may contain one.
        String[] parts = expected.replace("{pu}", prefs().getString("platformurl", "")).replace("{u}", prefs().getString("userid", ""))
                .replace("{pw}", prefs().getString("platformpw", "")).split(" ");
        // A first token containing ':' is an address and must equal the intent's data string.
        if (parts[0].contains(":")) {
            assertEquals(parts[0], started.getDataString());
            return;
        }
        // A class name is expected in the app's package.
        assertEquals("com.ixnevan." + parts[0], started.getComponent().getClassName());
        for (int i = 1; i < parts.length; i++) {
            // The key ends at the first '=', so a value such as "func=getNews&user_id=…" keeps its
            // own '=' signs. A missing extra reads as "key=null" and fails.
            String key = parts[i].substring(0, parts[i].indexOf('='));
            assertEquals(parts[i], key + "=" + started.getStringExtra(key));
        }
    }

    private static View homeButton(HomePage home, int i) {
        // Button i sits on page i / 9; for example, button 23 is on page 2.
        return home.viewList.get(i / 9).findViewById(home.HomePageButton[i]);
    }

    /** Logs in to c047 and waits until the home menu holds this many buttons. */
    private HomePage home(String account, String password, int buttons) {
        HomePage home = Host.login(server.port(), "c047", account, password);
        // Waiting for the last expected button shows that the module list has arrived.
        assertTrue(Host.idleUntil(() -> homeButton(home, buttons - 1).getVisibility() == View.VISIBLE));
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return home;
    }

    /** Taps every home button in turn and checks what each starts; returns what was started. */
    private List<Intent> tapEveryHomeButton(HomePage home, List<String> expected) {
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < home.HomePageButton.length; i++) {
            View button = homeButton(home, i);
            // Buttons beyond the expected list must be hidden entirely.
            if (i >= expected.size()) {
                assertEquals(View.GONE, button.getVisibility());
                continue;
            }
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            // This button opens a panel inside the home page rather than an activity. Each of its
            // two news buttons must start a list, and page-up must bring the menu back.
            if (WENLIN.equals(expected.get(i))) {
                assertTrue(home.findViewById(R.id.RLWenlin).isShown());
                home.findViewById(R.id.btGetHotNews).performClick();
                assertOpens("ThreeInfoList key=WenlinNews func=getHotNews", shadowOf(home).getNextStartedActivity());
                home.findViewById(R.id.btGetNews).performClick();
                assertOpens("ThreeInfoList key=WenlinNews func=getNews", shadowOf(home).getNextStartedActivity());
                home.findViewById(R.id.tvWenlinPageUp).performClick();
                assertTrue(home.findViewById(R.id.RLHomePage).isShown());
                continue;
            }
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertOpens(expected.get(i), intent);
            // Copied so that the list holds an Intent of its own for the screens built later.
            started.add(new Intent(intent));
        }
        return started;
    }

    @Test
    public void everyHomeButtonOfAResidentOpensWhatItNames() throws ClassNotFoundException {
        List<String> expected = new ArrayList<>(Arrays.asList(HOME));
        // Removes entries 50 to 52, which shifts the energy monitor to index 50.
        expected.subList(ADMIN_ONLY, ADMIN_ONLY + 3).clear();
        HomePage home = home("resident01", "home1234", expected.size());
        List<Intent> started = tapEveryHomeButton(home, expected);

        // one screen of each kind starts from what it was given
        Set<String> built = new HashSet<>();
        // Builds one activity for each distinct class from the intent it was given, so each screen
        // is created with the extras it receives. Addresses have no component and are skipped.
        for (Intent intent : started) {
            if (intent.getComponent() != null && built.add(intent.getComponent().getClassName())) {
                Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            }
        }
        // Eight distinct screen classes are started from a resident's home page.
        assertEquals(8, built.size());

        // back on the home page it loads again: still one dot a page
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming makes the home page load its menu again.
        host.callActivityOnPause(home);
        host.callActivityOnResume(home);
        // The reload shows a dialog, and the wait lasts until it closes.
        assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // layer4 holds one dot per page; a resident's 51 buttons fill six pages of nine, and the
        // reload must not add more dots.
        assertEquals(6, ((ViewGroup) home.viewList.get(0).findViewById(R.id.layer4)).getChildCount());
    }

    @Test
    public void everyHomeButtonOfAnAdminOpensWhatItNames() {
        HomePage home = home("admin01", "admin123", HOME.length);
        tapEveryHomeButton(home, Arrays.asList(HOME));
    }

    private static featureButtonView menu(Intent opened) {
        // Creates the menu straight from the home page's intent, as the system would when starting
        // it.
        return Robolectric.buildActivity(featureButtonView.class, opened).setup().get();
    }

    /** Checks the menu's title, buttons and what each opens (and the menus it opens). */
    private void checkMenu(featureButtonView menu, Intent opened) {
        // The menu is chosen by the "feature" extra, so nested menus are looked up the same way.
        String[] rows = FEATURES.get(opened.getStringExtra("feature"));
        assertEquals(rows[0], ((TextView) menu.findViewById(R.id.tvTitle)).getText().toString());
        for (int i = 0; i < FEATURE_BUTTONS.length; i++) {
            View button = menu.findViewById(FEATURE_BUTTONS[i]);
            // rows[0] is the title, so a menu with n rows has n - 1 visible buttons.
            if (i >= rows.length - 1) {
                assertNotEquals(View.VISIBLE, button.getVisibility());
                continue;
            }
            assertEquals(View.VISIBLE, button.getVisibility());
            String row = rows[i + 1];
            if (row.startsWith("limit_buy")) continue; // StoreTest taps it, the store set to the stand-in
            button.performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertOpens(row.substring(row.indexOf(' ') + 1), next);
            // Nested menus, such as RentSale and SecondHand under SocialPlace, are built and
            // checked in turn.
            if (next.getComponent().getClassName().endsWith("featureButtonView")) checkMenu(menu(next), next);
        }
    }

    private static int middle(android.graphics.drawable.Drawable picture) {
        // The background must be a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void everyFeatureMenuShowsWhatTheServerSwitchedOnAndOpensWhatItNames() {
        // The permission is held before any menu or screen opens here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HomePage home = home("admin01", "admin123", HOME.length);
        // community, socialplace, rules, comservice, bulletin, repair, order, lifemarket, health_care, charge_fee, government
        for (int i : new int[]{0, 1, 4, 5, 7, 10, 12, 18, 23, 49, 50}) {
            homeButton(home, i).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            featureButtonView menu = menu(opened);
            if (i == 0) {
                // 社區公告 wears the server's icon and its unread count
                assertEquals(0xFF26A69A, middle(menu.findViewById(R.id.btFeatureBtn01).getBackground()));
                assertTrue(menu.findViewById(R.id.txFeatureBtn01).isShown());
                assertEquals("1", ((TextView) menu.findViewById(R.id.txFeatureBtn01)).getText().toString());
            }
            if (i == 10) {
                // 修繕服務: the two business tiles wear the server's icons, so the four tiles differ
                java.util.Set<Integer> pictures = new java.util.HashSet<>();
                // Four distinct centre colours show that no two tiles share a picture.
                for (int b = 0; b < 4; b++) pictures.add(middle(menu.findViewById(FEATURE_BUTTONS[b]).getBackground()));
                assertEquals(4, pictures.size());
            }
            checkMenu(menu, opened);
        }
    }

    @Test
    public void switchedOffModulesHideTheirButtons() {
        // c048 switches on community (news only), mail, calendar, repair (inside only), notice and attendance
        HomePage home = Host.login(server.port(), "c048", "resident01", "home5678");
        // Six visible buttons and a hidden seventh fit on a single page.
        assertTrue(Host.idleUntil(() -> homeButton(home, 5).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, homeButton(home, 6).getVisibility());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pagerMainMenu)).getAdapter().getCount());

        // Indices 0 and 3 are the community and repair menus, in the order of the switched-on
        // modules; each shows only its first button.
        for (int i : new int[]{0, 3}) {
            homeButton(home, i).performClick();
            featureButtonView menu = menu(shadowOf(home).getNextStartedActivity());
            assertTrue(menu.findViewById(R.id.btFeatureBtn01).isShown());
            assertNotEquals(View.VISIBLE, menu.findViewById(R.id.btFeatureBtn02).getVisibility());
            menu.findViewById(R.id.btFeatureBtn01).performClick();
            // With only the inside repair switched on, this community's first repair button opens
            // the RepairService list rather than the admin one.
            assertOpens(i == 0 ? "ThreeInfoList key=Community func=news" : "ThreeInfoList key=RepairService func=getRepairList is_business=0",
                    shadowOf(menu).getNextStartedActivity());
        }
    }
}
