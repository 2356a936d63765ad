/*
 * Drives MainActivity's navigation drawer under Robolectric. About fetches a policy and opens
 * store links, News opens cards in a custom tab or a plain view, the equalizer keeps its levels
 * and applies them again to the player's audio session, and back closes overlays before asking to
 * exit. Drawer rows are tapped by matching their menu titles in the view tree, started activities
 * are read from the application's shadow, and waits go through Host.await with a 20 s limit.
 * DeviceEqualizer replaces Robolectric's Equalizer shadow only in the test that needs a real band
 * range.
 */
package np.com.pacificregmi.all.nepali.fm.radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import np.com.pacificregmi.all.nepali.fm.radio.activities.EqualizerActivity;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentAbout;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentTabLayout;
import np.com.pacificregmi.all.nepali.fm.radio.services.RadioPlayerService;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;
import np.com.pacificregmi.all.nepali.fm.radio.utils.equalizer.EqualizerFragment;

/** The drawer's screens (about, news, equalizer), its links and the back key. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Milliseconds allowed to each Host.await call.
     */
    private static final long WAIT = 20000;

    private MainActivity activity;

    /**
     * A device's audio-effect engine: five bands, levels from -1500 to 1500 mB, flat until set
     * (Robolectric's own gives a range of 0..0).
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Centre frequency for each band index, in millihertz; index 1 gives 230000, which the
         * screen shows as "230 Hz".
         */
        private static final int[] CENTRE_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The first int of the parameter buffer names the parameter; for the centre frequency,
            // the second int, at byte 4, is the band index.
            byte[] key = parameter.array();
            switch (AudioEffect.byteArrayToInt(key, 0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    // The range reply packs two shorts, minimum then maximum, into one buffer.
                    return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                            AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
                case Equalizer.PARAM_BAND_LEVEL:
                    // Every band starts at 0 mB.
                    return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
                case Equalizer.PARAM_CENTER_FREQ:
                    return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(CENTRE_MILLIHERTZ[AudioEffect.byteArrayToInt(key, 4)])));
                default:
                    // Any other parameter falls back to Robolectric's default answer.
                    return super.getDefaultParameter(parameter);
            }
        }
    }

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void aboutFetchesPolicyOpensLinksAndToastsFailedFetch() {
        launch();
        drawer(R.id.drawer_about);
        FragmentAbout about = (FragmentAbout) screen();
        assertEquals("About", activity.getSupportActionBar().getTitle());
        assertNotNull(about.toolbar.getNavigationIcon());
        View policyRow = about.privacyPolicyRow.getChildView();
        // The policy row gets its listener only after the fetch succeeds, so waiting on
        // hasOnClickListeners waits for the fetch.
        assertTrue(Host.await(policyRow::hasOnClickListeners, WAIT));
        policyRow.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Privacy Policy", text(dialog.findViewById(androidx.appcompat.R.id.alertTitle)));
        String policy = text(dialog.findViewById(android.R.id.message));
        assertTrue(policy, policy.startsWith("Privacy Policy\n") && policy.contains("It does not ask for your name"));
        dialog.dismiss();
        about.rateUsRow.getChildView().performClick();
        // Rate Us views this package's market page, and More Apps views the URI held in the
        // play_more_apps string.
        assertView("market://details?id=" + activity.getPackageName());
        about.moreAppsRow.getChildView().performClick();
        assertView(activity.getString(R.string.play_more_apps));

        // Every connection is refused (the device's proxy is down): About opened again shows why.
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            // Counts toasts first, so only a toast shown by the failed fetch passes the wait.
            int toasts = ShadowToast.shownToastCount();
            // Choosing About while it already shows keeps the same screen, so News is opened first
            // and About then fetches again.
            drawer(R.id.drawer_news);
            drawer(R.id.drawer_about);
            FragmentAbout failed = (FragmentAbout) screen();
            assertTrue(Host.await(() -> ShadowToast.shownToastCount() > toasts, WAIT));
            // The toast carries the exception's text, and the policy row stays without a listener.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.net.ConnectException"));
            assertFalse(failed.privacyPolicyRow.getChildView().hasOnClickListeners());
        } finally {
            // Restores the default selector so later tests connect normally.
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void newsCardsOpenTheirSitesInCustomTabOrFallback() {
        launch();
        drawer(R.id.drawer_news);
        assertEquals("Online News", activity.getSupportActionBar().getTitle());
        // No custom-tabs browser: the fallback views each card's own site.
        Set<String> sites = new HashSet<>();
        // Clicks every CardView in the news screen; next() fails unless each click started an
        // activity.
        for (View card : find(screen().getView(), v -> v instanceof CardView)) {
            card.performClick();
            Intent intent = next();
            assertFalse(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
            sites.add(intent.getAction() + " " + intent.getDataString());
        }
        // Ten distinct action-and-URL pairs show that no two cards open the same site.
        assertEquals(10, sites.size());
        assertTrue(sites.contains(Intent.ACTION_VIEW + " https://www.bbc.com/nepali"));

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        // Registering a service for the custom-tabs action makes a custom-tabs browser available
        // to later taps.
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(browser,
                new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        activity.findViewById(R.id.news_card_bbcnepali).performClick();
        Intent tab = next();
        assertEquals("https://www.bbc.com/nepali", tab.getDataString());
        // The tab intent targets that browser's package and carries the session extra that the
        // fallback lacks.
        assertEquals("org.example.browser", tab.getPackage());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        activity.findViewById(R.id.more_newspaper).performClick();
        assertView("https://play.google.com/store/apps/details?id=com.viralandroid.nepalinewspapers");
    }

    /**
     * Runs with DeviceEqualizer, so bands have a -1500..1500 mB range instead of 0..0.
     */
    @Test
    @Config(shadows = DeviceEqualizer.class)
    public void equalizerLevelsAreKeptAndAppliedWhenPlaybackIsReady() {
        launch();
        drawer(R.id.drawer_equalizer);
        Intent intent = next();
        assertEquals(EqualizerActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the equalizer screen from the intent MainActivity started; its fragment sits in
        // equalizer_container.
        EqualizerFragment screen = (EqualizerFragment) Robolectric.buildActivity(EqualizerActivity.class, intent)
                .setup().get().getSupportFragmentManager().findFragmentById(R.id.equalizer_container);
        // The static equalizer is the one the screen made before playback; play replaces it later.
        Equalizer shown = EqualizerFragment.equalizer;
        short top = shown.getBandLevelRange()[1];
        // Each band adds a label and then a seek bar, so child 2 is band 1's label and child 3 is
        // band 1's bar.
        assertEquals("230 Hz", ((TextView) screen.bandsLayout.getChildAt(2)).getText().toString());
        SeekBar band1 = (SeekBar) screen.bandsLayout.getChildAt(3);
        // Full progress maps to the top of the range, 1500 mB, and the switch then enables the
        // effect and saves the settings.
        band1.setProgress(band1.getMax());
        screen.enableSwitch.performClick();
        assertEquals(1500, shown.getBandLevel((short) 1));
        // The level is saved under band_1, next to the enabled flag, in the fragment's
        // preferences.
        assertEquals(top, EqualizerFragment.preferences(activity).getInt("band_1", 0));
        assertTrue(EqualizerFragment.preferences(activity).getBoolean("enabled", false));

        // Once playback is ready, a new Equalizer is built on the player's audio session.
        play();
        assertNotSame(shown, EqualizerFragment.equalizer);
        assertEquals(Constant.simpleExoPlayer.getAudioSessionId(), EqualizerFragment.equalizerSession);
        // The saved top level is applied to the new instance, and the instance is enabled.
        assertEquals(top, EqualizerFragment.equalizer.getBandLevel((short) 1));
        assertTrue(EqualizerFragment.equalizer.getEnabled());
    }

    @Test
    public void drawerLinksRecentAndCheckedScreen() {
        launch();
        drawer(R.id.drawer_rate);
        assertView("market://details?id=" + activity.getPackageName());
        drawer(R.id.drawer_more);
        assertView(activity.getString(R.string.play_more_apps));

        // No store app, only a browser: rate falls back to the web page.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checks on, a start no registered activity handles fails, so rate falls back to the
        // http page that the added browser handles.
        shadowOf(Host.app()).checkActivities(true);
        drawer(R.id.drawer_rate);
        assertView("http://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // Turned off again so the starts later in this test are not checked.
        shadowOf(Host.app()).checkActivities(false);

        // Recent loads the tabs again even where they show; a checked screen is kept.
        Fragment tabs = screen();
        drawer(R.id.drawer_recent);
        assertTrue(screen() instanceof FragmentTabLayout);
        assertNotSame(tabs, screen());
        // recent() looks the list up on each poll, because the old list went with the old tabs.
        assertTrue(Host.await(() -> recent() != null && recent().getChildCount() > 0, WAIT));
        drawer(R.id.drawer_news);
        Fragment news = screen();
        // Choosing News while it shows keeps the same fragment.
        drawer(R.id.drawer_news);
        assertSame(news, screen());
    }

    @Test
    public void backClosesDrawerCollapsesPanelPopsScreenElseAsksToExit() {
        launch();
        activity.drawerLayout.openDrawer(GravityCompat.START);
        // Robolectric draws no frames, so settle steps the drawer's slide until it is open.
        assertTrue(settle(() -> activity.drawerLayout.isDrawerOpen(GravityCompat.START)));
        activity.onBackPressed();
        assertTrue(settle(() -> !activity.drawerLayout.isDrawerOpen(GravityCompat.START)));

        // lyt_collapse expands the sliding player panel.
        activity.findViewById(R.id.lyt_collapse).performClick();
        assertTrue(settle(() -> activity.slidingPanel.getPanelState() == PanelState.EXPANDED));
        activity.onBackPressed();
        assertTrue(settle(() -> activity.slidingPanel.getPanelState() == PanelState.COLLAPSED));

        // Search adds one back-stack entry; back pops it and brings back the app name as the
        // title.
        shadowOf(activity).clickMenuItem(R.id.search);
        Host.idle();
        assertEquals(1, activity.fragmentManager.getBackStackEntryCount());
        activity.onBackPressed();
        Host.idle();
        assertEquals(0, activity.fragmentManager.getBackStackEntryCount());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());

        // With nothing left to close, back shows a dialog whose window holds the native ad view.
        activity.onBackPressed();
        assertSame(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.nativeAdView.getRootView());
        // Neutral only dismisses; negative starts the home screen, and neither finishes the
        // activity.
        button(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        // With the player running, positive finishes the activity, stops the service and clears
        // the static equalizer.
        play();
        assertTrue(MainActivity.isServiceRunning(activity, RadioPlayerService.class));
        activity.onBackPressed();
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(Host.service(RadioPlayerService.class));
        assertFalse(MainActivity.isServiceRunning(activity, RadioPlayerService.class));
        assertNull(EqualizerFragment.equalizer);
    }

    /** Recreated (a rotation, a restored process), the activity sets up its views again. */
    @Test
    public void backAfterRecreationAsksToExit() {
        // recreate destroys and rebuilds the activity, and back must still show the exit dialog
        // with its ad view.
        activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        Host.idle();
        activity.onBackPressed();
        assertSame(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.nativeAdView.getRootView());
    }

    private void launch() {
        activity = Host.launch();
    }

    private RecyclerView recent() {
        return activity.findViewById(R.id.recyclerView);
    }

    private Fragment screen() {
        return activity.fragmentManager.findFragmentById(R.id.fragment_container);
    }

    /** Plays the first Recent station until the player is ready. */
    private void play() {
        recent().getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        Host.deliverServices();
        // Waits until the player reports STATE_READY and the buffering spinner is no longer
        // visible.
        assertTrue(Host.await(() -> Constant.simpleExoPlayer.getPlaybackState() == Player.STATE_READY
                && activity.bufferProgress.getVisibility() != View.VISIBLE, WAIT));
    }

    /** Taps the drawer's row for the menu item. */
    private void drawer(int item) {
        CharSequence title = activity.navigationView.getMenu().findItem(item).getTitle();
        // Matches the first TextView that carries the item's title, then climbs to the nearest
        // ancestor with a click listener, which is the row.
        View row = find(activity.navigationView, v -> v instanceof TextView && text(v).equals(title.toString())).get(0);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Host.idle();
    }

    /** Draws frames, as the display would, for at most 2 s until the drawer or panel slide ends. */
    private boolean settle(BooleanSupplier done) {
        View screen = activity.getWindow().getDecorView();
        // A bitmap the size of the window serves as the canvas for every frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Up to 40 rounds of 50 ms, 2 s in all, each advancing the looper and then drawing so the
        // animations step.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
        return done.getAsBoolean();
    }

    private static List<View> find(View view, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (match.test(view)) {
            found.add(view);
        }
        // Depth-first, with the parent before its children; for a view that is not a group the
        // loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), match));
        }
        return found;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Intent next() {
        // Pops from the application's queue, so a start by any component counts; an empty queue
        // fails the test.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void assertView(String uri) {
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static void button(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must be showing before the tap and closed after it.
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
    }
}
