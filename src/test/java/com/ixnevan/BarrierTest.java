/*
 * Drives BarrierControl against the server's c047 data. Each test logs in, opens the screen from
 * the home page and checks what it shows against the barrier statuses the server holds. The
 * command helper taps two buttons and waits until the server has recorded both new states. It then
 * checks that the screen still shows the old state and advances the main looper by 3 s, so the
 * screen's poll runs and redraws. A third test sends an unrecognised command through the screen's
 * own request path and expects the failure dialog, with the statuses untouched.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.Screen;

/** 車道監控 (barrier_control): the two barriers' states polled every 3 s, their open and close commands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarrierTest extends WithServer {

    /**
     * Index 0 is barrier 1 and index 1 is barrier 2; command treats 1 as open and 0 as closed.
     */
    private int state(int barrier) throws Exception {
        JSONArray barriers = server.community("c047").getJSONArray("barriers");
        return barriers.getJSONObject(barrier).getInt("status");
    }

    private static boolean shows(BarrierControl screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Whether the screen's failure dialog (titled 柵欄控制) is up. */
    private static boolean failed() {
        // Null before any dialog has been shown, which counts as no failure.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null title into "null", so an untitled dialog never matches.
        return dialog != null && "柵欄控制".equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    /** Taps the commands, then lets the poll's 3 s pass as the host's clock would, until the screen shows both states. */
    private void command(BarrierControl screen, int b1, int b2, int open1, int open2) throws Exception {
        screen.findViewById(b1).performClick();
        screen.findViewById(b2).performClick();
        assertTrue(Host.idleUntil(() -> {
            try {
                return state(0) == open1 && state(1) == open2;
            } catch (Exception e) {
                // A failed read of the server data counts as not yet, so idleUntil keeps waiting
                // instead of failing.
                return false;
            }
        }));
        assertTrue(shows(screen, open1 == 1 ? R.id.tvBarrier1Close : R.id.tvBarrier1Open)); // silent until the next poll
        // Advances the main looper's clock so the screen's delayed 3 s poll runs and fetches the
        // new states.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Host.idleUntil(() -> shows(screen, open1 == 1 ? R.id.tvBarrier1Open : R.id.tvBarrier1Close)
                && shows(screen, open2 == 1 ? R.id.tvBarrier2Open : R.id.tvBarrier2Close)));
    }

    @Test
    public void theBarriersArePolledOpenedAndClosed() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        Host.homeButton(home, home.clickToBarrier).performClick();
        BarrierControl screen = Host.follow(home, BarrierControl.class);
        // The seeded starting point is barrier 1 closed and barrier 2 open.
        assertTrue(Host.idleUntil(() -> shows(screen, R.id.tvBarrier1Close) && shows(screen, R.id.tvBarrier2Open)));
        assertTrue(Host.texts(screen).contains("車道監控"));

        command(screen, R.id.btnControl1Open, R.id.btnControl2Close, 1, 0);
        Screen.screenshot(screen, "barrier_control");
        // The reverse command returns both barriers to their seeded states.
        command(screen, R.id.btnControl1Close, R.id.btnControl2Open, 0, 1);
        assertTrue(!failed());
    }

    @Test
    public void theScreenOpensWithNoStoredTopBarPicture() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        // An empty string stored under the screen's top-bar picture key must not stop the screen
        // from opening.
        prefs().edit().putString("47幸福社區top_bar_bmp", "").commit();
        Host.homeButton(home, home.clickToBarrier).performClick();
        BarrierControl screen = Host.follow(home, BarrierControl.class);
        assertTrue(Host.idleUntil(() -> shows(screen, R.id.tvBarrier1Close) && shows(screen, R.id.tvBarrier2Open)));
        assertTrue(Host.texts(screen).contains("車道監控"));
    }

    /** No button sends an unknown command (any other view sends barrier 2's close): it is posted as the buttons post theirs. */
    @Test
    public void anUnknownCommandBringsTheFailureDialog() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        Host.homeButton(home, home.clickToBarrier).performClick();
        BarrierControl screen = Host.follow(home, BarrierControl.class);
        // Reads the private listener by reflection, so the unknown command's reply is handled
        // exactly as barrier 1's open reply would be.
        java.lang.reflect.Field listener = BarrierControl.class.getDeclaredField("volleyResponseBarrier1Open");
        listener.setAccessible(true);
        @SuppressWarnings("unchecked")
        Response.Listener<String> reply = (Response.Listener<String>) listener.get(screen);
        screen.volleyNC.postApiData(new String[] {"ID", "Value"}, new String[] {"JSON1009", "1"}, "barrier/postBarrierSetting.php", reply, null);
        assertTrue(Host.idleUntil(BarrierTest::failed));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("操作失敗，請稍後再試!", ((TextView) shadowOf(dialog).getView()).getText().toString());
        // The server ignored the command: barrier 1 is still closed and barrier 2 is still open.
        assertEquals(0, state(0));
        assertEquals(1, state(1));
    }
}
