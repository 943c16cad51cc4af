/*
 * Exercises the repair screens as a resident and as an admin against the local server. The menu
 * helper logs in and opens the repair feature, list taps one of its four buttons and waits for a
 * row count, column renders rows to read one field, and open taps a row by title and returns the
 * page it starts. The first test checks that each list holds only the resident's own reports, then
 * sends a new report with a camera photo and follows it to the server and back into the list. The
 * second sorts the admin's list, handles a report and checks that the resident sees the result.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 修繕服務: a resident's four lists and a new report with a photo; an admin's handling, seen by both. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepairTest extends WithServer {

    /** The repair feature menu's list (its button 1..4: outside, inside, outside business, inside business) once loaded. */
    private static ThreeInfoList list(featureButtonView menu, int button, int rows) {
        // Maps buttons 1..4 to their view ids. A number outside that range throws before any
        // click.
        menu.findViewById(new int[]{R.id.btFeatureBtn01, R.id.btFeatureBtn02, R.id.btFeatureBtn03, R.id.btFeatureBtn04}[button - 1]).performClick();
        ThreeInfoList list = Host.follow(menu, ThreeInfoList.class);
        // The list is returned only once its adapter holds exactly the expected rows, so callers
        // always see loaded data.
        assertTrue(Host.idleUntil(() -> rows(list).getAdapter().getCount() == rows));
        return list;
    }

    private static featureButtonView menu(int port, String account, String password) {
        HomePage home = Host.login(port, "c047", account, password);
        // Button 10 of the home page's button table sits on the second page of viewList, so the
        // click waits until that button is shown.
        View button = home.viewList.get(1).findViewById(home.HomePageButton[10]);
        assertTrue(Host.idleUntil(button::isShown));
        button.performClick();
        return Host.follow(home, featureButtonView.class);
    }

    private static ListView rows(ThreeInfoList list) {
        return list.findViewById(R.id.listView1);
    }

    /** One column (tvItem1 date, 2 status, 3 title) of the list's rows. */
    private static List<String> column(ThreeInfoList list, int item) {
        ListView rows = rows(list);
        // The item argument is 1-based: 1 is the date, 2 the status and 3 the title.
        int id = new int[]{R.id.tvItem1, R.id.tvItem2, R.id.tvItem3}[item - 1];
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Calling getView with no recycled view builds a fresh row each time, so the text is
            // read as the adapter renders it rather than from the data objects.
            out.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The page a row opens (DetailWebView, the decoded body). */
    private static DetailWebView open(ThreeInfoList list, String title) {
        // The title must be in the list. The row's position doubles as its id for the click.
        int row = column(list, 3).indexOf(title);
        rows(list).performItemClick(null, row, row);
        return Host.follow(list, DetailWebView.class);
    }

    private static String html(DetailWebView page) {
        // The page body is loaded with loadDataWithBaseURL, so the HTML is read from the shadow's
        // last such call.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    private static RepairReport formLoaded(RepairReport form, int statuses) {
        Spinner status = form.findViewById(R.id.btSpStatus);
        // The status spinner fills only after the server answers. Its count tells a new report (1
        // status) from an admin's handling form (3).
        assertTrue(Host.idleUntil(() -> status.getAdapter() != null && status.getAdapter().getCount() == statuses));
        return form;
    }

    private JSONObject report(int id) throws Exception {
        JSONArray all = server.community("c047").getJSONObject("items").getJSONArray("repair");
        // Searches the server's stored repair reports linearly by id and returns null if none
        // matches.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        return null;
    }

    @Test
    @Config(qualifiers = "w360dp-h1000dp") // a tall screen: the whole form and its photo in the screenshot
    public void aResidentsListsShowTheirOwnReportsAndANewOneWithAPhotoJoins() throws Exception {
        featureButtonView menu = menu(server.port(), "resident01", "home1234");
        // each list (outside, outside business, inside business, inside): the resident's own reports of its kind,
        // not the admin's 電梯按鈕失靈 or 冷氣不冷
        String[] own = {"B1 燈管故障", null, "騎樓地磚破損", "店面鐵捲門卡住"};
        // own is indexed by button - 1. Button 2's entry is left null because that list is checked
        // below with all three columns. Lists 1, 3 and 4 each hold exactly their one report.
        for (int button : new int[]{1, 3, 4}) assertEquals(Arrays.asList(own[button - 1]), column(list(menu, button, 1), 3));
        // The inside list also holds one row, read here column by column.
        ThreeInfoList list = list(menu, 2, 1);
        assertEquals(Arrays.asList("2024-09-25", "處理中", "浴室排水不順"), Arrays.asList(column(list, 1).get(0), column(list, 2).get(0), column(list, 3).get(0)));

        // 立即報修: the form's choices come from the server
        list.findViewById(R.id.btOrderService).performClick();
        RepairReport form = formLoaded(Host.follow(list, RepairReport.class), 1);
        Spinner floor = form.findViewById(R.id.btSpFloor), area = form.findViewById(R.id.btSpArea);
        // The floors come from the server. Index 2 of each spinner becomes the 3F and 廚房 seen
        // later in the stored report.
        assertEquals(5, floor.getAdapter().getCount());
        floor.setSelection(2);
        area.setSelection(2);
        // Sending without a subject is stopped by a toast before any request.
        form.findViewById(R.id.btUpLoad).performClick();
        assertEquals("請填寫報修主旨!", ShadowToast.getTextOfLatestToast());
        Host.type(form, R.id.etSubject, "廚房水龍頭漏水");
        Host.type(form, R.id.etTime, "10/8 晚上");
        Host.type(form, R.id.etDiscription, "水龍頭關緊了還是一直滴水。");

        // 拍照: the camera writes its picture where the app asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.captureimage).performClick();
        // The camera intent carries, in EXTRA_OUTPUT, the Uri where the app wants the picture. The
        // test writes a 200 x 120 JPEG there and returns RESULT_OK, as a camera would.
        Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(0x43, 0xA0, 0x47));
        try (OutputStream out = form.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        // Runs the main looper so that handling of the result and the preview finish before the
        // screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        stubserver.Screen.screenshot(form, "repair_report");

        // 送出: the photo goes to uploadfile.php, then the report; the list shows it
        sendUnreached(form, R.id.btUpLoad);
        form.findViewById(R.id.btUpLoad).performClick();
        // The list refreshes after the send and now holds the earlier report plus the new one.
        assertTrue(Host.idleUntil(() -> rows(list).getAdapter().getCount() == 2));
        // The new report is stored with id 7.
        JSONObject sent = report(7);
        // Joins the stored fields into one string: household 102, place inside, business 0, the
        // chosen floor and area, the default status, the uploaded file name and the time text.
        assertEquals("廚房水龍頭漏水 102 inside 0 3F 廚房 未處理 [\"c047_1.jpg\"] 10/8 晚上", sent.getString("title") + " " + sent.getString("by") + " "
                + sent.getString("place") + " " + sent.getInt("business") + " " + sent.getString("floor") + " " + sent.getString("area") + " "
                + sent.getString("status") + " " + sent.getJSONArray("pics") + " " + sent.getString("time"));
        assertEquals("廚房水龍頭漏水", column(list, 3).get(0));
        assertTrue(form.isFinishing());
        // the photo is uploaded once
        assertEquals(1, Collections.frequency(server.log, "POST /c047/nsst/mobile/uploadfile.php"));
        Bitmap kept = BitmapFactory.decodeStream(new URL("http://127.0.0.1:" + server.port() + "/c047/uploads/c047_1.jpg").openStream());
        // The picture sent at 200 px wide is stored at 100 px wide.
        assertEquals(100, kept.getWidth()); // re-encoded at half size
        stubserver.Screen.screenshot(list, "repair_list");

        // its page shows the photo, and no handling link for a resident
        String html = html(open(list, "廚房水龍頭漏水"));
        assertTrue(html, html.contains("水龍頭關緊了還是一直滴水。") && html.contains("/c047/uploads/c047_1.jpg"));
        // A resident's page carries no link containing admin.
        assertFalse(html.contains("admin"));
    }

    @Test
    public void anAdminHandlesAReportAndBothListsShowItsNewStatus() throws Exception {
        featureButtonView menu = menu(server.port(), "admin01", "admin123");
        // The admin's inside list holds both reports, including the admin's own 冷氣不冷.
        ThreeInfoList list = list(menu, 2, 2);
        assertEquals(Arrays.asList("冷氣不冷", "浴室排水不順"), column(list, 3));
        // the sorts: 反應時間, 處理狀態, 意見主題 (one direction flag, flipped by each)
        boolean ascending = true;
        for (int[] sort : new int[][]{{R.id.button1, 1}, {R.id.button2, 2}, {R.id.button4, 3}}) {
            list.findViewById(sort[0]).performClick();
            List<String> shown = column(list, sort[1]), sorted = new ArrayList<>(shown);
            sorted.sort(ascending ? Comparator.naturalOrder() : Collections.reverseOrder());
            assertEquals(sorted, shown);
            ascending = !ascending;
        }

        // the report's page links to its handling
        DetailWebView page = open(list, "浴室排水不順");
        // The first href containing admin is the handling link, and group 1 is its URL without the
        // quotes.
        Matcher link = Pattern.compile("href=\"([^\"]*admin[^\"]*)\"").matcher(html(page));
        assertTrue(link.find());
        WebView web = page.findViewById(R.id.webView);
        // Calls the page's WebViewClient as a tapped link would, which opens RepairReport for
        // handling.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        // A handling form has three statuses, and its subject is filled in from the report.
        RepairReport form = formLoaded(Host.follow(page, RepairReport.class), 3);
        assertEquals("浴室排水不順", ((TextView) form.findViewById(R.id.etSubject)).getText().toString());
        form.findViewById(R.id.btUpLoad).performClick();
        // Handling without a description is refused by a toast.
        assertEquals("請填寫處理說明!", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.btSpStatus)).setSelection(2);
        Host.type(form, R.id.etDiscription, "已疏通排水管。");
        // Idles the looper so the selection and text settle before the screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        stubserver.Screen.screenshot(form, "repair_handling");
        form.findViewById(R.id.btUpLoad).performClick();
        assertTrue(Host.idleUntil(() -> column(list, 2).contains("已完成")));
        assertEquals("已完成", column(list, 2).get(column(list, 3).indexOf("浴室排水不順")));
        // The new handling is entry 1 of the report's handling array, after the entry it already
        // had.
        assertEquals("已疏通排水管。", report(2).getJSONArray("handling").getJSONObject(1).getString("content"));

        // the resident sees it: the new status in the list, the handling on the page
        prefs().edit().clear().commit();
        ThreeInfoList mine = list(menu(server.port(), "resident01", "home1234"), 2, 1);
        assertEquals("已完成", column(mine, 2).get(0));
        // The resident's page shows the new status and the handling description joined as 已完成：....
        assertTrue(html(open(mine, "浴室排水不順")).contains("已完成：已疏通排水管。"));
    }
}
