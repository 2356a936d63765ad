/*
 * Error side of the package-name check, next to PackageNameResponseListener. A failed request only
 * toasts and leaves the activity open, unlike a mismatch.
 */
package np.com.pacificregmi.all.nepali.fm.radio.activities;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Shows a Toast when the package-name request fails.
 */
public class PackageNameErrorListener implements Response.ErrorListener {

    public final MainActivity activity;

    public PackageNameErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The text is the VolleyError's toString, its class name and message.
        Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show();
    }
}
