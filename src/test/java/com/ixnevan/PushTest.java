package com.ixnevan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushPostsANotificationWhoseTapOpensTheNamedScreen() throws Exception {
        FirebaseService service = Robolectric.buildService(FirebaseService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm")
                .addData("title", "包裹通知").addData("body", "您有一件包裹待領取").addData("push_id", "77").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("包裹通知", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一件包裹待領取", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(FirebaseService.CHANNEL_ID, posted.get(0).getChannelId());

        posted.get(0).contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("77", opened.getStringExtra("push_id"));
        Robolectric.buildActivity(MainActivity.class, opened).setup();
    }
}
