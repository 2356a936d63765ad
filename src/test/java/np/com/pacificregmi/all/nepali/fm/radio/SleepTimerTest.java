/*
 * Drives the sleep timer end to end under Robolectric: it starts MainActivity and plays the first
 * listed station. It then uses the timer button's two dialogs, a minutes picker when no timer is
 * on and a countdown when one is, and after each step it checks SharedPref and the AlarmManager
 * entry. Finally it fires the pending alarm and waits for RadioPlayerService to go away and
 * Constant.is_playing to turn false. Two smaller tests check Tools.convertToMilliSeconds on
 * "HH:MM" strings, and check that starting MainActivity clears a stored timer whose time has
 * passed.
 */
package np.com.pacificregmi.all.nepali.fm.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.services.RadioPlayerService;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;
import np.com.pacificregmi.all.nepali.fm.radio.utils.SharedPref;
import np.com.pacificregmi.all.nepali.fm.radio.utils.SleepTimeReceiver;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Tools;

/** The sleep timer — choose minutes, exact alarm, countdown with Stop, firing stops playback. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * The stages share one activity, one SharedPref and one ShadowAlarmManager, so each relies on
     * what the one before left: the countdown needs the 90-minute alarm, and the last stage needs
     * Stop to have emptied the alarm list.
     */
    @Test
    public void timerSetsExactAlarmShowsCountdownStopsAndFiringStopsPlayback() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(Host.await(() -> list.getAdapter() != null && list.getChildCount() > 0, 20000));
        // Clicking the first row's relativeLayout starts playback; the last stage checks that
        // firing the timer stops it, so a station must already be playing.
        list.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        assertTrue(Host.await(() -> Constant.is_playing && Host.service(RadioPlayerService.class) != null, 20000));

        SharedPref pref = new SharedPref(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        // No timer on: the minutes dialog, its label following the bar.
        activity.findViewById(R.id.img_timer).performClick();
        AlertDialog select = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView minutes = select.findViewById(R.id.txt_minutes);
        // The seek bar is reached as the first child of frameLayout, so the dialog layout must
        // keep it there.
        IndicatorSeekBar bar = (IndicatorSeekBar) ((FrameLayout) select.findViewById(R.id.frameLayout)).getChildAt(0);
        // The label starts at the bar's minimum of 1 and follows setProgress, so 90 gives "90
        // min".
        assertEquals("1 min", minutes.getText().toString());
        assertEquals(1, bar.getMin());
        assertEquals(120, bar.getMax());
        bar.setProgress(90);
        assertEquals("90 min", minutes.getText().toString());
        // before and after bracket the OK click, during which the end time is taken from the
        // clock; 90 minutes is 5,400,000 ms, so the stored time must lie between before +
        // 5,400,000 and after + 5,400,000.
        long before = System.currentTimeMillis();
        select.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        long after = System.currentTimeMillis();

        assertTrue(pref.getIsSleepTimeOn());
        long at = pref.getSleepTime();
        assertTrue(at >= before + TimeUnit.MINUTES.toMillis(90) && at <= after + TimeUnit.MINUTES.toMillis(90));
        // Exactly one alarm is expected: RTC_WAKEUP at the stored time, with an exact window and a
        // PendingIntent aimed at SleepTimeReceiver.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(at, alarm.getTriggerAtMs());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertEquals(SleepTimeReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Timer on: the countdown shows the time left; Stop cancels the alarm and clears the timer.
        activity.findViewById(R.id.img_timer).performClick();
        AlertDialog countdown = (AlertDialog) ShadowDialog.getLatestDialog();
        // The countdown reads H:M:S, e.g. "1:29:45" gives 1*3600 + 29*60 + 45 = 5385 s; it must
        // lie in (5340, 5400], allowing less than a minute to have passed since the timer was set.
        String[] hms = ((TextView) countdown.findViewById(R.id.txt_time)).getText().toString().split(":");
        long left = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        assertTrue("left " + left, left > 90 * 60 - 60 && left <= 90 * 60);
        // In the countdown dialog the positive button is Stop.
        countdown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(pref.getIsSleepTimeOn());

        // A new timer fires: the stored timer is cleared and the playing station stopped.
        activity.findViewById(R.id.img_timer).performClick();
        select = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker is accepted at its starting value without moving the bar; this stage only
        // needs some timer set.
        select.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(pref.getIsSleepTimeOn());
        // Sending the PendingIntent directly plays the alarm going off, without advancing the
        // clock by the chosen minutes.
        alarms.peekNextScheduledAlarm().operation.send();
        // The receiver's effect on the service and on is_playing is waited for through Host.await
        // rather than checked at once.
        assertTrue(Host.await(() -> Host.service(RadioPlayerService.class) == null && !Constant.is_playing, 20000));
        assertFalse(pref.getIsSleepTimeOn());
    }

    @Test
    public void chosenHoursAndMinutesConvertToMilliseconds() {
        Tools tools = new Tools(Host.app());
        // The string is read as hours:minutes, so "01:30" is 1*60 + 30 = 90 minutes = 5,400,000
        // ms; "00:05" and "02:00" cover a zero hour and a zero minute.
        assertEquals(TimeUnit.MINUTES.toMillis(90), tools.convertToMilliSeconds("01:30"));
        assertEquals(TimeUnit.MINUTES.toMillis(5), tools.convertToMilliSeconds("00:05"));
        assertEquals(TimeUnit.MINUTES.toMillis(120), tools.convertToMilliSeconds("02:00"));
    }

    @Test
    public void startTurnsOffPassedTimerAndKeepsFutureOne() {
        SharedPref pref = new SharedPref(Host.app());
        // A timer that ended a second ago; building MainActivity must turn it off and reset the
        // stored time to 0.
        pref.setSleepTime(true, System.currentTimeMillis() - 1000, 7);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(pref.getIsSleepTimeOn());
        assertEquals(0, pref.getSleepTime());

        long future = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30);
        pref.setSleepTime(true, future, 7);
        // The future case calls setCheckSleepTime directly rather than building another activity;
        // it must leave both the flag and the time unchanged.
        pref.setCheckSleepTime();
        assertTrue(pref.getIsSleepTimeOn());
        assertEquals(future, pref.getSleepTime());
    }
}
