package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.Screen;

/** 差勤打卡 (attendance, switched on in c048): clock in and out where the phone is, then the records and the punches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendanceTest extends WithServer {

    /** The punches the stand-in holds for the user. */
    private List<JSONObject> punches() throws Exception {
        // Read from the server's state for c048 after each punch, so the test checks what was
        // stored, not what the screen said.
        JSONArray all = server.community("c048").getJSONObject("attendance").getJSONArray("punches");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) out.add(all.getJSONObject(i));
        return out;
    }

    /** The list's rows, each as its shown columns joined by " | ". */
    private static List<String> rows(ListView list) {
        int[] ids = {R.id.tvItem1, R.id.tvItem2, R.id.tvItem3, R.id.tvItem4};
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds a fresh row every time, so rows off screen are read too.
            android.view.View row = list.getAdapter().getView(i, null, list);
            List<String> cells = new ArrayList<>();
            // Hidden columns are left out. An empty but visible cell still adds an empty part.
            for (int id : ids) if (row.findViewById(id).getVisibility() == android.view.View.VISIBLE) cells.add(((TextView) row.findViewById(id)).getText().toString());
            out.add(String.join(" | ", cells));
        }
        return out;
    }

    /** Draws a finger up the list, lifted slowly, until the last row is at rest on screen (the next page then loads). */
    private static void dragToTheEnd(ListView rows) {
        // At most ten drags, stopping once the last row is visible. A list that never loads more
        // then fails on the count check instead of hanging.
        for (int n = 0; n < 10 && rows.getLastVisiblePosition() < rows.getCount() - 1; n++) {
            long t = SystemClock.uptimeMillis();
            float x = rows.getWidth() / 2f, y = rows.getHeight() - 10;
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // Eight moves 500 ms apart end 10 px from the top. At that slow speed the lift causes
            // no fling, so the list stops where the finger leaves it.
            for (int i = 1; i <= 8; i++) rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x, y - i * (y - 10) / 8, 0));
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, 10, 0));
        }
    }

    /** Taps the list's first n sort buttons in turn: each orders the rows by its column (one direction flag, flipped by every tap). */
    private static void sorts(ListView list, int n) {
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        boolean ascending = true;
        // One flag for all buttons, flipped after each tap: the first column must come out
        // ascending, the second descending, and so on.
        for (int b = 0; b < n; b++, ascending = !ascending) {
            ((android.app.Activity) list.getContext()).findViewById(buttons[b]).performClick();
            List<String> column = new ArrayList<>();
            // Limit -1 keeps trailing empty cells, so index b still points at the right column.
            for (String row : rows(list)) column.add(row.split(" \\| ", -1)[b]);
            List<String> sorted = new ArrayList<>(column);
            sorted.sort(ascending ? Comparator.naturalOrder() : Collections.reverseOrder());
            assertEquals(sorted, column);
        }
    }

    /** Opens 差勤紀錄 or 流水打卡紀錄 and waits for its first page. */
    private static ListView list(AttendanceMap screen, int button, int rows) {
        screen.findViewById(button).performClick();
        ThreeInfoList list = Host.follow(screen, ThreeInfoList.class);
        ListView shown = list.findViewById(R.id.listView1);
        // Waits for the first page and for layout: more than one row must be on screen before the
        // list can be dragged.
        assertTrue(Host.idleUntil(() -> shown.getAdapter().getCount() == rows && shown.getLastVisiblePosition() > 0));
        return shown;
    }

    /** Taps a clock button, then the duty button on the map panel, and waits for the status line. */
    private static String clock(AttendanceMap screen, int button) {
        screen.findViewById(button).performClick();
        screen.findViewById(R.id.ivDutyOnOff).performClick();
        TextView status = screen.findViewById(R.id.tvClockStatus);
        assertTrue(Host.idleUntil(() -> status.isShown() && status.getText().length() > 0));
        return status.getText().toString();
    }

    @Test
    public void clockInAndOutThenTheRecordsAndPunches() throws Exception {
        // Granted up front so the screen gets location without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomePage home = Host.login(server.port(), "c048", "resident01", "home5678");
        Host.homeButton(home, home.clickToAttendance).performClick();
        AttendanceMap screen = Host.follow(home, AttendanceMap.class);
        Screen.screenshot(screen, "attendance_menu");

        // the fused location client has no Play services here: the fix comes through the callback the screen registers
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(121.5438);
        here.setLatitude(25.0262);
        java.lang.reflect.Field callback = AttendanceMap.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        screen.findViewById(R.id.ivClockIn).performClick();
        Host.idleUntil(() -> true); // the map is handed over
        ((LocationCallback) callback.get(screen)).onLocationResult(LocationResult.create(Collections.singletonList(here)));
        assertTrue(Host.texts(screen).contains("● 我在這裡"));

        String in = clock(screen, R.id.ivClockIn);
        List<JSONObject> punches = punches();
        JSONObject last = punches.get(punches.size() - 1);
        assertEquals("上班打卡成功 |" + last.getString("time") + " 林小明", in);
        // Coordinates come back as doubles in lon, lat order; in_out 0 marks a clock-in.
        assertEquals(Arrays.asList("201", 0, 121.5438, 25.0262), Arrays.asList(last.get("user"), last.get("in_out"), last.get("lon"), last.get("lat")));
        Screen.screenshot(screen, "attendance_map");
        screen.findViewById(R.id.btOk).performClick(); // back to the buttons

        String out = clock(screen, R.id.ivClockOut);
        punches = punches();
        // The clock-in time is kept before last is replaced; the first record row and the punch
        // log both need it.
        String inTime = last.getString("time");
        last = punches.get(punches.size() - 1);
        assertEquals("下班打卡成功 |" + last.getString("time") + " 林小明", out);
        // in_out 1 marks a clock-out.
        assertEquals(1, last.getInt("in_out"));
        screen.findViewById(R.id.btOk).performClick();

        // 差勤紀錄: today's clock-in and clock-out first, then the seeded days, 10 a page of 12
        ListView records = list(screen, R.id.ivAttendance, 10);
        // Only minutes are compared (the first 16 characters). The two punches are seconds apart,
        // so the hours read 0.0, and startsWith leaves the status column unchecked.
        assertTrue(rows(records).get(0).startsWith(inTime.substring(0, 16) + " | " + last.getString("time").substring(0, 16) + " | 0.0 小時 | "));
        assertEquals("2024-10-07 08:48 | 2024-10-07 18:01 | 9.2 小時 | 正常", rows(records).get(1));
        // A day with no clock-out keeps its empty visible cells, which gives the doubled
        // separators.
        assertEquals("2024-10-03 08:53 |  |  | 未打下班卡", rows(records).get(3));
        dragToTheEnd(records);
        // Twelve records in all, so the second page brings only two.
        assertTrue(Host.idleUntil(() -> records.getAdapter().getCount() == 12));
        assertEquals("2024-09-23 08:51 | 2024-09-23 18:02 | 9.2 小時 | 正常", rows(records).get(11));
        sorts(records, 4);
        Screen.screenshot((ThreeInfoList) records.getContext(), "attendance_records");

        // 流水打卡紀錄 (外勤簽到): each punch, newest first, 10 a page of 23
        ListView logs = list(screen, R.id.ivCheckIn, 10);
        // Newest first: the clock-out just made, then the clock-in, then the earlier data.
        assertEquals(Arrays.asList(last.getString("time").substring(0, 10) + " | " + last.getString("time").substring(11) + " | 下班",
                inTime.substring(0, 10) + " | " + inTime.substring(11) + " | 上班", "2024-10-07 | 18:01:37 | 下班"), rows(logs).subList(0, 3));
        dragToTheEnd(logs);
        // The punch log pages fill 10, then 20, then the last 3 of 23.
        assertTrue(Host.idleUntil(() -> logs.getAdapter().getCount() == 20));
        dragToTheEnd(logs);
        assertTrue(Host.idleUntil(() -> logs.getAdapter().getCount() == 23));
        assertEquals("2024-09-23 | 08:51:12 | 上班", rows(logs).get(22));
        // Only three sort buttons here, because this list shows three columns.
        sorts(logs, 3);
    }
}
