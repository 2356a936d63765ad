/*
 * Plays one internet radio station at a time in an Android service, using the ExoPlayer stored in
 * Constant.simpleExoPlayer, and keeps a MainActivity screen and a media notification in step with
 * it. Intents carrying the ACTION_* strings reach onStartCommand: PLAY, NEXT and PREVIOUS start a
 * RadioLoadTask, which builds a media source in the background and posts prepare and play to the
 * main thread. When the player reaches READY, PlayerListener builds the foreground notification
 * once and refreshes it after that. The static appContext must be a MainActivity, set through
 * initialize or initNewContext before onCreate, because onCreate and most callbacks cast it or
 * read services from it. Audio-focus, headphone-unplug and phone-state events pause playback
 * through togglePlayback.
 */
package np.com.pacificregmi.all.nepali.fm.radio.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import app.service.tasks.NotificationImageTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.services.parser.ParserM3UToURL;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Tools;
import np.com.pacificregmi.all.nepali.fm.radio.utils.equalizer.EqualizerFragment;

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource;
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory;

public class RadioPlayerService extends Service {

    /**
     * onStartCommand switches on these action strings, and the notification's PendingIntents send
     * them back to this service.
     */
    public static final String ACTION_TOGGLE = "np.com.pacificregmi.all.nepali.fm.radio.action.TOGGLE_PLAYPAUSE";
    public static final String ACTION_STOP = "np.com.pacificregmi.all.nepali.fm.radio.action.STOP";
    public static final String ACTION_NEXT = "np.com.pacificregmi.all.nepali.fm.radio.action.NEXT";
    public static final String ACTION_PREVIOUS = "np.com.pacificregmi.all.nepali.fm.radio.action.PREVIOUS";
    public static final String ACTION_PLAY = "np.com.pacificregmi.all.nepali.fm.radio.action.PLAY";

    /**
     * Many callbacks cast appContext to MainActivity, so it must hold that activity; onCreate also
     * reads Tools and the AudioManager from it.
     */
    public static Context appContext;

    public ComponentName mediaButtonComponent;
    public Tools tools;

    public AudioManager audioManager;

    public NotificationCompat.Builder notificationBuilder;
    /**
     * Static and set together with appContext; it creates the notification channel and posts
     * notification id 1.
     */
    public static NotificationManager notificationManager;
    public RemoteViews largeNotificationViews;
    public RemoteViews smallNotificationViews;

    /**
     * The station that RadioLoadTask opens; NEXT and PREVIOUS replace it with the entry of
     * Constant.item_radio at Constant.position.
     */
    public static ItemRadio playingRadio;
    /**
     * Holds only the latest task, because startLoading makes a new one on each call.
     */
    public RadioLoadTask streamLoader;
    /**
     * Built in the constructor and used as the upstream factory of each DefaultDataSourceFactory
     * in doInBackground, so its listeners see the ICY metadata of every stream opened.
     */
    public IcyHttpDataSourceFactory icy;


    /**
     * Stays null until loadAlbumArt decodes an image.
     */
    public Bitmap albumArt;
    /** The notification's media session, released when the service ends. */
    public MediaSessionCompat mSession;

