/*
 * Changes the platform account's settings as a resident against the local server and checks where
 * each value ends up. The settings helper logs in and opens the settings screen, type writes into
 * the etValue field of one row in one of its lists, and resident reads the stored user record. The
 * first test saves a new password, e-mail and mobile, then checks the server, the encrypted saved
 * password and the server's settings page. It then repeats a password-only change and logs in
 * again. The second test checks the local refusals of mismatched and empty passwords.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 設定 (the bottom bar's btSetting): the platform account's password, e-mail and mobile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest extends WithServer {

    private SettingView settings() {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        home.findViewById(R.id.btSetting).performClick();
        return Host.follow(home, SettingView.class);
    }

    /**
     * getChildAt counts laid-out row views, so the row must be on screen. Platform rows 1 and 2
     * are the password and its confirmation, and advanced rows 0 and 1 are the e-mail and mobile.
     */
    private static void type(SettingView settings, int list, int row, String text) {
        ((EditText) ((ListView) settings.findViewById(list)).getChildAt(row).findViewById(R.id.etValue)).setText(text);
    }

    private JSONObject resident() throws Exception {
        // User 1 of community c047 is the resident logged in here.
        return server.community("c047").getJSONArray("users").getJSONObject(1);
    }

    @Test
    public void thePlatformAccountChangesThePasswordEmailAndMobile() throws Exception {
        SettingView settings = settings();
        ListView platform = settings.findViewById(R.id.listPlatformAcc);
        // The platform list holds the account and its current password as plain strings.
        assertEquals("resident01", platform.getItemAtPosition(0));
        assertEquals("home1234", platform.getItemAtPosition(1));
        type(settings, R.id.listPlatformAcc, 1, "garden88");
        type(settings, R.id.listPlatformAcc, 2, "garden88");
        type(settings, R.id.listAdvancedAcc, 0, "lin@example.com");
        type(settings, R.id.listAdvancedAcc, 1, "0912345678");
        ((android.view.View) platform.getParent().getParent()).scrollTo(0, platform.getTop() - 40);
        stubserver.Screen.screenshot(settings, "setting");
        settings.findViewById(R.id.btPlatformAcc).performClick();

        // Waits for the toast of a completed update before reading the server.
        assertTrue(Host.idleUntil(() -> "更新完成".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("garden88", resident().getString("password"));
        assertEquals("lin@example.com", resident().getString("email"));
        assertEquals("0912345678", resident().getString("mobile"));
        // The saved password sits, encrypted, under a key made of the community name, the account
        // and _pw.
        assertEquals("garden88", Host.decrypted(prefs().getString("幸福社區_resident01_pw", "")));
        assertFalse(prefs().getAll().containsValue("garden88")); // kept encrypted only

        // 其他進階設定: the server's page shows what it now holds
        settings.findViewById(R.id.btnOtherSetting).performClick();
        Intent other = shadowOf(settings).getNextStartedActivity();
        // The settings page is opened by a URL passed in the _url extra, built from the server
        // address and the community.
        assertEquals("http://127.0.0.1:" + server.port() + "/c047/nsst/mobile/Setting.php", other.getStringExtra("_url"));
        // Host.page fetches that URL, and the page reflects the values just saved.
        String page = Host.page(other);
        assertTrue(page, page.contains("林小明") && page.contains("lin@example.com") && page.contains("0912345678"));

        // a later password-only change: the 進階設定 rows open empty, and the e-mail and mobile stay
        SettingView again = Robolectric.buildActivity(SettingView.class).setup().get();
        type(again, R.id.listPlatformAcc, 1, "garden99");
        type(again, R.id.listPlatformAcc, 2, "garden99");
        again.findViewById(R.id.btPlatformAcc).performClick();
        assertTrue(Host.idleUntil(() -> "garden99".equals(Host.decrypted(prefs().getString("幸福社區_resident01_pw", "")))));
        // The empty advanced rows left the stored e-mail and mobile unchanged.
        assertEquals("lin@example.com 0912345678", resident().getString("email") + " " + resident().getString("mobile"));

        // the next start logs in with the saved new password; the old one is refused
        Host.follow(Robolectric.buildActivity(LoginActivity.class).setup().get(), HomePage.class);
        // After the saved data is cleared, a manual login with the old password is refused.
        prefs().edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Host.fillLogin(login, server.port(), "c047", "resident01", "home1234");
        login.findViewById(R.id.btLogin).performClick();
        // Waits past the login's progress dialog until the message dialog is the latest.
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)));
        assertEquals("帳號或密碼錯誤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void mismatchedOrEmptyPasswordsGetTheCodesMessages() throws Exception {
        SettingView settings = settings();
        type(settings, R.id.listPlatformAcc, 1, "garden88");
        type(settings, R.id.listPlatformAcc, 2, "garden89");
        settings.findViewById(R.id.btPlatformAcc).performClick();
        // Differing entries are refused before any request is sent.
        assertEquals("「密碼」與「密碼確認」不一致，請重新輸入", ShadowToast.getTextOfLatestToast());

        type(settings, R.id.listPlatformAcc, 1, "");
        type(settings, R.id.listPlatformAcc, 2, "");
        settings.findViewById(R.id.btPlatformAcc).performClick();
        assertEquals("密碼不可為空值", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt changed the stored password.
        assertEquals("home1234", resident().getString("password"));
    }
}
