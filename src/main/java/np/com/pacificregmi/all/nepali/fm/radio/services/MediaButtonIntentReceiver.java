/*
 * Maps each media key press to one RadioPlayerService action string and starts the service with
 * that action. The play/pause, headset-hook, play and pause keys all become a single toggle. Next,
 * previous and stop have their own actions, and any other key is ignored.
 */
package np.com.pacificregmi.all.nepali.fm.radio.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns media-button presses (headset, Bluetooth) into RadioPlayerService actions. Only the key's
 * press (ACTION_DOWN) counts, so one click sends one action.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = RadioPlayerService.ACTION_TOGGLE;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = RadioPlayerService.ACTION_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = RadioPlayerService.ACTION_PREVIOUS;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = RadioPlayerService.ACTION_STOP;
                break;
            // Any unlisted key, such as a volume key, returns before the service is touched.
            default:
                return;
        }
        // startService creates the service if needed and hands it this intent; the action string
        // carries the command.
        Intent service = new Intent(context, RadioPlayerService.class);
        service.setAction(action);
        context.startService(service);
    }
}
