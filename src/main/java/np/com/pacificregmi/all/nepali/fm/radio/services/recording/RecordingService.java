/*
 * Foreground service that shows an ongoing-recording notification and relays its buttons back to
 * the activity. initContext must be given the running MainActivity before a Stop or Cancel intent
 * arrives, because onStartCommand casts that static context to call stopRecord. An ACTION_START
 * intent posts the notification through startForeground. Stop and Cancel both end the recording
 * the same way and then stop the service.
 */
package np.com.pacificregmi.all.nepali.fm.radio.services.recording;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;

public class RecordingService extends Service {
  public static final String ACTION_CANCEL = "np.com.pacificregmi.all.nepali.fm.radio.action.CANCEL";
  public static final String ACTION_CLICK = "np.com.pacificregmi.all.nepali.fm.radio.action.CLICK";
  public static final String ACTION_START = "np.com.pacificregmi.all.nepali.fm.radio.action.START";
  public static final String ACTION_STOP = "np.com.pacificregmi.all.nepali.fm.radio.action.STOP";
  public static final String CHANNEL_ID = "channnelidforrecording";
  public static final String TAG = "TAG RecordingService";
  /**
   * Set only by initContext. If it is still null, or is not a MainActivity, Stop and Cancel throw,
   * onStartCommand only logs the exception, and stopSelf is skipped.
   */
  public static Context context;

  public static void initContext(Context ctx) {
    context = ctx;
  }

  @Nullable
  public IBinder onBind(Intent intent) {
    return null;
  }

  public final void startRecordingNotification() {
    // Low importance keeps the recording notification silent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Recording service channel", NotificationManager.IMPORTANCE_LOW);
      getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
    Intent start = new Intent(this, MainActivity.class);
    start.setAction(ACTION_CLICK);
    // Tapping the notification opens MainActivity with ACTION_CLICK. The stop and cancel intents
    // differ in action, so their PendingIntents stay distinct although both use request code 0.
    PendingIntent pendingIntentStart = PendingIntent.getActivity(this, 0, start, PendingIntent.FLAG_IMMUTABLE);
    Intent stop = new Intent(this, RecordingService.class);
    stop.setAction(ACTION_STOP);
    PendingIntent pendingIntentStop = PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_IMMUTABLE);
    Intent cancel = new Intent(this, RecordingService.class);
    cancel.setAction(ACTION_CANCEL);
    PendingIntent pendingIntentCancel = PendingIntent.getService(this, 0, cancel, PendingIntent.FLAG_IMMUTABLE);
    // Id 5 differs from the push notification's id 2, so a push never replaces this notification.
    startForeground(5, new NotificationCompat.Builder(this, CHANNEL_ID)
        .setContentTitle(getString(R.string.app_name))
        .setContentText("Recording started")
        .setSmallIcon(R.drawable.ic_recording)
        .addAction(new NotificationCompat.Action(R.drawable.exo_icon_stop, "Stop", pendingIntentStop))
        .addAction(new NotificationCompat.Action(R.drawable.ic_noti_close, "Cancel", pendingIntentCancel))
        .setContentIntent(pendingIntentStart)
        .build());
  }

  public void onCreate() {
    super.onCreate();
  }

  public void onDestroy() {
    // Passing true removes the notification along with the foreground state.
    stopForeground(true);
    super.onDestroy();
  }

  public int onStartCommand(Intent intent, int flags, int id) {
    try {
      // A null intent, which a sticky restart can deliver, throws here and is only logged.
      // ACTION_CLICK is never handled here.
      switch (intent.getAction()) {
        case ACTION_START:
          startRecordingNotification();
          break;
        case ACTION_STOP:
          ((MainActivity) context).stopRecord();
          // The service stops itself; its onDestroy runs stopForeground(true), which removes the
          // recording notification.
          stopSelf();
          break;
        case ACTION_CANCEL:
          ((MainActivity) context).stopRecord();
          stopSelf();
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // START_STICKY: the system may restart the service with a null intent.
    return START_STICKY;
  }
}
