package np.com.pacificregmi.all.nepali.fm.radio.activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import np.com.pacificregmi.all.nepali.fm.radio.R;

/**
 * The backend names the one app it serves. When that is not this app's package, a dialog says so
 * and closing it, by its button or otherwise, finishes the activity. A match shows nothing.
 */
public class PackageNameResponseListener implements Response.Listener<JSONObject> {

    public final MainActivity activity;

    public PackageNameResponseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            String packageName = response.getString("package_name");
            if (!packageName.equals(activity.getPackageName())) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.package_name_mismatch)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activity.finish();
                            }
                        })
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
