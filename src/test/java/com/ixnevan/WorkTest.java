/*
 * Drives the admin's work journal and work plan screens against the PlatformServer that WithServer
 * starts for each test. The flow runs like this: open logs in and taps the home button wired to
 * the chosen listener, the list's add button opens a CityHallMatterReport form, and send waits for
 * the form to close and hands its result back to the list. Photos are written as small
 * single-colour JPEGs, so the picture shown afterwards can be checked by its centre pixel. Each
 * test checks the screens and also the diary and plan arrays the server keeps under community
 * c047's work object.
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/** 工作日誌 and 工作計畫 (admin only): the lists, a new entry and plan with a photo, an entry viewed and edited. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkTest extends WithServer {

    /** Logs the admin in and opens the list the home button wired to work_journal or work_plan opens. */
    private ThreeInfoList open(boolean journal, int rows) {
        // Logs in as the admin account of community c047, on whatever port this test's server
        // took.
        HomePage home = Host.login(server.port(), "c047", "admin01", "admin123");
        // The button is found by its listener object, not by its id, so the match does not depend
        // on where the home page places it.
        View.OnClickListener listener = journal ? home.clickToWorkJournal : home.clickToWorkPlan;
        View[] button = new View[1];
        assertTrue(Host.idleUntil(() -> {
            for (int i = 0; i < home.HomePageButton.length; i++) {
                // The buttons are spread over pages of nine in viewList, so i / 9 picks the page;
                // for example, button 10 is looked up on page 1.
                View b = home.viewList.get(i / 9).findViewById(home.HomePageButton[i]);
                if (b != null && shadowOf(b).getOnClickListener() == listener) button[0] = b;
            }
            return button[0] != null;
        }));
        button[0].performClick();
        ThreeInfoList list = Host.follow(home, ThreeInfoList.class);
        // Waits until the list shows exactly rows entries, which callers set to the server's
        // seeded counts (3 journal entries, 2 plans).
        assertTrue(Host.idleUntil(() -> ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount() == rows));
        return list;
    }

    /**
     * Clicks the row at the title's position in Host.titles, so the title must already be on
     * screen.
     */
    private static WorkReport openRow(ThreeInfoList list, String title) {
        ((ListView) list.findViewById(R.id.listView1)).performItemClick(null, Host.titles(list).indexOf(title), 0);
        return Host.follow(list, WorkReport.class);
    }

    /** Taps the date field and sets this date in the picker it opens. */
    private static void pickDate(Activity form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so October (10) is passed as 9.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback before the caller types or taps anything else.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Closes the stream, so the caller hands its ownership over; a flat 64x48 fill keeps the
     * centre colour close to the input despite JPEG loss at quality 90.
     */
    private static void jpeg(OutputStream out, int colour) throws Exception {
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The form opened by the list's add button. */
    private static CityHallMatterReport form(ThreeInfoList list) {
        list.findViewById(R.id.btOrderService).performClick();
        return Host.follow(list, CityHallMatterReport.class);
    }

    /** Sends the form, waits for it to close and hands its result back to the list, as the host does. */
    private static void send(ThreeInfoList list, CityHallMatterReport form) {
        form.findViewById(R.id.btUpLoad).performClick();
        // The form's result code is read only after the form is finishing, which is when it has
        // been set.
        assertTrue(Host.idleUntil(form::isFinishing));
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // Delivers the form's result to the list's pending request with no data Intent, as the
        // host would on return.
        shadowOf(list).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
    }

    private JSONArray stored(String kind) throws Exception {
        // Reads the server's current state each call, so it sees entries added during the test.
        return server.community("c047").getJSONObject("work").getJSONArray(kind);
    }

    private static int centre(ImageView image) {
        // The drawable becomes a BitmapDrawable only once the picture has loaded, so the pixel is
        // not read from a placeholder.
        assertTrue(Host.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** A screenshot of the report scrolled down to its picture and buttons. */
    private static void screenshot(WorkReport report, String name) throws Exception {
        ((View) report.findViewById(R.id.imagecaptured).getParent().getParent().getParent()).scrollTo(0, 10000);
        // Saves the scrolled report under the given name.
        stubserver.Screen.screenshot(report, name);
    }

    @Test
    public void aJournalEntryWithACameraPhotoIsSentAndListed() throws Exception {
        // Opens the journal list with its three seeded entries.
        ThreeInfoList list = open(true, 3);
        assertEquals(Arrays.asList("頂樓水塔清洗", "消防設備檢查", "大廳燈具更換"), Host.titles(list));
        assertTrue(Host.texts(list).containsAll(Arrays.asList("工作日誌", "2024-10-14~2024-10-14", "未處理", "執行中", "已完成")));
        // Each sort button reorders the same three rows; the expected orders below follow from the
        // server's seeded dates, statuses and titles.
        list.findViewById(R.id.button1).performClick(); // 反應時間: by start date
        assertEquals(Arrays.asList("大廳燈具更換", "消防設備檢查", "頂樓水塔清洗"), Host.titles(list));
        list.findViewById(R.id.button2).performClick(); // 處理狀態
        assertEquals(Arrays.asList("大廳燈具更換", "頂樓水塔清洗", "消防設備檢查"), Host.titles(list));
        list.findViewById(R.id.button4).performClick(); // 意見主題
        assertEquals(Arrays.asList("大廳燈具更換", "消防設備檢查", "頂樓水塔清洗"), Host.titles(list));

        CityHallMatterReport form = form(list);
        Host.type(form, R.id.etSubject, "地下室排水溝疏通");
        pickDate(form, R.id.etStartLine, 2024, 10, 21);
        pickDate(form, R.id.etDeadLine, 2024, 10, 22);
        ((Spinner) form.findViewById(R.id.spWorkStatus)).setSelection(1); // 執行中
        Host.type(form, R.id.etDiscription, "B2 排水溝落葉清除");
        // Permission is granted before the tap so that the form starts the camera intent.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.findViewById(R.id.captureimage).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Acts as the camera: the JPEG is written to the URI the form put in EXTRA_OUTPUT.
        jpeg(form.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.rgb(0x43, 0xA0, 0x47));
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        send(list, form);

        // Index 3 because the new entry is appended after the three seeded ones.
        JSONObject entry = stored("diary").getJSONObject(3);
        assertEquals("地下室排水溝疏通", entry.getString("title"));
        assertEquals("2024-10-21", entry.getString("start_time"));
        // Spinner position 1 is stored as status 2, one more than the position; in the third test,
        // position 2 is stored as 3.
        assertEquals(2, entry.getInt("status"));
        assertEquals("101", entry.getString("user"));
        // The server names the uploaded file after the community plus digits.
        assertTrue(entry.getString("image").matches("c047_\\d+\\.jpg"));
        assertTrue(Host.idleUntil(() -> Host.titles(list).equals(Arrays.asList("地下室排水溝疏通", "頂樓水塔清洗", "消防設備檢查", "大廳燈具更換"))));
        assertTrue(Host.texts(list).contains("2024-10-21~2024-10-22"));

        WorkReport report = openRow(list, "地下室排水溝疏通");
        int shown = centre(report.findViewById(R.id.imagecaptured));
        // Thresholds rather than an exact colour, because JPEG changes the written rgb(0x43, 0xA0,
        // 0x47) slightly; green stays above 0x80 and red below 0x60.
        assertTrue(Color.green(shown) > 0x80 && Color.red(shown) < 0x60); // the photo taken, as the server serves it
    }

    @Test
    public void aPlanWithAPickedPhotoIsListedAndReadOnly() throws Exception {
        // Opens the plan list with its two seeded plans.
        ThreeInfoList list = open(false, 2);
        assertEquals(Arrays.asList("年度電梯保養", "外牆清洗"), Host.titles(list));
        assertTrue(Host.texts(list).containsAll(Arrays.asList("工作計畫", "2024-12-02~2024-12-03")));
        list.findViewById(R.id.button1).performClick(); // 反應時間: by start date
        assertEquals(Arrays.asList("外牆清洗", "年度電梯保養"), Host.titles(list));
        list.findViewById(R.id.button4).performClick(); // 意見主題
        assertEquals(Arrays.asList("年度電梯保養", "外牆清洗"), Host.titles(list));

        CityHallMatterReport form = form(list);
        // Plans have no status row, which matches the stored plan having no status key.
        assertEquals(View.GONE, form.findViewById(R.id.RLWorkStatus).getVisibility());
        Host.type(form, R.id.etSubject, "停車場地坪重漆");
        pickDate(form, R.id.etStartLine, 2025, 1, 6);
        pickDate(form, R.id.etDeadLine, 2025, 1, 10);
        form.findViewById(R.id.selecteimage).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        File photo = new File(form.getCacheDir(), "picked.jpg");
        jpeg(new FileOutputStream(photo), Color.rgb(0x8E, 0x24, 0xAA));
        // Acts as the gallery picker and returns a file URI in the result data.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload first fails with the server unreachable and the form stays open; the port is
        // then restored, so the second send checks that a retry from the same form succeeds.
        sendUnreached(form, R.id.btUpLoad);
        send(list, form);

        // Index 2 because the new plan follows the two seeded plans.
        JSONObject plan = stored("plan").getJSONObject(2);
        assertEquals("停車場地坪重漆", plan.getString("title"));
        assertFalse(plan.has("status"));
        assertTrue(Host.idleUntil(() -> Host.titles(list).contains("停車場地坪重漆")));

        WorkReport report = openRow(list, "年度電梯保養");
        assertTrue(Host.texts(report).contains("工作計畫"));
        // An exact value, since this picture is one the server seeded, not a JPEG written here.
        assertEquals(0xFF1E88E5, centre(report.findViewById(R.id.imagecaptured)));
        // Plans open read-only: there is no update or capture button, and the subject is not
        // focusable.
        assertFalse(report.findViewById(R.id.btUpdate).isShown());
        assertFalse(report.findViewById(R.id.captureimage).isShown());
        assertFalse(report.findViewById(R.id.etSubject).isFocusable());
        screenshot(report, "work_plan_report");
        // On a read-only report this button closes the screen.
        report.findViewById(R.id.btUpLoad).performClick(); // 關閉
        assertTrue(report.isFinishing());
    }

    @Test
    public void anUnfinishedEntryIsEditedAndAFinishedOneIsNot() throws Exception {
        ThreeInfoList list = open(true, 3);
        // This entry is 未處理, so its report is editable.
        WorkReport report = openRow(list, "消防設備檢查");
        assertEquals(0xFFE53935, centre(report.findViewById(R.id.imagecaptured)));
        // Spinner position 0 is 未處理.
        assertEquals(0, ((Spinner) report.findViewById(R.id.spWorkStatus)).getSelectedItemPosition()); // 未處理
        screenshot(report, "work_journal_report");
        Host.type(report, R.id.etSubject, "消防設備檢查（含逃生梯）");
        ((Spinner) report.findViewById(R.id.spWorkStatus)).setSelection(2); // 已完成
        // The update fails once while the port is closed, then the same tap succeeds after the
        // port is restored.
        sendUnreached(report, R.id.btUpdate);
        report.findViewById(R.id.btUpdate).performClick();
        assertTrue(Host.idleUntil(report::isFinishing));

        // Index 1 is this entry's place in the server's diary array, which is not the list's
        // displayed order.
        JSONObject entry = stored("diary").getJSONObject(1);
        assertEquals("消防設備檢查（含逃生梯）", entry.getString("title"));
        assertEquals(3, entry.getInt("status"));
        assertEquals("work_fire.png", entry.getString("image")); // no new photo: the stored one stays
        assertTrue(Host.idleUntil(() -> Host.titles(list).contains("消防設備檢查（含逃生梯）")));
        // No row is still 未處理 after the edit.
        assertFalse(Host.texts(list).contains("未處理"));
        stubserver.Screen.screenshot(list, "work_journal_saved");

        WorkReport finished = openRow(list, "消防設備檢查（含逃生梯）");
        assertEquals(0xFFE53935, centre(finished.findViewById(R.id.imagecaptured)));
        // Once an entry is 已完成, its report opens without the update button and with fields that
        // cannot be focused.
        assertFalse(finished.findViewById(R.id.btUpdate).isShown());
        assertFalse(finished.findViewById(R.id.etSubject).isFocusable());
    }

    @Test
    public void theFormsNameTheirFirstEmptyField() throws Exception {
        // Each row gives the list index (0 journal, 1 plan), the subject, the start date and the
        // expected toast; the end date is always left empty.
        String[][] cases = { // list, subject, start date, message
                {"0", "", "", "請填寫工作主題!"}, {"0", "主題", "", "請選擇起始日期!"}, {"0", "主題", "2024-10-21", "請選擇結束日期!"},
                {"1", "", "", "請填寫工作主題!"}, {"1", "主題", "", "請選擇預計起始日期!"}, {"1", "主題", "2024-10-21", "請選擇預計結束日期!"}};
        // Opens both lists; each call logs in again.
        ThreeInfoList[] lists = {open(true, 3), open(false, 2)};
        for (String[] c : cases) {
            CityHallMatterReport form = form(lists[Integer.parseInt(c[0])]);
            Host.type(form, R.id.etSubject, c[1]);
            // The start date is typed straight into the field, so the picker is not needed to make
            // the field non-empty.
            Host.type(form, R.id.etStartLine, c[2]);
            form.findViewById(R.id.btUpLoad).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }
        // No case reached the upload, shown by the absence of any uploadfile.php request in the
        // server log.
        assertFalse(server.log.stream().anyMatch(r -> r.endsWith("uploadfile.php")));
        // The seeded counts are unchanged: 3 journal entries and 2 plans.
        assertEquals(3, stored("diary").length());
        assertEquals(2, stored("plan").length());
    }
}
