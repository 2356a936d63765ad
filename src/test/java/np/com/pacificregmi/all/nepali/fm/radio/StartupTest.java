/*
 * Covers startup work outside playback under Robolectric. That means the Volley check of the
 * backend's package name with its error toast and exit dialog, and the ads when nothing fills,
 * including the "npa" extra that follows the consent status. It also means how often loaded
 * interstitials show, the AppRate prompt, and OneSignal notifications that open a link. Each test
 * starts from Host.reset and a cleared AppRate singleton. Fake interstitial subclasses are put in
 * place by assignment or by reflection and only count show calls, so the show frequency can be
 * checked without any ad loading.
 */
package np.com.pacificregmi.all.nepali.fm.radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.onesignal.OneSignal;
import com.onesignal.PushDelivery;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import hotchemi.android.rate.AppRate;
import np.com.pacificregmi.all.nepali.fm.radio.activities.ActivityWebView;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MyApplication;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategory;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentNews;
import np.com.pacificregmi.all.nepali.fm.radio.notification.NotificationExtenderExample;
import np.com.pacificregmi.all.nepali.fm.radio.utils.GDPR;

/** Backend package-name check, ads and consent extras, the rate prompt, push notifications. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Gives packageNameCheck a fresh data folder, deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Loaded interstitials (new API; old API for FragmentNews) that count their shows. */
    static class LoadedAd extends com.google.android.gms.ads.interstitial.InterstitialAd {
        int shows;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        }

        @Override
        public void show(Activity activity) {
            shows++;
        }
    }

    /**
     * isLoaded always answers true so old-API code treats the ad as ready; its constructor needs a
     * Context, here the application.
     */
    static class LoadedOldAd extends com.google.android.gms.ads.InterstitialAd {
        int shows;

        LoadedOldAd() {
            super(Host.app());
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        public void show() {
            shows++;
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // AppRate keeps one instance per process, on the application it first saw.
        set(AppRate.class, null, "singleton", null);
    }

    /**
     * Writes a field by reflection, private ones included; target is null for a static field such
     * as AppRate.singleton.
     */
    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static MainActivity start() {
        return Host.launch();
    }

    /**
     * Advances the paused main looper's clock by millis, running every task that falls due within
     * that time.
     */
    private static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void packageNameCheck() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // Volley reports FINISHED after delivering the answer; listen before the main looper runs.
        List<Request<?>> finished = new ArrayList<>();
        MyApplication.getInstance().requestQueue.addRequestEventListener((request, event) -> {
            // Only the package-name request is kept, recognised by get_package_name in its URL.
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("get_package_name")) {
                finished.add(request);
            }
        });
        controller.start().postCreate(null).resume().visible();
        // With the default data neither a dialog nor a toast follows the answer.
        assertTrue(Host.await(() -> !finished.isEmpty(), 20000));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        // A timeout carries no message: the toast still names the error.
        finished.get(0).getErrorListener().onErrorResponse(new TimeoutError());
        assertEquals("com.android.volley.TimeoutError", ShadowToast.getTextOfLatestToast());

        // A backend whose data names another package.
        Path data = folder.getRoot().toPath();
        // All default data files are copied so that only package.txt differs; the backend reads
        // the folder named by backend.data at each request, so the change takes effect without a
        // restart.
        try (Stream<Path> files = Files.list(Paths.get("stubs/backend/data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        Files.writeString(data.resolve("package.txt"), "com.example.other\n", StandardOpenOption.TRUNCATE_EXISTING);
        System.setProperty("backend.data", data.toString());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The listener stays on the application's request queue, so the second activity's
            // request makes the count 2.
            assertTrue(Host.await(() -> finished.size() == 2, 20000));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(activity.isFinishing());
            // The activity stays open until the dialog's positive button is pressed, which
            // finishes it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle();
            assertTrue(activity.isFinishing());
        } finally {
            // Clearing the property sends later tests back to the default data.
            System.clearProperty("backend.data");
        }
    }

    @Test
    public void adsRunWithoutFill() {
        MainActivity activity = start();
        // With no fill the banner stays GONE.
        assertEquals(View.GONE, activity.adView.getVisibility());
        // The second play is due for an interstitial: with none loaded the ads SDK starts again.
        activity.playButton.performClick();
        activity.playButton.performClick();
        Host.idle();
        assertNull(activity.interstitialAd);
        // Back shows the exit dialog, whose native ad template stays hidden without a loaded ad.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.nativeAdView.findViewById(R.id.my_template).getVisibility());

        // Under the starting consent status the request carries npa "1"; after PERSONALIZED the
        // extra is absent and getString gives null.
        assertEquals("1", GDPR.getAdRequest(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.PERSONALIZED);
        assertNull(GDPR.getAdRequest(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void interstitialsShowOnlyWhenLoadedAndDue() throws Exception {
        MainActivity activity = start();
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentCategory category = (FragmentCategory) tabs.getChildFragmentManager().getFragments().get(1);
        assertTrue(Host.await(() -> category.recyclerView.getChildCount() > 0, 20000));
        LoadedAd categoryAd = new LoadedAd();
        // Expected counts trace as follows: tap 1 has no ad, taps 2 and 3 have it but show
        // nothing, and tap 4 shows it once, so taps are counted from the first even though it had
        // no ad.
        for (int tap = 1; tap <= 4; tap++) {
            if (tap == 2) {
                category.interstitialAd = categoryAd;
            }
            // MaterialRippleLayout hands its click listener to its single child.
            ((ViewGroup) category.recyclerView.getChildAt(0)).getChildAt(0).performClick();
            // The 2.1 s of looper time lets any delayed work a tap posts run before the count is
            // read.
            idleFor(2100);
            assertEquals(tap < 4 ? 0 : 1, categoryAd.shows);
        }

        // The drawer handler is called directly instead of clicking the menu item.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.drawer_news));
        Host.idle();
        FragmentNews news = (FragmentNews) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View more = news.getView().findViewById(R.id.more_newspaper);
        // One click comes before the ad is set. After that, the first loop click (second in all)
        // shows at once and the sixth (seventh in all) shows again, five clicks apart.
        more.performClick();
        LoadedOldAd newsAd = new LoadedOldAd();
        set(FragmentNews.class, news, "interstitialAd", newsAd);
        for (int click = 1; click <= 6; click++) {
            more.performClick();
            assertEquals(click < 6 ? 1 : 2, newsAd.shows);
        }

        // Play clicks show on the 2nd and the 11th click, nine apart: counts run 0, then 1 through
        // click 10, then 2.
        LoadedAd playAd = new LoadedAd();
        activity.interstitialAd = playAd;
        for (int click = 1; click <= 11; click++) {
            activity.playButton.performClick();
            assertEquals(click < 2 ? 0 : click < 11 ? 1 : 2, playAd.shows);
        }
    }

    /** AppRate's own record: install date and launch count before this launch. */
    private static void launchAfter(long installedDaysAgo, int launches) {
        // Writes AppRate's own preference keys; days become milliseconds through 24*3600*1000 =
        // 86,400,000, and because installedDaysAgo is a long the product cannot overflow int.
        Host.app().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - installedDaysAgo * 24 * 3600 * 1000)
                .putInt("android_rate_launch_times", launches).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void ratePromptAfterFiveLaunchesAndThreeDays() {
        // One day old with 9 launches fails on age, and three days with 3 launches fails on count;
        // the plain launch after them adds to the count the previous launch stored, and only then
        // does the prompt appear.
        launchAfter(1, 9);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launchAfter(3, 3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Robolectric.buildActivity(MainActivity.class).setup();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Host.app().getString(R.string.rate_dialog_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void pushNotificationOpensItsLink() throws Exception {
        Application app = Host.app();
        start();
        // MyApplication started OneSignal, which made the extension that the manifest names.
        assertSame(app, PushDelivery.context());
        assertEquals(app.getString(R.string.onesignal_app_id), PushDelivery.appId());
        OneSignal.OSRemoteNotificationReceivedHandler handler = PushDelivery.handler();
        assertTrue(handler instanceof NotificationExtenderExample);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A real link, the "no_url" marker and an empty link: only the first gets a big picture
        // and opens ActivityWebView, and the other two open nothing.
        for (String link : new String[]{"https://radio.example/news/7", "no_url", ""}) {
            JSONObject data = new JSONObject().put("cat_id", 0).put("cat_name", "News").put("external_link", link);
            // The push data goes as a JSON string under "custom", with "i" as the push id and "a"
            // holding cat_id, cat_name and external_link.
            JSONObject payload = new JSONObject().put("title", "Radio news").put("alert", "<b>Live</b> tonight")
                    .put("custom", new JSONObject().put("i", "push-" + link).put("a", data).toString());
            boolean picture = !link.isEmpty() && !link.equals("no_url");
            if (picture) {
                payload.put("bicon", "https://radio-images.example/myfmradio/nepalifmradio/upload/himal_tarang_fm.png");
            }
            handler.remoteNotificationReceived(app, PushDelivery.receivedEvent(app, payload));
            // Past OneSignal's 25 s wait for the handler, only the app's own notification stands.
            idleFor(26000);
            // Real time is given to work on other threads, which looper time does not advance;
            // Host.idle then runs what they posted.
            Thread.sleep(500);
            Host.idle();
            // Each push ends with one notification, id 2, which replaces the previous push's
            // notification.
            assertEquals(1, shadowOf(manager).getAllNotifications().size());

            Notification notification = shadowOf(manager).getNotification(2);
            assertEquals("Radio news", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // The HTML alert appears with its tags removed.
            assertEquals("Live tonight", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(picture, notification.extras.get(Notification.EXTRA_PICTURE) != null);
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(0, intent.getLongExtra("nid", -1));
            assertEquals(link, intent.getStringExtra("external_link"));
            assertEquals("News", intent.getStringExtra("cname"));

            Intent web = open(intent);
            if (picture) {
                ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, web).setup().get();
                assertEquals(link, shadowOf(page.webView).getLastLoadedUrl());
            } else {
                assertNull(web);
            }
        }
        // A push without data carries no category or link of the push before it, and opens the app.
        JSONObject plain = new JSONObject().put("title", "Radio news").put("alert", "Tonight")
                .put("custom", new JSONObject().put("i", "push-plain").toString());
        handler.remoteNotificationReceived(app, PushDelivery.receivedEvent(app, plain));
        // The same id 2 now carries the plain push, so any stale extras would show here.
        Intent intent = shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent();
        assertNull(intent.getStringExtra("external_link"));
        assertNull(intent.getStringExtra("cname"));
        assertNull(open(intent));
    }

    /** Starts MainActivity as the notification's intent would; returns the web view it opened, if any. */
    private static Intent open(Intent intent) {
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        idleFor(100);
        Intent web = null;
        for (Intent next; (next = shadowOf(Host.app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(ActivityWebView.class.getName())) {
                web = next;
            }
        }
        return web;
    }
}
