package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Plays OneSignal's part for the push test: turns a received push payload into the event OneSignal
 * hands to the app's NotificationServiceExtension (its constructors are package-private), and reads
 * what OneSignal's init kept: its context, app id and the extension it made from the manifest.
 */
public final class PushDelivery {

    private PushDelivery() {
    }

    public static Context context() {
        return OneSignal.appContext;
    }

    /** Its remote parameters never come here, so init keeps the app id aside while it waits for them. */
    public static String appId() {
        return OneSignal.getDelayedInitParams().getAppId();
    }

    public static OneSignal.OSRemoteNotificationReceivedHandler handler() {
        return OneSignal.remoteNotificationReceivedHandler;
    }

    public static OSNotificationReceivedEvent receivedEvent(Context context, JSONObject payload) {
        OSNotification notification = new OSNotification(payload);
        return new OSNotificationController(context, notification, payload, false, false,
                System.currentTimeMillis() / 1000).getNotificationReceivedEvent();
    }
}
