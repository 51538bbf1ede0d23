/*
 * Passes hand-built messages to the messaging service and inspects what NotificationManager
 * recorded: one notification that opens MainActivity when there is a body, and nothing when the
 * body is empty.
 */
package com.jalbeto.android.howtosrilanka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jalbeto.android.howtosrilanka.notifications.FireBaseCloudMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class FireBaseCloudMessagingServiceTest extends AppTestBase {

    /**
     * Builds a RemoteMessage from a Bundle that carries the notification's title and body under
     * the keys RemoteMessage reads them from.
     */
    private static RemoteMessage notificationMessage(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }

    /**
     * Reads every notification that the shadow NotificationManager has recorded during this test.
     */
    private static List<Notification> posted() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void messageWithTitleAndBodyPostsNotificationThatOpensMainActivity() {
        FireBaseCloudMessagingService service = Robolectric.setupService(FireBaseCloudMessagingService.class);
        // onMessageReceived is called directly, as the messaging library would call it for an
        // incoming message.
        service.onMessageReceived(notificationMessage("New album", "Kandy Perahera photos"));

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("New album", shadowOf(notification).getContentTitle());
        assertEquals("Kandy Perahera photos", shadowOf(notification).getContentText());
        // getSavedIntent gives the Intent that the PendingIntent wraps, which is what a tap on the
        // notification would launch.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // The PendingIntent must be immutable, so its intent cannot be filled in later by whoever
        // receives it.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    @Test
    public void messageWithEmptyBodyPostsNothing() {
        FireBaseCloudMessagingService service = Robolectric.setupService(FireBaseCloudMessagingService.class);
        // An empty body is enough to post nothing, even when the title is set.
        service.onMessageReceived(notificationMessage("New album", ""));
        assertTrue(posted().isEmpty());
    }
}
