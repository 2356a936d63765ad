package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Plays OneSignal's part for the push test: turns a received push payload into the event OneSignal
 * hands to the app's NotificationServiceExtension (its constructors are package-private).
 */
public final class PushDelivery {

    private PushDelivery() {
    }

    public static OSNotificationReceivedEvent receivedEvent(Context context, JSONObject payload) {
        OSNotification notification = new OSNotification(payload);
        return new OSNotificationController(context, notification, payload, false, false,
                System.currentTimeMillis() / 1000).getNotificationReceivedEvent();
    }
}
