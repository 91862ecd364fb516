/*
 * Turns each incoming Firebase message into a notification, an optional emergency popup and an
 * in-app broadcast. onMessageReceived builds the notification from the notification payload when
 * there is one, otherwise from a non-empty data map. Both paths put the message fields into a
 * MainActivity intent through putMessageExtras. When the data holds the emergency key, the proxy
 * and emergency activities are also launched together. After whichever branch ran, the same extras
 * are sent in an ordered broadcast limited to this app's package.
 */
package com.elnodex.omnivox.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elnodex.omnivox.MainActivity;
import com.elnodex.omnivox.R;
import com.elnodex.omnivox.activity.EmergencyMessageActivity;
import com.elnodex.omnivox.activity.EmergencyMessageProxyActivity;

import java.util.Map;

public class OmnivoxMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        // The emergency key comes from a string resource, so the check below and the extra passed
        // to EmergencyMessageActivity always use the same name.
        String emergencyMessageTypeExtKey = getString(R.string.emergency_message_data_property_name);

        int messageId;

        int pendingFlags;

        // FLAG_IMMUTABLE exists only from API 23 (M), so older devices get just
        // FLAG_CANCEL_CURRENT. That flag cancels any earlier PendingIntent with the same request
        // code before the new one is made.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            pendingFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        else {
            pendingFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        // A notification payload takes priority over the data map. If there is no notification
        // payload and the data is empty, no notification is posted, but the emergency check and
        // the broadcast below still run.
        if (notification != null) {
            // Casting nanoTime to int keeps its low 32 bits. The result serves as both the
            // notification id and the PendingIntent request code, so separate messages normally
            // neither replace each other's notification nor reuse a PendingIntent.
            messageId = (int)System.nanoTime();

            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK is required to start an activity from a service. CLEAR_TASK makes the tap
            // open MainActivity as the fresh root of its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            //set message params
            putMessageExtras(remoteMessage, intent);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, messageId, intent,
                    pendingFlags);

            // The builder's channel argument is null, and setChannelId("default") then sets the
            // channel.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat
                    .Builder(this, (String) null)
                    .setSmallIcon(R.drawable.ic_notification_white)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setChannelId("default")
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setContentIntent(pendingIntent)
                    .setColor(getResources().getColor(R.color.primary));
            Notification notificationN = notificationBuilder.build();
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationManagerCompat.notify(messageId, notificationN);
        }
        else if ( remoteMessage.getData().size() > 0) {
            //Build the Notification and send directly
            messageId = (int)System.nanoTime();

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            //set message params
            putMessageExtras(remoteMessage, intent);
            // resId stays -1 when no icon name was chosen or when the lookup below threw, and that
            // skips setLargeIcon.
            int resId = -1;
            String icoName= "";
            //pick a large icon matching the message type, if any

            try{
                // An emergency message always uses "URG". Otherwise the "mn" data value picks the
                // icon, so "ABC" looks up the drawable "ic_notification_abc".
                if (data != null && data.containsKey(emergencyMessageTypeExtKey)){
                    icoName = "URG";
                }
                else if (remoteMessage.getData().get("mn") != null)
                    icoName = remoteMessage.getData().get("mn");

                if (icoName != "")
                {
                    resId = getResources().getIdentifier("ic_notification_" + icoName.toLowerCase(), "drawable", getPackageName());
                }
            }catch(Exception e){}

            PendingIntent pendingIntent = PendingIntent.getActivity(this, messageId, intent,
                    pendingFlags);

            // Title and body come from the data keys "title" and "body". BigTextStyle lets a long
            // body expand.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat
                    .Builder(this, (String) null)
                    .setSmallIcon(R.drawable.ic_notification_white)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setChannelId("default")
                    .setContentTitle(remoteMessage.getData().get("title"))
                    .setContentText(remoteMessage.getData().get("body"))
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setColor(getResources().getColor(R.color.primary));

            if (resId != -1) {
                notificationBuilder
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        resId));
            }

            Notification notificationN = notificationBuilder.build();
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationManagerCompat.notify(messageId, notificationN);
        }


        if (data != null && data.containsKey(emergencyMessageTypeExtKey)){

            //show emergency popup
            Intent emergencyIntent = new Intent(getApplicationContext(), EmergencyMessageActivity.class);
            emergencyIntent.putExtra(emergencyMessageTypeExtKey, data.get(emergencyMessageTypeExtKey));
            emergencyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP );

            Intent intentProxy = new Intent(getApplicationContext(), EmergencyMessageProxyActivity.class);
            intentProxy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP );

            // startActivities stacks the intents in order, so the emergency activity shows on top
            // and the proxy sits beneath it.
            getApplicationContext().startActivities(new Intent[]{intentProxy, emergencyIntent});
        }

        //broadcast the message inside the app
        Intent intent = new Intent("com.elnodex.omnivox.MESSAGE_RECEIVED");
        intent.setPackage(getApplicationContext().getPackageName());
        //add all extras to intent
        putMessageExtras(remoteMessage, intent);
        intent.removeCategory(getApplicationContext().getPackageName());
        intent.setFlags(0);
        getApplicationContext().sendOrderedBroadcast(intent, null);
    }

    /**
     * Copies every data entry into the intent as a string extra. It then fills "google.sent_time",
     * "google.message_id", "from" and "collapse_key" from the message bundle, but only when the
     * data did not already supply that key, so a data value always wins.
     */
    public final void putMessageExtras(RemoteMessage message, Intent intent) {
        Map<String, String> messageData = message.getData();
        for (String key : messageData.keySet()) {
            intent.putExtra(key, messageData.get(key));
        }
        if (!intent.hasExtra("google.sent_time")) {
            // The sent time may arrive as a Long or as a String. A string "12345" becomes 12345L;
            // a missing value, another type or text that fails to parse gives 0.
            Object obj =  message.bundle.get("google.sent_time");
            long sent_time = 0;
            if (obj instanceof Long) {
                sent_time = (Long)obj;
            } else if (obj instanceof String) {
                try {
                    sent_time = Long.parseLong((String) obj);
                } catch (NumberFormatException e) {
                }
            }
            intent.putExtra("google.sent_time", sent_time);
        }

        if (!intent.hasExtra("google.message_id")) {
            String message_id = message.bundle.getString("google.message_id");
            // Falls back to a plain "message_id" entry. If neither key is present, the extra is
            // put as null.
            if (message_id == null) message_id = message.bundle.getString("message_id");
            intent.putExtra("google.message_id", message_id);
        }

        if (!intent.hasExtra("from")) {
            intent.putExtra("from", message.bundle.getString("from"));
        }

        if (!intent.hasExtra("collapse_key")) {
            intent.putExtra("collapse_key", message.bundle.getString("collapse_key"));
        }
    }
}
