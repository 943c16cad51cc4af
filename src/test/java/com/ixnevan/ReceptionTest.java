/*
 * Covers visitor bookings against the server's c047 reception data. The tests check the resident's
 * booking list, its four sort buttons, the strike-through on cancelled rows, a row's QR dialog
 * with its cancel button, and a new booking made through the Reception form. Row taps go to the
 * laid-out child views, so open takes a screenshot first. The form test fills each field through
 * its own dialog (visitee search, date picker, hour picker). It checks the validation alerts and
 * the stored booking, then hands the form's result back to the list and expects a fourth row.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnevan.module.CommonForm;
import com.ixnevan.util.HourPickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import stubserver.Screen;

/** 自助訪客系統: the user's visitor bookings (sorts, a booking's QR code, cancelling one) and a new one through Reception. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceptionTest extends WithServer {

    /** The resident's 自助訪客系統 list from the home page, once its rows show. */
    private ThreeInfoList list(int rows) {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        Host.homeButton(home, home.clickToReception).performClick();
        ThreeInfoList list = Host.follow(home, ThreeInfoList.class);
        // Waits until the list holds exactly this many rows. Both tests start from 3.
        assertTrue(Host.idleUntil(() -> rows(list).size() == rows));
        return list;
    }

    private static List<CommonForm> rows(ThreeInfoList list) {
        ListView view = list.findViewById(R.id.listView1);
        List<CommonForm> out = new ArrayList<>();
        // Copies the adapter's items in display order, so child i of the ListView pairs with entry
        // i.
        for (int i = 0; i < view.getAdapter().getCount(); i++) out.add((CommonForm) view.getAdapter().getItem(i));
        return out;
    }

    private JSONObject booking(String id) throws Exception {
        JSONArray bookings = server.community("c047").getJSONObject("reception").getJSONArray("bookings");
        // Ids are stored as strings on the server. Returns null when none matches.
        for (int i = 0; i < bookings.length(); i++) if (bookings.getJSONObject(i).getString("id").equals(id)) return bookings.getJSONObject(i);
        return null;
    }

    /** Taps the list's row of this booking (the row's own listener opens its QR dialog) and returns the dialog. */
    private static Dialog open(ThreeInfoList list, int id) throws Exception {
        Screen.screenshot(list, "reception_list"); // lays the rows out
        ListView view = list.findViewById(R.id.listView1);
        // Pairs child i with adapter item i, which holds only while every row is laid out on
        // screen.
        for (int i = 0; i < view.getChildCount(); i++) if (rows(list).get(i).get_id() == id) view.getChildAt(i).performClick();
        // Returns the latest dialog even if no row matched the id.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void bookingsAreListedSortedShownByQrCodeAndOneCancelled() throws Exception {
        ThreeInfoList list = list(3);
        assertTrue(Host.texts(list).containsAll(Arrays.asList("自助訪客系統", "來訪日期", "訪客", "時段", "人數", "訪 客 申 請",
                "2024-10-25", "劉建國", "09:00 - 12:00", "共 3 人", "2024-10-20", "黃小芬")));
        // keys.get(b) is the field that buttons[b] sorts by: date, item, addr, num.
        List<Function<CommonForm, String>> keys = Arrays.asList(CommonForm::getDate, CommonForm::getItem, CommonForm::getAddr, CommonForm::getNum);
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        for (int b = 0; b < buttons.length; b++) {
            list.findViewById(buttons[b]).performClick();
            List<String> shown = rows(list).stream().map(keys.get(b)).collect(Collectors.toList());
            // Either direction passes, because a sort button may flip the order.
            assertTrue(shown.toString(), shown.equals(shown.stream().sorted().collect(Collectors.toList()))
                    || shown.equals(shown.stream().sorted(Comparator.reverseOrder()).collect(Collectors.toList())));
        }
        ListView view = list.findViewById(R.id.listView1);
        Screen.screenshot(list, "reception_list");
        for (int i = 0; i < view.getChildCount(); i++) { // the cancelled one (status 4) struck through, the others not
            // Keeps only the strike-through bit of the row's tvItem2 paint flags.
            int flags = ((TextView) view.getChildAt(i).findViewById(R.id.tvItem2)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG;
            // Only booking 2 may be struck through. The row's item is the failure message.
            assertEquals(rows(list).get(i).getItem(), rows(list).get(i).get_id() == 2, flags != 0);
        }

        // A cancelled booking's dialog hides its cancel button.
        assertEquals(View.GONE, open(list, 2).findViewById(R.id.btnCancel).getVisibility());
        Dialog dialog = open(list, 1);
        // Host.read turns the QR image back into text, which must equal the booking's quick code.
        assertEquals("RV00011A2B", Host.read((ImageView) dialog.findViewById(R.id.ivQRCode)).getText());
        assertEquals("RV00011A2B 張大同 14:00 - 16:00 0922-111-222", Arrays.asList(R.id.tvQuickCode, R.id.tvGuestName, R.id.tvReserveTime,
                R.id.tvGuestPhone).stream().map(id -> ((TextView) dialog.findViewById(id)).getText()).collect(Collectors.joining(" ")));
        Screen.screenshot(dialog, "reception_qr");
        dialog.findViewById(R.id.btnCancel).performClick();
        // After booking 1 is cancelled, two rows have status 4: bookings 1 and 2. Booking 4 keeps
        // status 1 on the server.
        assertTrue(Host.idleUntil(() -> rows(list).stream().filter(r -> r.getStatus().equals("4")).count() == 2));
        assertEquals("已取消 2024-10-18 張大同 的訪客預約", ShadowToast.getTextOfLatestToast());
        assertEquals("4", booking("1").getString("status"));
        assertEquals("1", booking("4").getString("status"));
    }

    /** The hour picker the code opened last, set to this hour and confirmed. */
    private static void hour(int hour) {
        HourPickerDialog picker = (HourPickerDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) find(picker.getWindow().getDecorView(), NumberPicker.class)).setValue(hour);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
    }

    private static View find(View root, Class<?> type) {
        // Depth-first, pre-order. Returns the first view of the type, or null when there is none.
        if (type.isInstance(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String message() {
        View shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The alert's message sits in a custom TextView. Anything else gives "", so the waits that
        // call this keep polling.
        return shown instanceof TextView ? ((TextView) shown).getText().toString() : "";
    }

    @Test
    @Config(qualifiers = "h640dp") // the visitee dialog and the form on one screen
    public void aVisitIsBookedThroughReceptionAndListed() throws Exception {
        ThreeInfoList list = list(3);
        list.findViewById(R.id.btOrderService).performClick();
        Reception form = Host.follow(list, Reception.class);
        assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing())); // the visitees loaded
        form.findViewById(R.id.btSendOrder).performClick();
        // An empty form lists every required field in one alert.
        assertEquals("請確認 受訪者、來訪日期、來訪時間、訪客姓名、訪客電話、來訪人數、電子信箱 輸入資料正確!", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        form.findViewById(R.id.spUser).performClick();
        Dialog visitees = ShadowDialog.getLatestDialog();
        ((SearchView) visitees.findViewById(R.id.search_view)).setQuery("林", false);
        RecyclerView users = visitees.findViewById(R.id.repairDataList);
        assertTrue(Host.idleUntil(() -> users.getAdapter().getItemCount() == 2)); // 林小明, 林雅婷
        Screen.screenshot(visitees, "reception_visitees"); // lays the rows out
        // The first match's doorplate is shown in its row.
        assertEquals("A棟3樓之1", ((TextView) users.getChildAt(0).findViewById(R.id.tvDoorplate)).getText().toString());
        users.getChildAt(0).performClick();
        // Picking a visitee writes the name into spUser.
        assertEquals("林小明", ((TextView) form.findViewById(R.id.spUser)).getText().toString());

        LocalDate day = LocalDate.now().plusDays(2);
        form.findViewById(R.id.etDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, hence getMonthValue() - 1.
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.type(form, R.id.etName, "周杰");
        Host.type(form, R.id.etPhoneNo, "0977-888-999");
        Host.type(form, R.id.etEmail, "zhou@example.com");
        Host.type(form, R.id.etPersonCnt, "2");
        form.findViewById(R.id.etTime).performClick();
        ((HourPickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // no hour picked
        // Lets the negative click pass through the dialog's handler before the form is sent.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btSendOrder).performClick();
        // With every field but the time filled in, only 來訪時間 is reported.
        assertEquals("請確認 來訪時間 輸入資料正確!", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int[] hours : new int[][]{{11, 9}, {9, 11}}) { // the code lets an end before the start through: the server refuses it
            form.findViewById(R.id.etTime).performClick();
            // Each etTime tap opens two hour pickers in turn: the start, then the end.
            hour(hours[0]);
            hour(hours[1]);
            form.findViewById(R.id.btSendOrder).performClick();
            // The second pass, 9 to 11, is valid, so the loop stops and the success path below
            // runs.
            if (hours[0] < hours[1]) break;
            assertTrue(Host.idleUntil(() -> message().equals("結束時間 09:00 須晚於起始時間 11:00")));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Screen.screenshot(form, "reception_form");
        assertTrue(Host.idleUntil(() -> message().startsWith("已預約")));
        // The new booking is stored under id 5.
        JSONObject added = booking("5");
        // times is stored as a two-entry JSON array, and a new booking has status 1.
        assertEquals("102 " + day + " [\"09:00\",\"11:00\"] 周杰 0977-888-999 zhou@example.com 2 1", String.join(" ", added.getString("user"),
                added.getString("date"), added.getString("times"), added.getString("guest"), added.getString("phone"),
                added.getString("email"), added.getString("amount"), added.getString("status")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(form::isFinishing));

        // The form's result is delivered to the list by hand, as when returning from Reception.
        // The list then reloads to four rows.
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
        assertTrue(Host.idleUntil(() -> rows(list).size() == 4));
        assertTrue(Host.texts(list).containsAll(Arrays.asList(day.toString(), "周杰", "09:00 - 11:00", "共 2 人")));
        // The QR code shown for booking 5 must read back as its stored QRCode.
        assertEquals(added.getString("QRCode"), Host.read((ImageView) open(list, 5).findViewById(R.id.ivQRCode)).getText());
    }
}
