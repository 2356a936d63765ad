package np.com.pacificregmi.all.nepali.fm.radio.activities;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.onesignal.OneSignal;

import np.com.pacificregmi.all.nepali.fm.radio.R;

/**
 * The app's Application. It starts OneSignal, which then loads the push handler named in the
 * manifest, and holds the one Volley request queue every screen adds its requests to.
 */
public class MyApplication extends Application {

    public static MyApplication instance;
    public RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_app_id));
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * The queue is made on the first request and started by Volley at once.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
