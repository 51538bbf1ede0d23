/*
 * Turns incoming Firebase Cloud Messaging notification payloads into a system notification that
 * opens MainActivity when tapped, and reports failed upstream sends to Crashlytics.
 * onMessageReceived reads the title and body and drops the message unless both are non-empty. It
 * builds the notification on a channel id taken from string resources, registers that channel on
 * Android 8.0 and later, then posts the notification under a fixed id. onNewToken does nothing
 * with a refreshed token.
 */
package com.jalbeto.android.howtosrilanka.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalbeto.android.howtosrilanka.MainActivity;
import com.jalbeto.android.howtosrilanka.R;

public class FireBaseCloudMessagingService extends FirebaseMessagingService
{
    @Override
    public void onSendError(@NonNull String messageId, @NonNull Exception e) {
        super.onSendError(messageId, e);
        // The base call runs first, then the failure is recorded as a non-fatal exception so it
        // appears in Crashlytics reports.
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    /**
     * Left empty, so this class never stores or sends a refreshed registration token.
     */
    @Override
    public void onNewToken(@NonNull String token) {
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        if(remoteMessage != null)
        {
            // Only the notification part of the message is read; a data-only message has no
            // notification part, so it is ignored.
            RemoteMessage.Notification receivedNotification = remoteMessage.getNotification();

            if(receivedNotification != null)
            {
                String notificationChannelId = getString(R.string.FireBaseDefaultNotificationChannelId);
                String notificationTitle = receivedNotification.getTitle();
                String notificationBody = receivedNotification.getBody();

                // Both title and body must be non-null and non-empty; for example, a message with
                // a title but an empty body posts nothing.
                if(notificationTitle != null && !notificationTitle.isEmpty() && notificationBody != null && !notificationBody.isEmpty())
                {
                    Intent intent = new Intent(this, MainActivity.class);
                    // With CLEAR_TOP, if MainActivity is already in the task, the activities above
                    // it are cleared so it ends up on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Request code 0 with the same intent makes every notification share one
                    // PendingIntent, and FLAG_ONE_SHOT lets it fire only once. Android 12 and later
                    // require the mutability flag.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    // The builder's channel id must match the channel created below, because on
                    // Android 8.0 and later a notification posted to a channel that does not exist
                    // is not shown; BigTextStyle lets the expanded view show the whole body
                    // instead of one truncated line.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId)
                            .setSmallIcon(R.drawable.firebase_cloud_messaging_notification_icon)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent)
                            .setColor(getResources().getColor(R.color.ApplicationFireBaseNotificationIconBackgroundColor))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentTitle(notificationTitle)
                            .setContentText(notificationBody)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody));

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // Channels exist only from API 26; creating a channel whose id already exists
                    // does not add a duplicate, so this can run on every message.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "HowTo Sri Lanka Global Notification Channel", NotificationManager.IMPORTANCE_DEFAULT);

                        notificationChannel.setDescription("Receive all the notifications related to HowTo Sri Lanka App");

                        if(notificationManager != null)
                        {
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                    }

                    if(notificationManager != null)
                    {
                        // The fixed id 1 means each new notification replaces the one still shown
                        // instead of adding another.
                        notificationManager.notify(1, notificationBuilder.build());
                    }
                }
            }
        }
    }
}
