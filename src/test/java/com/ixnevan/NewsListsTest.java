/*
 * Checks the list screens built on ThreeInfoList against the community data the server stores.
 * Each test logs in, opens a feature menu or home button, waits for the rows, and compares titles,
 * bodies and sort orders with the server's rows. checkList is the shared core: it asserts the
 * title and the newest-first order, compares the first row's rendered HTML with the stored text,
 * and taps every visible sort button. The other tests follow what opening an item changes: the
 * view count and unread number, activity sign-ups through a dialog and toast, and a new ad posted
 * through the DetailWebView form and handed back to the list.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The news-like lists (公告發佈, 文林, 組織規章, 意見投票, 市府公告, my ads): the server's rows, newest first, and what a row opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsListsTest extends WithServer {

    /**
     * The six feature-menu button ids in menu order. MENU[i] opens the i-th list of a menu.
     */
    private static final int[] MENU = {R.id.btFeatureBtn01, R.id.btFeatureBtn02, R.id.btFeatureBtn03, R.id.btFeatureBtn04,
            R.id.btFeatureBtn05, R.id.btFeatureBtn06};
    /**
     * ThreeInfoList's sort button ids. checkList skips the ones a list hides.
     */
    private static final int[] SORTS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};

    /**
     * Here Host.homeButton takes a position rather than a listener. The menu that the tap starts
     * is returned.
     */
    private static featureButtonView menu(HomePage home, int i) {
        Host.homeButton(home, i).performClick();
        return Host.follow(home, featureButtonView.class);
    }

    /** Taps the button and waits for the list it opens to hold this many rows. */
    private static ThreeInfoList list(Activity from, int button, int rows) {
        from.findViewById(button).performClick();
        ThreeInfoList list = Host.follow(from, ThreeInfoList.class);
        ListView view = list.findViewById(R.id.listView1);
        assertTrue(Host.idleUntil(() -> view.getAdapter().getCount() == rows));
        return list;
    }

    private static DetailWebView open(ThreeInfoList list, int row) {
        ((ListView) list.findViewById(R.id.listView1)).performItemClick(null, row, row);
        return Host.follow(list, DetailWebView.class);
    }

    private static String shown(DetailWebView web) {
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Searches by exact title. A missing title fails the test with the title as the message
     * instead of returning null.
     */
    private static JSONObject row(JSONArray rows, String title) throws JSONException {
        for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).getString("title").equals(title)) return rows.getJSONObject(i);
        throw new AssertionError(title);
    }

    private JSONArray stored(String endpoint, String func) throws JSONException {
        JSONObject c = server.community("c047");
        // "news" always lives under items.news whatever the endpoint, which is why the news test
        // can pass an empty endpoint. Every other list sits under lists.<endpoint>.<func>.
        return func.equals("news") ? c.getJSONObject("items").getJSONArray("news") : c.getJSONObject("lists").getJSONObject(endpoint).getJSONArray(func);
    }

    /**
     * Opens the list behind the button: its title and the server's rows newest first; the first row opens
     * its decoded body; each shown sort button re-sorts (tapped twice it turns the order round), the
     * first (date) puts the oldest first.
     */
    private void checkList(Activity from, int button, String endpoint, String func, String title, String... newestFirst) throws Exception {
        ThreeInfoList list = list(from, button, newestFirst.length);
        assertEquals(title, ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(List.of(newestFirst), Host.titles(list));
        JSONObject first = row(stored(endpoint, func), newestFirst[0]);
        // Stored rows carry either body or content, and body wins when both exist. The shown HTML
        // must equal that stored text exactly.
        assertEquals(first.has("body") ? first.getString("body") : first.getString("content"), shown(open(list, 0)));

        List<String> oldestFirst = new ArrayList<>(List.of(newestFirst));
        Collections.reverse(oldestFirst);
        for (int id : SORTS) {
            if (!list.findViewById(id).isShown()) continue;
            list.findViewById(id).performClick();
            List<String> once = Host.titles(list);
            // Only the date button's first tap has a fixed expected result, oldest first. For the
            // other buttons only the reversal on the second tap is checked. Example: news shows
            // 中秋晚會, 地下室停車場清洗, 管理費調整說明, so button1 must give 管理費調整說明 first.
            if (id == R.id.button1) assertEquals(func, oldestFirst, once);
            list.findViewById(id).performClick();
            // once is reversed in place after the second click and becomes the expected order.
            Collections.reverse(once);
            assertEquals(func + " " + id, once, Host.titles(list));
        }
    }

    @Test
    public void theSixCommunityListsShowTheirPostsNewestFirst() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        featureButtonView menu = menu(home, 0);
        // Each row holds the func key, the list title, and the titles newest first. The menu's
        // buttons open the lists in this order.
        String[][] lists = {{"news", "公告", "中秋晚會", "地下室停車場清洗", "管理費調整說明"},
                {"meeting", "會議", "第 3 次管委會會議紀錄", "第 2 次管委會會議紀錄"}, {"activity", "活動", "中秋烤肉晚會", "親子彩繪"},
                {"account", "財務", "財務報告", "七月財務報告"}, {"tender", "招標", "電梯保養廠商招標", "公設清潔外包招標"},
                {"coupon", "好康", "巷口咖啡 買一送一", "洗衣店 八折"}};
        for (int i = 0; i < lists.length; i++) {
            String[] l = lists[i];
            // All six lists use CommunityNews.php. For news, stored ignores the endpoint.
            checkList(menu, MENU[i], "CommunityNews.php", l[0], l[1], java.util.Arrays.copyOfRange(l, 2, l.length));
        }
    }

    @Test
    public void wenlinRulesVoteAndCityHallListsShowTheServersRows() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "admin01", "admin123");
        // Home button 19 is tapped before the two Wenlin lists, whose buttons are then found on
        // the home page itself.
        Host.homeButton(home, 19).performClick();
        checkList(home, R.id.btGetHotNews, "WenlinNews.php", "getHotNews", "熱銷個案", "文林苑 三房 2,380 萬", "文林苑 兩房 1,560 萬");
        checkList(home, R.id.btGetNews, "WenlinNews.php", "getNews", "最新消息", "接待中心中秋連假照常營業", "樣品屋開放參觀");

        featureButtonView rules = menu(home, 4);
        String[][] lists = {{"getAboutInfo", "基本資料", "社區基本資料", "公設開放時間"}, {"getComOrganization", "服務團隊", "管理中心人員", "清潔與保全"},
                {"getComManageRules", "管委會規章", "管委會組織章程", "財務管理辦法"}, {"getCommunityManageRules", "管理規章", "住戶規約", "寵物管理辦法"}};
        // Each rule list holds two rows, passed in as the newest-first titles.
        for (int i = 0; i < lists.length; i++) checkList(rules, MENU[i], "ComRules.php", lists[i][0], lists[i][1], lists[i][2], lists[i][3]);

        checkList(menu(home, 1), R.id.btFeatureBtn01, "SocialPlace.php", "getComVote", "意見投票", "中庭增設兒童遊具", "垃圾車時間");
        // Index 50 is the home button whose menu's second feature button opens 市府公告.
        checkList(menu(home, 50), R.id.btFeatureBtn02, "CommunityNews.php", "news_government", "市府公告", "颱風停班停課查詢", "垃圾清運時間調整");
    }

    @Test
    public void openingANewsItemCountsItAndLowersTheUnreadCount() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        // The unread count saved after login must reach 1 before the list opens. That is the
        // baseline for the drop to 0 at the end.
        assertTrue(Host.idleUntil(() -> prefs().getInt("news_Num", -1) == 1));
        ThreeInfoList list = list(menu(home, 0), R.id.btFeatureBtn01, 3);
        stubserver.Screen.screenshot(list, "news_list");
        assertTrue(Host.texts(list).containsAll(List.of("中秋晚會", "地下室停車場清洗", "管理費調整說明")));
        open(list, 0);

        // the view is counted, then the list reloads from its own endpoint and keeps its rows
        String news = "POST /c047/nsst/mobile/CommunityNews.php";
        // Three POSTs to the news endpoint: the first load, the view count, and the reload.
        assertTrue(Host.idleUntil(() -> Collections.frequency(server.log, news) == 3));
        assertTrue(Host.idleUntil(() -> Host.titles(list).size() == 3 && Host.titles(list).get(0).equals("中秋晚會")));
        // The reload must not go through CommonList.php.
        assertTrue(server.log.stream().noneMatch(l -> l.contains("CommonList.php")));
        JSONObject item = row(stored("", "news"), "中秋晚會");
        // The server counts one view and records the reader's id 102 in read.
        assertEquals(1, item.getInt("views"));
        assertEquals("[\"102\"]", item.getJSONArray("read").toString());

        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(home);
        host.callActivityOnResume(home);
        // After the home page is paused and resumed, the unread count must fall to 0 now that the
        // only unread item has been read.
        assertTrue(Host.idleUntil(() -> prefs().getInt("news_Num", -1) == 0));
    }

    /** Taps 報名, types the head count, confirms, and returns the message the app then shows. */
    private static String signUp(DetailWebView web, String amount) {
        // Toast history is cleared so the wait below sees only this sign-up's toast.
        ShadowToast.reset();
        web.findViewById(R.id.btSign).performClick();
        // The latest dialog is the head-count prompt that 報名 just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etname)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anActivityShowsItsSafetyNotesAndTakesOneSignUpAUser() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        // The third menu button opens the activity list of two rows. Row 0 is 中秋烤肉晚會.
        DetailWebView web = open(list(menu(home, 0), R.id.btFeatureBtn03, 2), 0);
        assertTrue(web.findViewById(R.id.RLbutton).isShown());
        assertTrue(Host.texts(web).contains("社區活動"));
        stubserver.Screen.screenshot(web, "activity");

        web.findViewById(R.id.btSafe).performClick();
        JSONObject activity = row(stored("CommunityNews.php", "activity"), "中秋烤肉晚會");
        // The safety dialog's message must equal the activity's stored safe text.
        assertEquals(activity.getString("safe"), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // A count of 0 is refused with a toast and nothing is stored.
        assertEquals("報名人數「0」不正確", signUp(web, "0"));
        assertEquals("林小明 報名「中秋烤肉晚會」2 人完成", signUp(web, "2"));
        // signed maps user id to head count. The user 102 now has 2.
        assertEquals(2, activity.getJSONObject("signed").getInt("102"));
        assertEquals("林小明 已報名「中秋烤肉晚會」2 人", signUp(web, "1"));
        // A second sign-up for 1 is answered as already signed, and the stored 2 stays.
        assertEquals(2, activity.getJSONObject("signed").getInt("102"));
    }

    @Test
    public void myAdsListOnlyTheUsersOwnAndTheAddPageAddsOne() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        featureButtonView social = menu(home, 1);
        // Each kind holds the list func, the kind's label, one extra form field, and the user's
        // two ads newest first.
        String[][] kinds = {{"getRentSale", "房屋租售", "type=出租", "A 棟 3 樓 兩房出租", "B1 平面車位出售"},
                {"getSecondHand", "二手商品", "price=1200", "嬰兒推車", "單人書桌"}};
        for (int i = 0; i < kinds.length; i++) {
            String[] k = kinds[i];
            // The third social button leads to rent/sale ads and the fourth to second-hand. In
            // each sub-menu, the first button opens the user's own ads.
            social.findViewById(i == 0 ? R.id.btFeatureBtn03 : R.id.btFeatureBtn04).performClick();
            featureButtonView mine = Host.follow(social, featureButtonView.class);
            ThreeInfoList list = list(mine, R.id.btFeatureBtn01, 2);
            assertEquals(List.of(k[3], k[4]), Host.titles(list));

            list.findViewById(R.id.btOrderService).performClick();
            DetailWebView web = Host.follow(list, DetailWebView.class);
            // Host.page renders the page the intent describes. The form must greet the user, count
            // 2 ads and carry a title field.
            String form = Host.page(web.getIntent());
            assertTrue(form.contains("林小明 您好") && form.contains("：2 則") && form.contains("name=\"title\""));
            // Submitting is done by appending title, the kind's field and content to the intent's
            // _content and rendering again. The reply must report the new ad and a count of 3.
            String page = Host.page(web.getIntent().putExtra("_content", web.getIntent().getStringExtra("_content")
                    + "&title=" + k[1] + "新刊登&" + k[2] + "&content=test"));
            assertTrue(page.contains("已刊登「" + k[1] + "新刊登」") && page.contains("：3 則"));

            web.finish();
            // The form's result is delivered to the list by hand, as when returning from
            // DetailWebView. The list then reloads to three rows with the new ad first.
            shadowOf(list).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), null);
            assertTrue(Host.idleUntil(() -> Host.titles(list).size() == 3));
            assertEquals(k[1] + "新刊登", Host.titles(list).get(0));
        }
    }
}
