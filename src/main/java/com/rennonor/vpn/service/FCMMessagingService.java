/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message that has a notification
 * payload becomes a local notification showing its title and body; tapping it opens MainActivity
 * with the message's "messageCode" data value as an extra. A new token is only logged, and the
 * other callbacks pass straight to the superclass.
 */
package com.rennonor.vpn.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.rennonor.vpn.R;
import com.rennonor.vpn.RennoNorApplication;
import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.utils.LogUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.Companion.d("FCM", "收到通知");
        notifyCustomMessage(remoteMessage);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is read from FirebaseInstanceId rather than taken from the parameter.
        String tokens = FirebaseInstanceId.getInstance().getToken();
        LogUtils.Companion.d("token", tokens);
    }


    private void notifyCustomMessage(RemoteMessage message) {
        String title = "";
        String body = "";
        // Data-only messages have no notification payload, so they produce no notification.
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();

            if (message.getNotification() != null) {
                body = message.getNotification().getBody();

                //custom special params
                String bgImageUrl = "";

                if (message.getData() != null) {
                    bgImageUrl = message.getData().get("bgImageUrl");
                }


                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("messageCode", message.getData().get("messageCode"));
                // Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                // replaces its extras, so an older notification still on screen opens MainActivity
                // with the newest messageCode.
                PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // The ID NOTIFICATION_ID + 1 keeps this notification separate from the
                // foreground-service notification; because the ID is fixed, each new message
                // replaces the previous one instead of stacking.
                notificationManager.notify(RennoNorApplication.NOTIFICATION_ID + 1, new NotificationCompat.Builder(this, RennoNorApplication.CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_notification_icon).setContentTitle(title).setContentText(body)
                        .setContentIntent(activity).setAutoCancel(true).build());
            }
        }
    }
}
