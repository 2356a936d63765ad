/*
 * Drives the app in Robolectric against the backend that Host.reset starts, covering playback of
 * stations from the Recent list. Each test resets the shared state, launches MainActivity, taps
 * rows and then uses Host.await to wait until the static Constant flags and the activity's views
 * agree on a state. The predicates playing, stopped and paused check both the service side
 * (Constant, the ExoPlayer) and the play button's icon, so a wait passes only once both have
 * caught up. Notification checks read notification id 1 and use its actions by index: 1 toggles
 * play and pause, 2 is Next and 3 is Close.
 */
package np.com.pacificregmi.all.nepali.fm.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentFavorite;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.services.RadioPlayerService;
import np.com.pacificregmi.all.nepali.fm.radio.services.parser.ParserM3UToURL;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;
import np.com.pacificregmi.all.nepali.fm.radio.utils.equalizer.EqualizerFragment;

/** Playing a station from the Recent list, its notification and the player panel. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Name shown for row 0 of the Recent list; playFirst and most waits compare the player's name
     * text against it.
     */
    private static final String FIRST = "Sagarmatha Online Radio";

    /**
     * Set by launch or playFirst; every helper that reads views depends on it, so each test calls
     * one of them first.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Statics such as Constant.is_playing and the player instance outlive a test, so without
        // this reset a test could pass on the previous test's playback or notification.
        Host.reset();
    }

    @Test
    public void tapPlaysStationWithNotificationAndStreamTitle() {
        launch();
        // The loading task is held back, so the buffering state can be seen before the stream is ready.
        List<Runnable> loading = new ArrayList<>();
        // From here on, AsyncTask work is only collected in the list and never run, so the tap
        // below queues the stream-loading task and the player stays in its buffering state.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        tap(0);
        // Delivers the start intent to RadioPlayerService while loading is still held back, so the
        // buffering views can be checked.
        Host.deliverServices();
        assertEquals(View.VISIBLE, activity.bufferProgress.getVisibility());
        assertEquals(View.VISIBLE, activity.bufferProgressCollapse.getVisibility());
        // No stream metadata has arrived yet, so the placeholder text is still shown.
        assertEquals("Online Radio", activity.metadataText.getText().toString());
        // The real pool is restored before the held tasks are resubmitted, so anything those tasks
        // start also runs normally.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loading.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        await(() -> playing(FIRST));
        assertEquals(R.drawable.ic_pause_white, icon(activity.playButton));
        assertEquals(R.drawable.ic_pause_white, icon(activity.fabPlay));
        assertTrue(activity.equalizerView.isAnimating());
        assertEquals(View.VISIBLE, activity.recordFab.getVisibility());
        // With a station playing, the second notification action reads Pause.
        assertEquals("Previous Pause Next Close", actions());
        // The stream's title changes over time, so either of its titles may be current; the
        // expanded panel must then show the same text.
        await(() -> activity.metadataText.getText().toString().matches("Adhunik Geet Countdown|Nepali Pop Express"));
        assertEquals(activity.metadataText.getText().toString(), activity.metadataExpandText.getText().toString());
    }

    @Test
    public void pauseAndResumeFromPlayButtonFabAndNotification() throws Exception {
        playFirst();
        // The play button, the fab and notification action 1 all toggle the same state, so each is
        // used once in turn.
        activity.playButton.performClick();
        await(this::paused);
        assertEquals(R.drawable.ic_play_arrow_white, icon(activity.fabPlay));
        assertFalse(activity.equalizerView.isAnimating());
        assertEquals("Previous Play Next Close", actions());
        activity.fabPlay.performClick();
        await(() -> playing(FIRST));
        assertEquals("Previous Pause Next Close", actions());
        notification().actions[1].actionIntent.send();
        await(this::paused);
    }

    @Test
    public void previousAndNextWrapAroundTheList() throws Exception {
        playFirst();
        // Previous from position 0 wraps to the last station, at position 6; the wait also
        // requires the notification title to follow the change.
        activity.previousButton.performClick();
        await(() -> playing("Himal Tarang FM") && Constant.position == 6
                && "Himal Tarang FM".contentEquals(notification().extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Next from the last position wraps back to position 0.
        notification().actions[2].actionIntent.send();
        await(() -> playing(FIRST) && Constant.position == 0);
    }

    @Test
    public void playlistStationsResolveAndPlay() {
        launch();
        // Each entry holds the row to tap, the expected station name and a regex of that stream's
        // titles.
        String[][] stations = { // .m3u, .pls, .m3u8
                {"5", "Bagmati Sur FM", "Lok Geet Hour|Dohori Sanjh - Live"},
                {"4", "Phewa Lahar FM", "Tal Kinar - Evening Melodies|Gandaki Khabar|Madal Rhythm Mix"},
                {"3", "Machhapuchhre Awaj", "Himali Bhaka|Yatra Geet - Travel Songs"}};
        // Each tap switches from the station the last iteration played, so every playlist type is
        // resolved while another stream is playing.
        for (String[] station : stations) {
            tap(Integer.parseInt(station[0]));
            await(() -> playing(station[1]) && activity.metadataText.getText().toString().matches(station[2]));
        }
        // Calls the parser directly with an m3u8 playlist address and its type, and expects the
        // stream address listed inside it.
        assertEquals("https://radio-backend.example/stream/4",
                ParserM3UToURL.parse("https://radio-backend.example/playlist/4.m3u8", "m3u8"));
    }

    @Test
    public void failingStationsStopAndTheNextTapLoadsAgain() {
        launch();
        // Row 1's station fails to load; the test waits for the error toast and then expects the
        // buffering spinner hidden, playback stopped and no notification.
        tap(1);
        String error = activity.getString(R.string.error_loading_radio);
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, activity.bufferProgress.getVisibility());
        assertTrue(stopped());
        assertNull(notification());
        // Clearing the toast means the next wait can only pass on a new error toast from the play
        // button's retry.
        ShadowToast.reset();
        activity.playButton.performClick();
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()) && stopped());

        // A stream that answers not-found stops playback without a toast; once it answers, the
        // play button loads and plays it.
        ShadowToast.reset();
        ItemRadio station = Constant.item_radio.get(0);
        String url = station.getRadio_url();
        // The URL is swapped on the shared list item itself, so the tap below uses it, and it is
        // restored before the play button is pressed.
        station.setRadio_url("https://radio-backend.example/stream/0");
        tap(0);
        // A not-found answer ends with the service destroyed, which Host does when the service
        // stopped itself or was stopped.
        await(() -> Host.service(RadioPlayerService.class) == null && stopped());
        assertNull(ShadowToast.getTextOfLatestToast());
        station.setRadio_url(url);
        activity.playButton.performClick();
        // STATE_READY shows the stream really loaded, not only that the flag was set.
        await(() -> playing(FIRST) && Constant.simpleExoPlayer.getPlaybackState() == Player.STATE_READY);
    }

    @Test
    public void offlineRefusesPlayNextAndResume() throws Exception {
        playFirst();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.nextButton.performClick();
        assertRefused();
        // The refused Next leaves the position where it was.
        assertEquals(0, Constant.position);
        activity.playButton.performClick();
        assertRefused();
        // Refusing the play button does not interrupt the stream already playing.
        assertTrue(playing(FIRST));
        // Pausing works offline; pressing the same action again would resume, and that is refused,
        // so the player stays paused.
        notification().actions[1].actionIntent.send();
        await(this::paused);
        notification().actions[1].actionIntent.send();
        assertRefused();
        assertTrue(paused());
    }

    @Test
    public void mediaButtonNoisyCallAndFocusLossPause() {
        playFirst();
        // One PLAY_PAUSE key-down broadcast toggles playback, so sending it twice pauses and then
        // resumes.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        Host.app().sendBroadcast(button);
        await(this::paused);
        Host.app().sendBroadcast(button);
        await(() -> playing(FIRST));
        Host.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        await(this::paused);
        activity.fabPlay.performClick();
        await(() -> playing(FIRST));
        // A ringing phone-state broadcast pauses like the noisy broadcast above.
        Host.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        await(this::paused);
        activity.fabPlay.performClick();
        await(() -> playing(FIRST));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The shadow records the last focus request, and calling its listener directly stands in
        // for the system's focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        await(this::paused);
        // Regained focus resumes what the loss paused, and leaves what the user paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        await(() -> playing(FIRST));
        activity.fabPlay.performClick();
        await(this::paused);
        // The user paused before this transient loss, so the gain that follows must leave playback
        // paused; one idle is enough to run anything the gain posted.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Host.idle();
        assertTrue(paused());
    }

    @Test
    public void closeFromNotificationAndQuitStopTheService() throws Exception {
        playFirst();
        // Every AsyncTask, including the notification's image task, finishes first, so no
        // notification work is still running when Close is sent and the null-notification check
        // below reflects the close.
        await(Host::tasksDone);
        // Action 3 is Close; it destroys the service and removes the notification.
        notification().actions[3].actionIntent.send();
        await(() -> Host.service(RadioPlayerService.class) == null && stopped());
        assertNull(notification());
        // After Close, a tap starts the service and playback again.
        tap(0);
        await(() -> playing(FIRST));
        // Back press asks to quit; its positive button stops the service and finishes the
        // activity.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> Host.service(RadioPlayerService.class) == null && stopped());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerPanelExpandsStarsSharesSetsVolumeAndAppliesEqualizer() {
        // Enabled in preferences before playback starts, so the equalizer is set up on the
        // player's audio session when the station plays.
        EqualizerFragment.preferences(Host.app()).edit().putBoolean("enabled", true).commit();
        playFirst();
        assertTrue(EqualizerFragment.equalizer.getEnabled());
        assertEquals(Constant.simpleExoPlayer.getAudioSessionId(), EqualizerFragment.equalizerSession);

        // Tapping the collapsed bar expands the panel and the collapse button brings it back, each
        // hiding the other layout.
        activity.collapseLayout.performClick();
        slide(PanelState.EXPANDED);
        assertEquals(View.GONE, activity.collapseLayout.getVisibility());
        activity.collapseButton.performClick();
        slide(PanelState.COLLAPSED);
        assertEquals(View.GONE, activity.expandLayout.getVisibility());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Idling lets the pager switch to page 2 and create that page's fragment; the favorite
        // checks below read FragmentFavorite.fragmentFavorite's list.
        Host.idle();
        activity.favoriteButton.performClick();
        assertEquals("Added to favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_white, icon(activity.favoriteButton));
        assertEquals(FIRST, FragmentFavorite.fragmentFavorite.radioList.get(0).getRadio_name());
        activity.favoriteButton.performClick();
        assertEquals("Removed from favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_outline, icon(activity.favoriteButton));
        assertTrue(FragmentFavorite.fragmentFavorite.radioList.isEmpty());

        // Share starts an ACTION_SEND activity whose text contains the station name.
        activity.shareButton.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(FIRST));

        activity.volumeButton.performClick();
        Host.idle();
        // The volume popup opens in its own window, so it is found among all window views by its
        // seek bar.
        View popup = WindowManagerGlobal.getInstance().getWindowViews().stream()
                .filter(v -> v.findViewById(R.id.seek_bar_volume) != null).findFirst().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Picks a level different from the current one: 3, or 4 when the volume is already 3; from
        // 5, for example, it sets 3, so the assertion shows the seek bar changed the volume.
        int level = audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 3 ? 4 : 3;
        ((SeekBar) popup.findViewById(R.id.seek_bar_volume)).setProgress(level);
        assertEquals(level, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void launch() {
        activity = Host.launch();
    }

    private void playFirst() {
        launch();
        // Row 0 is the station named by FIRST.
        tap(0);
        await(() -> playing(FIRST));
    }

    /** Taps a row of the Recent list (ordered by radio_id, descending: row 0 is station 7). */
    private void tap(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Scrolling and idling lay the row out; findViewHolderForAdapterPosition returns null for
        // rows that have no view yet.
        list.scrollToPosition(position);
        Host.idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.relativeLayout).performClick();
    }

    /** Runs the panel's frames (drawing moves the slide) until it settles in the given state. */
    private void slide(PanelState state) {
        // At most 100 frames of 16 ms, about 1.6 s of clock; computeScroll advances the slide each
        // frame. The activity's panelExpanded flag must follow the panel state.
        for (int frame = 0; frame < 100 && activity.slidingPanel.getPanelState() != state; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.slidingPanel.computeScroll();
        }
        assertEquals(state, activity.slidingPanel.getPanelState());
        assertEquals(state == PanelState.EXPANDED, activity.panelExpanded);
    }

    private boolean playing(String name) {
        // A visible buffer spinner means the stream is still loading, so it does not count as
        // playing.
        return Constant.is_playing && activity.radioNameText.getText().toString().equals(name)
                && activity.bufferProgress.getVisibility() != View.VISIBLE;
    }

    private boolean stopped() {
        // Playback is stopped and the button shows the play icon, whether after a pause or a
        // failure.
        return !Constant.is_playing && icon(activity.playButton) == R.drawable.ic_play_arrow_white;
    }

    private boolean paused() {
        // Also needs the ExoPlayer to exist with playWhenReady off, which tells a pause apart from
        // a failed load.
        return stopped() && !Constant.simpleExoPlayer.getPlayWhenReady();
    }

    private static void assertRefused() {
        // One idle lets the toast show; resetting it means the next refusal check needs a new
        // toast.
        Host.idle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    private static void await(BooleanSupplier condition) {
        // Fails the test if the condition is not met within 20 s.
        assertTrue(Host.await(condition, 20000));
    }

    private static int icon(ImageView view) {
        // The resource id the shown drawable was created from, for comparing icons.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static Notification notification() {
        // Null when notification id 1 is not posted.
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static String actions() {
        StringBuilder titles = new StringBuilder();
        // Action titles joined by single spaces, e.g. "Previous Pause Next Close".
        for (Notification.Action action : notification().actions) {
            titles.append(titles.length() > 0 ? " " : "").append(action.title);
        }
        return titles.toString();
    }
}
