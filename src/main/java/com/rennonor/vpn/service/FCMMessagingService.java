package com.rennonor.vpn.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.utils.LogUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only logs. Nothing is posted for incoming messages here.
        LogUtils.Companion.d("FCM", "收到通知");
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token is read from FirebaseInstanceId rather than taken from the parameter s.
        String tokens = FirebaseInstanceId.getInstance().getToken();
        LogUtils.Companion.d("token", tokens);
    }


    private void notifyCustomMessage(RemoteMessage message) {
        String title = "";
        String body = "";
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();

            if (message.getNotification() != null) {
                body = message.getNotification().getBody();

                //custom special params
                String bgImageUrl = "";

                if (message.getData() != null) {
                    // Stays null when the data has no such key.
                    bgImageUrl = message.getData().get("bgImageUrl");
                }


                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("messageCode", message.getData().get("messageCode"));
                // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
                // replaces its extras, so the latest messageCode wins.
                PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }
        }
    }
}
