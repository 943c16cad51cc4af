package com.ixnevan;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The server's web pages: DetailWebView posts the URL and form body the code builds; the stand-in answers that post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WebPageTest.PostingWebView.class)
public class WebPageTest extends WithServer {

    /** Robolectric's WebView loads nothing and keeps no post: this one keeps what the app posted. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both fields stay null until the app calls postUrl, so a test that reads them before any
         * post compares against null.
         */
        String url, body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            // The body is decoded as UTF-8 so it compares as an ordinary string against the
            // expected form text.
            this.body = new String(postData, UTF_8);
        }
    }

    /** Checks what DetailWebView posted, then sends that same post to the stand-in and returns its page. */
    private String posted(DetailWebView web, String php, String body) throws Exception {
        // The shadow is taken from the WebView inside the activity, so this only works after the
        // activity has called postUrl on that view.
        PostingWebView view = Shadow.extract(web.findViewById(R.id.webView));
        assertEquals("http://127.0.0.1:" + server.port() + "/c047/nsst/mobile/" + php, view.url);
        assertEquals(body, view.body);
        // The shadow loads nothing, so the test sends the same POST itself to get the page the
        // server would have shown.
        HttpURLConnection http = (HttpURLConnection) new URL(view.url).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(view.body.getBytes(UTF_8));
        assertEquals("text/html; charset=utf-8", http.getContentType());
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    /**
     * Sends a real down and up pair at (10, 10) 50 ms apart instead of calling performClick, so
     * the view's own touch handling decides the outcome: a disabled view ignores it, and the pager
     * passes it to its current page.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void theBottomBarsOverviewShowsTheUsersNameAndPoints() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        // In community c047 the login leaves point management on, unlike c048 in the next test.
        assertTrue(home.findViewById(R.id.btSCTransceiver).isEnabled());
        home.findViewById(R.id.btSStore).performClick();
        DetailWebView web = Host.follow(home, DetailWebView.class);

        assertTrue(Host.texts(web).contains("總覽"));
        // 102 is the id the app sends for resident01 of c047, and every page in this class expects
        // that same value.
        String page = posted(web, "CommonList.php", "func=getOverview&user_id=102");
        assertTrue(page.contains("林小明") && page.contains("點數：1200"));
        stubserver.Screen.screenshot(web, "overview");
    }

    @Test
    public void pointManagementIsOffWhereTheLoginSaysHide() {
        HomePage home = Host.login(server.port(), "c048", "resident01", "home5678");
        View points = home.findViewById(R.id.btSCTransceiver);
        assertFalse(points.isEnabled());
        // Clears any activity the login itself started, so that only the tap can supply a next
        // activity for the assertion below.
        shadowOf(home).clearNextStartedActivities();
        tap(points);
        // Runs anything the tap posted to the main thread before checking that no activity was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aHomeButtonOpensItsServerPage() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        Host.homeButton(home, home.clickToNeighborhood).performClick();
        DetailWebView web = Host.follow(home, DetailWebView.class);

        assertTrue(Host.texts(web).contains("里鄰專區"));
        assertTrue(posted(web, "CommonList.php", "func=getNeighborhood&user_id=102").contains("里長服務處"));
    }

    @Test
    public void theForumOfTheFeatureMenuShowsThisUsersPage() throws Exception {
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        Host.homeButton(home, home.clickToSocialPlace).performClick();
        featureButtonView menu = Host.follow(home, featureButtonView.class);
        // The forum entry sits in the menu's window, so it is looked up from the decor view by its
        // click handler and not by an id.
        Host.wiredTo(menu.getWindow().getDecorView(), menu.clickToForum).performClick();
        DetailWebView web = Host.follow(menu, DetailWebView.class);

        assertTrue(Host.texts(web).contains("討論區"));
        String page = posted(web, "SocialPlace.php", "func=getComForumList&user_id=102");
        assertTrue(page.contains("林小明") && page.contains("中庭植栽意見"));
    }

    @Test
    public void aTappedAdvertOpensItsLink() throws Exception {
        // the community links its adverts to a page: <url>?<form body>?x
        JSONArray ads = server.community("c047").getJSONArray("adverts");
        for (int i = 0; i < ads.length(); i++) {
            ads.getJSONObject(i).put("link", "http://127.0.0.1:" + server.port() + "/c047/nsst/mobile/ComService.php?func=getSpecialStore?x");
        }
        HomePage home = Host.login(server.port(), "c047", "resident01", "home1234");
        ViewPager pager = home.findViewById(R.id.pagerAd);
        // The pager is empty until the adverts finish loading, so the test idles until it holds
        // three pages and only then taps.
        assertTrue(Host.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
        tap(pager);
        DetailWebView web = Host.follow(home, DetailWebView.class);

        // The link ".../ComService.php?func=getSpecialStore?x" turns into a post to ComService.php
        // with the body "func=getSpecialStore&userid=102": the part between the first and second
        // "?" becomes the form body, "?x" is dropped, and the user's id is appended as userid.
        String page = posted(web, "ComService.php", "func=getSpecialStore&userid=102");
        assertTrue(page.contains("林小明") && page.contains("巷口麵包店"));
    }
}
