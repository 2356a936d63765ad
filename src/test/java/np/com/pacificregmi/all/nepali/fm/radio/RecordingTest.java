/*
 * Records the playing live station through MainActivity and checks the recorded file, the
 * recording notification (id 5), the rows kept by RecordedDatabaseHandler and the recordings
 * screen. setUp resets Host state and builds a fresh MainActivity; a test then plays a Recent row,
 * presses the record fab and waits on the activity's recordPath and recordOutputStream fields and
 * on the saved row count. lastPath holds the previous recording's file, so startRecording can wait
 * for a new one. No decoder runs, so giveDuration registers a recording's length with
 * ShadowMediaMetadataRetriever before the screen reads it.
 */
package np.com.pacificregmi.all.nepali.fm.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentRecordedRadio;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.services.recording.RecordingService;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;
import np.com.pacificregmi.all.nepali.fm.radio.utils.RecordedDatabaseHandler;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Tools;

/** Recording the playing live station, and the recordings screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private MainActivity activity;
    private View recordFab;
    /**
     * Path of the file the last startRecording returned; null until the first recording in a test.
     */
    private String lastPath;

    @Before
    public void setUp() {
        Host.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fab both starts and stops a recording, so the tests press it twice.
        recordFab = activity.findViewById(R.id.record_floation_action_btn);
    }

    /** The stream's last title callbacks reach this test's activity, not the next test's start. */
    @Test
    public void recordButtonCopiesPlayingStationToFileAndSavesIt() throws Exception {
        playFromRecent(5); // a .m3u station: its stream is recorded, not the playlist
        File file = startRecording();
        // Reads the first four bytes and compares them with the expected header, showing the file
        // holds the stream's bytes and not the playlist text.
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(header));
        }
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64}, header);
        assertEquals("Recording started", recordingNotification().extras.getString(Notification.EXTRA_TEXT));
        // The recording notification's channel must have low importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(RecordingService.CHANNEL_ID).getImportance());
        // Recordings are written under the app's external files directory.
        assertTrue(file.getPath().startsWith(activity.getExternalFilesDir(null).getPath()));

        // The second press stops the recording, saves one row and clears the output stream.
        recordFab.performClick();
        ItemRadio row = awaitRow(1);
        assertSaved();
        assertNull(activity.recordOutputStream);
        // The file is named after the station followed by a space, and the row stores that name,
        // the absolute path, the station image and today's date in medium format.
        assertTrue(file.getName().startsWith("Bagmati Sur FM "));
        assertEquals(file.getName(), row.getRadio_name());
        assertEquals(file.getAbsolutePath(), row.getRadio_url());
        assertEquals("bagmati_sur_fm.png", row.getRadio_image());
        assertEquals(SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(new Date()), row.getCategory_name());
        // Three dot-separated fields, the first two 0 and the last 1 to 99 with no leading zero;
        // the duration itself is the failure message.
        assertTrue(row.getDuration(), row.getDuration().matches("0\\.0\\.[1-9]\\d?"));
    }

    @Test
    public void stopRightAfterStartEndsTheCopy() {
        playFromRecent(0);
        // The stop is pressed before the copy task has run; the wait needs recordPath set and
        // every AsyncTask done, after which recording must be off.
        recordFab.performClick();
        recordFab.performClick();
        assertTrue(Host.await(() -> activity.recordPath != null && Host.tasksDone(), 10000));
        assertFalse(Constant.isRecording);
    }

    @Test
    public void streamThatEndsEndsTheCopyAndStopSavesIt() {
        // For the m3u8 station the copy ends when the playlist text ends, while recording is still
        // on.
        playFromRecent(3); // .m3u8: its playlist text is all there is to copy
        recordFab.performClick();
        // The file is open and the copy task has finished; the stop press after it must still save
        // a non-empty file.
        assertTrue(Host.await(() -> activity.recordOutputStream != null && Host.tasksDone(), 10000));
        recordFab.performClick();
        assertTrue(new File(awaitRow(1).getRadio_url()).length() > 0);
        assertSaved();
    }

    @Test
    public void recordingsScreenListsPlaysAndDeletesRecording() {
        File file = record();
        // Registered before the screen opens, so the screen lists this value as the row's
        // duration.
        String duration = giveDuration(file);
        FragmentRecordedRadio screen = openRecordings();
        assertEquals(View.INVISIBLE, screen.emptyLayout.getVisibility());
        assertEquals(1, screen.recyclerView.getAdapter().getItemCount());
        assertEquals(duration, screen.recordings.get(0).getDuration());
        // Host.texts gathers the visible texts of the list, which must include the file name.
        assertTrue(Host.texts(screen.recyclerView).contains(file.getName()));

        // Tapping the row plays the file: elapsed time shows "0:00", the song seek bar and the
        // registered total appear, buffering progress is above 0 and the record fab is hidden.
        row(screen).findViewById(R.id.relativeLayout).performClick();
        assertTrue(Host.await(() -> "0:00".equals(text(R.id.txt_song_duration)), 15000));
        assertTrue(Constant.is_playing);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_song_seek_bar).getVisibility());
        assertEquals(duration, text(R.id.txt_total_duration));
        assertTrue(((SeekBar) activity.findViewById(R.id.seek_bar_song)).getSecondaryProgress() > 0);
        assertEquals(View.INVISIBLE, recordFab.getVisibility());

        // Confirming removes both the file and the row; current() is looked up again to read the
        // screen in the fragment container now.
        confirmDelete(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(file.exists());
        assertTrue(new RecordedDatabaseHandler(activity).getAllData().isEmpty());
        assertEquals(0, current().recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, current().emptyLayout.getVisibility());
    }

    @Test
    public void notificationStopOrCancelAndStationChangeEachSaveRecording() throws Exception {
        playFromRecent(0);
        // Action 0 and action 1 of the recording notification each end a recording and save a row;
        // rows accumulate, so the expected count is action + 1.
        for (int action = 0; action < 2; action++) {
            File file = startRecording();
            recordingNotification().actions[action].actionIntent.send();
            assertEquals(file.getName(), awaitRow(action + 1).getRadio_name());
            assertSaved();
        }
        File file = startRecording();
        // Switching station while recording saves the recording as the third row.
        playFromRecent(2);
        assertEquals(file.getName(), awaitRow(3).getRadio_name());
        assertSaved();
    }

    @Test
    public void recordingWhoseFileIsGoneKeepsItsSavedDuration() {
        // The row's file path does not exist, so the screen must show the saved duration of 0.0.5
        // as it stands.
        ItemRadio gone = new ItemRadio("gone", "Gone 15.mp3", "gone.png", "/nowhere/Gone 15.mp3", "Dec 1, 2026");
        gone.setDuration("0.0.5");
        new RecordedDatabaseHandler(activity).addToDatabase(gone);
        assertEquals("0.0.5", openRecordings().recordings.get(0).getDuration());
    }

    @Test
    public void deleteCancelKeepsRecording() {
        File file = record();
        giveDuration(file);
        // The negative button leaves the file, the row and the list entry as they were.
        confirmDelete(openRecordings()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(file.exists());
        assertEquals(1, new RecordedDatabaseHandler(activity).getAllData().size());
        assertEquals(1, current().recyclerView.getAdapter().getItemCount());
    }

    private Notification recordingNotification() {
        // Notification id 5 is the recording's; null once it is removed.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
    }

    private void assertSaved() {
        // A saved recording means the toast, no recording notification and the recording flag off.
        assertEquals("Recording Saved Successfully.", ShadowToast.getTextOfLatestToast());
        assertNull(recordingNotification());
        assertFalse(Constant.isRecording);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void playFromRecent(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for the Recent list to load before scrolling to the row.
        assertTrue(Host.await(() -> list.getChildCount() > 0, 20000));
        list.scrollToPosition(position);
        Host.idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.relativeLayout).performClick();
        // Waits until playback is on and the record fab is visible.
        assertTrue(Host.await(() -> Constant.is_playing && recordFab.getVisibility() == View.VISIBLE, 20000));
    }

    /** Presses record; returns the new file once the stream has filled it for a while. */
    private File startRecording() {
        recordFab.performClick();
        assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
        // Captured before the wait, so the condition compares against the file of the last
        // recording and only passes on a new path.
        String previous = lastPath;
        assertTrue(Host.await(() -> activity.recordPath != null && !activity.recordPath.equals(previous), 10000));
        File file = new File(lastPath = activity.recordPath);
        // Waits up to 15 s for more than 20000 bytes, so the file holds a stretch of stream and
        // not just its first bytes.
        assertTrue(Host.await(() -> file.length() > 20000, 15000));
        assertNotNull(recordingNotification());
        return file;
    }

    private ItemRadio awaitRow(int count) {
        RecordedDatabaseHandler db = new RecordedDatabaseHandler(activity);
        // Polls the saved row count; the tests expect index 0 to be the newest recording.
        assertTrue(Host.await(() -> db.getAllData().size() == count, 10000));
        return db.getAllData().get(0);
    }

    private File record() {
        playFromRecent(0);
        File file = startRecording();
        // Stops the recording and waits for its row, leaving one saved recording for the screen
        // tests.
        recordFab.performClick();
        awaitRow(1);
        return file;
    }

    /** As the device's decoder would: the length of a 128 kbit/s stream, 16 bytes a millisecond. */
    private static String giveDuration(File file) {
        // 128 kbit/s is 16000 bytes a second; for example, 320000 bytes give 20000 ms. The
        // returned text is what the screen is expected to show for this duration.
        long millis = file.length() / 16;
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return Tools.formateMilliSeccond(millis);
    }

    private FragmentRecordedRadio openRecordings() {
        // Opens the recordings screen through the drawer menu item and waits for its fragment in
        // the container.
        activity.navigationView.getMenu().performIdentifierAction(R.id.drawer_recorded_radio, 0);
        assertTrue(Host.await(() -> current() != null, 10000));
        return current();
    }

    private FragmentRecordedRadio current() {
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Null while the container holds another fragment.
        return fragment instanceof FragmentRecordedRadio ? (FragmentRecordedRadio) fragment : null;
    }

    private static View row(FragmentRecordedRadio screen) {
        // Waits until the first row is laid out.
        assertTrue(Host.await(() -> screen.recyclerView.getChildCount() > 0, 10000));
        return screen.recyclerView.getChildAt(0);
    }

    /** The row's overflow pops the menu (in its own window); its delete entry asks to confirm. */
    private AlertDialog confirmDelete(FragmentRecordedRadio screen) {
        row(screen).findViewById(R.id.overflow).performClick();
        Host.idle();
        // The popup menu is the last window added, so its ListView is looked for there.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        // The first entry must be delete; clicking it opens the confirmation dialog.
        assertEquals(activity.getString(R.string.option_delete), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView found and does not look inside a
        // ListView's own children.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }
}