    // Downloads the station image into the service's albumArt field.
    public static void loadAlbumArt(RadioPlayerService radioPlayerService, String icon) {
        // The connection blocks the calling thread, and Android rejects network access on the main
        // thread, so this must be called from a background thread.
        try {
            URL myFileUrl;
            // Only spaces are percent-encoded; new URL does not encode anything else. On an
            // IOException albumArt keeps its previous value. A stream that does not decode sets it
            // to null. The stream and the connection are closed once decoded.
            icon = icon.replace(" ", "%20");
            myFileUrl = new URL(icon);

            HttpURLConnection conn;
            // The cast holds for http and https URLs, since HttpsURLConnection extends
            // HttpURLConnection.
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            radioPlayerService.albumArt = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a user agent of the form "Dalvik/<vm version> (Linux; U; Android <release>; <model>
     * Build/<id>)". An empty release becomes "1.0", the model is added only when CODENAME is
     * "REL", and " Build/<id>" is dropped when the id is empty. Only Build and System are read, so
     * the constructor works without a Context, which is what createInstance needs.
     */
    public RadioPlayerService() {

        // Dalvik-style user agent for the stream requests
        final StringBuilder stringBuilder = new StringBuilder(64);
        stringBuilder.append("Dalvik/");
        stringBuilder.append(System.getProperty("java.vm.version"));
        stringBuilder.append(" (Linux; U; Android ");

        final String version = Build.VERSION.RELEASE;
        stringBuilder.append(version.length() > 0 ? version : "1.0");

        // add the model for the release build
        if ("REL".equals(Build.VERSION.CODENAME)) {
            final String model = Build.MODEL;
            if (model.length() > 0) {
                stringBuilder.append("; ");
                stringBuilder.append(model);
            }
        }
        final String id = Build.ID;
        if (id.length() > 0) {
            stringBuilder.append(" Build/");
            stringBuilder.append(id);
        }
        stringBuilder.append(")");
        // The headers listener ignores its input. The metadata listener is called from the thread
        // that reads the stream, so it posts to the main looper before touching MainActivity
        // views.
        icy = new IcyHttpDataSourceFactory.Builder(stringBuilder.toString())
                .setIcyHeadersListener(new IcyHttpDataSource.IcyHeadersListener() {
                    @Override
                    public void onIcyHeaders(IcyHttpDataSource.IcyHeaders icyHeaders) {
                    }
                })
                .setIcyMetadataChangeListener(new IcyHttpDataSource.IcyMetadataListener() {
                    @Override
                    public void onIcyMetaData(final IcyHttpDataSource.IcyMetadata metadata) {
                        try {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty stream title falls back to the category name of the
                                    // current list entry, the same text onPreExecute shows. The
                                    // try around the post does not cover run, which executes later
                                    // on the main thread.
                                    if (metadata.getStreamTitle().equals("")) {
                                        ((MainActivity) appContext).changeSongName(Constant.item_radio.get(Constant.position).getCategory_name());
                                    } else {
                                        ((MainActivity) appContext).changeSongName(metadata.getStreamTitle());
                                    }
                                }
                            }, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .build();

    }

    /**
     * A static slot holding one service object. It is cleared on stop and on a player error, and
     * isPlaying reports false while it is null.
     */
    public static RadioPlayerService instance = null;

    public static RadioPlayerService createInstance() {
        if (instance == null) {
            instance = new RadioPlayerService();
        }
        return instance;
    }

    public static RadioPlayerService getInstance() {
        return instance;
    }

    /**
     * Replaces appContext and notificationManager but leaves playingRadio as it was, unlike
     * initialize.
     */
    public static void initNewContext(Context context)
    {
        appContext=context;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final void updatePlayPauseUi(final Boolean playing) {
        ((MainActivity) appContext).changePlayPause(playing);
    }

    /**
     * An AsyncTask instance can execute only once, so each load needs a new task.
     */
    public final void startLoading() {
        streamLoader = new RadioLoadTask();
        streamLoader.execute();
    }

    /**
     * When playing, this pauses. When paused, it resumes unless the network is down and
     * Constant.radio_type is true. Example: radio_type true and offline gives a toast and leaves
     * the player paused. updateNotification then swaps the toggle icon to match the new state.
     */
    public final void togglePlayback() {
        if (Constant.simpleExoPlayer.getPlayWhenReady()) {
            Constant.simpleExoPlayer.setPlayWhenReady(false);
            updatePlayPauseUi(false);
            updateNotification(false);
        } else {
            if (!tools.isNetworkAvailable() && Constant.radio_type) {
                tools.showToast(getString(R.string.internet_not_connected));
            } else {
                Constant.simpleExoPlayer.setPlayWhenReady(true);
                updatePlayPauseUi(true);
                updateNotification(true);
                ((MainActivity) appContext).seekBarUpdate();
            }
        }
    }


    /**
     * When true, the next READY state with playWhenReady stops the player instead of showing it,
     * and the flag is cleared.
     */
    public Boolean stopping = false;
    /**
     * Turns player events into service and UI changes; only errors and the READY state have an
     * effect.
     */
    public Player.EventListener PlayerListener = new Player.DefaultEventListener() {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The teardown is posted to the main looper: it stops the player, clears instance,
            // removes the foreground notification, ends the service and resets the activity's
            // buffer indicator and play button.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopExoPlayer();
                    instance = null;
                    stopForeground(true);
                    stopSelf();
                    ((MainActivity) appContext).setBuffer(false);
                    ((MainActivity) appContext).changePlayPause(false);
                }
            }, 0);

            super.onPlayerError(error);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Only STATE_READY is handled, so buffering, idle and ended changes are ignored here.
            switch (playbackState) {
                case Player.STATE_READY:
                    // READY while paused does nothing, so a buffered but paused stream leaves the
                    // UI and notification as they are.
                    if (playWhenReady) {
                        if (stopping) {
                            stopping = false;
                            stopExoPlayer();
                        } else {
                            ((MainActivity) appContext).seekBarUpdate();
                            ((MainActivity) appContext).setBuffer(false);
                            ((MainActivity) appContext).playNextWhenTimeFinished();
                            // The first READY builds the notification and enters the foreground.
                            // notificationBuilder is never reset here, so later READY states, such
                            // as a new station or the end of a rebuffer, only refresh its texts.
                            if (notificationBuilder == null) {
                                Intent notificationIntent = new Intent(RadioPlayerService.this, MainActivity.class);
                                notificationIntent.setAction(Intent.ACTION_MAIN);
                                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                // The content intent brings MainActivity back the way the launcher
                                // does. Android 12 and later require a mutability flag on every
                                // PendingIntent, hence FLAG_IMMUTABLE on each one.
                                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                Intent previousRadio = new Intent(RadioPlayerService.this, RadioPlayerService.class);
                                previousRadio.setAction(ACTION_PREVIOUS);
                                // The four service PendingIntents share request code 0 but differ
                                // in action, and Intent.filterEquals compares actions, so they do
                                // not replace one another.
                                PendingIntent previousRadioIntent = PendingIntent.getService(RadioPlayerService.this, 0, previousRadio, PendingIntent.FLAG_IMMUTABLE);

                                Intent togglePlayback = new Intent(RadioPlayerService.this, RadioPlayerService.class);
                                togglePlayback.setAction(ACTION_TOGGLE);
                                PendingIntent togglePlaybackIntent = PendingIntent.getService(RadioPlayerService.this, 0, togglePlayback, PendingIntent.FLAG_IMMUTABLE);

                                Intent nextRadio = new Intent(RadioPlayerService.this, RadioPlayerService.class);
                                nextRadio.setAction(ACTION_NEXT);
                                PendingIntent nextRadioIntent = PendingIntent.getService(RadioPlayerService.this, 0, nextRadio, PendingIntent.FLAG_IMMUTABLE);

                                Intent close = new Intent(RadioPlayerService.this, RadioPlayerService.class);
                                close.setAction(ACTION_STOP);
                                PendingIntent closeIntent = PendingIntent.getService(RadioPlayerService.this, 0, close,
                                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                // This channel id must match the NotificationChannel created below
                                // and the one passed to setChannelId.
                                notificationBuilder = new NotificationCompat.Builder(appContext, "your_radio_app_channel_001")
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                        .setTicker(playingRadio.getRadio_name())
                                        .setContentTitle(playingRadio.getRadio_name())
                                        .setContentText(playingRadio.getCategory_name())
                                        .setContentIntent(pendingIntent)
                                        .setPriority(NotificationCompat.PRIORITY_LOW)
                                        .setSmallIcon(R.drawable.ic_radio_notif)
                                        .setChannelId("your_radio_app_channel_001")
                                        .setOnlyAlertOnce(true);


                                // On Android O and later, actions are added as Previous (0), Pause
                                // (1), Next (2) and Close (3). The compact view shows the first
                                // three, and updateNotification relies on index 1 being the
                                // toggle.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    CharSequence name = getString(R.string.app_name);
                                    NotificationChannel mChannel = new NotificationChannel("your_radio_app_channel_001", name, NotificationManager.IMPORTANCE_LOW);
                                    // Register the channel with the system. You can't change the importance
                                    // or other notification behaviors after this.
                                    notificationManager.createNotificationChannel(mChannel);
                                    // The session exists only on this branch, which is why
                                    // onDestroy checks mSession for null.
                                    mSession = new MediaSessionCompat(appContext, getString(R.string.app_name));
                                    mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                                    notificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mSession.getSessionToken())
                                            .setShowCancelButton(true).setShowActionsInCompactView(0,1,2)
                                            .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(appContext, PlaybackStateCompat.ACTION_STOP)))
                                            .addAction(new NotificationCompat.Action(R.drawable.ic_noti_previous, "Previous", previousRadioIntent))
                                            .addAction(new NotificationCompat.Action(R.drawable.ic_noti_pause, "Pause", togglePlaybackIntent))
                                            .addAction(new NotificationCompat.Action(R.drawable.ic_noti_next,"Next",nextRadioIntent))
                                            .addAction(new NotificationCompat.Action(R.drawable.ic_noti_close,"Close",closeIntent));

                                } else {

                                    // Before Android O, custom layouts carry the buttons; the play
                                    // button starts as a pause icon because playback is running
                                    // when READY arrives.
                                    largeNotificationViews = new RemoteViews(getPackageName(), R.layout.lyt_notification_large);
                                    smallNotificationViews = new RemoteViews(getPackageName(), R.layout.lyt_notification_small);

                                    largeNotificationViews.setOnClickPendingIntent(R.id.img_notification_play, togglePlaybackIntent);
                                    largeNotificationViews.setOnClickPendingIntent(R.id.img_notification_next, nextRadioIntent);
                                    largeNotificationViews.setOnClickPendingIntent(R.id.img_notification_previous, previousRadioIntent);
                                    largeNotificationViews.setOnClickPendingIntent(R.id.img_notification_close, closeIntent);
                                    smallNotificationViews.setOnClickPendingIntent(R.id.status_bar_collapse, closeIntent);

                                    largeNotificationViews.setImageViewResource(R.id.img_notification_play, android.R.drawable.ic_media_pause);
                                    // The RemoteViews texts come from Constant.item_radio at
                                    // Constant.position, while the builder's first title and text
                                    // come from playingRadio.
                                    largeNotificationViews.setTextViewText(R.id.txt_notification_name, Constant.item_radio.get(Constant.position).getRadio_name());
                                    smallNotificationViews.setTextViewText(R.id.status_bar_track_name, Constant.item_radio.get(Constant.position).getRadio_name());

                                    largeNotificationViews.setImageViewResource(R.id.img_notification, R.mipmap.ic_launcher);
                                    smallNotificationViews.setImageViewResource(R.id.status_bar_album_art, R.mipmap.ic_launcher);
                                    notificationBuilder.setCustomContentView(smallNotificationViews)
                                            .setCustomBigContentView(largeNotificationViews);
                                }
                                // Id 1 is the same id that updateNotification posts, so each
                                // update replaces this foreground notification.
                                startForeground(1, notificationBuilder.build());
                                new NotificationImageTask(RadioPlayerService.this).execute();
                            } else {
                                // The same split as when the notification was built:
                                // largeNotificationViews is only non-null before Android O.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    notificationBuilder.setContentTitle(Constant.item_radio.get(Constant.position).getRadio_name());
                                    notificationBuilder.setContentText(Constant.item_radio.get(Constant.position).getCategory_name());
                                } else {
                                    largeNotificationViews.setTextViewText(R.id.txt_notification_name, Constant.item_radio.get(Constant.position).getRadio_name());
                                    smallNotificationViews.setTextViewText(R.id.status_bar_track_name, Constant.item_radio.get(Constant.position).getRadio_name());
                                }
                                new NotificationImageTask(RadioPlayerService.this).execute();
                                // Re-posts the notification with its toggle matching the player's
                                // current state.
                                updateNotification(Constant.simpleExoPlayer.getPlayWhenReady());
                            }
                            updatePlayPauseUi(true);
                        }

                    }
                    break;
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            super.onTracksChanged(trackGroups, trackSelections);
        }
    };

    /**
     * Reads and edits mActions, a restricted field of the builder, hence the lint suppression. If
     * it is called before the first READY, notificationBuilder is null; the exception is caught,
     * printed, and no notification is posted.
     */
    @SuppressLint("RestrictedApi")
    public final void updateNotification(Boolean playWhenReady) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Replaces the toggle at index 1 so the other actions keep their places. Example:
                // with playWhenReady false, index 1 becomes the ic_noti_play "Play" action with
                // the same ACTION_TOGGLE intent.
                notificationBuilder.mActions.remove(1);
                Intent togglePlayback = new Intent(RadioPlayerService.this, RadioPlayerService.class);
                togglePlayback.setAction(ACTION_TOGGLE);
                PendingIntent togglePlaybackIntent = PendingIntent.getService(RadioPlayerService.this, 0, togglePlayback, PendingIntent.FLAG_IMMUTABLE);
                if (playWhenReady)
                   notificationBuilder.mActions.add(1, new NotificationCompat.Action(R.drawable.ic_noti_pause, "Pause", togglePlaybackIntent));
                else
                    notificationBuilder.mActions.add(1, new NotificationCompat.Action(R.drawable.ic_noti_play, "Play", togglePlaybackIntent));
            } else {
                // Before O only the play image changes, and only once the custom views exist.
                if (largeNotificationViews != null) {
                    if (playWhenReady) {
                        largeNotificationViews.setImageViewResource(R.id.img_notification_play, android.R.drawable.ic_media_pause);
                    } else {
                        largeNotificationViews.setImageViewResource(R.id.img_notification_play, android.R.drawable.ic_media_play);
                    }
                }
            }
            notificationManager.notify(1, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute runs on the main thread and shows the buffering state and category name.
     * doInBackground builds the source, and onPostExecute reports a failure.
     */
    public class RadioLoadTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            ((MainActivity) appContext).setBuffer(true);
            ((MainActivity) appContext).changeSongName(Constant.item_radio.get(Constant.position).getCategory_name());
        }

        @Override
        public Object doInBackground(final Object[] objects) {
            // prepared becomes false only when an exception is thrown while building the source;
            // the player prepares it on the main thread.
            Boolean prepared = true;
            try {
                final String streamUrl = playingRadio.getRadio_url();
                BaseMediaSource mediaSource;
                // A null transfer listener is passed, and http and https URIs go through the icy
                // factory.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), null, icy);
                // A URL containing ".m3u8" anywhere is played as HLS. Any other URL goes through
                // resolveStreamUrl, which may fetch and parse a playlist over the network. That
                // fetch is one reason this runs in the background.
                if (streamUrl.contains(".m3u8")) {
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamUrl));
                } else {
                    // A null from resolveStreamUrl makes Uri.parse throw; the catch below turns
                    // that into a failed load.
                    mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).setExtractorsFactory(new DefaultExtractorsFactory()).createMediaSource(Uri.parse(resolveStreamUrl(streamUrl)));
                }
                // The player belongs to the main thread, where onCreate made it.
                final BaseMediaSource source = mediaSource;
                new Handler(Looper.getMainLooper()).post(() -> {
                    Constant.simpleExoPlayer.prepare(source);
                    Constant.simpleExoPlayer.setPlayWhenReady(true);
                });
            } catch (final Exception e) {
                e.printStackTrace();
                prepared = false;
            }
            // True means only that the source was built. Errors during prepare or playback reach
            // PlayerListener.onPlayerError instead.
            return prepared;
        }

        @Override
        public void onPostExecute(final Object prepared) {
            // Nothing is reported once appContext is null. On failure, this hides the buffering
            // indicator, shows an error toast and stops the service.
            if (appContext != null) {
                super.onPostExecute(prepared);
                if (!(Boolean) prepared) {
                    ((MainActivity) appContext).setBuffer(false);
                    tools.showToast(getString(R.string.error_loading_radio));
                    stop(new Intent(RadioPlayerService.this, RadioPlayerService.class));
                }
            }

        }

    }

    /**
     * The stream to open for a station URL: .m3u and .pls playlists (and their tune-in forms) are
     * resolved to their stream, or null when that fails; any other URL is returned as it is.
     * ".m3u8" is tested before ".m3u", because ".m3u" is also a substring of ".m3u8".
     */
    public static String resolveStreamUrl(String streamUrl) {
        if (streamUrl.contains(".m3u8")) {
            return streamUrl;
        } else if (streamUrl.contains(".m3u") || streamUrl.contains("yp.shoutcast.com/sbin/tunein-station.m3u?id=")) {
            return ParserM3UToURL.parse(streamUrl, "m3u");
        } else if (streamUrl.contains(".pls") || streamUrl.contains("listen.pls?sid=") || streamUrl.contains("yp.shoutcast.com/sbin/tunein-station.pls?id=")) {
            return ParserM3UToURL.parse(streamUrl, "pls");
        }
        return streamUrl;
    }

    /**
     * Must run before the service's onCreate, which reads appContext. Also sets the station that
     * the next RadioLoadTask will open.
     */
    public void initialize(Context context, ItemRadio Radio) {
        RadioPlayerService.appContext = context;
        RadioPlayerService.playingRadio = Radio;

        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

    }
    public ItemRadio getPlayingRadioStation() {
        return RadioPlayerService.playingRadio;
    }

    /**
     * Reflects playWhenReady, not actual audio output, so it is true while a started stream is
     * still buffering.
     */
    public Boolean isPlaying() {
        if(instance!=null) {
            return (Constant.simpleExoPlayer != null && Constant.simpleExoPlayer.getPlayWhenReady());
        }
        else
            return false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * While playing, a ringing or off-hook call sends ACTION_TOGGLE to this service, which pauses
     * through onStartCommand. Other call states only show a toast, and nothing here resumes
     * playback after the call.
     */
    public BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (RadioPlayerService.this.isPlaying()) {
                if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    Intent togglaPlaybackIntent = new Intent(context, RadioPlayerService.class);
                    togglaPlaybackIntent.setAction(RadioPlayerService.ACTION_TOGGLE);
                    RadioPlayerService.this.startService(togglaPlaybackIntent);
                    Toast.makeText(context, "ada telepon om!!", Toast.LENGTH_SHORT).show();
                } else Toast.makeText(context, "huft!!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Runs when audio output becomes noisy, such as when headphones are unplugged. It checks
     * Constant.is_playing rather than isPlaying(), so the toggle pauses only while that flag
     * matches the player.
     */
    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constant.is_playing) {
                RadioPlayerService.this.togglePlayback();
            }
        }
    };

    /**
     * Set when a focus loss paused playback, so that regaining focus resumes only what the loss
     * paused.
     */
    public Boolean pausedForFocus = false;

    /**
     * The losses (ducking included) only ever pause, and only when playing. GAIN resumes only
     * what a loss paused, so playback the user paused stays paused.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focus) {
            // Example: LOSS_TRANSIENT while playing sets pausedForFocus and pauses; a later GAIN
            // finds playback stopped, resumes it and clears the flag. If the user had paused
            // first, the loss does nothing and GAIN leaves playback paused.
            switch (focus) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // togglePlayback can still refuse to resume while offline; the flag is cleared
                    // either way.
                    if (pausedForFocus && !RadioPlayerService.this.isPlaying()) {
                        RadioPlayerService.this.togglePlayback();
                    }
                    pausedForFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (RadioPlayerService.this.isPlaying()) {
                        pausedForFocus = true;
                        RadioPlayerService.this.togglePlayback();
                    }
                    break;
            }
        }
    };

    /**
     * Requests music-stream focus and registers the media-button component and both receivers. It
     * then creates the player on the main thread, which is why doInBackground posts prepare to the
     * main looper. Each onCreate replaces Constant.simpleExoPlayer.
     */
    @Override
    public void onCreate() {
        tools = new Tools(appContext);

        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);

        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        Constant.simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
        Constant.simpleExoPlayer.addListener(PlayerListener);
    }

    @Override
    public void onDestroy() {
        // Stops and releases the player. Unregistering a receiver that stop already removed throws
        // IllegalArgumentException, which the inner catch absorbs.
        try {
            Constant.simpleExoPlayer.stop();
            Constant.simpleExoPlayer.release();
            Constant.simpleExoPlayer.removeListener(PlayerListener);
            try {
                audioManager.abandonAudioFocus(audioFocusListener);
                unregisterReceiver(phoneStateReceiver);
                unregisterReceiver(noisyReceiver);
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The equalizer teardown and session release run even if the cleanup above threw.
        EqualizerFragment.destroyeEqualizer();
        if (mSession != null) {
            mSession.release();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A switch on a null String throws NullPointerException, which the catch absorbs, so
            // an intent without an action does nothing.
            switch (intent.getAction()) {
                case ACTION_STOP:
                    stop(intent);
                    break;
                case ACTION_PLAY:
                    startLoading();
                    break;
                case ACTION_TOGGLE:
                    togglePlayback();
                    break;
                case ACTION_PREVIOUS:
                    // NEXT and PREVIOUS use the same offline check as togglePlayback.
                    // tools.getPosition then moves Constant.position, and that list entry becomes
                    // playingRadio before loading.
                    if (!tools.isNetworkAvailable() && Constant.radio_type) {
                        tools.showToast(getString(R.string.internet_not_connected));
                    } else {
                        tools.getPosition(false);
                        playingRadio = Constant.item_radio.get(Constant.position);
                        startLoading();
                    }
                    break;
                case ACTION_NEXT:
                    if (!tools.isNetworkAvailable() && Constant.radio_type) {
                        tools.showToast(getString(R.string.internet_not_connected));
                    } else {
                        tools.getPosition(true);
                        playingRadio = Constant.item_radio.get(Constant.position);
                        startLoading();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The system does not recreate the service after killing it unless a new start request
        // arrives.
        return START_NOT_STICKY;
    }
    /**
     * Does nothing when no player exists. Otherwise it releases focus and receivers (errors are
     * caught), resets the button, stops the player, clears instance, stops the service and removes
     * the foreground notification. onDestroy later repeats the unregistering, and the catch there
     * absorbs it.
     */
    public void stop(Intent intent) {
        if (Constant.simpleExoPlayer != null) {
            try {
                audioManager.abandonAudioFocus(audioFocusListener);
                unregisterReceiver(phoneStateReceiver);
                unregisterReceiver(noisyReceiver);
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updatePlayPauseUi(false);
            stopExoPlayer();
            instance=null;
            stopService(intent);
            stopForeground(true);
        }
    }
    /**
     * stop() halts playback and returns the player to idle without releasing it, so a later
     * prepare can reuse the same player.
     */
    public void stopExoPlayer()
    {
        if(Constant.simpleExoPlayer!=null) {
            Constant.simpleExoPlayer.stop();
            Constant.simpleExoPlayer.addListener(PlayerListener);
        }
    }
}
