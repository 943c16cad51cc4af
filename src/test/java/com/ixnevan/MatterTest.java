/*
 * Covers two reporting flows, 交辦事項 from the home page and 市府交辦 from the feature menu, against the
 * test server. Each test opens the user's list and checks its order and sort buttons, fills the
 * report form, attaches a photo from the camera or a picker, and sends it. It then checks what the
 * server stored, the new first row and the picture served back. Both tests call list, send and
 * pictureServed in that order; send reads the server's stored JSON directly and returns the newest
 * matter, whose pics name pictureServed then fetches. Photos are 200 by 120 solid JPEGs, so the
 * served size can be checked exactly.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnevan.module.CommonForm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import stubserver.Screen;

/** 交辦事項 and 市府交辦: the lists, a new matter with its photo sent, listed and its picture served. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatterTest extends WithServer {

    /**
     * Reads one field from each row's CommonForm in adapter order, which is the order shown; an
     * empty adapter gives an empty list.
     */
    private static List<String> column(ThreeInfoList list, Function<CommonForm, String> field) {
        ListView view = list.findViewById(R.id.listView1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) out.add(field.apply((CommonForm) view.getAdapter().getItem(i)));
        return out;
    }

    /**
     * Opens the list behind the button: the user's own matters newest first; 反應時間, 處理狀態 and 意見主題
     * each sort it, tapped again the other way round.
     */
    private static ThreeInfoList list(Activity from, View button, String... newestFirst) {
        // The button may stay hidden until a server reply switches it on, so it is waited for
        // before the tap.
        assertTrue(Host.idleUntil(() -> button.getVisibility() == View.VISIBLE));
        button.performClick();
        ThreeInfoList list = Host.follow(from, ThreeInfoList.class);
        // Rows arrive on another thread, so the count is waited for before the order is compared.
        assertTrue(Host.idleUntil(() -> column(list, CommonForm::getTitle).size() == newestFirst.length));
        assertEquals(List.of(newestFirst), column(list, CommonForm::getTitle));
        // Buttons and fields pair by index: button1 sorts by date, button2 by status, button4 by
        // title.
        int[] sorts = {R.id.button1, R.id.button2, R.id.button4};
        List<Function<CommonForm, String>> fields = List.of(CommonForm::getDate, CommonForm::getStatus, CommonForm::getTitle);
        for (int i = 0; i < sorts.length; i++) {
            // Each button is tapped twice: the first tap must leave its column in ascending string
            // order, the second in descending. Dates compare as strings, which works for
            // year-month-day text. The list is returned sorted by title, descending.
            for (Comparator<String> order : List.of(Comparator.<String>naturalOrder(), Comparator.<String>reverseOrder())) {
                list.findViewById(sorts[i]).performClick();
                List<String> shown = column(list, fields.get(i));
                assertEquals(shown.stream().sorted(order).toList(), shown);
            }
        }
        return list;
    }

    /** A solid JPEG, as a camera or the gallery holds it. */
    private static void jpeg(OutputStream out, int color) throws Exception {
        // One colour fills the bitmap, which is compressed at quality 90. The stream is closed
        // here, so callers pass one they won't reuse.
        Bitmap photo = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Sends the form, waits till the server holds the new matter, and hands the result back to the list. */
    private JSONObject send(Activity form, ThreeInfoList list, String kind, int count) throws Exception {
        form.findViewById(R.id.btUpLoad).performClick();
        // The array is the server's own JSON, so its length grows when the matter is stored. The
        // wait also needs the form to be finishing, so a stored matter alone does not end it.
        JSONArray stored = server.community("c047").getJSONObject("matters").getJSONArray(kind);
        assertTrue(Host.idleUntil(() -> stored.length() == count && form.isFinishing()));
        // The list gets the form's result as if the form had returned to it, with the form's own
        // intent taken as the request.
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
        JSONObject m = stored.getJSONObject(count - 1);
        // Three rows are the list's first two plus the new one. The server may hold more: the
        // first test stores a fourth matter but lists three. After the earlier sort taps, row 0
        // must still be the new matter, dated today.
        assertTrue(Host.idleUntil(() -> column(list, CommonForm::getTitle).size() == 3));
        assertEquals(m.getString("title"), column(list, CommonForm::getTitle).get(0));
        assertEquals(LocalDate.now().toString(), column(list, CommonForm::getDate).get(0));
        return m;
    }

    /** The list's first row opens the matter's page, whose picture the server serves at half the photo's size. */
    private static void pictureServed(ThreeInfoList list, String pics) throws Exception {
        ((ListView) list.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        // The page is read from the HTML passed to loadDataWithBaseURL, since the WebView fetches
        // nothing here.
        DetailWebView web = Host.follow(list, DetailWebView.class);
        String page = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The greedy prefix keeps the src of the last img tag. If none matches, replaceAll returns
        // the whole page, and the assertion then fails with the page as its message.
        String url = page.replaceAll("(?s).*<img src=\"([^\"]*)\".*", "$1");
        assertTrue(url, url.endsWith("/c047/uploads/" + pics));
        // The served picture must be 100 by 60, half of the 200 by 120 photo on each side.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            assertEquals(100, served.getWidth());
            assertEquals(60, served.getHeight());
        }
    }

    @Test
    public void aMatterWithACameraPhotoIsSentAndListed() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "admin01", "admin123");
        // HomePageButton index 17 lies on the second page (17 / 9 = 1), so that page must exist
        // before its button is looked up.
        assertTrue(Host.idleUntil(() -> home.viewList.size() > 1));
        ThreeInfoList list = list(home, home.viewList.get(1).findViewById(home.HomePageButton[17]), "中庭路燈更換", "水塔清洗公告");
        assertEquals("交辦事項", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());

        list.findViewById(R.id.btOrderService).performClick();
        MatterReport report = Host.follow(list, MatterReport.class);
        int[] spinners = {R.id.btSpFloor, R.id.btSpArea, R.id.btSpClass, R.id.btSpStatus};
        // The status spinner is filled from a server reply; three entries show the reply has
        // arrived before any selection is made.
        assertTrue(Host.idleUntil(() -> ((Spinner) report.findViewById(R.id.btSpStatus)).getCount() == 3));
        // Selections pair with the spinners by index: floor 2, area 1, class 0, status 1; the
        // values checked after the send come from these.
        for (int i = 0; i < spinners.length; i++) ((Spinner) report.findViewById(spinners[i])).setSelection(new int[]{2, 1, 0, 1}[i]);
        Host.type(report, R.id.etSubject, "地下室排水溝清理");
        Host.type(report, R.id.etHandler, "李清潔");
        Host.type(report, R.id.etTime, "週六上午");
        Host.type(report, R.id.etDiscription, "下雨時積水。");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        report.findViewById(R.id.captureimage).performClick();
        // The camera intent names an output Uri. The test writes the photo there itself, then
        // returns RESULT_OK with no data, as a capture with EXTRA_OUTPUT does.
        Intent camera = shadowOf(report).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        jpeg(report.getContentResolver().openOutputStream(output), Color.rgb(40, 140, 200));
        shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
        // The preview is set only once the result is handled, so it is waited for.
        assertTrue(Host.idleUntil(() -> ((ImageView) report.findViewById(R.id.imagecaptured)).getDrawable() != null));
        Screen.screenshot(report, "matter_report");

        sendUnreached(report, R.id.btUpLoad);
        // 4 counts every stored matter, including ones the list doesn't show; the list shows
        // three.
        JSONObject m = send(report, list, "MatterAssigned", 4);
        String[][] sent = {{"title", "地下室排水溝清理"}, {"item", "行政事務"}, {"important", "重要"}, {"subject", "報修"}, {"situation", "處理中"},
                {"handler", "李清潔"}, {"time", "週六上午"}, {"description", "下雨時積水。"}, {"username", "王管理員"}};
        // The field name is the assertion message, so a mismatch names its field.
        for (String[] s : sent) assertEquals(s[0], s[1], m.getString(s[0]));
        Screen.screenshot(list, "matter_list");
        pictureServed(list, m.getString("pics"));
    }

    @Test
    public void aCityHallMatterNeedsSubjectHandlerAndDueDateThenIsListed() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "admin01", "admin123");
        // The city hall button is found by its listener, once the showIcon reply has placed it.
        Host.homeButton(home, home.clickToCityHall).performClick();
        featureButtonView menu = Host.follow(home, featureButtonView.class);
        ThreeInfoList list = list(menu, menu.findViewById(R.id.btFeatureBtn01), "登革熱孳生源清除", "消防安全檢查");
        assertEquals("市府交辦", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());

        list.findViewById(R.id.btOrderService).performClick();
        CityHallMatterReport report = Host.follow(list, CityHallMatterReport.class);
        assertEquals("市府交辦", ((TextView) report.findViewById(R.id.tvTitle)).getText().toString());
        // Each empty field the code checks stops the send with its message; filled in, the next one shows.
        String[] messages = {"請填寫交辦主旨!", "請填寫交辦對象!", "請選擇預計完成日期!"};
        // Fields pair with the first two messages. After the third refusal there is no field to
        // type, and the date is set through the picker below.
        int[] fields = {R.id.etSubject, R.id.etHandler};
        String[] typed = {"社區消防通道淨空", "張志明"};
        for (int i = 0; i < messages.length; i++) {
            report.findViewById(R.id.btUpLoad).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) Host.type(report, fields[i], typed[i]);
        }
        // Still two stored: none of the three refused taps reached the server.
        assertEquals(2, server.community("c047").getJSONObject("matters").getJSONArray("MatterAssigned_government").length());

        report.findViewById(R.id.etDeadLine).performClick();
        DatePickerDialog due = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 9 here is stored as 10 in due.
        due.updateDate(2024, 9, 31);
        due.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.type(report, R.id.etDiscription, "機車勿停放於消防通道。");
        // The tap starts the picker, the file is written, and then the picker's intent gets
        // RESULT_OK with the file's Uri as its data.
        report.findViewById(R.id.selecteimage).performClick();
        File photo = new File(report.getCacheDir(), "picked.jpg");
        jpeg(new FileOutputStream(photo), Color.rgb(220, 90, 30));
        Intent picker = shadowOf(report).getNextStartedActivity();
        shadowOf(report).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(Host.idleUntil(() -> ((ImageView) report.findViewById(R.id.imagecaptured)).getDrawable() != null));
        Screen.screenshot(report, "cityhall_report");

        // a picked picture gone before the send: the send fails, and nothing is stored
        photo.delete();
        // With the file deleted, the upload has nothing to read. The failure toast shows, the form
        // stays open, and the server still holds two.
        report.findViewById(R.id.btUpLoad).performClick();
        assertTrue(Host.idleUntil(() -> "上傳失敗，請確認網路環境".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(report.isFinishing());
        assertEquals(2, server.community("c047").getJSONObject("matters").getJSONArray("MatterAssigned_government").length());
        // Rewriting the same file lets the same form send again with the Uri it already holds.
        jpeg(new FileOutputStream(photo), Color.rgb(220, 90, 30));

        JSONObject m = send(report, list, "MatterAssigned_government", 3);
        // The fields are joined into one string, so a mismatch shows all of them at once;
        // situation must be 未處理, though no status was chosen on this form.
        assertEquals("社區消防通道淨空 張志明 2024-10-31 機車勿停放於消防通道。 未處理", m.getString("title") + " "
                + m.getString("handler") + " " + m.getString("due") + " " + m.getString("description") + " " + m.getString("situation"));
        Screen.screenshot(list, "cityhall_list");
        pictureServed(list, m.getString("pics"));
    }
}
