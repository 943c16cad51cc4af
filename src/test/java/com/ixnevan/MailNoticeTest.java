/*
 * Tests the resident's 郵件、訪客、寄物查詢 and 訊息通知 lists against the test server. Each test logs in as
 * resident01 of c047 with home(), opens a list from a numbered home button through Host.follow,
 * and waits for rows from the server reply. It reads row texts with column() and sort orders with
 * checkSorts(), then opens a row's page. backTo() pauses and resumes the home page so that it
 * fetches the counts again, after which the feature's _Num preference must be 0. Display replaces
 * each SurfaceView's holder, so the frames the app draws can be seen and sampled.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 郵件、訪客、寄物查詢 and 訊息通知: the user's own items, their pages, the sorts, paging and the alarm's camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MailNoticeTest.Display.class)
public class MailNoticeTest extends WithServer {

    /** The phone's display behind a SurfaceView: what the app posts on the surface is what the view shows. */
    @Implements(SurfaceView.class)
    public static class Display extends ShadowSurfaceView {
        /**
         * The last frame any SurfaceView posted; it is volatile because the thread that draws
         * writes it and the test thread reads it.
         */
        static volatile Bitmap shown;
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            private Bitmap drawing;

            @Override
            public Canvas lockCanvas() {
                // Each lock starts a fresh 320×240 bitmap, so a frame holds only what was drawn
                // since that lock.
                drawing = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                return new Canvas(drawing);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // The frame is kept in a local so the posted task shows this frame even if a later
                // lock replaces drawing; setForeground is posted to the main looper, where
                // idleUntil later runs it.
                Bitmap frame = shown = drawing;
                realView.post(() -> realView.setForeground(new BitmapDrawable(realView.getResources(), frame)));
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // Every SurfaceView hands the app this holder instead of a real surface.
            return holder;
        }
    }

    private HomePage home() {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        // Button 14 is on the second icon page (14 / 9 = 1), so waiting for it waits until the
        // showIcon reply has filled both pages.
        Host.homeButton(home, 14);
        return home;
    }

    /** Back on the home page, it asks for the counts again. */
    private static void backTo(HomePage home) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming makes the home page ask the server for its counts again; the wait
        // ends when the latest dialog has closed.
        host.callActivityOnPause(home);
        host.callActivityOnResume(home);
        assertTrue(Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The texts of one column (tvItem1..4) of the list's rows, as the adapter shows them. */
    private static List<String> column(ListView rows, int item) {
        int[] ids = {R.id.tvItem1, R.id.tvItem2, R.id.tvItem3, R.id.tvItem4};
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // getView with no recycled view builds a row for every adapter position, so rows off
            // screen are read too.
            out.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(ids[item - 1])).getText().toString());
        }
        return out;
    }

    /** Taps sort buttons in turn (button, the column it sorts; they share one direction flag) and checks the rows. */
    private static void checkSorts(ThreeInfoList list, int... buttonAndColumn) {
        int[] ids = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        ListView rows = list.findViewById(R.id.listView1);
        // The expected direction starts ascending and flips after every tap, because the buttons
        // share one flag; for example, 1,1,2,2 expects column 1 ascending and then column 2
        // descending.
        boolean ascending = true;
        for (int i = 0; i < buttonAndColumn.length; i += 2) {
            assertTrue(list.findViewById(ids[buttonAndColumn[i] - 1]).isShown());
            list.findViewById(ids[buttonAndColumn[i] - 1]).performClick();
            List<String> shown = column(rows, buttonAndColumn[i + 1]);
            List<String> sorted = new ArrayList<>(shown);
            // The rows must match the strings' natural order or its reverse.
            sorted.sort(ascending ? Comparator.naturalOrder() : Collections.reverseOrder());
            assertEquals(sorted, shown);
            ascending = !ascending;
        }
    }

    @Test
    public void mailGuestsAndKeptItemsListTheUsersOwnAndTheirPageCountsAsRead() throws Exception {
        HomePage home = home();
        // home button, its red count, feature, title, the user's rows (newest first), a row of the admin's
        Object[][] lists = {
                {2, R.id.tx003, "mail", "郵件查詢", new String[] {"黑貓宅急便", "台北郵局", "台灣電力公司"}, "市政府"},
                {9, R.id.txPublicMemo, "guest", "訪客查詢", new String[] {"冷氣維修 陳師傅", "林阿姨"}, "保全公司 李經理"},
                {13, R.id.tx014, "keeper", "寄物查詢", new String[] {"張先生", "白洗衣店"}, "水電行"}};
        for (Object[] l : lists) {
            String feature = (String) l[2];
            String[] senders = (String[]) l[4];
            // Buttons are laid out nine per page, so button 2 is on page 0 and buttons 9 and 13
            // are on page 1.
            TextView count = home.viewList.get((int) l[0] / 9).findViewById((int) l[1]);
            // keeper shows one unread item, while mail and guest show two each.
            assertEquals(feature.equals("keeper") ? "1" : "2", count.getText().toString());

            Host.homeButton(home, (int) l[0]).performClick();
            ThreeInfoList list = Host.follow(home, ThreeInfoList.class);
            ListView rows = list.findViewById(R.id.listView1);
            assertTrue(Host.idleUntil(() -> rows.getAdapter().getCount() == senders.length));
            // Senders come newest first, and the admin's row in l[5] must not be among them.
            assertEquals(java.util.Arrays.asList(senders), column(rows, 2));
            assertTrue(Host.texts(list).contains(l[3]));
            assertFalse(column(rows, 2).contains(l[5]));
            checkSorts(list, 1, 1, 2, 2, 3, 3, 4, 4);
            stubserver.Screen.screenshot(list, feature + "_list");

            // the first row's page
            rows.performItemClick(null, 0, 0);
            DetailWebView page = Host.follow(list, DetailWebView.class);
            // The page's HTML is read from what the WebView was last given to load.
            String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains(column(rows, 2).get(0)) && html.contains("辦理狀況"));

            backTo(home);
            // The default of -1 tells a missing key apart from a count cleared to 0.
            assertEquals(0, prefs().getInt(feature + "_Num", -1));
            assertFalse(count.isShown());
            JSONObject item = server.community("c047").getJSONObject("items").getJSONArray(feature).getJSONObject(0);
            // Opening the page made the server add "102" to the first item's read list.
            assertTrue(item.getJSONArray("read").toString().contains("\"102\""));
        }
    }

    /** Drags the list up as a finger does, slowly (no fling), until its last row shows. */
    private static void dragToTheEnd(ListView rows) {
        for (int n = 0; n < 10; n++) {
            long t = SystemClock.uptimeMillis();
            // Each drag runs from 10 px above the bottom to 10 px below the top in 8 moves 500 ms
            // apart, slow enough to scroll without a fling.
            float x = rows.getWidth() / 2f, y = rows.getHeight() - 10;
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 8; i++) {
                rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x, y - i * (y - 10) / 8, 0));
            }
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, 10, 0));
            // Stops as soon as the last row shows, after at most 10 drags; the test then waits for
            // the second page's rows.
            if (rows.getLastVisiblePosition() == rows.getCount() - 1) return;
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi") // a phone: the stream view is 800 px high, under the text
    public void noticesLoadByPagesMergeRepeatsAndAnAlarmPlaysItsCamera() throws Exception {
        HomePage home = home();
        assertEquals("2", ((TextView) home.viewList.get(1).findViewById(R.id.tx015)).getText().toString());
        Host.homeButton(home, 14).performClick();
        ThreeInfoList list = Host.follow(home, ThreeInfoList.class);
        ListView rows = list.findViewById(R.id.listView1);
        // page 1: the 10 newest of 13; the two 大門警報 of 2024-09-01 show as one row
        assertTrue(Host.idleUntil(() -> rows.getAdapter().getCount() == 9));
        assertEquals(1, Collections.frequency(column(rows, 2), "大門警報"));
        // Waits for layout so the list has a height to drag over.
        assertTrue(Host.idleUntil(() -> rows.getLastVisiblePosition() > 0));
        dragToTheEnd(rows);
        // With page 2 loaded, all 13 items are in, and the merged pair leaves 12 rows, the last
        // being 社區大掃除.
        assertTrue(Host.idleUntil(() -> rows.getAdapter().getCount() == 12));
        assertEquals("社區大掃除", column(rows, 2).get(11));
        // Button 1 sorts column 1 ascending, then button 4 sorts column 2 descending.
        checkSorts(list, 1, 1, 4, 2);
        stubserver.Screen.screenshot(list, "notice_list");

        // the alarm: its text and its camera's frames
        rows.performItemClick(null, column(rows, 2).indexOf("大門警報"), 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        // The alarm page is built from the intent the list started, and its controller is kept so
        // the page can be paused and stopped later.
        ActivityController<AlarmDetailActivity> alarm = Robolectric.buildActivity(AlarmDetailActivity.class, opened).setup();
        String texts = Host.texts(alarm.get()).toString();
        assertTrue(texts, texts.contains("訊息通知") && texts.contains("大門異常開啟 20:42") && texts.contains("攝影機：大廳"));
        // The stream view is the second child of fldetail.
        View stream = ((android.view.ViewGroup) alarm.get().findViewById(R.id.fldetail)).getChildAt(1);
        // Waits until the holder's posted frame has been set as the view's foreground.
        assertTrue(Host.idleUntil(() -> stream.getForeground() != null));
        int frame = Display.shown.getPixel(160, 200); // below the moving bar: the camera's colour 0x3949AB
        // Sums the absolute red, green and blue differences from the expected colour and allows a
        // total under 12.
        assertTrue(Integer.toHexString(frame), Math.abs((frame >> 16 & 255) - 0x39) + Math.abs((frame >> 8 & 255) - 0x49) + Math.abs((frame & 255) - 0xAB) < 12);
        stubserver.Screen.screenshot(alarm.get(), "alarm");
        alarm.pause().stop();
        // The server log shows the camera was fetched.
        assertTrue(server.log.contains("GET /c047/nsst/mobile/Camera.php"));

        backTo(home);
        // Back on the home page, the notice count is cleared as well.
        assertEquals(0, prefs().getInt("notice_Num", -1));
    }
}
