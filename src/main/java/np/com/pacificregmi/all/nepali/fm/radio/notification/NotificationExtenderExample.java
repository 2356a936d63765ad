/*
 * Turns each incoming OneSignal push into a notification that the app builds and posts itself.
 * remoteNotificationReceived copies the push's title, body, picture URL and optional category and
 * link into instance fields. It then builds an intent to MainActivity carrying them as extras,
 * makes sure the channel exists, and posts under a fixed id, so a newer push replaces the shown
 * one. getBitmapFromURL downloads the big picture synchronously on the calling thread. The
 * instance fields are shared state that each call overwrites.
 */
package np.com.pacificregmi.all.nepali.fm.radio.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;

public class NotificationExtenderExample implements OneSignal.OSRemoteNotificationReceivedHandler {
    public String body;
    public String bigPicture;
    public String title;
    public String categoryName;
    public String externalLink;
    public long categoryId;
    public Context context;
    // Id passed to NotificationManager.notify
    public static final int NOTIFICATION_ID = 2;
    // The id of the channel.
    public String CHANNEL_ID = "your_radio_app_notification_channel_001";
    public NotificationManager notificationManager;

    /**
     * Opens the URL, decodes the whole response as a bitmap and returns it. Any IOException,
     * including a malformed URL, gives null, and BitmapFactory.decodeStream also returns null for
     * data it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {


        this.context = context;
        title = notificationReceivedEvent.getNotification().getTitle();
        body = notificationReceivedEvent.getNotification().getBody();
        bigPicture = notificationReceivedEvent.getNotification().getBigPicture();
        // The three reads share one try. If cat_id is missing or there is no additional data, the
        // later reads are skipped. These instance fields are cleared first, so such a push carries
        // no category or link of the previous push.
        categoryId = 0;
        categoryName = null;
        externalLink = null;
        try {
            categoryId = notificationReceivedEvent.getNotification().getAdditionalData().getLong("cat_id");
            categoryName = notificationReceivedEvent.getNotification().getAdditionalData().getString("cat_name");
            externalLink = notificationReceivedEvent.getNotification().getAdditionalData().getString("external_link");
        } catch (Exception e) {
            e.printStackTrace();
        }
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
           // The first branch applies when no category id arrived and the link is a non-blank
           // value other than the string "false". In either branch MainActivity gets nid as the
           // long category id (0 when absent), plus external_link and cname, which may be null.
           if (categoryId == 0 && externalLink != null && !externalLink.equals("false") && !externalLink.trim().isEmpty()) {
            intent = new Intent(this.context, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("nid", categoryId);
            intent.putExtra("external_link", externalLink);
            intent.putExtra("cname", categoryName);
        } else {
            intent = new Intent(this.context, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra("nid", categoryId);
            intent.putExtra("external_link", externalLink);
            intent.putExtra("cname", categoryName);
        }
        // Channels exist only from Android O on. Re-creating the same channel id on every push is
        // allowed and keeps an existing channel's user-changed settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Your Radio App Notification", importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent whose
        // extras are replaced by the newest push's. FLAG_IMMUTABLE is required when targeting
        // Android 12 and later.
        PendingIntent pi = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android O and later the channel's settings govern sound and lights, so setSound and
        // setLights take effect only on older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, CHANNEL_ID)
                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setSound(ring)
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ID)
                .setLights(Color.RED, 800, 800);

        builder.setColor(0x3F51B5);
        builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);
        builder.setContentTitle(this.title);
        builder.setTicker(this.body);

        // With a picture URL, the image is fetched here before posting, so a slow server delays
        // the notification; a failed fetch passes null to bigPicture. The body, rendered from
        // HTML, becomes both the summary and the collapsed text.
        if (bigPicture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture
                    (getBitmapFromURL(bigPicture)).setSummaryText(Html.fromHtml(body)));
            builder.setContentText(Html.fromHtml(body));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(Html.fromHtml(body)));
            builder.setContentText(Html.fromHtml(body));
        }
        builder.setContentIntent(pi);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        // The push is shown: OneSignal displays nothing of its own.
        notificationReceivedEvent.complete(null);
    }
}
