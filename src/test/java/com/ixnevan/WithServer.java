package com.ixnevan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PlatformServer;

/** Tests of jobs that talk to the platform: a fresh stand-in server each, and the app's preferences. */
abstract class WithServer {

    PlatformServer server;

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start(0);
        // a new app process: FileProvider keeps its roots (this test's files folder) in a static cache
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // and a new default EventBus: the old one still holds earlier tests' activities, which a Refresh would reload
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
    }

    /** A port nothing listens on. */
    static int closedPort() throws Exception {
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            return closed.getLocalPort();
        }
    }

    /** Points the app at a port nothing listens on; hands back the port it had. */
    String unreachable() throws Exception {
        String port = prefs().getString("platformport", "");
        prefs().edit().putString("platformport", "" + closedPort()).commit();
        return port;
    }

    /** Taps send while the server can't be reached: the dialog closes, the user is told and stays on the form. */
    void sendUnreached(Activity form, int button) throws Exception {
        String port = unreachable();
        form.findViewById(button).performClick();
        assertTrue(Host.idleUntil(() -> "上傳失敗，請確認網路環境".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
        prefs().edit().putString("platformport", port).commit();
    }
}
