/*
 * Checks the login screen's links and its privacy notice without logging in. The first test fills
 * in the server address and code c048 through Host.fillLogin. It then checks that 註冊 and 忘記密碼
 * start a DetailWebView whose _url names the community's login.php and whose _content names a
 * mode, and it posts these with Host.page to read the pages returned. The second test checks that
 * the notice's agree button unlocks only after its text is scrolled to the end, that agreeing
 * keeps the screen open, and that refusing closes it.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login screen's pages: register and forgot password on the stand-in, the vendor page, the privacy notice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginPagesTest extends WithServer {

    @Test
    public void registerAndForgotPasswordOpenTheTypedServersPages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Account and password stay empty, since only the address and code go into the URL.
        Host.fillLogin(login, server.port(), "c048", "", "");
        String url = "http://127.0.0.1:" + server.port() + "/c048/nsst/mobile/login.php";

        login.findViewById(R.id.btnLoginRegister).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the next click's
        // intent is read fresh.
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(url, register.getStringExtra("_url"));
        assertEquals("mode=signUp", register.getStringExtra("_content"));
        String page = Host.page(register);
        assertTrue(page, page.contains("和平社區 住戶註冊") && page.contains("name=\"account\""));

        login.findViewById(R.id.btnLoginForgetPassword).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(url, forgot.getStringExtra("_url"));
        assertEquals("mode=forgotPassword", forgot.getStringExtra("_content"));
        page = Host.page(forgot);
        assertTrue(page, page.contains("和平社區 忘記密碼") && page.contains("請輸入帳號"));

        // the page the app opens (under Robolectric its WebView sends nothing)
        DetailWebView web = Robolectric.buildActivity(DetailWebView.class, forgot).setup().get();
        assertTrue(Host.texts(web).contains("忘記密碼"));
        // Only the two Host.page posts reach the server; building DetailWebView sends none.
        assertEquals(2, server.log.size());
    }

    @Test
    public void theLogoOpensTheVendorPageAndThePrivacyNoticeMustBeReadToTheEnd() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        Button agree = notice.getButton(DialogInterface.BUTTON_POSITIVE);
        // Agree stays disabled while the notice has not been scrolled.
        assertFalse(agree.isEnabled());
        scrollToTheEnd(notice);
        assertTrue(agree.isEnabled());
        agree.performClick();
        // The dismissal is posted to the looper, so it must run before isShowing turns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        assertFalse(login.isFinishing());

        login.findViewById(R.id.imageView1).performClick();
        Intent vendor = shadowOf(login).getNextStartedActivity();
        assertEquals(DetailWebView.class.getName(), vendor.getComponent().getClassName());
        assertEquals("login", vendor.getStringExtra("title"));
        // The vendor page's address comes in _content, together with the title login.
        assertEquals("http://203.0.113.10/", vendor.getStringExtra("_content"));

        LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
        notice = ShadowAlertDialog.getLatestAlertDialog();
        scrollToTheEnd(notice);
        // Refusing the notice finishes the login screen, and no request has gone to the server.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertTrue(server.log.isEmpty());
    }

    private static void scrollToTheEnd(AlertDialog notice) {
        ScrollView scroll = (ScrollView) shadowOf(notice).getView();
        // Scrolling by the content's full height reaches the bottom, because ScrollView clamps
        // scrolling to its range.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // the next frame tells the scroll listeners (Robolectric draws no frames: the host's part)
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }
}
