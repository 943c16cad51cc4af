/*
 * Drives the resident's top-up screens under Robolectric against the server that WithServer
 * provides, with each test logging in as resident01 of community c047 and opening the 點數儲值 menu
 * first. Helpers read the log's ListView adapter into CommonForm rows and turn them into short
 * strings, so a whole list is compared in one assertion. Creation times become day offsets from
 * today, so the expected rows hold on whatever day the test runs. The top-up test checks both what
 * the three steps show and what the server then holds in the community's deposit.charges array.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnevan.module.CommonForm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Screen;

/** 點數儲值 (home page → 點數儲值 menu): a top-up in three steps, 儲值紀錄 with its filters, pages and barcodes, 點數紀錄. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DepositTest extends WithServer {

    /** The resident's 點數儲值 menu. */
    private featureButtonView menu() {
        // The menu only exists after the home page's deposit button has been clicked, because
        // Host.follow builds it from the home page after that click.
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        Host.homeButton(home, home.clickToDeposit).performClick();
        return Host.follow(home, featureButtonView.class);
    }

    /** The log the menu's button opens, once its first rows show. */
    private static DepositLog log(featureButtonView menu, android.view.View.OnClickListener button, int rows) {
        // The button is found by the listener it is wired to in the menu's view tree rather than
        // by an id, so this helper serves both the 儲值紀錄 and 點數紀錄 buttons.
        Host.wiredTo(menu.getWindow().getDecorView(), button).performClick();
        DepositLog log = Host.follow(menu, DepositLog.class);
        // Waiting for exactly this many rows fails the test if the first page never arrives or
        // holds a different count, for example 5 charges or 2 point rows.
        assertTrue(Host.idleUntil(() -> rows(log).size() == rows));
        return log;
    }

    /**
     * Reads every item from the adapter instead of the visible children, so rows scrolled out of
     * view still count; each item must be a CommonForm.
     */
    private static List<CommonForm> rows(DepositLog log) {
        ListView list = log.findViewById(R.id.listView1);
        List<CommonForm> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((CommonForm) list.getAdapter().getItem(i));
        return out;
    }

    /** Each charge row as 購買點數 point, status (0 paid, 1 unpaid, 2 expired), its creation day from today. */
    private static List<String> charges(DepositLog log) {
        List<String> out = new ArrayList<>();
        for (CommonForm r : rows(log)) {
            // The first ten characters of the creation time are parsed as an ISO date, and
            // DAYS.between(today, thatDay) is negative for past days. For example, a 185-point
            // unpaid charge created yesterday becomes "185 1 -1".
            out.add(r.getAmount() + " " + r.getStatus() + " " + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(r.get_createTime().substring(0, 10))));
        }
        return out;
    }

    /** Taps a filter and waits for its rows. */
    private static void filter(DepositLog log, int button, int rows) {
        // The only sign that the reload has finished is the row count matching, for example 3
        // unpaid rows after tvStatus1.
        log.findViewById(button).performClick();
        assertTrue(Host.idleUntil(() -> rows(log).size() == rows));
    }

    private static String message() {
        // Reads the newest alert's message view through its shadow, then taps the positive button
        // so the screen can carry on.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) shadowOf(dialog).getView()).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return text;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Decodes the ImageView's bitmap through Host.read and requires Code 39, so a barcode drawn in
     * any other format fails even when its text matches.
     */
    private static String code39(ImageView view) throws Exception {
        com.google.zxing.Result read = Host.read(view);
        assertEquals(com.google.zxing.BarcodeFormat.CODE_39, read.getBarcodeFormat());
        return read.getText();
    }

    @Test
    public void aTopUpGivesThreeBarcodesAndIsListedUnpaid() throws Exception {
        featureButtonView menu = menu();
        Host.wiredTo(menu.getWindow().getDecorView(), menu.clickToDeposit).performClick();
        DepositActivity top = Host.follow(menu, DepositActivity.class);
        // The fields are filled after the server replies, so the test waits on the door number
        // before reading the other fields straight away.
        assertTrue(Host.idleUntil(() -> text(top, R.id.tvDoorNo).equals("A棟5樓之1")));
        assertEquals("resident01 822-0047-0000-0102 內含 15", text(top, R.id.tvUserAccount) + " " + text(top, R.id.tvBankAccount)
                + " " + text(top, R.id.tvFeeType) + " " + text(top, R.id.tvFeeValue));
        Screen.screenshot(top, "deposit_step1");

        // 50 is below the 100 minimum, so OK raises an alert instead of moving to step 2.
        Host.type(top, R.id.etMoneyValue, "50");
        top.findViewById(R.id.imbtnOK).performClick();
        assertEquals("儲值金額不能少於100!!", message());
        // 6000 is refused as soon as it is typed, without pressing OK, and the field is reset to
        // the 5000 ceiling.
        Host.type(top, R.id.etMoneyValue, "6000");
        assertEquals("超過儲值金額上限!!", message());
        assertEquals("5000", text(top, R.id.etMoneyValue));
        Host.type(top, R.id.etMoneyValue, "1000");
        // The fee is included in the amount: 1000 paid, less the 15 fee, gives 985 deposit points,
        // and the total stays 1000.
        top.findViewById(R.id.imbtnOK).performClick();
        assertEquals("1000 15 985 1000", text(top, R.id.tvMoneyValue) + " " + text(top, R.id.tvFeeShow) + " "
                + text(top, R.id.tvDepositValue) + " " + text(top, R.id.tvMoneyTotal)); // 內含: 985 points for 1000
        Screen.screenshot(top, "deposit_step2");

        top.findViewById(R.id.imbtnOK).performClick();
        // The second OK shows a notice, and it must be accepted before step 3 loads.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // the notice
        // Step 3 counts as loaded once the deadline text is no longer empty.
        assertTrue(Host.idleUntil(() -> !text(top, R.id.tvDeadLine).isEmpty()));
        Screen.screenshot(top, "deposit_step3");
        // The deadline falls three days after today at 23:59:59, written in the same form the
        // screen uses.
        String deadline = LocalDate.now().plusDays(3) + " 23:59:59";
        List<String> codes = Arrays.asList(text(top, R.id.tvBarCode1), text(top, R.id.tvBarCode2), text(top, R.id.tvBarCode3));
        assertEquals(deadline, text(top, R.id.tvDeadLine));
        // Only the middle code has a fixed expected value; all three codes are later compared with
        // the log's dialog.
        assertEquals("C047010200000009", codes.get(1));
        assertEquals(codes.get(1), code39(top.findViewById(R.id.ivBarCode2)));
        // The newest charge is the last element of the server's array, and a missing "paid" key
        // shows it was stored as unpaid.
        JSONArray charges = server.community("c047").getJSONObject("deposit").getJSONArray("charges");
        JSONObject stored = charges.getJSONObject(charges.length() - 1);
        assertEquals("9 102 1000 0 false", stored.getInt("no") + " " + stored.getString("user") + " " + stored.getInt("money")
                + " " + stored.getInt("fee_type") + " " + stored.has("paid"));

        // Closing finishes the top-up screen, so the log is opened again through the menu.
        top.findViewById(R.id.btnClose).performClick();
        assertTrue(top.isFinishing());
        DepositLog log = log(menu, menu.clickToDepositLog, 5);
        // The unpaid filter puts today's new 985 charge ahead of the two unpaid charges from one
        // and two days ago.
        filter(log, R.id.tvStatus1, 3);
        assertEquals(Arrays.asList("985 1 0", "185 1 -1", "485 1 -2"), charges(log));
        Screen.screenshot(log, "deposit_log_unpaid");
        ((ListView) log.findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.tvItem5).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        for (int id : new int[] {R.id.tvBarCode1, R.id.tvBarCode2, R.id.tvBarCode3}) shown.add(((TextView) dialog.findViewById(id)).getText().toString());
        // Reopening an unpaid charge must show the same three codes and the same deadline as step
        // 3.
        assertEquals(codes, shown);
        assertEquals("繳費期限 " + deadline, ((TextView) dialog.findViewById(R.id.tvDeadLine)).getText().toString());
        assertEquals(codes.get(2), code39(dialog.findViewById(R.id.ivBarCode3)));
    }

    @Test
    public void theChargesLoadAsTheUserScrollsAndFilter() throws Exception {
        featureButtonView menu = menu();
        DepositLog log = log(menu, menu.clickToDepositLog, 5);
        // The first page has five rows, newest first, and mixes paid (0), unpaid (1) and expired
        // (2) charges.
        assertEquals(Arrays.asList("185 1 -1", "485 1 -2", "985 2 -8", "285 0 -15", "1985 2 -25"), charges(log));
        Screen.screenshot(log, "deposit_log");

        // a finger drawn up the list and lifted slowly: at rest on the last row, the next page comes
        ListView rows = log.findViewById(R.id.listView1);
        // Ten moves of 40 px, 100 ms apart, lift the finger 400 px in one second. The ACTION_UP
        // comes a second after the last move at the same y, so the fling speed is near zero and
        // the list comes to rest on its last row, which loads the next page.
        long t = SystemClock.uptimeMillis();
        float x = rows.getWidth() / 2f, y = rows.getHeight() - 10;
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 400, 0));
        // The second page adds two rows, giving 7 in all.
        assertTrue(Host.idleUntil(() -> rows(log).size() == 7));
        assertEquals(Arrays.asList("985 0 -40", "500 0 -62"), charges(log).subList(5, 7));
        // Scrolls to the last row so the screenshot shows the second page.
        rows.setSelection(6);
        Screen.screenshot(log, "deposit_log_page2");
        assertTrue(Host.texts(log).containsAll(Arrays.asList("購買點數500點", "500元", "購買點數985點", "1000元"))); // 外加 and 內含

        filter(log, R.id.tvStatus2, 3);
        // The paid filter's three rows include the two charges that came with the second page.
        assertEquals(Arrays.asList("285 0 -15", "985 0 -40", "500 0 -62"), charges(log));
        filter(log, R.id.tvStatus3, 2);
        assertEquals(Arrays.asList("985 2 -8", "1985 2 -25"), charges(log));
        // This expired charge was created 8 days ago and its deadline is 5 days ago, which is
        // three days after creation, the same rule as a new top-up.
        assertEquals("逾期未繳，期限 " + LocalDate.now().minusDays(5) + " 23:59:59", rows(log).get(0).getContent());
        // The All filter returns to the five-row first page, not the seven rows loaded before.
        filter(log, R.id.tvStatusAll, 5);
    }

    @Test
    public void thePointTotalsAndEachType() throws Exception {
        featureButtonView menu = menu();
        DepositLog log = log(menu, menu.clickToPointLog, 2);
        // The total of 2074 is the 1654 deposit points plus the 420 gift points.
        assertEquals("2074 1654 420", text(log, R.id.tvPointTotal) + " " + text(log, R.id.tvDepositPoints) + " " + text(log, R.id.tvGiftPoints));
        Screen.screenshot(log, "points_log");
        String day = LocalDate.now().minusDays(12).toString(); // the newest charging, shown first
        // Each charging session's start and end are one TextView text, joined by "\r\n~ ".
        assertTrue(Host.texts(log).containsAll(Arrays.asList("點數紀錄", day + " 22:10:00\r\n~ " + day + " 23:55:00",
                "96點", "B2 充電樁 1 號", "1小時45分", "15.2度", "2.5元/度(離峰)\r\n4.1元/度(尖峰)")));

        int[] types = {R.id.tvPointLog2, R.id.tvPointLog3, R.id.tvPointLog4};
        // The expected amounts are listed per type tab in list order; filter() waits for each
        // list's size.
        List<List<String>> points = Arrays.asList(Arrays.asList("80"), Arrays.asList("285", "985", "100", "500"), Arrays.asList("200", "300"));
        for (int i = 0; i < types.length; i++) {
            filter(log, types[i], points.get(i).size());
            List<String> shown = new ArrayList<>();
            for (CommonForm r : rows(log)) shown.add(r.getAmount());
            assertEquals(points.get(i), shown);
            if (i == 1) { // 儲值點數: a top-up's row, and a row the admin added, as its memo says
                ((ListView) log.findViewById(R.id.listView1)).setSelection(1);
                Screen.screenshot(log, "points_log_buy");
                // The top-up row's memo carries its time, 39 days ago, and the admin-added row
                // carries its own memo.
                assertTrue(Host.texts(log).containsAll(Arrays.asList("於" + LocalDate.now().minusDays(39) + " 16:42:10儲值發放點數", "管理員補登儲值點數")));
            }
        }
        // Switching type tabs leaves the point total unchanged.
        assertEquals("2074", text(log, R.id.tvPointTotal));
    }
}
