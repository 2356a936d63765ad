/*
 * Shows a failed About request's Volley error message as a short Toast over the About fragment's
 * activity.
 */
package app.fragment.listeners;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentAbout;

/**
 * Shows a Toast when loading About fails.
 */
public class AboutErrorListener implements Response.ErrorListener {

    public final FragmentAbout about;

    public AboutErrorListener(FragmentAbout about) {
        this.about = about;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The activity is looked up when the error arrives, so the fragment should still be
        // attached at that point.
        Toast.makeText(about.getActivity(), error.getMessage(),
                Toast.LENGTH_SHORT).show();
    }
}
