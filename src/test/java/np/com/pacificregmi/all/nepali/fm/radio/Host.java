package np.com.pacificregmi.all.nepali.fm.radio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentFavorite;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentRadio;
import np.com.pacificregmi.all.nepali.fm.radio.services.RadioPlayerService;
import np.com.pacificregmi.all.nepali.fm.radio.services.recording.RecordingService;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;
import np.com.pacificregmi.all.nepali.fm.radio.utils.RecordedDatabaseHandler;
import np.com.pacificregmi.all.nepali.fm.radio.utils.equalizer.EqualizerFragment;

/**
 * Plays the Android system's part for the tests and the start command: it starts the local backend,
 * delivers started services' intents to one living service object per class (building it with
 * Robolectric on its first intent, destroying it when it is stopped), keeps the running-services
 * list that ActivityManager reports, and idles the main looper while background work finishes.
 */
public final class Host {

    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static int startId;

    private Host() {
    }

    /** Starts the backend and clears the app's process-wide state left by an earlier test. */
    public static void reset() {
        backend.Backend.start();
        // The last test's player, stream readers and tasks end before this test begins.
        if (Constant.simpleExoPlayer != null) {
            Constant.simpleExoPlayer.release();
        }
        await(() -> tasksDone()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ExoPlayer:Loader")), 10000);
        // Posted notifications are kept for the whole process: what the last test's work posted
        // while it finished is not this test's.
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        services.clear();
        Constant.item_radio.clear();
        Constant.position = 0;
        Constant.is_playing = false;
        Constant.radio_type = true;
        Constant.isRecording = false;
        Constant.metadata = null;
        Constant.simpleExoPlayer = null;
        RadioPlayerService.instance = null;
        RadioPlayerService.playingRadio = null;
        RadioPlayerService.appContext = null;
        RecordingService.context = null;
        RecordedDatabaseHandler.instance = null;
        FragmentRadio.adapterRadio = null;
        FragmentFavorite.fragmentFavorite = null;
        EqualizerFragment.destroyeEqualizer();
    }

    /** Launches MainActivity and idles until its Recent list shows stations. */
    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        if (!await(() -> list.getChildCount() > 0, 20000)) {
            throw new AssertionError("the Recent list did not load");
        }
        return activity;
    }

    /** Whether every AsyncTask (stream loading, the notification's image task) has finished. */
    public static boolean tasksDone() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers the intents that the app started or stopped services with, as the system would. */
    @SuppressWarnings("unchecked")
    public static void deliverServices() {
        ShadowApplication shadowApp = shadowOf(app());
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        services.values().removeIf(controller -> {
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                return true;
            }
            return false;
        });
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), name);
            running.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    public static Service service(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : controller.get();
    }

    /** One turn of the system: services get their intents, the main looper runs what is due. */
    public static void idle() {
        deliverServices();
        shadowOf(getMainLooper()).idle();
        deliverServices();
    }

    /** Idles until the condition holds, for at most the given time; returns whether it held. */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The texts of the shown text views below a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
