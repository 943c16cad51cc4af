/*
 * Drives the facility-booking screens against the local server that WithServer provides, through
 * Robolectric. The open helper logs a resident in, taps the home page's facility button and waits
 * until the list shows seven rows, which is the first page with adjacent slots merged. Both tests
 * start from it. One test checks that page's order and statuses, then a slow upward drag that
 * loads a second page, then the sort buttons. The other opens a merged booking, checks its slots
 * and QR code, cancels the slots and reads the refunds and statuses back from the server's stored
 * data.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixnevan.module.CommonForm;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 公設預約 (home page → PubFacility): the user's bookings a page at a time, adjacent slots merged; a booking's detail, QR code and cancelling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PubFacilityListTest extends WithServer {

    /** The resident's bookings, once the first page shows (its merged rows). */
    private PubFacility open() {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        Host.homeButton(home, home.clickToPubFacility).performClick();
        PubFacility list = Host.follow(home, PubFacility.class);
        // Seven counts merged rows, not the slots the server sent. The assertion fails if the
        // count never reaches it.
        assertTrue(Host.idleUntil(() -> ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount() == 7));
        return list;
    }

    /**
     * Renders each adapter item as "date time title" in adapter order, so one list comparison
     * checks both the rows and their order.
     */
    private static List<String> rows(ListView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            CommonForm row = (CommonForm) rows.getAdapter().getItem(i);
            out.add(row.getDate() + " " + row.getTime() + " " + row.getTitle());
        }
        return out;
    }

    /** A message dialog's text; "" while the latest dialog is the progress dialog of a cancel still on its way. */
    private static String shown(Dialog dialog) {
        // A dialog whose view is not a TextView, such as a progress dialog, yields an empty
        // string, so callers can keep polling with startsWith.
        View view = shadowOf((AlertDialog) dialog).getView();
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void theBookingsLoadAsTheUserScrollsAndSort() throws Exception {
        PubFacility list = open();
        // The list opens with a warning dialog about a missing e-mail, checked before the rows.
        assertEquals("未填寫eMail，預約RF樓層公設將無法收到QR Code通知信件！", shown(ShadowAlertDialog.getLatestAlertDialog()));
        ListView rows = list.findViewById(R.id.listView1);
        // Rows are newest first, and a merged row spans its slots. For example, the 健身房 row's
        // 08:00-11:00 joins the three one-hour slots 1010, 1011 and 1012 that the detail test
        // lists.
        assertEquals(Arrays.asList("2024-10-15 11:00-12:00 會議室", "2024-10-12 08:00-11:00 健身房", "2024-10-08 14:00-17:00 KTV包廂",
                "2024-10-06 09:00-10:00 健身房", "2024-10-02 09:00-11:00 會議室", "2024-09-28 10:00-11:00 健身房",
                "2024-09-25 18:00-21:00 KTV包廂"), rows(rows));
        // One row shows the statuses of its merged slots, one per slot, joined by commas.
        assertTrue(Host.texts(list).contains("未審核,未審核,已取消/退回"));
        stubserver.Screen.screenshot(list, "pubfacility_list");

        // a finger drawn up the list, lifted slowly (no fling): at rest on the last row, the next page comes
        long t = SystemClock.uptimeMillis();
        // Ten moves of 40 px, 100 ms apart, raise the finger 400 px by 1000 ms. The lift comes at
        // 2000 ms at the same point, so the velocity at release is about zero and the list stops
        // instead of flinging.
        float x = rows.getWidth() / 2f, y = rows.getHeight() - 10;
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 400, 0));
        // The second page adds two rows: 7 + 2 = 9.
        assertTrue(Host.idleUntil(() -> rows.getAdapter().getCount() == 9));
        assertEquals(Arrays.asList("2024-09-22 14:00-15:00 會議室", "2024-09-20 08:00-09:00 健身房"), rows(rows).subList(7, 9));
        // Only two requests are made: the first page and the one the scroll triggered. A repeated
        // load at rest would raise this count.
        assertEquals(2, server.log.stream().filter(r -> r.endsWith("/c047/public/PubFacility.php")).count());

        // The date sort's first click puts the oldest row, which came from the second page, at the
        // top.
        list.findViewById(R.id.button1).performClick();
        assertEquals("2024-09-20 08:00-09:00 健身房", rows(rows).get(0));
        // The title sort reorders all nine rows, and only its two ends are checked.
        list.findViewById(R.id.button3).performClick();
        assertEquals(Arrays.asList("會議室", "KTV包廂"), Arrays.asList(((CommonForm) rows.getAdapter().getItem(0)).getTitle(),
                ((CommonForm) rows.getAdapter().getItem(8)).getTitle()));
        // The status sort puts a cancelled row first and an unreviewed one last.
        list.findViewById(R.id.button4).performClick();
        assertEquals("已取消/退回", ((CommonForm) rows.getAdapter().getItem(0)).getStatus());
        assertEquals("未審核", ((CommonForm) rows.getAdapter().getItem(8)).getStatus());
    }

    @Test
    @Config(qualifiers = "h640dp") // the detail's three slots on one screen
    public void aMergedBookingIsCancelledAndItsPointsGoBack() throws Exception {
        PubFacility list = open();
        ListView rows = list.findViewById(R.id.listView1);
        // Position 1 is the merged 健身房 row built from three slots.
        rows.performItemClick(null, 1, 1);
        OrderPubFacilityDetail detail = Host.follow(list, OrderPubFacilityDetail.class);
        // The detail lists the merged range, then each slot's number and hour range, latest first.
        assertTrue(Host.texts(detail).containsAll(Arrays.asList("健身房", "2024-10-12", "08:00-11:00", "1012", "10:00-11:00",
                "1011", "09:00-10:00", "1010", "08:00-09:00", "已取消/退回")));
        detail.findViewById(R.id.btn_QRCode).performClick();
        // Host.read decodes the QR image, whose text is PF followed by the slot number 1012.
        assertEquals("PF1012", Host.read((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ivQRCode)).getText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();

        detail.findViewById(R.id.btn_cancel_order).performClick();
        // Cancelling with nothing selected only shows this toast.
        assertEquals("請先選取要取消的預約單!", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.cbAll).performClick();
        stubserver.Screen.screenshot(detail, "pubfacility_detail");
        detail.findViewById(R.id.btn_cancel_order).performClick();
        // Only 1012 and 1011 produce result dialogs, and each must be confirmed before the next
        // appears. Polling with startsWith skips the empty text that shown returns while the
        // progress dialog is the latest one.
        for (String no : new String[]{"1012", "1011"}) {
            assertTrue(Host.idleUntil(() -> shown(ShadowAlertDialog.getLatestAlertDialog()).startsWith("單號:" + no)));
            assertEquals("單號:" + no + ",已取消，退回 100 點", shown(ShadowAlertDialog.getLatestAlertDialog()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // After the last confirmation, the detail screen finishes itself.
        assertTrue(Host.idleUntil(detail::isFinishing));
        JSONObject stored = server.community("c047").getJSONObject("pubfacility");
        JSONArray orders = stored.getJSONArray("orders");
        // Entries 9 to 11 of the stored orders are this booking's three slots.
        for (int i = 9; i < 12; i++) assertEquals("已取消/退回", orders.getJSONObject(i).getString("status"));
        // These are household 102's points after the two 100-point refunds, split into gift and
        // store parts.
        assertEquals(600, stored.getJSONObject("points").getJSONObject("102").getInt("gift"));
        assertEquals(400, stored.getJSONObject("points").getJSONObject("102").getInt("store"));

        // back on the list, it loads again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        // A pause and resume cycle reloads the list, so the merged row now shows three cancelled
        // statuses.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        assertTrue(Host.idleUntil(() -> Host.texts(list).contains("已取消/退回,已取消/退回,已取消/退回")));

        // a booking without a QR code: no QR button
        rows.performItemClick(null, 0, 0);
        OrderPubFacilityDetail plain = Host.follow(list, OrderPubFacilityDetail.class);
        // Row 0 of the reloaded list has no QR code, so its detail removes the QR button from the
        // layout.
        assertEquals(View.GONE, plain.findViewById(R.id.btn_QRCode).getVisibility());
    }
}
