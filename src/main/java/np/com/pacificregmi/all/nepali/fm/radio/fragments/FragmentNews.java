/*
 * Builds a news screen whose cards each open a news site, plus a button that opens a Play Store
 * listing. onAttach stores the host activity before onCreateView runs, so setupToolbar can install
 * the toolbar as the action bar, and onActivityCreated later passes that same toolbar to the
 * activity's drawer setup. The fragment is the click listener for every card and the button, and
 * onClick always tries to show an interstitial ad before it checks the view id. The ad is created
 * and loaded when the view is built, and is reloaded each time it is closed.
 */
package np.com.pacificregmi.all.nepali.fm.radio.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.utils.GDPR;

import saschpe.android.customtabs.CustomTabsHelper;
import saschpe.android.customtabs.WebViewFallback;

public class FragmentNews extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach. The cast throws ClassCastException if the host is not a MainActivity, so
     * this fragment can only live inside that activity.
     */
    private MainActivity mainActivity;
    View root_view;
    private Toolbar toolbar;
    /**
     * Counts clicks that found a loaded ad. It starts at 1 so the first such click shows the ad;
     * see showInterstitialAd for the every-fifth rule.
     */
    int counter = 1;
    /**
     * Null until loadInterstitialAd runs from onCreateView. It is then reused for every show and
     * reload.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the inflated root gets no layout params from a container.
        root_view = inflater.inflate(R.layout.fragment_news, null);

        toolbar = root_view.findViewById(R.id.toolbar);
        // Needs toolbar assigned on the line above and mainActivity set by onAttach, otherwise it
        // throws NullPointerException.
        setupToolbar();
        //admob
        loadInterstitialAd();

        // Every card and the button below share this fragment as listener, and onClick tells them
        // apart by view id. A missing id in fragment_news makes findViewById return null and the
        // setOnClickListener call throw.
        CardView card_onlinekhabar = root_view.findViewById(R.id.news_card_onlinekhabar);
        card_onlinekhabar.setOnClickListener(this);
        CardView news_card_ujyaaloonline = root_view.findViewById(R.id.news_card_ujyaaloonline);
        news_card_ujyaaloonline.setOnClickListener(this);
        CardView news_card_bbcnepali = root_view.findViewById(R.id.news_card_bbcnepali);
        news_card_bbcnepali.setOnClickListener(this);
        CardView news_card_annapurnapost = root_view.findViewById(R.id.news_card_annapurnapost);
        news_card_annapurnapost.setOnClickListener(this);
        CardView news_card_news24 = root_view.findViewById(R.id.news_card_news24);
        news_card_news24.setOnClickListener(this);
        CardView news_card_12khari = root_view.findViewById(R.id.news_card_12khari);
        news_card_12khari.setOnClickListener(this);
        CardView news_card_swasthyakhabar = root_view.findViewById(R.id.news_card_swasthyakhabar);
        news_card_swasthyakhabar.setOnClickListener(this);
        CardView news_card_kantipur = root_view.findViewById(R.id.news_card_kantipur);
        news_card_kantipur.setOnClickListener(this);
        CardView news_card_setopati = root_view.findViewById(R.id.news_card_setopati);
        news_card_setopati.setOnClickListener(this);
        CardView news_card_ratopati = root_view.findViewById(R.id.news_card_ratopati);
        news_card_ratopati.setOnClickListener(this);
        Button more_newspaper = root_view.findViewById(R.id.more_newspaper);
        more_newspaper.setOnClickListener(this);


        return root_view;
    }

    @Override
    public void onClick(View view) {
        //clicked: show interstitialAd
        showInterstitialAd();

        String url;
        // Each branch below builds the same Custom Tab configuration and only the URL differs. An
        // id that matches no branch does nothing beyond the ad attempt.
        int id = view.getId();
        if (id == R.id.news_card_12khari) {
            url = "https://baahrakhari.com/";
            // Adds the default share menu item, tints the tab toolbar with colorPrimaryDark and
            // shows the page title instead of the bare URL.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                    .addDefaultShareMenuItem()
                    .setToolbarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                    .setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            // Adds the helper library's keep-alive extra to the tab intent. openCustomTab then
            // launches the URL in a Custom Tab, or hands it to WebViewFallback when no browser on
            // the device supports Custom Tabs.
            CustomTabsHelper.addKeepAliveExtra(getContext(), customTabsIntent.intent);
            CustomTabsHelper.openCustomTab(getContext(), customTabsIntent,
                    Uri.parse(url),
                    new WebViewFallback());
        } else if (id == R.id.news_card_onlinekhabar) {
            url = "https://onlinekhabar.com/";
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                    .addDefaultShareMenuItem()
                    .setToolbarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                    .setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            CustomTabsHelper.addKeepAliveExtra(getContext(), customTabsIntent.intent);
            CustomTabsHelper.openCustomTab(getContext(), customTabsIntent,
                    Uri.parse(url),
                    new WebViewFallback());
        } else if (id == R.id.news_card_ujyaaloonline) {
            url = "https://ujyaaloonline.com/";
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                    .addDefaultShareMenuItem()
                    .setToolbarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                    .setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            CustomTabsHelper.addKeepAliveExtra(getContext(), customTabsIntent.intent);
            CustomTabsHelper.openCustomTab(getContext(), customTabsIntent,
                    Uri.parse(url),
                    new WebViewFallback());
        } else if (id == R.id.news_card_annapurnapost) {
            url = "http://annapurnapost.com/";
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                    .addDefaultShareMenuItem()
                    .setToolbarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                    .setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            CustomTabsHelper.addKeepAliveExtra(getContext(), customTabsIntent.intent);
            CustomTabsHelper.openCustomTab(getContext(), customTabsIntent,
                    Uri.parse(url),
                    new WebViewFallback());
        } else if (id == R.id.news_card_news24) {
            url = "https://www.news24nepal.tv/";
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                    .addDefaultShareMenuItem()
                    .setToolbarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                    .setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            CustomTabsHelper.addKeepAliveExtra(getContext(), customTabsIntent.intent);
            CustomTabsHelper.openCustomTab(getContext(), customTabsIntent,
                    Uri.parse(url),
                    new WebViewFallback());
        } else if (id == R.id.news_card_swasthyakhabar) {
            url = "https://swasthyakhabar.com/";
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                    .addDefaultShareMenuItem()
                    .setToolbarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                    .setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            CustomTabsHelper.addKeepAliveExtra(getContext(), customTabsIntent.intent);
            CustomTabsHelper.openCustomTab(getContext(), customTabsIntent,
                    Uri.parse(url),
                    new WebViewFallback());
        } else if (id == R.id.news_card_bbcnepali) {
            url = "https://www.bbc.com/nepali";
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                    .addDefaultShareMenuItem()
                    .setToolbarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                    .setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            CustomTabsHelper.addKeepAliveExtra(getContext(), customTabsIntent.intent);
            CustomTabsHelper.openCustomTab(getContext(), customTabsIntent,
                    Uri.parse(url),
                    new WebViewFallback());
        } else if (id == R.id.news_card_kantipur) {
            url = "https://ekantipur.com/";
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                    .addDefaultShareMenuItem()
                    .setToolbarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                    .setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            CustomTabsHelper.addKeepAliveExtra(getContext(), customTabsIntent.intent);
            CustomTabsHelper.openCustomTab(getContext(), customTabsIntent,
                    Uri.parse(url),
                    new WebViewFallback());
        } else if (id == R.id.news_card_setopati) {
            url = "https://www.setopati.com/";
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                    .addDefaultShareMenuItem()
                    .setToolbarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                    .setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            CustomTabsHelper.addKeepAliveExtra(getContext(), customTabsIntent.intent);
            CustomTabsHelper.openCustomTab(getContext(), customTabsIntent,
                    Uri.parse(url),
                    new WebViewFallback());
        } else if (id == R.id.news_card_ratopati) {
            url = "https://ratopati.com/";
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                    .addDefaultShareMenuItem()
                    .setToolbarColor(getActivity().getResources().getColor(R.color.colorPrimaryDark))
                    .setShowTitle(true);
            CustomTabsIntent customTabsIntent = builder.build();
            CustomTabsHelper.addKeepAliveExtra(getContext(), customTabsIntent.intent);
            CustomTabsHelper.openCustomTab(getContext(), customTabsIntent,
                    Uri.parse(url),
                    new WebViewFallback());
        } else if (id == R.id.more_newspaper) {
            // A plain ACTION_VIEW on a web URL lets the system choose the Play Store app or a
            // browser. startActivity throws ActivityNotFoundException if nothing can handle it.
            Intent gotoStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.viralandroid.nepalinewspapers"));
            startActivity(gotoStore);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so toolbar is already set and has already been made the support
        // action bar when the drawer is attached to it.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        // Sets the title before the toolbar is handed to the activity as its action bar.
        toolbar.setTitle(getString(R.string.drawer_online_news));
        mainActivity.setSupportActionBar(toolbar);
    }

    public void loadInterstitialAd() {
        // Initializes the ads SDK with the app id from resources. The ad is built on the
        // application context rather than the activity, and getActivity() must be non-null here,
        // which holds during onCreateView.
        MobileAds.initialize(getActivity().getApplication(), getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(getActivity().getApplication());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id_notification));

        // Starts the first load right away, so an ad may be ready by the first click. The request
        // comes from GDPR.getAdRequest.
        interstitialAd.loadAd(GDPR.getAdRequest(getActivity()));
        // Reloading in onAdClosed keeps one ad object cycling. After each display a fresh ad is
        // fetched, so isLoaded can turn true again before a later click.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                interstitialAd.loadAd(GDPR.getAdRequest(getActivity()));
            }
        });
    }

    private void showInterstitialAd() {
        // Both checks must pass before the counter moves, so clicks made while no ad is loaded
        // leave the counter unchanged and do not count toward the cycle.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                // Shows on counter values 1, 6, 11 and so on. Example: the first click with a
                // loaded ad has counter 1, 1 % 5 == 1, so the ad shows and counter becomes 2.
                // Counters 2 to 5 skip the ad, and counter 6 shows it again, so at most one of
                // every five counted clicks shows an ad.
                if (counter % 5 == 1) {
                    interstitialAd.show();
                }
                counter++;
            }
        }
    }
}
