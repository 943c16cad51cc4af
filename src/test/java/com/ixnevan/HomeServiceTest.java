/*
 * Drives the resident's 居家服務 screens against the test server: list() logs in and walks from the
 * home page through the 櫃台服務 menu to the request list, form() opens the order form from that list,
 * and send() fills the form and submits it. Each step waits with Host.idleUntil because rows and
 * pages arrive in server replies on other threads. Host.follow builds each activity from the
 * intent the previous one started. Results are checked on screen and in the requests the server
 * stores for community c047, which start with three entries, two of them this user's.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** 居家服務 (櫃台服務 → 居家服務): the user's requests, a request's details, and a new request through OrderHomeService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeServiceTest extends WithServer {

    /**
     * Searches depth-first and matches the listener by identity through the view's shadow, so it
     * finds the exact view the app wired; it returns the first match in child order, or null.
     */
    private static View wiredTo(View root, View.OnClickListener listener) {
        if (shadowOf(root).getOnClickListener() == listener) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = wiredTo(((ViewGroup) root).getChildAt(i), listener);
            if (found != null) return found;
        }
        return null;
    }

    /** The resident's 居家服務 list, reached from the home page's 櫃台服務, once its rows show. */
    private ThreeInfoList list(int rows) {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        View[] button = new View[1];
        // The one-slot array lets the lambda hand out the view it found; the search repeats after
        // each idle until one of the home page's icon pages holds the button wired to
        // clickToService.
        assertTrue(Host.idleUntil(() -> home.viewList.stream().anyMatch(p -> (button[0] = wiredTo(p, home.clickToService)) != null)));
        button[0].performClick();
        featureButtonView menu = Host.follow(home, featureButtonView.class);
        // The menu's button is searched for from the window's decor view, since it may sit
        // anywhere in the layout.
        wiredTo(menu.getWindow().getDecorView(), menu.clickToHomeService).performClick();
        ThreeInfoList list = Host.follow(menu, ThreeInfoList.class);
        // Waits for the exact row count because the rows come from a server reply after the list
        // opens.
        assertTrue(Host.idleUntil(() -> ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount() == rows));
        return list;
    }

    private static OrderHomeService form(ThreeInfoList list) {
        list.findViewById(R.id.btOrderService).performClick();
        OrderHomeService form = Host.follow(list, OrderHomeService.class);
        // getChildCount counts the row views laid out, so this waits until all three service rows
        // are on screen and can be tapped.
        assertTrue(Host.idleUntil(() -> ((ListView) form.findViewById(R.id.listService)).getChildCount() == 3));
        return form;
    }

    /** Ticks the named services, picks the date and time in the page's pickers, types the head count and sends. */
    private static void send(OrderHomeService form, String[] ticks, LocalDate date, int hour, int minute, String amount) {
        ListView services = form.findViewById(R.id.listService);
        for (int i = 0; i < services.getChildCount(); i++) {
            android.widget.CheckBox box = services.getChildAt(i).findViewById(R.id.cbService);
            // Only ticks: a box whose label starts with a requested name is clicked unless it is
            // already checked, and no box is ever unticked, so ticks carry over between calls on
            // the same form.
            for (String tick : ticks) if (box.getText().toString().startsWith(tick) && !box.isChecked()) box.performClick();
        }
        form.findViewById(R.id.txtDate).performClick();
        ((DatePicker) form.findViewById(R.id.datePickerOrder)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The same btOK confirms both the date and, below, the time picker.
        form.findViewById(R.id.btOK).performClick();
        form.findViewById(R.id.txtTime).performClick();
        ((TimePicker) form.findViewById(R.id.timePickerOrder)).setHour(hour);
        ((TimePicker) form.findViewById(R.id.timePickerOrder)).setMinute(minute);
        form.findViewById(R.id.btOK).performClick();
        Host.type(form, R.id.editAmount, amount);
        form.findViewById(R.id.btSendOrder).performClick();
    }

    private JSONArray requests() throws Exception {
        return server.community("c047").getJSONObject("homeservice").getJSONArray("requests");
    }

    @Test
    public void aNewRequestIsListedAfterTheForm() throws Exception {
        ThreeInfoList list = list(2);
        ListView rows = list.findViewById(R.id.listView1);
        assertTrue(Host.texts(list).containsAll(java.util.Arrays.asList("居家服務", "2024-10-08", "水電維修", "2024-09-20", "居家清潔")));
        // Each sort button swaps the two rows; assertSame shows the adapter keeps the same row
        // objects and only reorders them.
        for (int button : new int[]{R.id.button1, R.id.button2, R.id.button4}) {
            Object first = rows.getAdapter().getItem(0);
            list.findViewById(button).performClick();
            assertSame(first, rows.getAdapter().getItem(1));
        }
        // After three swaps the row first shown, the 2024-10-08 request, sits at position 1, and
        // tapping it opens its details in an AlertDialog.
        rows.performItemClick(null, 1, 1);
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(details, details.contains("需求日期 ：2024-10-08") && details.contains("預約姓名 ：林太太") && details.contains("聯絡電話 ：0912-345-679"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        OrderHomeService form = form(list);
        assertTrue(Host.texts(form).contains("送餐到府（11:00-19:00，120 元）"));
        // Three days ahead keeps the date in the future on any run day, since past dates are
        // refused.
        LocalDate day = LocalDate.now().plusDays(3);
        // 12:30 lies inside the hours of both services chosen, for example within 送餐到府's
        // 11:00-19:00.
        send(form, new String[]{"居家清潔", "送餐到府"}, day, 12, 30, "2");
        stubserver.Screen.screenshot(form, "homeservice_form");
        assertTrue(Host.idleUntil(form::isFinishing));
        // A successful send closes the form with result code 1.
        assertEquals(1, shadowOf(form).getResultCode());
        // Index 3, because the server held three requests before this one was appended.
        JSONObject added = requests().getJSONObject(3);
        // The server stores the ticked services joined by 、 and the time as 12:30pm.
        assertEquals("居家清潔、送餐到府 " + day + " 12:30pm 2", added.getString("service") + " " + added.getString("date")
                + " " + added.getString("time") + " " + added.getString("amount"));

        // Robolectric does not return results by itself, so the list is handed code 1 for the form
        // intent it started, and that makes it reload.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 1, null);
        assertTrue(Host.idleUntil(() -> rows.getAdapter().getCount() == 3 && Host.texts(list).contains("居家清潔、送餐到府")));
        assertTrue(Host.texts(list).contains(day.toString()));
        stubserver.Screen.screenshot(list, "homeservice_list");
    }

    @Test
    public void aRefusedRequestShowsWhy() throws Exception {
        OrderHomeService form = form(list(2));
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // With nothing ticked, the 請選擇服務 toast is there at once, without idling, so the form
        // refuses before anything is sent.
        send(form, new String[0], tomorrow, 10, 0, "1");
        assertEquals("請選擇服務", ShadowToast.getTextOfLatestToast());
        send(form, new String[]{"居家清潔"}, LocalDate.now().minusDays(1), 10, 0, "1");
        // This refusal can only be read after idling, unlike the empty-selection one.
        assertTrue(Host.idleUntil(() -> ("需求日期 " + LocalDate.now().minusDays(1) + " 已過，請選擇今天以後的日期").equals(ShadowToast.getTextOfLatestToast())));
        send(form, new String[]{"居家清潔"}, tomorrow, 20, 0, "1");
        // 20:00 lies outside 居家清潔's 08:00-18:00 window.
        assertTrue(Host.idleUntil(() -> "預約時間 20:00 不在居家清潔的服務時段 08:00-18:00 內".equals(ShadowToast.getTextOfLatestToast())));
        // every box unticked again: the last send's service goes no more
        ListView services = form.findViewById(R.id.listService);
        // send() never unticks, so the 居家清潔 box ticked by the last two sends is still checked
        // here.
        for (int i = 0; i < services.getChildCount(); i++) {
            android.widget.CheckBox box = services.getChildAt(i).findViewById(R.id.cbService);
            if (box.isChecked()) box.performClick();
        }
        form.findViewById(R.id.btSendOrder).performClick();
        assertEquals("請選擇服務", ShadowToast.getTextOfLatestToast());
        // The refused form stays open, and the server still holds only its three requests.
        assertFalse(form.isFinishing());
        assertEquals(3, requests().length());
    }
}
