/*
 * Drives the login screen the way a user would, against the server that WithServer runs: typed
 * logins, a refused password, the automatic login on the next start, and quick login by scanning
 * another phone's QR code. Each test builds activities through Host, which types into the form,
 * taps, and runs the main looper until replies from other threads land. The tests then check what
 * the app saved in its preferences, the dialogs and toasts it raised, and the server's request
 * log. Tests that act as a new phone clear the preferences first.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest extends WithServer {


    /**
     * Fills the form with this server's port and the given credentials, logs in, and returns the
     * home page once the top bar picture has been stored.
     */
    private HomePage login(String code, String account, String password) {
        return Host.login(server.port(), code, account, password);
    }

    /** The colour at the middle of a picture the stand-in server served (each is one solid shape). */
    private static int middle(android.graphics.drawable.Drawable picture) {
        // The cast is unchecked, so a drawable that is not a BitmapDrawable throws
        // ClassCastException; callers check instanceof first. For a 200 by 120 bitmap the pixel
        // read is at (100, 60).
        Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void typedLoginOpensTheHomePageWithWhatTheServerSwitchedOn() {
        HomePage home = login("c047", "resident01", "home1234");

        // the logo, the adverts, the served icons and the counts arrive on other threads
        ImageView logo = home.findViewById(R.id.image_banner);
        // The logo loads on another thread, so the drawable is polled until it is a bitmap whose
        // centre pixel has the expected colour.
        assertTrue(Host.idleUntil(() -> logo.getDrawable() instanceof BitmapDrawable && middle(logo.getDrawable()) == 0xFFF9A825));
        assertEquals("47", prefs().getString("comid", ""));
        // The pager's adapter must hold exactly three adverts.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pagerAd)).getAdapter().getCount());

        // the switched-on buttons: community, mail, notice, repair, calendar and guest wear the served icons
        java.util.Set<Integer> icons = new java.util.HashSet<>();
        // The set lives outside the lambda, so colours found on earlier passes still count on
        // later ones. The wait ends only once all six colours have been seen. isShown also needs
        // every parent visible, so buttons on a hidden page add nothing.
        assertTrue(Host.idleUntil(() -> {
            for (int id : home.HomePageButton) {
                View button = home.findViewById(id);
                if (button != null && button.isShown() && button.getBackground() instanceof BitmapDrawable) icons.add(middle(button.getBackground()));
            }
            return icons.containsAll(java.util.Arrays.asList(0xFFFF7043, 0xFF29B6F6, 0xFFFFCA28, 0xFF8D6E63, 0xFF66BB6A, 0xFFAB47BC));
        }));
        // publicacc holds the typed account because public login was left on in this login.
        assertTrue(prefs().getBoolean("isshow_pubFacility", false));
        assertEquals("resident01", prefs().getString("publicacc", ""));

        // red counts: mail 2 unread for this resident, keeper 1, notice 2
        assertEquals(2, prefs().getInt("mail_Num", -1));
        assertEquals(2, prefs().getInt("notice_Num", -1));
        assertEquals(1, prefs().getInt("keeper_Num", -1));
        // Only "2" and "1" are looked for among the shown texts, since mail and notice both show
        // 2.
        assertTrue(Host.texts(home).containsAll(java.util.Arrays.asList("2", "1")));
    }

    @Test
    public void aLoginWithPublicLoginTappedOffSavesNoPublicAccount() {
        // The activity is built here rather than through Host.login, so the public-login toggle
        // can be tapped between filling the form and tapping login.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.fillLogin(login, server.port(), "c047", "resident01", "home1234");
        login.findViewById(R.id.btnLoginPublic).performClick();
        login.findViewById(R.id.btLogin).performClick();
        HomePage home = Host.follow(login, HomePage.class);
        assertNull(prefs().getString("publicacc", null));

        // The button is found by its listener and waited for until the showIcon reply places it;
        // with no public account saved, its tap must raise this toast.
        Host.homeButton(home, home.clickToPubFacility).performClick();
        assertEquals("請先登入公設帳號", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsTheCodesHint() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.fillLogin(login, server.port(), "c047", "resident01", "wrong");
        login.findViewById(R.id.btLogin).performClick();

        // A ProgressDialog is itself an AlertDialog and is shown while the request runs, so the
        // wait passes over it and ends at the dialog carrying the server's reply.
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
        assertEquals("帳號或密碼錯誤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No started activity and no finishing show that the refused login stays on this screen;
        // platformacc staying empty shows the typed account was not saved.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("platformacc", ""));

        // An empty account is toasted with the account hint; with it restored and the password
        // emptied, the password hint is toasted instead.
        Host.type(login, R.id.etAccount, "");
        login.findViewById(R.id.btLogin).performClick();
        assertEquals(login.getString(R.string.accountHint), ShadowToast.getTextOfLatestToast());
        Host.type(login, R.id.etAccount, "resident01");
        Host.type(login, R.id.etPasswd, "");
        login.findViewById(R.id.btLogin).performClick();
        assertEquals(login.getString(R.string.passwdHint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNextStartLogsInByItselfWithTheSavedCredentials() {
        login("c047", "admin01", "admin123");
        // The log size after the first login is the baseline; growth past it proves the second
        // start spoke to the server.
        int calls = server.log.size();
        // These two entries are removed so they can only come back from the new login's reply; the
        // type key is the comname_acc value with _type appended.
        prefs().edit().remove("userid").remove("幸福社區_admin01_type").commit();

        // Nothing is typed or tapped: follow waits until the new activity opens the home page by
        // itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.follow(again, HomePage.class);
        assertTrue(server.log.size() > calls);
        assertEquals("101", prefs().getString("userid", ""));
        assertEquals("admin", prefs().getString("幸福社區_admin01_type", ""));
    }

    @Test
    public void scanningTheQuickLoginCodeOfAnotherPhoneLogsIn() throws Exception {
        // the phone that is logged in shows its quick-login code (住戶條碼 → 帳號快速登入)
        String text = Host.quickLoginCode(login("c047", "resident01", "home1234"));
        // The pwd query parameter is read from the link, and decrypting it with the app's AES
        // helper must give back the typed password.
        assertEquals("home1234", Host.decrypted(Uri.parse(text).getQueryParameter("pwd"))); // a link's reader gets it whole

        // a new phone scans it
        prefs().edit().clear().commit();
        // With the camera permission granted, the quick-login tap starts the scanner for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btQuickLogin).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The scanned text is handed back under the SCAN_RESULT extra, as the scanner returns it.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));

        Host.follow(login, HomePage.class);
        // resident01 gets user id 102, unlike the 101 admin01 gets above; the port saved comes
        // from the scanned link, since the cleared preferences held none.
        assertEquals("102", prefs().getString("userid", ""));
        assertEquals(String.valueOf(server.port()), prefs().getString("platformport", ""));
    }

    @Test
    public void aTypedLoginAfterARefusedQuickLoginScanSavesTheTypedAccount() throws Exception {
        String text = Host.quickLoginCode(login("c047", "resident01", "home1234"));
        // the code's password no longer holds, so the scan is refused
        server.community("c047").getJSONArray("users").getJSONObject(1).put("password", "changed");

        prefs().edit().clear().commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btQuickLogin).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        // The refusal comes as an alert dialog once the reply arrives; the same activity then
        // takes a typed login.
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));

        Host.fillLogin(login, server.port(), "c047", "admin01", "admin123");
        login.findViewById(R.id.btLogin).performClick();
        Host.follow(login, HomePage.class);
        // comname_acc must name the typed account, so the refused scan left no account saved in
        // its place.
        assertEquals("幸福社區_admin01", prefs().getString("comname_acc", ""));
    }

    @Test
    public void aScannedCodeThatIsNoLoginLinkIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btQuickLogin).performClick();
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        // The scanned text is a link, but not a quick-login one.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1/menu"));

        // One idle is enough, as the toast comes from handling the result; the empty server log
        // shows no request was made.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("QRcode讀取錯誤，請重新掃描", ShadowToast.getTextOfLatestToast());
        assertTrue(server.log.isEmpty());
        assertFalse(login.isFinishing());
    }
}
