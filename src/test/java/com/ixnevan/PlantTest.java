/*
 * Tests plant-care booking against the server's c047 plant orders. PlantList shows the resident's
 * orders, its sort buttons reorder them, and a row tap opens a dialog whose cancel button appears
 * only for an unreviewed booking. New bookings go through PlantPage, whose three spinners (item,
 * date, slot) set off server calls, so every selection is followed by settle, which waits for the
 * server log to stop growing. Dates are built relative to today with day(). Results are checked
 * both in the server's stored orders and in the list's CommonForm items.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixnevan.module.CommonForm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/** 植栽維養: the resident's bookings (sorts, cancelling an unreviewed one) and a new booking through PlantPage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlantTest extends WithServer {

    /** The resident's 植栽維養 list from the home page, once its rows show. */
    private PlantList list(int rows) {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        Host.homeButton(home, home.clickToPlant).performClick();
        PlantList list = Host.follow(home, PlantList.class);
        // Waits until the adapter holds exactly this many rows. Every test here expects 4.
        assertTrue(Host.idleUntil(() -> rows(list).size() == rows));
        return list;
    }

    private static List<CommonForm> rows(PlantList list) {
        Adapter adapter = ((ListView) list.findViewById(R.id.listView1)).getAdapter();
        List<CommonForm> out = new ArrayList<>();
        // Copies the adapter's items in display order, so the sort checks see rows in the order
        // shown.
        for (int i = 0; i < adapter.getCount(); i++) out.add((CommonForm) adapter.getItem(i));
        return out;
    }

    private JSONObject order(String no) throws Exception {
        JSONArray orders = server.community("c047").getJSONObject("plant").getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) if (orders.getJSONObject(i).getString("no").equals(no)) return orders.getJSONObject(i);
        // null when no order has this number. aFullSlotIsRefused uses that to show nothing was
        // added.
        return null;
    }

    private static String day(int days) {
        // ISO yyyy-MM-dd for today plus this many days. For example, day(2) is the date two days
        // from now.
        return LocalDate.now().plusDays(days).toString();
    }

    /** Runs the main looper until the stand-in has had no call for 300 ms (the spinners' calls and their replies settled). */
    private void settle() {
        // Single-element arrays let the lambda update its counters. calls starts at -1, so the
        // first poll always records a start time.
        int[] calls = {-1};
        long[] since = {0};
        Host.idleUntil(() -> {
            if (server.log.size() != calls[0]) {
                calls[0] = server.log.size();
                since[0] = System.currentTimeMillis();
            }
            // True once 300 ms pass without a new log entry. Each new entry restarts the clock.
            return System.currentTimeMillis() - since[0] > 300;
        });
    }

    /** PlantPage from the list's 預約 button, its items loaded. */
    private PlantPage page(PlantList list) {
        list.findViewById(R.id.btOrderService).performClick();
        PlantPage page = Host.follow(list, PlantPage.class);
        // Two entries in spinner1 mean the items have loaded. settle then lets the calls for the
        // default selection finish.
        assertTrue(Host.idleUntil(() -> ((Spinner) page.findViewById(R.id.spinner1)).getCount() == 2));
        settle();
        return page;
    }

    private void pick(PlantPage page, int spinner, int position) {
        ((Spinner) page.findViewById(spinner)).setSelection(position);
        settle();
    }

    @Test
    public void bookingsAreListedSortedAndAnUnreviewedOneCancelled() throws Exception {
        PlantList list = list(4);
        assertTrue(Host.texts(list).containsAll(Arrays.asList("植栽維養", day(2), "庭園修剪", "盆栽換土", "未審核", "已審核", "已取消")));
        // keys.get(b) is the field that buttons[b] sorts by: date, title, status. button2 is not
        // checked.
        List<Function<CommonForm, String>> keys = Arrays.asList(CommonForm::getDate, CommonForm::getTitle, CommonForm::getStatus);
        int[] buttons = {R.id.button1, R.id.button3, R.id.button4};
        for (int b = 0; b < buttons.length; b++) {
            list.findViewById(buttons[b]).performClick();
            List<String> shown = rows(list).stream().map(keys.get(b)).collect(Collectors.toList());
            // Either direction passes, because a sort button may flip the order.
            assertTrue(shown.toString(), shown.equals(shown.stream().sorted().collect(Collectors.toList()))
                    || shown.equals(shown.stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList())));
        }
        stubserver.Screen.screenshot(list, "plant_list");

        ListView rows = list.findViewById(R.id.listView1);
        // Rows are found by order number because the sorts have moved them.
        List<String> numbers = rows(list).stream().map(CommonForm::getOrderno).collect(Collectors.toList());
        rows.performItemClick(null, numbers.indexOf("PL002"), 0); // 已審核: nothing to cancel
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().contains("設施：盆栽換土"));
        // The dialog for the reviewed PL002 must not show a cancel button.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        rows.performItemClick(null, numbers.indexOf("PL001"), 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消預約", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button cancels. The list then shows PL001 as 已取消, while PL002 keeps 已審核 on
        // the server.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.idleUntil(() -> rows(list).stream().anyMatch(r -> r.getOrderno().equals("PL001") && r.getStatus().equals("已取消"))));
        assertEquals("已取消", order("PL001").getString("status"));
        assertEquals("已審核", order("PL002").getString("status"));
    }

    @Test
    public void aSlotOfTheSecondItemIsBookedAndListed() throws Exception {
        PlantList list = list(4);
        PlantPage page = page(list);
        pick(page, R.id.spinner1, 1); // 盆栽換土: its own dates
        pick(page, R.id.spinner2, 1); // its second date, whose first slot (10:00-12:00) is free
        stubserver.Screen.screenshot(page, "plant_page");
        page.findViewById(R.id.btSendOrder).performClick();
        // The result is not asserted. The checks below report what happened.
        Host.idleUntil(page::isFinishing);
        JSONObject added = order("PL006");
        // The new booking must be stored as PL006. If it is missing, the last toast becomes the
        // failure message.
        assertNotNull(ShadowToast.getTextOfLatestToast(), added);
        assertEquals("P02 102 未審核", added.getString("item") + " " + added.getString("user") + " " + added.getString("status"));
        // Item P02's second date must be day 4, 6 or 8, so the check holds whatever today is.
        assertTrue(added.getString("date"), Arrays.asList(day(4), day(6), day(8)).contains(added.getString("date")));
        assertEquals("預約成功", ShadowToast.getTextOfLatestToast());

        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(list);
        // Pausing and resuming the list makes it show PL006 in its rows.
        host.callActivityOnResume(list);
        assertTrue(Host.idleUntil(() -> rows(list).stream().anyMatch(r -> r.getOrderno().equals("PL006"))));
        CommonForm row = rows(list).stream().filter(r -> r.getOrderno().equals("PL006")).findFirst().get();
        // The new row's date, slot, item name and status must match the stored booking and the
        // 10:00-12:00 slot.
        assertEquals(added.getString("date") + " 10:00-12:00 盆栽換土 未審核", row.getDate() + " " + row.getTime() + " " + row.getTitle() + " " + row.getStatus());
    }

    @Test
    public void aFullSlotIsRefused() throws Exception {
        PlantPage page = page(list(4));
        pick(page, R.id.spinner1, 1);
        Spinner slots = page.findViewById(R.id.spinner3);
        assertEquals("10:00-12:00(額滿)", slots.getSelectedItem()); // 盆栽換土's first day, its one place booked
        page.findViewById(R.id.btSendOrder).performClick();
        // The refusal toast names the item, day(4) and the full slot.
        assertTrue(Host.idleUntil(() -> ("盆栽換土 " + day(4) + " 10:00-12:00 已額滿").equals(ShadowToast.getTextOfLatestToast())));
        // A refused booking keeps the page open and stores no PL006.
        assertFalse(page.isFinishing());
        assertNull(order("PL006"));
    }
}
