/*
 * Books public facilities on the OrderPubFacility screen as resident01 or admin01 and checks the
 * orders and points the server then holds in the community's pubfacility object. order() goes
 * through the home page and the facility list, keeping the list for a later resume, and waits for
 * the slot spinner's adapter. Each spinner change is followed by settle(), because a choice starts
 * requests whose replies refill the spinners below it. booked() writes another household's booking
 * straight into the server data, so a slot can be made full or partly taken before or during a
 * booking. Dialogs are read by joining the texts of their view tree.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.haibin.calendarview.CalendarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

/** 公設預約 (PubFacility → btOrderService): one slot, several slots of a facility with rules, and the facility calendar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h900dp") // a tall phone: the whole form, and the calendar's slots under the month
public class FacilityBookingTest extends WithServer {

    /**
     * ISO yyyy-MM-dd, the same form as the date spinner's items and the stored orders' date field.
     */
    private static final String TODAY = LocalDate.now().toString(), TOMORROW = LocalDate.now().plusDays(1).toString();

    /**
     * Set by order(); oneSlotIsBooked resumes this list to see the new booking.
     */
    private PubFacility list;

    /** The booking screen, reached from the home page's 公設預約 and the list's booking button, once the day's slots show. */
    private OrderPubFacility order(String account, String password) {
        HomePage home = Host.login(server.port(), "c047", account, password);
        Host.homeButton(home, home.clickToPubFacility).performClick();
        list = Host.follow(home, PubFacility.class);
        list.findViewById(R.id.btOrderService).performClick();
        OrderPubFacility order = Host.follow(list, OrderPubFacility.class);
        // The slot spinner has no adapter until the first slot list has arrived.
        assertTrue(Host.idleUntil(() -> ((Spinner) order.findViewById(R.id.spinner4)).getAdapter() != null));
        settle();
        return order;
    }

    /** Runs the main looper until the screen's chains of requests (date → slots → head counts) have ended. */
    private void settle() {
        // seen[0] holds the last log size and seen[1] counts checks in a row with no new request;
        // the wait ends after 10 unchanged checks. Its result is not asserted, so a log that never
        // goes quiet does not fail here.
        int[] seen = {-1, 0};
        Host.idleUntil(() -> {
            seen[1] = server.log.size() == seen[0] ? seen[1] + 1 : 0;
            seen[0] = server.log.size();
            return seen[1] >= 10;
        });
    }

    private void pick(OrderPubFacility order, int spinner, int position) {
        ((Spinner) order.findViewById(spinner)).setSelection(position);
        settle();
    }

    private static List<String> items(OrderPubFacility order, int spinner) {
        Spinner s = order.findViewById(spinner);
        List<String> out = new java.util.ArrayList<>();
        // Takes each item's toString, the text the spinner shows.
        for (int i = 0; i < s.getCount(); i++) out.add(s.getItemAtPosition(i).toString());
        return out;
    }

    /** Another household's booking, put in the stand-in's data. */
    private void booked(String fNo, String date, String time, int people) throws Exception {
        // The record has the same fields the app's own orders are stored with, so the app counts
        // it against the slot's places.
        stored().getJSONArray("orders").put(new JSONObject().put("no", 900 + people).put("user", "101").put("f_no", fNo)
                .put("date", date).put("time", time).put("people", people).put("points", 0).put("kind", "0").put("status", "未審核"));
    }

    private JSONObject stored() throws Exception {
        return server.community("c047").getJSONObject("pubfacility");
    }

    @Test
    public void oneSlotIsBooked() throws Exception {
        int before = stored().getJSONArray("orders").length();
        OrderPubFacility order = order("resident01", "home1234");
        assertEquals(List.of("健身房", "KTV包廂", "會議室"), items(order, R.id.spinner1));
        // The 500 shown is the gift balance that drops to 400 after this 100-point booking.
        assertTrue(Host.texts(order).containsAll(List.of("500", "300")));
        assertEquals(TOMORROW, items(order, R.id.spinner3).get(1));
        List<String> slots = List.of("08:00-09:00(剩4位)", "09:00-10:00(剩4位)", "10:00-11:00(剩4位)");
        // Tomorrow's slots each offer 4 places.
        pick(order, R.id.spinner3, 1);
        assertEquals(slots, items(order, R.id.spinner4));
        pick(order, R.id.spinner4, 1);
        // The head-count choices run from 1 up to the slot's 4 free places.
        assertEquals(List.of("1", "2", "3", "4"), items(order, R.id.spinner2));
        pick(order, R.id.spinner2, 1);
        // Two people in the chosen slot cost 100 points.
        assertEquals("100", ((TextView) order.findViewById(R.id.txtSumPoints)).getText().toString());
        stubserver.Screen.screenshot(order, "facility_single");
        order.findViewById(R.id.btSendOrder).performClick();
        assertTrue(Host.idleUntil(order::isFinishing));
        assertEquals("預約成功", ShadowToast.getTextOfLatestToast());
        JSONArray orders = stored().getJSONArray("orders");
        JSONObject o = orders.getJSONObject(orders.length() - 1);
        assertEquals(before + 1, orders.length());
        // The stored order is joined into one string, so every field is checked in one assertion.
        assertEquals("102 1 " + TOMORROW + " 09:00-10:00 2 100 0 未審核", o.get("user") + " " + o.get("f_no") + " " + o.get("date")
                + " " + o.get("time") + " " + o.get("people") + " " + o.get("points") + " " + o.get("kind") + " " + o.get("status"));
        // The gift balance goes from 500 to 400.
        assertEquals(400, stored().getJSONObject("points").getJSONObject("102").getInt("gift"));
        // Resuming the list makes it reload, and the new booking must appear in it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertTrue(Host.idleUntil(() -> Host.texts(list).containsAll(List.of(TOMORROW + " 09:00-10:00", "健身房"))));
    }

    @Test
    public void aFullSlotAndTooFewPointsAreRefused() throws Exception {
        // Four people in today's 08:00 slot of facility 1 take all four places.
        booked("1", TODAY, "08:00-09:00", 4);
        int before = stored().getJSONArray("orders").length();
        OrderPubFacility order = order("admin01", "admin123");
        assertEquals("08:00-09:00(額滿)", items(order, R.id.spinner4).get(0));
        // A full slot's head-count spinner holds only the message, and sending is refused with a
        // toast.
        assertEquals(List.of("此時段名額已滿"), items(order, R.id.spinner2));
        order.findViewById(R.id.btSendOrder).performClick();
        assertEquals("該時段已額滿", ShadowToast.getTextOfLatestToast());
        // With a free slot chosen and spinner5 at position 2, sending is refused for lack of
        // deposit points; the screen stays open and nothing is stored.
        pick(order, R.id.spinner4, 1);
        pick(order, R.id.spinner5, 2);
        order.findViewById(R.id.btSendOrder).performClick();
        assertEquals("儲值點數不足", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());
        assertEquals(before, stored().getJSONArray("orders").length());
    }

    @Test
    public void severalSlotsAreBookedAndATakenOneRefused() throws Exception {
        OrderPubFacility order = order("resident01", "home1234");
        // The third facility, 會議室, books several slots at once, so spinner6 replaces the
        // single-slot spinner.
        pick(order, R.id.spinner1, 2);
        assertEquals(View.VISIBLE, order.findViewById(R.id.spinner6).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.spinner4).getVisibility());
        order.findViewById(R.id.tvTerms).performClick();
        // The terms and the description each open their own dialog.
        assertTrue(dialogText().contains("每時段 20 點"));
        order.findViewById(R.id.tvDesc).performClick();
        assertTrue(dialogText().contains("會議室位於 2F"));

        order.findViewById(R.id.spinner6).performClick();
        AlertDialog slots = ShadowAlertDialog.getLatestAlertDialog();
        // Four slots are offered, and the first two are ticked.
        assertEquals(4, slots.getListView().getCount());
        for (int i : new int[]{0, 1}) slots.getListView().performItemClick(slots.getListView().getChildAt(i), i, i);
        slots.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two slots at 20 points each give 40.
        assertTrue(Host.idleUntil(() -> ((TextView) order.findViewById(R.id.txtSumPoints)).getText().toString().equals("40")));
        stubserver.Screen.screenshot(order, "facility_multi");
        order.findViewById(R.id.btSendOrder).performClick();
        assertTrue(Host.idleUntil(() -> dialogText().contains("您確定要進行預約嗎?")));
        // Before any booking is made, the confirmation lists each chosen slot with its 10 free
        // places.
        assertTrue(dialogText().contains("09:00-10:00 可預約(剩10位)\r\n10:00-11:00 可預約(剩10位)"));

        // The 10:00 slot is filled after the confirmation is shown but before it is accepted, so
        // only the 09:00 slot is stored, as the single new order at index before.
        booked("3", TODAY, "10:00-11:00", 10);
        int before = stored().getJSONArray("orders").length();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> dialogText().contains("預約成功")));
        assertTrue(dialogText().contains("09:00-10:00 預約成功\r\n10:00-11:00 此時段名額已滿"));
        JSONArray orders = stored().getJSONArray("orders");
        assertEquals(before + 1, orders.length());
        JSONObject o = orders.getJSONObject(before);
        assertEquals("3 09:00-10:00 20", o.get("f_no") + " " + o.get("time") + " " + o.get("points"));
        // The gift balance goes from 500 to 480, so only the one stored 20-point slot is charged.
        assertEquals(480, stored().getJSONObject("points").getJSONObject("102").getInt("gift"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(order::isFinishing));
    }

    @Test
    public void aFreeSlotIsBookedWhenTheDaysFirstSlotIsFull() throws Exception {
        booked("3", TODAY, "09:00-10:00", 10);
        int before = stored().getJSONArray("orders").length();
        OrderPubFacility order = order("resident01", "home1234");
        pick(order, R.id.spinner1, 2);
        order.findViewById(R.id.spinner6).performClick();
        AlertDialog slots = ShadowAlertDialog.getLatestAlertDialog(); // the full 09:00-10:00 isn't offered: 10:00-11:00 comes first
        slots.getListView().performItemClick(slots.getListView().getChildAt(0), 0, 0);
        slots.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // After the one slot is chosen, the head count starts at 1.
        assertEquals("1", items(order, R.id.spinner2).get(0));
        order.findViewById(R.id.btSendOrder).performClick();
        assertTrue(Host.idleUntil(() -> dialogText().contains("10:00-11:00 可預約(剩10位)")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> dialogText().contains("10:00-11:00 預約成功")));
        assertEquals(before + 1, stored().getJSONArray("orders").length());
    }

    @Test
    public void theCalendarShowsASlotsBookings() throws Exception {
        booked("1", TOMORROW, "08:00-09:00", 3);
        OrderPubFacility order = order("resident01", "home1234");
        order.findViewById(R.id.ibCalendar).performClick();
        FacilityCalendar calendar = Host.follow(order, FacilityCalendar.class);
        RecyclerView rows = calendar.findViewById(R.id.recyclerView);
        // Waits until the list holds four items.
        assertTrue(Host.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4));
        assertTrue(Host.texts(calendar).contains("健身房"));

        // Child 2 of the CalendarView is taken as the month grid that receives the touch.
        View month = ((CalendarView) calendar.findViewById(R.id.calendarView)).getChildAt(2);
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // Moves back to the Sunday on or before the 1st: getValue() % 7 makes Sunday 0 and Monday
        // 1, so a month starting on a Wednesday starts its grid 3 days earlier.
        first = first.minusDays(first.getDayOfWeek().getValue() % 7);
        int cell = (int) ChronoUnit.DAYS.between(first, LocalDate.parse(TOMORROW));
        // A cell's column is cell % 7 and its row is cell / 7 in a six-row grid, with 0.5 added to
        // reach the cell's centre; for example, cell 10 is column 3, row 1.
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7, y = (cell / 7 + 0.5f) * month.getHeight() / 6;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            month.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        }
        // Three booked places out of 4 leave 1.
        assertTrue(Host.idleUntil(() -> Host.texts(calendar).contains("08:00-09:00(剩1位)")));
        stubserver.Screen.screenshot(calendar, "facility_calendar");

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        CalendarFacilityItem item = Host.follow(calendar, CalendarFacilityItem.class);
        // The slot's detail lists the other household 101 with its 3 people.
        assertTrue(Host.idleUntil(() -> Host.texts(item).contains("預約戶號:101, 預約人數:3 \r\n")));
        assertTrue(Host.texts(item).containsAll(List.of("健身房", TOMORROW, "08:00-09:00(剩1位)")));
        stubserver.Screen.screenshot(item, "facility_slot");
    }

    /** The texts of the latest dialog. */
    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when there is no dialog yet, so the polling waits go on instead
        // of throwing.
        return d == null ? "" : text(d.getWindow().getDecorView());
    }

    private static String text(View v) {
        // Goes depth first and appends every TextView's text followed by "|", so contains() checks
        // can match any text in the dialog.
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
