package np.com.pacificregmi.all.nepali.fm.radio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import np.com.pacificregmi.all.nepali.fm.radio.R;

/**
 * The theme's two colours and the sleep timer's stored state.
 */
public class SharedPref {

    public Context context;
    public SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public int getFirstColor() {
        return ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public int getSecondColor() {
        return ContextCompat.getColor(context, R.color.colorPrimaryDark);
    }

    /**
     * time is the wall-clock time the timer fires at; id is the alarm's request code.
     */
    public void setSleepTime(boolean isOn, long time, int id) {
        sharedPreferences.edit()
                .putBoolean("sleep_time_on", isOn)
                .putLong("sleep_time", time)
                .putInt("sleep_id", id)
                .apply();
    }

    public boolean getIsSleepTimeOn() {
        return sharedPreferences.getBoolean("sleep_time_on", false);
    }

    public long getSleepTime() {
        return sharedPreferences.getLong("sleep_time", 0);
    }

    public int getSleepID() {
        return sharedPreferences.getInt("sleep_id", 0);
    }

    /**
     * A timer whose time has passed while the app was closed is turned off.
     */
    public void setCheckSleepTime() {
        if (getSleepTime() <= System.currentTimeMillis()) {
            setSleepTime(false, 0, 0);
        }
    }
}
