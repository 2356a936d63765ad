/*
 * Takes the successful About JSON response, reads its privacy_policy text and makes the fragment's
 * privacy row open that text in a dialog.
 */
package app.fragment.listeners;

import android.widget.Toast;

import com.android.volley.Response;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentAbout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the API response and wires up the Privacy Policy click handler.
 */
public class AboutResponseListener implements Response.Listener<JSONObject> {

    public final FragmentAbout about;

    public AboutResponseListener(FragmentAbout about) {
        this.about = about;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            final String privacyPolicy = response.getString("privacy_policy");
            // Until a response arrives the row keeps whatever click handler it already had, and a
            // later response replaces the handler with one holding the newer text.
            about.privacyPolicyRow.setOnClickListener(
                    new PrivacyPolicyClickListener(this, privacyPolicy));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(about.getActivity(), "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
}
