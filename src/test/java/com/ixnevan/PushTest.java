/*
 * Checks the two push paths. FirebaseService.onMessageReceived posts a notification directly. In
 * the GCM path, a c2dm RECEIVE broadcast starts GcmIntentService, which posts the notification,
 * records the confirmation on the server and broadcasts a badge count. Notifications are read from
 * the NotificationManager shadow, and their content intents are sent to see which activity they
 * start.
 */
package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithServer {

    @Test
    public void aPushPostsANotificationWhoseTapOpensTheNamedScreen() throws Exception {
        // Only create() runs, which is enough to call onMessageReceived directly.
        FirebaseService service = Robolectric.buildService(FirebaseService.class).create().get();
        // A data-only message carrying title, body and push_id. "app@fcm" is only the recipient.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm")
                .addData("title", "包裹通知").addData("body", "您有一件包裹待領取").addData("push_id", "77").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("包裹通知", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一件包裹待領取", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(FirebaseService.CHANNEL_ID, posted.get(0).getChannelId());

        // Sending the content intent records the started activity on the application shadow.
        // push_id must be carried into that intent.
        posted.get(0).contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("77", opened.getStringExtra("push_id"));
        // MainActivity must start from that intent without throwing.
        Robolectric.buildActivity(MainActivity.class, opened).setup();
    }

    @Test
    public void anOlderGcmPushPostsANotificationConfirmsItAndSetsTheBadge() throws Exception {
        // Login comes first, so the confirmation is recorded against the logged-in user.
        Host.login(server.port(), "c047", "resident01", "home1234");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "社區公告")
                .putExtra("content", "明日停水").putExtra("badge", "27").putExtra("push_id", "58"));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast only records a started service. The service is built from that intent and
        // run with startId 1.
        Robolectric.buildService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Users index 1 is the logged-in resident, whose id 102 is checked below.
        JSONObject user = server.community("c047").getJSONArray("users").getJSONObject(1);
        // Waits until the notification is posted and the server has recorded the confirmation.
        assertTrue(Host.idleUntil(() -> shadowOf(manager).getAllNotifications().size() == 1 && user.has("comfirmed_push")));
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("社區公告", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("明日停水", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("102", user.getString("userid"));
        assertEquals("[\"58\"]", user.getJSONArray("comfirmed_push").toString());
        // The badge extra "27" must arrive as the int badge_count on a BADGE_COUNT_UPDATE
        // broadcast.
        assertTrue(Host.idleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                i.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE") && i.getIntExtra("badge_count", 0) == 27)));

        posted.contentIntent.send();
        // On this path a tap opens LoginActivity, not MainActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a push without a badge is shown as well
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "社區公告")
                .putExtra("content", "明日恢復供水").putExtra("push_id", "59"));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The second push's text must be at index 0.
        assertTrue(Host.idleUntil(() -> "明日恢復供水".equals(shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT))));
    }
}
