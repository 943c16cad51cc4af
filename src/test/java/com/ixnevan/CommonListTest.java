/*
 * Checks four lists the resident reaches from the home page, each shown in ThreeInfoList. Every
 * test waits for the two seeded rows, taps each sort button the list has, then taps a row and
 * follows what it opens. A lost item opens a detail dialog with a picture fetched from the server.
 * A locked calendar and its entries need a password typed into an input dialog. A life link loads
 * its server page in a web view, and an open gas reading takes a typed value that the server then
 * stores.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnevan.module.CommonForm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Function;
import java.util.function.Predicate;

/** The lists CommonList.php serves: 失物招領, 行事曆, 生活資訊 and 瓦斯抄表, their rows, sorts and what a row opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonListTest extends WithServer {

    /** Logs the resident in, taps the home button wired to the named listener and builds the screen it opens. */
    private <T extends android.app.Activity> T tapHome(Function<HomePage, View.OnClickListener> listener, Class<T> opens) {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        Host.homeButton(home, listener.apply(home)).performClick();
        return Host.follow(home, opens);
    }

    /** Waits for the list's rows and checks the screen shows these texts. */
    private static ListView rows(ThreeInfoList list, int count, String... shown) {
        ListView rows = list.findViewById(R.id.listView1);
        // Both conditions must hold at the same poll, so the right row count with missing texts
        // keeps idleUntil waiting.
        assertTrue(Host.idleUntil(() -> rows.getAdapter().getCount() == count && Host.texts(list).containsAll(Arrays.asList(shown))));
        return rows;
    }

    /** Each sort button shows, and turns the list's first two rows over (the seed holds them in the other order for each). */
    private static void sortsTurnOver(ThreeInfoList list, int... buttons) {
        ListView rows = list.findViewById(R.id.listView1);
        for (int button : buttons) {
            // Taken fresh for each button, since the previous tap has already swapped the rows.
            Object first = rows.getAdapter().getItem(0);
            assertTrue(list.findViewById(button).isShown());
            list.findViewById(button).performClick();
            // assertSame checks identity, so the sort must move the adapter's own objects; with
            // two rows, the old first row landing at index 1 means they swapped.
            assertSame(first, rows.getAdapter().getItem(1));
        }
    }

    private static void tapRow(ListView rows, Predicate<CommonForm> which) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (which.test((CommonForm) rows.getAdapter().getItem(i))) {
                // The view argument is null, and position and id are both i; only the first
                // matching row is tapped.
                rows.performItemClick(null, i, i);
                return;
            }
        }
        // A missing row fails the test at once instead of silently tapping nothing.
        throw new AssertionError("no such row");
    }

    /** Types into the latest input dialog and taps 確定. */
    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the 確定 tap posted to the main looper before the test checks its effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aLostItemShowsItsDetailsAndTheServedPicture() throws Exception {
        featureButtonView menu = tapHome(home -> home.clickToService, featureButtonView.class);
        // The lost-and-found list sits one level down, behind the service menu.
        Host.wiredTo(menu.getWindow().getDecorView(), menu.clickToLostFound).performClick();
        ThreeInfoList list = Host.follow(menu, ThreeInfoList.class);
        ListView rows = rows(list, 2, "失物招領", "藍色雨傘", "招領中", "悠遊卡", "已領取");
        sortsTurnOver(list, R.id.button1, R.id.button2, R.id.button3, R.id.button4);

        tapRow(rows, f -> f.getItem().equals("藍色雨傘"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("物品代號 ：L1130915", ((TextView) dialog.findViewById(R.id.num)).getText().toString());
        assertEquals("物品分類 ：雨具", ((TextView) dialog.findViewById(R.id.type)).getText().toString());
        ImageView picture = dialog.findViewById(R.id.image);
        assertTrue(Host.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable));
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // Compares the centre pixel with the served picture's colour, showing the decoded bitmap
        // is the one the server sent.
        assertEquals(0xFF5C6BC0, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void aLockedCalendarOpensWithItsPasswordOnly() throws Exception {
        ThreeInfoList calendars = tapHome(home -> home.clickToCalendar, ThreeInfoList.class);
        ListView rows = rows(calendars, 2, "管委會行事曆", "管理委員會", "社區公共行事曆", "管理中心");
        sortsTurnOver(calendars, R.id.button1, R.id.button4);
        stubserver.Screen.screenshot(calendars, "calendars");

        // Clears earlier started activities, so the null check below sees only what the wrong
        // password started.
        shadowOf(calendars).clearNextStartedActivities();
        tapRow(rows, f -> f.getTitle().equals("管委會行事曆"));
        assertEquals("輸入密碼解密", ShadowToast.getTextOfLatestToast());
        answer("1234");
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(calendars).getNextStartedActivity());
        tapRow(rows, f -> f.getTitle().equals("管委會行事曆"));
        // The second tap shows the prompt again, and 0815 opens the calendar's entries.
        answer("0815");
        ThreeInfoList entries = Host.follow(calendars, ThreeInfoList.class);
        ListView entryRows = rows(entries, 2, "2024-10-20", "第五次管委會會議", "交誼廳", "消防設備檢查");
        sortsTurnOver(entries, R.id.button1, R.id.button2, R.id.button4);
        JSONObject locked = server.community("c047").getJSONObject("items").getJSONArray("calendar").getJSONObject(0);
        // The server's record for the locked calendar must list exactly one reader, "102", once
        // the calendar has been opened.
        assertEquals("[\"102\"]", locked.getJSONArray("read").toString());

        tapRow(entryRows, f -> f.getTitle().equals("第五次管委會會議"));
        // Each entry asks for the password again before its page opens.
        answer("0815");
        DetailWebView page = Host.follow(entries, DetailWebView.class);
        assertTrue(Host.texts(page).contains("行事曆"));
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView));
        // The entry is loaded as HTML data, not as a URL, so the check reads the data given to
        // loadDataWithBaseURL.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("議程：年度預算、電梯汰換"));
    }

    @Test
    public void aLifeLinkOpensItsPageOnTheServer() throws Exception {
        ThreeInfoList list = tapHome(home -> home.clickToLifeInfo, ThreeInfoList.class);
        ListView rows = rows(list, 2, "生活資訊", "垃圾清運時刻", "公車動態");
        sortsTurnOver(list, R.id.button1);

        tapRow(rows, f -> f.getTitle().equals("公車動態"));
        DetailWebView page = Host.follow(list, DetailWebView.class);
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // A life link loads a URL on the server, with mode=LifeLink and an id, instead of HTML
        // data.
        assertEquals("http://127.0.0.1:" + server.port() + "/c047/nsst/mobile/CommonList.php?mode=LifeLink&id=2", url);
        // Fetches the same URL directly to confirm the server serves the expected page.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("12 路、藍 5 路"));
        }
    }

    @Test
    public void anOpenGasReadingTakesTheTypedValueAndAClosedOneCantBeEdited() throws Exception {
        ThreeInfoList list = tapHome(home -> home.clickToGasMeter, ThreeInfoList.class);
        ListView rows = rows(list, 2, "瓦斯抄表", "113年10月 瓦斯抄表", "開啟中", "113年9月 瓦斯抄表", "已關閉", "1023");
        sortsTurnOver(list, R.id.button1, R.id.button4);

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tapRow(rows, f -> f.getStatus().equals("已關閉"));
        // A closed reading opens no dialog: the latest AlertDialog is still the one from before
        // the tap.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        tapRow(rows, f -> f.getStatus().equals("開啟中"));
        answer("1045");
        // The list reloads and now shows the typed value.
        rows(list, 2, "1045");
        JSONObject reading = server.community("c047").getJSONObject("items").getJSONArray("gas").getJSONObject(0);
        // The server stores the value in the first gas record's du field.
        assertEquals("1045", reading.getString("du"));
    }
}
