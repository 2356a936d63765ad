/*
 * Builds the About screen: it inflates the layout, installs its own toolbar as the activity's
 * action bar, queues a GET for the privacy policy, and wires the rate-us and more-apps rows to
 * open outside links. The privacy-policy response and any error go to AboutResponseListener and
 * AboutErrorListener, each handed this fragment. onAttach must run before onCreateView and
 * onActivityCreated, because both use the MainActivity it stores. The drawer is hooked to the
 * toolbar only in onActivityCreated, after onCreateView has found that toolbar.
 */
package np.com.pacificregmi.all.nepali.fm.radio.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.balysv.materialripple.MaterialRippleLayout;

import app.fragment.listeners.AboutResponseListener;
import app.fragment.listeners.AboutErrorListener;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MyApplication;

public class FragmentAbout extends Fragment {

    public View rootView;
    public Toolbar toolbar;
    public MainActivity mainActivity;
    public MaterialRippleLayout privacyPolicyRow, rateUsRow, moreAppsRow;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity.setupNavigationDrawer(toolbar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity; every later use of
        // mainActivity depends on this assignment.
        mainActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // container.
        rootView = inflater.inflate(R.layout.fragment_about, null);
        setHasOptionsMenu(true);

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.drawer_about));
        // Once this toolbar is the action bar, the options menu requested above attaches to it.
        mainActivity.setSupportActionBar(toolbar);

        privacyPolicyRow = rootView.findViewById(R.id.row_privacy_policy);
        String url = "https://radio-backend.example/myfmradio/nepalifmradio/services/api.php?get_privacy_policy";
        // The request runs asynchronously on the queue held by MyApplication; onCreateView returns
        // without waiting for it.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new AboutResponseListener(this), new AboutErrorListener(this));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);

        rateUsRow = rootView.findViewById(R.id.row_rate_us);
        rateUsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getActivity().getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        moreAppsRow = rootView.findViewById(R.id.row_more_apps);
        moreAppsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target link comes from a string resource rather than from code.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.play_more_apps)));
                startActivity(intent);
            }
        });

        hideShowMenu();
        return rootView;
    }

    /**
     * Empty body; onCreateView calls it once, just before returning the view.
     */
    public void hideShowMenu() {
    }
}
