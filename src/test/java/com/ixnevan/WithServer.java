package com.ixnevan;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlatformServer;

/** Tests of jobs that talk to the platform: a fresh stand-in server each, and the app's preferences. */
abstract class WithServer {

    PlatformServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; tests read it back with server.port().
        server = PlatformServer.start(0);
        // a new app process: FileProvider keeps its roots (this test's files folder) in a static cache
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // and a new default EventBus: the old one still holds earlier tests' activities, which a Refresh would reload
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the static null, the next EventBus.getDefault() builds a new bus.
        bus.set(null, null);
    }

    @After
    public void stopServer() {
        // Stopped after each test so the next one starts from fresh seeded data.
        server.stop();
    }

    SharedPreferences prefs() {
        // The name must match the app's own preferences file, or tests read an empty one.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
    }
}
