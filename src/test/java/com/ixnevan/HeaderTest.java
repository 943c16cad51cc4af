/*
 * Tests the header's community list: adding a community by typed login or by a scanned quick-login
 * code, switching by tapping a row, deleting a row after a left swipe, and logging out. Rows are
 * found by their button text, which starts with the community name and a newline. After each step
 * the tests check the stored preferences, including that passwords are never kept as typed.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.PlatformServer;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeaderTest extends WithServer {

    /**
     * The header has three row slots, and MARKS[i] is the label beside ROWS[i].
     */
    private static final int[] ROWS = {R.id.btAboutCommunity01, R.id.btAboutCommunity02, R.id.btAboutCommunity03};
    private static final int[] MARKS = {R.id.txAboutCommunity01, R.id.txAboutCommunity02, R.id.txAboutCommunity03};

    /** The row of the header's community list that shows this community, or -1. */
    private int row(Activity activity, String comname) {
        for (int i = 0; i < ROWS.length; i++) {
            Button b = activity.findViewById(ROWS[i]);
            // A row counts when its button is shown or its parent is visible.
            if (b.isShown() || ((View) b.getParent()).getVisibility() == View.VISIBLE) {
                // Matching the name plus "\n" keeps one name from matching another that merely
                // starts with it.
                if (b.getText().toString().startsWith(comname + "\n")) return i;
            }
        }
        return -1;
    }

    /**
     * Sends a down event at fromX and an up event 50 ms later at toX, both at y 10. Equal x values
     * act as a tap, and 100 to 40 is a 60-pixel left swipe.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** 工作日誌, 工作計畫 and 市府服務: shown to an admin only. */
    private static void adminButtonsShow(HomePage home) {
        // Host.homeButton must find a button for each admin listener.
        for (View.OnClickListener admins : new View.OnClickListener[] {home.clickToWorkJournal, home.clickToWorkPlan, home.clickToCityHall}) {
            assertNotNull(Host.homeButton(home, admins));
        }
    }

    @Test
    public void addSwitchDeleteAndLogOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.fillLogin(login, server.port(), "c048", "resident01", "home5678");
        login.findViewById(R.id.btLogin).performClick();
        HomePage peace = Host.follow(login, HomePage.class);

        // add a community from the header
        peace.findViewById(R.id.imAbout).performClick();
        peace.findViewById(R.id.btAddCommunity).performClick();
        LoginActivityForAdd add = Host.follow(peace, LoginActivityForAdd.class);
        Host.fillLogin(add, server.port(), "c047", "resident01", "home1234");
        add.findViewById(R.id.btnLoginPublic).performClick(); // 公設登入 off: the public account stays 和平社區's
        add.findViewById(R.id.btLogin).performClick();
        HomePage happy = Host.follow(add, HomePage.class);
        assertEquals("47", prefs().getString("comid", ""));
        // publicpw keeps the first community's password in encrypted form, and Host.decrypted
        // recovers it.
        assertEquals("home5678", Host.decrypted(prefs().getString("publicpw", "")));
        assertFalse(prefs().getAll().containsValue("home1234")); // no password is kept as typed
        assertTrue(row(happy, "和平社區") >= 0);
        assertTrue(row(happy, "幸福社區") >= 0);

        // switch back to the other one: a tap on its row logs in there
        happy.findViewById(R.id.imAbout).performClick();
        // Start and end at the same x, so this acts as a tap that logs in to that community.
        swipe(happy.findViewById(ROWS[row(happy, "和平社區")]), 100, 100);
        HomePage switched = Host.follow(happy, HomePage.class);
        assertEquals("48", prefs().getString("comid", ""));
        // After the switch, the second community's password must not appear in plain form in any
        // preference either.
        assertFalse(prefs().getAll().containsValue("home5678"));

        // the one in use can't be deleted; the other: swipe its row left, then tap 刪除
        swipe(switched.findViewById(ROWS[row(switched, "和平社區")]), 100, 40);
        // The community in use shows 使用中 after the swipe instead of a delete label.
        assertEquals("使用中", ((TextView) switched.findViewById(MARKS[row(switched, "和平社區")])).getText().toString());
        int gone = row(switched, "幸福社區");
        swipe(switched.findViewById(ROWS[gone]), 100, 40);
        TextView mark = switched.findViewById(MARKS[gone]);
        assertEquals("刪除", mark.getText().toString());
        mark.performClick();
        // Deleting removes the community from the saved list and hides the row's parent.
        assertFalse(prefs().getString("cbOftenUsed_comname_acc", "").contains("幸福社區"));
        assertEquals(View.GONE, ((View) switched.findViewById(ROWS[gone]).getParent()).getVisibility());

        // log out: back to the login screen, the saved credentials and this community's entry gone
        switched.findViewById(R.id.btLogout).performClick();
        Host.follow(switched, LoginActivity.class);
        // Logging out empties platformacc and removes the current community from the saved list.
        assertEquals("", prefs().getString("platformacc", ""));
        assertFalse(prefs().getString("cbOftenUsed_comname_acc", "").contains("和平社區"));
    }

    @Test
    public void aCommunityAddedByItsQuickLoginCodeJoinsTheList() throws Exception {
        // the community to add runs on another platform host, shown by another phone
        PlatformServer host = PlatformServer.start(0);
        try {
            // The quick-login code comes from an admin login on the second host. The preferences
            // are then cleared, so the phone under test starts with nothing from that login.
            String code = Host.quickLoginCode(Host.login(host.port(), "c047", "admin01", "admin123"));
            prefs().edit().clear().commit();
            HomePage peace = Host.login(server.port(), "c048", "resident01", "home5678");

            // 新增 → 快速登入: the scanner hands back the code
            peace.findViewById(R.id.imAbout).performClick();
            peace.findViewById(R.id.btAddCommunity).performClick();
            LoginActivityForAdd add = Host.follow(peace, LoginActivityForAdd.class);
            stubserver.Screen.screenshot(add, "login_for_add");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            add.findViewById(R.id.btQuickLogin).performClick();
            Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
            shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
            HomePage happy = Host.follow(add, HomePage.class);
            assertEquals("47", prefs().getString("comid", ""));
            // The added community's platform port must be the second host's, not the first one's.
            assertEquals(String.valueOf(host.port()), prefs().getString("platformport", ""));
            assertTrue(row(happy, "和平社區") >= 0 && row(happy, "幸福社區") >= 0);
            adminButtonsShow(happy);

            // later: to the other community and back again
            swipe(happy.findViewById(ROWS[row(happy, "和平社區")]), 100, 100);
            HomePage switched = Host.follow(happy, HomePage.class);
            assertEquals("48", prefs().getString("comid", ""));
            // Switching back to 幸福社區 must contact the second host again, so its request log must
            // grow.
            int calls = host.log.size();
            swipe(switched.findViewById(ROWS[row(switched, "幸福社區")]), 100, 100);
            adminButtonsShow(Host.follow(switched, HomePage.class));
            assertEquals("47", prefs().getString("comid", ""));
            assertTrue(host.log.size() > calls);
        } finally {
            host.stop();
        }
    }
}
