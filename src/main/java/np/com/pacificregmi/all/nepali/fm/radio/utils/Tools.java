package np.com.pacificregmi.all.nepali.fm.radio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

/**
 * Network check, toasts, station stepping and the time strings of the player and sleep timer.
 */
public class Tools {

    public Context context;

    public Tools(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Moves Constant.position one station forward (next) or back in Constant.item_radio. Past the
     * last station it wraps to the first, before the first to the last.
     */
    public void getPosition(boolean next) {
        int size = Constant.item_radio.size();
        if (next) {
            Constant.position = (Constant.position + 1) % size;
        } else {
            Constant.position = (Constant.position - 1 + size) % size;
        }
    }

    /**
     * Reads the sleep timer's "HH:MM" string: "01:30" is 90 minutes, "00:05" is 5 minutes.
     */
    public long convertToMilliSeconds(String time) {
        String[] parts = time.split(":");
        return TimeUnit.HOURS.toMillis(Long.parseLong(parts[0]))
                + TimeUnit.MINUTES.toMillis(Long.parseLong(parts[1]));
    }

    /**
     * "m:ss" below an hour, "h:mm:ss" from an hour on: 65,000 ms is "1:05", 3,725,000 ms "1:02:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / 3600000;
        long minutes = milliseconds % 3600000 / 60000;
        long seconds = milliseconds % 60000 / 1000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * A recording's duration text, in the player's timer format, so calculateTime reads it back.
     */
    public static String formateMilliSeccond(long milliseconds) {
        return milliSecondsToTimer(milliseconds);
    }

    /**
     * Turns a "m:ss" or "h:mm:ss" duration text back into milliseconds.
     */
    public static int calculateTime(String duration) {
        int seconds = 0;
        for (String part : duration.split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part);
        }
        return seconds * 1000;
    }

    /**
     * The position as a whole percentage, 0 to 100, of the total duration.
     */
    public static int getProgressPercentage(long currentDuration, int totalDuration) {
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * The position in milliseconds that a seek bar percentage stands for.
     */
    public static long getSeekFromPercentage(int percentage, int totalDuration) {
        return (long) percentage * totalDuration / 100;
    }
}
