/*
 * Loads the selected station's image off the main thread, stores it in the service's albumArt and
 * puts it into the player notification, which is posted with id 1 both there and again after the
 * task finishes.
 */
package app.service.tasks;

import android.os.AsyncTask;
import android.os.Build;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.services.RadioPlayerService;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;

/**
 * Loads the album art in the background and puts it into the player notification.
 */
public class NotificationImageTask extends AsyncTask<String, Void, String> {

    public final RadioPlayerService service;

    public NotificationImageTask(RadioPlayerService service) {
        this.service = service;
    }

    @Override
    public String doInBackground(String... strings) {
        // Constant.position must be a valid index into Constant.item_radio; otherwise the
        // exception is printed and the notification is not updated here.
        try {
            String path = "https://radio-api.example/myfmradio/nepalifmradio/upload/"
                    + Constant.item_radio.get(Constant.position).getRadio_image();
            RadioPlayerService.loadAlbumArt(service, path);
            // From Android O the builder's large icon carries the art; older versions set it on
            // the two custom notification views instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                service.notificationBuilder.setLargeIcon(service.albumArt);
            } else {
                service.largeNotificationViews.setImageViewBitmap(R.id.img_notification, service.albumArt);
                service.smallNotificationViews.setImageViewBitmap(R.id.status_bar_album_art, service.albumArt);
            }
            RadioPlayerService.notificationManager.notify(1, service.notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        // This post runs on the main thread even when loading failed.
        RadioPlayerService.notificationManager.notify(1, service.notificationBuilder.build());
        super.onPostExecute(result);
    }
}
