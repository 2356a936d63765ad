/*
 * Runs the app's main screen: a navigation drawer swaps content fragments, and a sliding panel
 * holds a collapsed bar and a full player. Both player layouts drive RadioPlayerService through
 * intent actions and are redrawn through public methods such as changePlayPause, changeText,
 * setBuffer and changeSongName. Constant's static fields carry the state shared with the services:
 * the item list, the current position, whether that item is live radio, and the playing and
 * recording flags. onCreate must create the helpers before initComponent, which wires every
 * control and syncs with a service that is already running. Recording sends START to the recording
 * service and copies the live stream to a file in a background task, until stopRecord closes the
 * streams and stores the result in the recorded-items database. Ads, the sleep-timer alarm,
 * favorites and the exit dialogs hang off the same views.
 */
package np.com.pacificregmi.all.nepali.fm.radio.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Slide;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentAbout;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentFavorite;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentNews;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentRadio;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentRecordedRadio;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentTabLayout;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.services.RadioPlayerService;
import np.com.pacificregmi.all.nepali.fm.radio.services.recording.RecordingService;
import np.com.pacificregmi.all.nepali.fm.radio.utils.AppBarLayoutBehavior;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;
import np.com.pacificregmi.all.nepali.fm.radio.utils.DatabaseHandler;
import np.com.pacificregmi.all.nepali.fm.radio.utils.GDPR;
import np.com.pacificregmi.all.nepali.fm.radio.utils.RecordedDatabaseHandler;
import np.com.pacificregmi.all.nepali.fm.radio.utils.SharedPref;
import np.com.pacificregmi.all.nepali.fm.radio.utils.SleepTimeReceiver;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Tools;
import np.com.pacificregmi.all.nepali.fm.radio.utils.equalizer.EqualizerFragment;
import np.com.pacificregmi.all.nepali.fm.radio.utils.nativead.NativeTemplateStyle;
import np.com.pacificregmi.all.nepali.fm.radio.utils.nativead.TemplateView;

/**
 * Hosts the player for both live stations and recorded items; the drawer menu reaches it through
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "TAG";

    public static boolean startRecording = true;
    /**
     * Content of the exit dialog, inflated once by loadNativeAdsForExitDialog at the end of
     * onCreate; it must exist before the first back press reaches exitDialogWithNativeAd.
     */
    public View nativeAdView;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public NavigationView navigationView;
    public FragmentManager fragmentManager;
    public LinearLayout layoutPlayerExpand;
    public LinearLayout layoutPlayCollapse;
    public RelativeLayout songSeekLayout;
    public RelativeLayout expandLayout;
    public RelativeLayout collapseLayout;
    public View playerView;
    public TextView radioNameText;
    public TextView metadataText;
    public ImageView coverLarge;
    public RoundedImageView coverSmall;
    public TextView radioNameExpandText;
    public TextView musicNameExpandText;
    public TextView metadataExpandText;
    public ImageButton previousButton;
    public ImageButton nextButton;
    public ImageButton previousExpandButton;
    public ImageButton nextExpandButton;
    public ImageButton playButton;
    public ImageButton favoriteButton;
    public FloatingActionButton fabPlay;
    public TextView songDurationText;
    public TextView totalDurationText;
    public SlidingUpPanelLayout slidingPanel;
    public Tools tools;
    public ProgressBar bufferProgress;
    public ProgressBar bufferProgressCollapse;
    public ImageView backgroundImage;
    public ImageButton collapseButton;
    public ImageButton shareButton;
    public ImageButton timerButton;
    public ImageButton volumeButton;
    /**
     * Becomes true when the panel reaches full expansion and false when it returns to offset 0;
     * during a slide it decides whether the collapsed bar is made visible again.
     */
    public Boolean panelExpanded = false;
    public SeekBar seekBarSong;
    /**
     * Both handlers are built when the activity object is created, so their runnables run on the
     * main thread, where views can be touched.
     */
    public Handler seekHandler = new Handler();
    public Handler sleepHandler = new Handler();
    public EqualizerFragment equalizerFragment;
    public SharedPref sharedPref;

    public DatabaseHandler databaseHandler;
    public AdView adView;
    /**
     * Set to true on recreation so that the delayed check in pushNotificationHandler does not act
     * a second time on the intent that opened the first instance.
     */
    public Boolean notificationHandled = false;
    /**
     * Filled from the launching intent's "nid" extra; zero means no id was given.
     */
    public long notificationId = 0;
    /**
     * Filled from the "external_link" extra; it may become null when the extra is absent, which
     * the delayed check allows for.
     */
    public String externalLink = "";
    /**
     * Paces interstitials in clickPlay: starting at 1, the first click raises it to 2, the second
     * click finds 2 % 9 == 2 and resets it to 3, and eight more clicks raise it to 11, so every
     * ninth click after that again hits 11 % 9 == 2.
     */
    public int adCounter = 1;

    public EqualizerView equalizerView;

    public InterstitialAd interstitialAd;

    public RecordedDatabaseHandler recordedDatabaseHandler;
    public FloatingActionButton recordFab;
    /**
     * Streams of the current recording. RecordTask opens them; stopRecord, or the task itself when
     * a stop came first, closes them and sets them back to null.
     */
    public InputStream recordInputStream;
    /**
     * File name, absolute path and artwork of the current recording, set by RecordTask and read by
     * stopRecord to build the database entry.
     */
    public String recordName;
    public String recordPath;
    public String recordImage;
    /**
     * Holds the recording's date in medium format, and stays empty until the first recording
     * starts.
     */
    public String recordCategory = "";
    public FileOutputStream recordOutputStream;
    /**
     * Set when RecordTask starts copying; stopRecord subtracts it from the stop time to get
     * recordDurationMillis.
     */
    public long recordStartMillis;
    public long recordDurationMillis;
    public ItemRadio recordedRadio;

    /**
     * One tick refreshes the seek bar and then checks for the end of the track. The chain
     * continues only through the repost inside seekBarUpdate, and an exception from either step is
     * printed rather than thrown on the main thread.
     */
    public Runnable seekUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                seekBarUpdate();
                playNextWhenTimeFinished();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public MainActivity() {
        recordStartMillis = 0;
    }

    /**
     * Lists the running services reported by ActivityManager (Integer.MAX_VALUE asks for the whole
     * list) and matches each by fully qualified class name.
     */
    public static boolean isServiceRunning(MainActivity activity, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * stopRecord calls this from its background thread, so the insert runs off the main thread.
     */
    public void addToRecordDatabase(ItemRadio recordItem) {
        recordedDatabaseHandler.addToDatabase(recordItem);
    }

    public void changeFav(ItemRadio item) {
        checkFav(item.getRadio_id());
    }

    /**
     * Any running recording is stopped first. With play true, the station comes from the service
     * instance, so the caller must make sure an instance exists, and a null station leaves the
     * icons and bars unchanged. With play false, the text comes from Constant.item_radio at
     * Constant.position when that list is not empty.
     */
    public void changePlayPause(Boolean play) {
        stopRecordingService();
        // The shared flag is written before changeText runs, because changeText reads it to choose
        // between song metadata and category name.
        Constant.is_playing = play;
        ItemRadio item;
        if (play) {
            item = RadioPlayerService.getInstance().getPlayingRadioStation();
            if (item != null) {
                changeText(item);
                changeFav(item);

                // change play button icon to pause
                playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
                fabPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
                equalizerView.animateBars();
            }
        } else {
            if (Constant.item_radio.size() > 0) {
                changeText(Constant.item_radio.get(Constant.position));
                changeFav(Constant.item_radio.get(Constant.position));
            }
            // change pause button icon to play
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white));
            fabPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white));
            equalizerView.stopBars();
        }

        // The record button shows only while live radio plays; for any other item it stays hidden
        // whatever the play state.
        if (Constant.radio_type) {
            setRecordingButtonVisible(play);
        } else {
            setRecordingButtonVisible(false);
        }
    }

    /**
     * The argument is a drawable resource id, such as the stop icon while recording or the record
     * icon once a recording is stopped.
     */
    public void changeRecordingIcon(int startRecord) {
        recordFab.setImageResource(startRecord);
    }

    /**
     * The name is also stored in Constant.metadata, so that changeText can show it again when it
     * redraws a live station.
     */
    public void changeSongName(String name) {
        Constant.metadata = name;
        metadataText.setText(name);
        metadataExpandText.setText(name);
    }

    /**
     * Fills both player layouts from one item. Live radio shows the stored metadata, the star and
     * the timer, hides the seek row, and asks the radio list adapter to redraw its rows. Any other
     * item shows its duration and the seek row and hides the star, the timer and the record
     * button.
     */
    public void changeText(ItemRadio radio) {

        if (Constant.radio_type) {
            changeSongName(Constant.metadata);
            favoriteButton.setVisibility(View.VISIBLE);
            metadataExpandText.setVisibility(View.VISIBLE);
            timerButton.setVisibility(View.VISIBLE);
            songSeekLayout.setVisibility(View.GONE);
            if (FragmentRadio.adapterRadio != null) {
                FragmentRadio.adapterRadio.notifyDataSetChanged();
            }
        } else {
            favoriteButton.setVisibility(View.INVISIBLE);
            setRecordingButtonVisible(false);
            totalDurationText.setText(radio.getDuration());
            musicNameExpandText.setText("");
            metadataText.setText("");
            metadataExpandText.setText(radio.getRadio_name());
            metadataExpandText.setVisibility(View.INVISIBLE);
            timerButton.setVisibility(View.GONE);
            songSeekLayout.setVisibility(View.VISIBLE);
        }

        radioNameText.setText(radio.getRadio_name());
        radioNameExpandText.setText(radio.getRadio_name());

        // When nothing plays, both subtitle lines show the category name; this runs after the
        // branches above, so it overrides what they set.
        if (!Constant.is_playing) {
            metadataText.setText(radio.getCategory_name());
            metadataExpandText.setText(radio.getCategory_name());
        }

        // The same image file is requested three times: blurred with radius 25 and sampling 1 for
        // the backdrop, rounded at 8 dp for the large cover, and resized to the row dimension and
        // center-cropped for the small cover. Each view shows the artwork placeholder until its
        // load finishes.
        int cornerRadius = 8;

        Transformation image = new RoundedTransformationBuilder()
                .cornerRadiusDp(cornerRadius)
                .oval(false)
                .build();
        Picasso.with(this)
                .load("https://radio.example/myfmradio/nepalifmradio/upload/" + radio.getRadio_image())
                .transform(new BlurTransformation(this, 25, 1))
                .placeholder(R.drawable.ic_artwork)
                .into(backgroundImage);
        Picasso.with(this)
                .load("https://radio.example/myfmradio/nepalifmradio/upload/" + radio.getRadio_image())
                .placeholder(R.drawable.ic_artwork)
                .transform(image)
                .into(coverLarge);
        Picasso.with(this)
                .load("https://radio.example/myfmradio/nepalifmradio/upload/" + radio.getRadio_image())
                .placeholder(R.drawable.ic_artwork)
                .resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio)
                .centerCrop()
                .into(coverSmall);
    }

    /**
     * Opens a popup with a vertical slider bound to the music stream's volume. A new popup is
     * built on every click, tinted with the two theme colors kept in SharedPref.
     */
    public void changeVolume() {
        RelativePopupWindow popupWindow = new RelativePopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.lyt_volume, null);
        ImageView img_volume_max = popupView.findViewById(R.id.img_volume_max);
        ImageView img_volume_min = popupView.findViewById(R.id.img_volume_min);
        img_volume_max.setColorFilter(Color.BLACK);
        img_volume_min.setColorFilter(Color.BLACK);
        final VerticalSeekBar volumeSlide = popupView.findViewById(R.id.seek_bar_volume);
        Drawable drawable = volumeSlide.getThumb();
        drawable.setColorFilter(sharedPref.getFirstColor(), PorterDuff.Mode.SRC_IN);
        Drawable progress = volumeSlide.getProgressDrawable();
        progress.setColorFilter(sharedPref.getSecondColor(), PorterDuff.Mode.SRC_IN);
        final AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // The slider's maximum equals the stream's own maximum, so each slider step is one volume
        // step. Flags 0 in setStreamVolume change the level without showing the system volume
        // panel.
        volumeSlide.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSlide.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSlide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // A focusable popup takes touches and key input for itself; with a background set, a touch
        // outside it closes it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(popupView);

        popupWindow.showOnAnchor(volumeButton, 1, 0);
    }

    /**
     * Notifies the favorites list before the lookup, then shows a filled star when the id is
     * stored and an outline star when it is not.
     */
    public void checkFav(String radio_id) {
        FragmentFavorite.dataChanged();
        boolean check = databaseHandler.checkFav(radio_id);
        if (check) {
            favoriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_white));
        } else {
            favoriteButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_outline));
        }
    }

    /**
     * If any one of storage, phone state or audio recording is missing, all three are requested
     * together with request code 1. Before API 23 there are no runtime requests, since such
     * permissions are granted at install.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.RECORD_AUDIO},
                        1);
            }
        }
    }

    /**
     * Starts, switches or toggles playback for the item at pos in Constant.item_radio; pos must be
     * a valid index there or get throws. The recording is stopped, the record button is hidden for
     * non-live items, and the volume button shows only for live radio.
     */
    public void clickPlay(int pos, Boolean isRadio) {
        stopRecordingService();
        if (!isRadio) {
            setRecordingButtonVisible(false);
        }
        setVolumeButtonVisibleInvisible(isRadio);

        Log.d(TAG, "showInterstitialAd: function called");
        // When no interstitial is loaded, the counter still resets to 3 and the ad SDK is
        // initialized again through AdsInitListener.
        if (adCounter % 9 == 2) {
            if (interstitialAd != null) {
                Log.d(TAG, "showInterstitialAd: intrestrial ada not null");
                Log.d(TAG, "showInterstitialAd: ");

                interstitialAd.show(this);


            } else {
                MobileAds.initialize(getApplication(), new AdsInitListener(this));
            }

            adCounter = 3;
        } else {
            Log.d(TAG, "showInterstitialAd: counter" + adCounter);

            adCounter++;
        }

        // The shared type and position are set before the item is read, so later calls to
        // changeText and the seek code work on this same item.
        Constant.radio_type = isRadio;
        Constant.position = pos;
        ItemRadio item_radio = Constant.item_radio.get(Constant.position);
        Intent svc = new Intent(this, RadioPlayerService.class);
        // If the same station id is already loaded, TOGGLE_PLAYPAUSE is sent. A different id, or
        // an instance with no station, is initialized with the new item and sent PLAY. With no
        // instance at all, one is created and initialized first.
        if (RadioPlayerService.getInstance() != null) {
            if (RadioPlayerService.getInstance().getPlayingRadioStation() != null) {
                if (!item_radio.getRadio_id().equals(RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id())) {
                    RadioPlayerService.getInstance().initialize(MainActivity.this, item_radio);
                    svc.setAction("np.com.pacificregmi.all.nepali.fm.radio.action.PLAY");
                } else {
                    svc.setAction("np.com.pacificregmi.all.nepali.fm.radio.action.TOGGLE_PLAYPAUSE");
                }
            } else {
                RadioPlayerService.getInstance().initialize(MainActivity.this, item_radio);
                svc.setAction("np.com.pacificregmi.all.nepali.fm.radio.action.PLAY");
            }
        } else {
            RadioPlayerService.createInstance().initialize(MainActivity.this, item_radio);
            svc.setAction("np.com.pacificregmi.all.nepali.fm.radio.action.PLAY");
        }
        startService(svc);
    }


    /**
     * Quit finishes the activity and, if the player service is running, sends it STOP. Minimize
     * goes to the home screen and leaves playback running. Cancel only closes the dialog.
     */
    public void exitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(getResources().getString(R.string.message));
        dialog.setPositiveButton(getResources().getString(R.string.dialog_option_quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();


                if (isServiceRunning(MainActivity.this, RadioPlayerService.class)) {
                    Intent svc = new Intent(MainActivity.this, RadioPlayerService.class);
                    svc.setAction("np.com.pacificregmi.all.nepali.fm.radio.action.STOP");
                    startService(svc);
                    Log.d("RADIO_SERVICE", "Service Running");
                } else {
                    Log.d("RADIO_SERVICE", "Service Not Running");

                }

            }

        });
        dialog.setNegativeButton(getResources().getString(R.string.dialog_option_minimize), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                minimizeApp();
            }
        });
        dialog.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                return;
            }
        });
        dialog.show();
    }

    /**
     * Offers the same three choices as exitDialog, with the native ad layout as content. It can't
     * be cancelled by back or an outside touch, so one of the buttons must be pressed.
     */
    public void exitDialogWithNativeAd() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        // A View can have only one parent. On a later back press the view still sits in the
        // earlier dialog, and adding it again without detaching it would throw
        // IllegalStateException.
        if (nativeAdView.getParent() != null) {
            ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
            Log.d(TAG, "exitDialogWithNativeAd:removeview ");
        }

        dialog.setView(nativeAdView);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getResources().getString(R.string.dialog_option_quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();


                if (isServiceRunning(MainActivity.this, RadioPlayerService.class)) {
                    Intent svc = new Intent(MainActivity.this, RadioPlayerService.class);
                    svc.setAction("np.com.pacificregmi.all.nepali.fm.radio.action.STOP");
                    startService(svc);
                    Log.d("RADIO_SERVICE", "Service Running");
                } else {
                    Log.d("RADIO_SERVICE", "Service Not Running");

                }

            }

        });
        dialog.setNegativeButton(getResources().getString(R.string.dialog_option_minimize), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                minimizeApp();
            }
        });
        dialog.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                return;
            }
        });
        dialog.show();
    }

    /**
     * Asks the service for the next or previous item; with an empty list nothing happens. If no
     * instance exists, one is created and initialized with the current item first, so the action
     * reaches an initialized instance.
     */
    public final void skipTrack(Boolean next) {
        stopRecordingService();
        if (!Constant.radio_type) {
            setRecordingButtonVisible(false);
        }
        if (Constant.item_radio.size() > 0) {
            if (RadioPlayerService.getInstance() == null) {
                RadioPlayerService.createInstance().initialize(this, Constant.item_radio.get(Constant.position));
            }
            Intent intent = new Intent(this, RadioPlayerService.class);
            if (next) {
                intent.setAction("np.com.pacificregmi.all.nepali.fm.radio.action.NEXT");
            } else {
                intent.setAction("np.com.pacificregmi.all.nepali.fm.radio.action.PREVIOUS");
            }
            startService(intent);
        }
    }

    /**
     * Shows the time left as hh:mm:ss. For example, 3,725,000 ms left gives toHours 1, 62 % 60 = 2
     * minutes and 3725 % 60 = 5 seconds, so "01:02:05".
     */
    public final void updateSleepCountdown(final TextView countdownText, final long sleepTime) {
        long time = sleepTime - System.currentTimeMillis();
        if (time > 0) {
            String hms = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(time),
                    TimeUnit.MILLISECONDS.toMinutes(time) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(time) % TimeUnit.MINUTES.toSeconds(1));
            countdownText.setText(hms);
            // Each tick reads the saved end time again, so stopping the timer ends the chain at
            // the next tick. Once the time left is zero or less, no tick is posted and the text
            // keeps its last value.
            sleepHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sharedPref.getIsSleepTimeOn()) {
                        updateSleepCountdown(countdownText, sharedPref.getSleepTime());
                    }
                }
            }, 1000);
        }
    }

    /**
     * Sets the window to keep the keyboard hidden, and also hides a keyboard already shown, using
     * the focused view's window token when there is one. Any failure is only printed.
     */
    public void hideKeyboard() {
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every player view and wires its listener. It needs tools and sharedPref already set by
     * onCreate. It calls setIfPlaying so that a service that outlived an earlier activity shows
     * its state at once.
     */
    public void initComponent() {
        fragmentManager = getSupportFragmentManager();
        slidingPanel = findViewById(R.id.sliding_layout);
        playerView = findViewById(R.id.layout_music_player);
        backgroundImage = findViewById(R.id.img_music_background);
        equalizerView = findViewById(R.id.equalizer_view);
        bufferProgress = findViewById(R.id.progress_bar);
        bufferProgressCollapse = findViewById(R.id.progress_bar_collapse);
        seekBarSong = findViewById(R.id.seek_bar_song);
        shareButton = findViewById(R.id.img_share);
        timerButton = findViewById(R.id.img_timer);
        coverSmall = findViewById(R.id.img_cover_small);
        previousButton = findViewById(R.id.img_player_previous);
        previousExpandButton = findViewById(R.id.img_previous_expand);

        nextButton = findViewById(R.id.img_player_next);
        nextExpandButton = findViewById(R.id.img_next_expand);
        playButton = findViewById(R.id.img_player_play);
        favoriteButton = findViewById(R.id.img_favorite);
        volumeButton = findViewById(R.id.img_volume);
        collapseButton = findViewById(R.id.img_collapse);
        radioNameText = findViewById(R.id.txt_radio_name);
        metadataText = findViewById(R.id.txt_metadata);
        fabPlay = findViewById(R.id.fab_play);
        coverLarge = findViewById(R.id.img_cover_large);
        radioNameExpandText = findViewById(R.id.txt_radio_name_expand);
        musicNameExpandText = findViewById(R.id.txt_radio_music_expand);
        metadataExpandText = findViewById(R.id.txt_metadata_expand);
        songDurationText = findViewById(R.id.txt_song_duration);
        totalDurationText = findViewById(R.id.txt_total_duration);
        layoutPlayerExpand = findViewById(R.id.lyt_player_expand);
        layoutPlayCollapse = findViewById(R.id.lyt_play_collapse);
        songSeekLayout = findViewById(R.id.lyt_song_seek_bar);
        collapseLayout = findViewById(R.id.lyt_collapse);
        LinearLayout collapseColor = findViewById(R.id.lyt_collapse_color);
        expandLayout = findViewById(R.id.ll_expand);

        // The full player starts fully transparent, and the slide listener fades it in.
        expandLayout.setAlpha(0);

        recordFab = findViewById(R.id.record_floation_action_btn);
        recordFab.setOnClickListener(new recordEvent());

        // While offline with a non-live item chosen, both layouts show the app name and a
        // not-connected message, and the seek row is hidden.
        if (!tools.isNetworkAvailable() && !Constant.radio_type) {
            radioNameText.setText(getResources().getString(R.string.app_name));
            radioNameExpandText.setText(getResources().getString(R.string.app_name));
            metadataText.setText(getResources().getString(R.string.internet_not_connected));
            metadataExpandText.setText(getResources().getString(R.string.internet_not_connected));
            songSeekLayout.setVisibility(View.GONE);
        }
        setIfPlaying();
        seekBarSong.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the released position is used: the percentage is turned into a position against
            // the item's stored duration and sent to the shared player. A parse failure or a
            // missing player is printed and ignored.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int currentProgress = seekBar.getProgress();
                try {
                    int totalDuration = Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration());
                    Constant.simpleExoPlayer.seekTo((int) Tools.getSeekFromPercentage(currentProgress, totalDuration));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        collapseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Only the collapsed bar starts drags, and the panel draws no shadow.
        slidingPanel.setDragView(collapseLayout);
        slidingPanel.setShadowHeight(0);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                // At offset 0 the full player is hidden, and at 1 the bar is hidden. In between,
                // the two crossfade: at 0.25 the full player has alpha 0.25 and the bar 0.75. On
                // the way back down the bar is made visible again.
                if (slideOffset == 0.0f) {
                    panelExpanded = false;
                    expandLayout.setVisibility(View.GONE);
                } else if (slideOffset > 0.0f && slideOffset < 1.0f) {
                    if (panelExpanded) {
                        collapseLayout.setVisibility(View.VISIBLE);
                        expandLayout.setAlpha(slideOffset);
                        collapseLayout.setAlpha(1 - slideOffset);
                    } else {
                        expandLayout.setVisibility(View.VISIBLE);
                        expandLayout.setAlpha(0 + slideOffset);
                        collapseLayout.setAlpha(1 - slideOffset);
                    }
                } else {
                    panelExpanded = true;
                    collapseLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    Log.d("INFO", "Do nothing");
                }
            }
        });
        // Both play controls follow one rule: they work when online or for non-live items, and a
        // radio name still equal to the app name means no item has been chosen yet.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tools.isNetworkAvailable() || !Constant.radio_type) {
                    if (radioNameText.getText().equals(getString(R.string.app_name))) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_radio_selected), Toast.LENGTH_SHORT).show();
                    } else {
                        clickPlay(Constant.position, Constant.radio_type);
                    }
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                }
            }
        });
        fabPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tools.isNetworkAvailable() || !Constant.radio_type) {
                    if (radioNameText.getText().equals(getString(R.string.app_name))) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_radio_selected), Toast.LENGTH_SHORT).show();
                    } else {
                        clickPlay(Constant.position, Constant.radio_type);
                    }
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipTrack(true);

            }
        });
        nextExpandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipTrack(true);
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipTrack(false);
            }
        });
        previousExpandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipTrack(false);
            }
        });
        // With a timer running, this shows its countdown and a stop button; otherwise it lets the
        // user pick a new duration.
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getIsSleepTimeOn()) {
                    openTimeDialog();
                } else {
                    openTimeSelectDialog();
                }
            }
        });
        // The shared text holds the current item's name and a store link built from this package
        // name; with an empty list the click does nothing.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.item_radio.size() > 0) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_radio_text) + " - " + Constant.item_radio.get(Constant.position).getRadio_name() + "\n" + getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(share);
                }
            }
        });
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changeVolume();
            }
        });
        // Works only when online. No stored row for the current id adds the item and fills the
        // star. When a row is found and its id matches, the item is removed and the star is
        // emptied. Either way the favorites list is then told to refresh.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tools.isNetworkAvailable()) {
                    List<ItemRadio> list = databaseHandler.getFavRow(Constant.item_radio.get(Constant.position).getRadio_id());
                    if (list.size() == 0) {
                        databaseHandler.AddtoFavorite(new ItemRadio(Constant.item_radio.get(Constant.position).getRadio_id(),
                                Constant.item_radio.get(Constant.position).getRadio_name(),
                                Constant.item_radio.get(Constant.position).getRadio_image(),
                                Constant.item_radio.get(Constant.position).getRadio_url(),
                                Constant.item_radio.get(Constant.position).getCategory_name()));
                        Toast.makeText(getApplicationContext(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        favoriteButton.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_star_white));
                    } else {
                        if (list.get(0).getRadio_id().equals(Constant.item_radio.get(Constant.position).getRadio_id())) {
                            databaseHandler.RemoveFav(new ItemRadio(Constant.item_radio.get(Constant.position).getRadio_id()));
                            Toast.makeText(getApplicationContext(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                            favoriteButton.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_star_outline));
                        }
                    }
                    FragmentFavorite.dataChanged();
                }
            }
        });
        // Runtime permissions are asked for only after every control is wired.
        checkPermission();
    }

    /**
     * Loads the banner with the consent extras from GDPR.getBundleAd. The banner is hidden when
     * loading fails and shown once an ad arrives.
     */
    public void loadBannerAd() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

            }
        });
        adView = findViewById(R.id.adView);
        Bundle extras = GDPR.getBundleAd(this);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Queues one back-stack pop per entry, then replaces the container's fragment. The replacement
     * is not added to the back stack, so back from it falls through to the exit dialog.
     */
    public void loadFrag(Fragment f1, FragmentManager fm) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.fragment_container, f1);
        ft.commit();
    }

    /**
     * Inflates the exit-dialog layout at once. The native ad request goes out only after SDK
     * initialization completes, and a loaded ad is shown in the template with a white background.
     * A failed load is only logged, and the layout is still used by the dialog.
     */
    public void loadNativeAdsForExitDialog() {
        Log.d(TAG, "loadNativeAdsForExitDialog: ");
        LayoutInflater inflater = LayoutInflater.from(this);
        nativeAdView = inflater.inflate(R.layout.custom_exit_dialog, null);

        TemplateView templateView = nativeAdView.findViewById(R.id.my_template);


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                AdLoader adLoader = new AdLoader.Builder(MainActivity.this, getResources().getString(R.string.admob_native_ad_unit_id))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                                // Show the ad.
                                Log.d(TAG, "onNativeAdLoaded: ");

                                templateView.setVisibility(View.VISIBLE);
                                ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                NativeTemplateStyle style = new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
                                templateView.setStyles(style);
                                templateView.setNativeAd(nativeAd);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                Log.d(TAG, "onAdFailedToLoad: " + adError.toString());
                                super.onAdFailedToLoad(adError);
                            }
                        })
                        .build();

                adLoader.loadAd(GDPR.getAdRequest(MainActivity.this));

            }

        });


    }


    /**
     * Sends the task behind the home screen; the activity and playback keep running.
     */
    public void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Back is handled in this order: close the drawer, collapse the expanded panel, pop a
     * back-stack entry, or else show the exit dialog with the native ad.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if ((fragmentManager.getBackStackEntryCount() != 0)) {
            // Before the pop, the action bar title is set from the tag of the fragment at index
            // (entry count − 1) in the manager's fragment list.
            getSupportActionBar().setTitle(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag());
            super.onBackPressed();
        } else {
            // native exit dialog
            exitDialogWithNativeAd();
        }

    }

    /**
     * The order matters: databaseHandler, sharedPref and tools must exist before initComponent,
     * which reads them through its listeners and setIfPlaying. The equalizer fragment is built
     * afterwards, and setBuffer needs it once loading ends.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Gives the tab app bar the app's own scroll behavior inside the coordinator layout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) findViewById(R.id.tab_appbar_layout).getLayoutParams();
        params.setBehavior(new AppBarLayoutBehavior());
        // seekBarUpdate reads this flag and updates the seek views only while it is true.
        Constant.is_app_open = true;
        databaseHandler = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        sharedPref.setCheckSleepTime();
        tools = new Tools(this);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        View headerLayout = navigationView.getHeaderView(0);
        LinearLayout Item_header = headerLayout.findViewById(R.id.lyt_drawer_header_info);
        Item_header.setVisibility(View.VISIBLE);
        drawerLayout = findViewById(R.id.drawer_layout);
        // FragmentManager restores added fragments on recreation, so the tab fragment is added
        // only on first creation. On recreation, the saved drawer index is restored, the
        // notification that opened the first instance counts as handled, and the set-up below
        // runs again for this instance's views.
        if (savedInstanceState != null) {
            navigationView.getMenu().getItem(savedInstanceState.getInt("selected_index")).setChecked(true);
            notificationHandled = true;
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FragmentTabLayout(), "").commit();

        }
        initComponent();
        GDPR.updateConsentStatus(this);
        // Ads are set up after consent status is updated, with this activity passed to
        // AdsInitListener.
        MobileAds.initialize(this.getApplication(), new AdsInitListener(this));
        pushNotificationHandler();

        // Asks the app's server for a package-name record through the shared Volley queue; both
        // listeners receive this activity.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "https://radio.example/myfmradio/nepalifmradio/services/api.php?get_package_name", null,
                new PackageNameResponseListener(this),
                new PackageNameErrorListener(this));

        // Adding JsonObject request to request queue
        MyApplication.getInstance().addToRequestQueue(request);

        loadBannerAd();
        rateAppPlayStore();
        // The recorded-items handler is a shared instance. RecordingService gets this activity as
        // its context before any recording can start.
        recordedDatabaseHandler = RecordedDatabaseHandler.getInstance(this);
        RecordingService.initContext(this);

        // Built once and applied by setBuffer each time loading finishes.
        equalizerFragment = EqualizerFragment.newBuilder().build();

        loadNativeAdsForExitDialog();
    }

    @Override
    public void onDestroy() {
        // Cleared so that seekBarUpdate stops touching the views of a destroyed activity.
        Constant.is_app_open = false;
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Each handled item returns true. Rate, equalizer and more apps open other screens, and
        // the three content items load a fragment that slides in from the end.
        switch (item.getItemId()) {
            case R.id.drawer_rate:
                final String appPackageName = getPackageName();
                try {
                    // Without an app that handles market links, ActivityNotFoundException falls
                    // back to the store's web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                hideKeyboard();
                return true;
            case R.id.drawer_equalizer:
                startActivity(new Intent(MainActivity.this, EqualizerActivity.class));
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;
            case R.id.drawer_more:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                hideKeyboard();
                return true;
            case R.id.drawer_about:
                // A checked item means its fragment is already shown, so picking it again only
                // closes the drawer.
                if (!item.isChecked()) {
                    item.setChecked(true);
                    Fragment f1 = new FragmentAbout();
                    f1.setEnterTransition(new Slide(GravityCompat.END));
                    f1.setExitTransition(new Slide(GravityCompat.START));

                    loadFrag(f1, fragmentManager);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;
            case R.id.drawer_news:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    Fragment f1 = new FragmentNews();
                    f1.setEnterTransition(new Slide(GravityCompat.END));
                    f1.setExitTransition(new Slide(GravityCompat.START));

                    loadFrag(f1, fragmentManager);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;
            case R.id.drawer_recorded_radio:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    Fragment f1 = new FragmentRecordedRadio();
                    f1.setEnterTransition(new Slide(GravityCompat.END));
                    f1.setExitTransition(new Slide(GravityCompat.START));
                    loadFrag(f1, fragmentManager);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;
            case R.id.drawer_recent:
                // Unlike the other content items, recent loads a fresh tab layout every time, even
                // when it is already showing.
                loadFrag(new FragmentTabLayout(), fragmentManager);
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 102:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Always stores index 0, so a recreated activity checks the first drawer item.
        savedInstanceState.putInt("selected_index", 0);
    }

    /**
     * Shows the live countdown with a Stop button. Stop cancels the alarm and clears the saved
     * timer, and Cancel leaves both as they are.
     */
    public void openTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sleep_time));
        View v = getLayoutInflater().inflate(R.layout.lyt_dialog_time, null);
        builder.setView(v);
        TextView txt = v.findViewById(R.id.txt_time);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(getString(R.string.stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MainActivity.this, SleepTimeReceiver.class);
                // A PendingIntent with the same request code (the saved sleep id) and an equal
                // intent matches the one set earlier, so both the intent and the alarm behind it
                // can be cancelled.
                PendingIntent sleepIntent = PendingIntent.getBroadcast(MainActivity.this, sharedPref.getSleepID(), intent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                sleepIntent.cancel();
                alarms.cancel(sleepIntent);
                // Clearing the flag here also ends the countdown chain at its next tick.
                sharedPref.setSleepTime(false, 0, 0);
            }
        });
        updateSleepCountdown(txt, sharedPref.getSleepTime());
        builder.show();
    }

    /**
     * Lets the user pick 1 to 120 on a slider labelled in minutes, then schedules
     * SleepTimeReceiver and saves the end time and id. Cancel changes nothing.
     */
    public void openTimeSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sleep_time));

        View v = getLayoutInflater().inflate(R.layout.lyt_dialog_select_time, null);
        builder.setView(v);

        FrameLayout fl = v.findViewById(R.id.frameLayout);
        final TextView txtMinutes = v.findViewById(R.id.txt_minutes);
        txtMinutes.setText(1 + " " + getString(R.string.min));
        final IndicatorSeekBar indicatorSeekBar = IndicatorSeekBar.with(this)
                .min(1)
                .max(120)
                .progress(1)
                .thumbColor(sharedPref.getSecondColor())
                .indicatorColor(sharedPref.getFirstColor())
                .trackProgressColor(sharedPref.getFirstColor())
                .build();
        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                txtMinutes.setText(seekParams.progress + " " + getString(R.string.min));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        fl.addView(indicatorSeekBar);
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The slider value is split into two zero-padded parts: a value of 75 gives "1"
                // and "15", padded to "01:15".
                String minutes = String.valueOf(indicatorSeekBar.getProgress() / 60);
                String second = String.valueOf(indicatorSeekBar.getProgress() % 60);

                minutes = minutes.length() == 1 ? "0" + minutes : minutes;
                second = second.length() == 1 ? "0" + second : second;

                String time = minutes + ":" + second;
                long duration = tools.convertToMilliSeconds(time);
                long sleepTime = System.currentTimeMillis() + duration;
                // The random id from 0 to 99 is saved so that openTimeDialog can rebuild the same
                // PendingIntent to cancel it.
                Random r = new Random();
                int sleepId = r.nextInt(100);
                sharedPref.setSleepTime(true, sleepTime, sleepId);
                Intent intent = new Intent(MainActivity.this, SleepTimeReceiver.class);
                PendingIntent sleepIntent = PendingIntent.getBroadcast(getApplicationContext(), sleepId, intent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP fires at the wall-clock end time even if the device is asleep, and
                // setExact asks for that exact time.
                alarms.setExact(AlarmManager.RTC_WAKEUP, sleepTime, sleepIntent);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Only for non-live items: when the formatted position equals the formatted duration, the next
     * item starts. Called on each seek tick and from setIfPlaying.
     */
    public void playNextWhenTimeFinished() {
        if (!Constant.radio_type) {
            String totalTime = Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition());
            String timeLength = Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getDuration());

            if (totalTime.equals(timeLength)) {
                skipTrack(true);
            }
        }
    }

    /**
     * Reads the notification extras only when "nid" is present. A nonzero id is left alone by the
     * delayed check below.
     */
    public void pushNotificationHandler() {
        if (getIntent().hasExtra("nid")) {
            notificationId = getIntent().getLongExtra("nid", 0);
            externalLink = getIntent().getStringExtra("external_link");
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A notification link is opened in ActivityWebView unless it is missing, empty or
                // "no_url".
                // This check runs 100 ms after creation, not inline.
                if (!notificationHandled) {
                    if (notificationId != 0) {
                    } else if (externalLink != null && !externalLink.equals("") && !externalLink.equals("no_url")) {
                        Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
                        intent.putExtra("url", externalLink);
                        startActivity(intent);
                    } else {
                        Log.d("NOTIF", "do nothing");
                    }
                }
            }
        }, 100);
    }

    /**
     * The rating dialog comes up only after at least 3 days since install and 5 launches, with a
     * 2-day wait after "later". Button presses are only logged.
     */
    public void rateAppPlayStore() {
        AppRate.with(this)
                .setInstallDays(3)
                .setLaunchTimes(5)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .setTitle(R.string.rate_dialog_title)
                .setTextLater(R.string.rate_dialog_cancel)
                .setTextNever(R.string.rate_dialog_no)
                .setTextRateNow(R.string.rate_dialog_ok)
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Updates the seek row for non-live items while the app is open: primary progress is the
     * position as a percentage of the item's stored duration, and secondary progress is the
     * buffered percentage. Errors are printed.
     */
    public void seekBarUpdate() {
        try {
            if (!Constant.radio_type && Constant.is_app_open) {
                // The record button stays hidden on every tick while a non-live item plays.
                setRecordingButtonVisible(false);
                seekBarSong.setProgress(Tools.getProgressPercentage(
                        Constant.simpleExoPlayer.getCurrentPosition(),
                        Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration())));
                songDurationText.setText(Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()));
                Log.e("duration", Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()) + "");
                seekBarSong.setSecondaryProgress(Constant.simpleExoPlayer.getBufferedPercentage());

                // The next tick is posted only while playing. Pending ticks are removed first, so
                // repeated calls never run two chains at once.
                if (RadioPlayerService.getInstance().isPlaying()) {
                    seekHandler.removeCallbacks(seekUpdateTask);
                    seekHandler.postDelayed(seekUpdateTask, Constant.DELAY_PROGRESS);
                }
                Log.d("Buffered", "seekBarUpdate: "+Constant.simpleExoPlayer.getBufferedPercentage());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While loading, spinners replace both control rows. When loading ends, the controls return
     * and the equalizer is applied. For live radio the record button shows only when not loading.
     */
    public void setBuffer(Boolean loading) {
        Log.d(TAG, "setBuffer: ");
        if (Constant.radio_type) {
            setRecordingButtonVisible(!loading);
        }
        if (loading) {
            bufferProgress.setVisibility(View.VISIBLE);
            layoutPlayerExpand.setVisibility(View.INVISIBLE);
            bufferProgressCollapse.setVisibility(View.VISIBLE);
            layoutPlayCollapse.setVisibility(View.INVISIBLE);
        } else {
            bufferProgress.setVisibility(View.INVISIBLE);
            layoutPlayerExpand.setVisibility(View.VISIBLE);
            bufferProgressCollapse.setVisibility(View.INVISIBLE);
            layoutPlayCollapse.setVisibility(View.VISIBLE);
            equalizerFragment.setEqualizer(this);
        }
    }

    /**
     * With a service instance, this points it at this activity and pulls in its play state, seek
     * position and end-of-track check. With none, the views are set to paused.
     */
    public void setIfPlaying() {
        if (RadioPlayerService.getInstance() != null) {
            RadioPlayerService.initNewContext(this);
            changePlayPause(RadioPlayerService.getInstance().isPlaying());
            seekBarUpdate();
            playNextWhenTimeFinished();
        } else {
            changePlayPause(false);
        }
    }

    public void setRecordingButtonVisible(boolean setVisible) {
        if (setVisible) {
            recordFab.setVisibility(View.VISIBLE);
        } else {
            recordFab.setVisibility(View.INVISIBLE);
        }
    }

    public void setVolumeButtonVisibleInvisible(boolean setVisible) {
        if (setVisible) {
            volumeButton.setVisibility(View.VISIBLE);
        } else {
            volumeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ties the toolbar's drawer icon to the drawer. syncState makes the icon match the drawer's
     * current open state.
     */
    public void setupNavigationDrawer(Toolbar toolbar) {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Only sends START; RecordTask does the copy into the file.
     */
    public void startRecordingService() {
        Intent svc = new Intent(this, RecordingService.class);
        svc.setAction("np.com.pacificregmi.all.nepali.fm.radio.action.START");
        startService(svc);
    }

    /**
     * Does nothing unless recording. The flag is cleared first and the icon reset on the main
     * thread. Closing the streams runs on a new thread, and it ends RecordTask's copy loop.
     */
    public void stopRecord() {
        if (Constant.isRecording) {
            Constant.isRecording = false;
            changeRecordingIcon(R.drawable.ic_recording);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("STOP", "stopRecord: ");
                        recordOutputStream.flush();
                        recordOutputStream.close();
                        recordInputStream.close();
                        recordOutputStream = null;
                        recordInputStream = null;

                        long endRecord = System.currentTimeMillis();
                        recordDurationMillis = endRecord - recordStartMillis;
                        // The duration is split into parts: 3,725,000 ms gives 3725000 % 3600000 %
                        // 60000 / 1000 = 5 seconds, 125000 / 60000 = 2 minutes and 1 hour, stored
                        // as "1.2.5".
                        int second = (int) (recordDurationMillis % 3600000 % 60000 / 1000);
                        int minute = (int) (recordDurationMillis % 3600000 / 60000);
                        int hour = (int) (recordDurationMillis / 3600000);
                        String newDuration = hour + "." + minute + "." + second;
                        recordedRadio = new ItemRadio();
                        recordedRadio.setRadio_name(recordName);
                        recordedRadio.setRadio_url(recordPath);
                        recordedRadio.setRadio_image(recordImage);
                        recordedRadio.setCategory_name(recordCategory);
                        recordedRadio.setId(0);
                        // The file path serves as both the entry's URL and its id.
                        recordedRadio.setRadio_id(recordPath);
                        recordedRadio.setDuration(newDuration);
                        addToRecordDatabase(recordedRadio);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // The toast shows at once, while the save on the background thread may still be
            // running or may fail.
            Toast.makeText(this, "Recording Saved Successfully.", Toast.LENGTH_SHORT).show();
        }
    }
    public void stopRecordingService() {

        if (Constant.isRecording) {
            Intent svc = new Intent(this, RecordingService.class);
            svc.setAction("np.com.pacificregmi.all.nepali.fm.radio.action.STOP");
            startService(svc);
        }
    }

    // click listener for the record button
    public class recordEvent implements View.OnClickListener {

        public recordEvent() {
        }

        @Override
        public void onClick(View view) {
            // Works only while something plays: a second tap during a recording sends STOP to the
            // recording service, and the first tap starts one.
            if (Constant.is_playing) {
                if (Constant.isRecording) {
                    stopRecordingService();
                } else {
                    Toast.makeText(MainActivity.this, "Recording started", Toast.LENGTH_SHORT).show();
                    changeRecordingIcon(R.drawable.exo_icon_stop);

                    // The flag is set before the task starts, so that the task's check after
                    // opening the streams sees a stop made in between.
                    Constant.isRecording = true;
                    startRecordingService();
                    new RecordTask().execute();
                }
            }
        }

        public class RecordTask extends AsyncTask<Void, Void, Object> {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public Object doInBackground(Void... params) {
                File appFolder;
                // From API 29 the file goes under the app's external files folder, and below that
                // under its internal files folder; missing folders are created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    appFolder = new File(getExternalFilesDir(null) + "/Nepali FM Radio/Recorded/");
                } else {
                    appFolder = new File(getFilesDir() + "/Nepali FM Radio/Recorded/");
                }
                if (!appFolder.exists()) {
                    appFolder.mkdirs();
                }
                // Needs a service instance with a station loaded, which holds while something
                // plays, as the click handler requires.
                ItemRadio itemRadio = RadioPlayerService.getInstance().getPlayingRadioStation();
                Calendar calendar = Calendar.getInstance();
                recordStartMillis = System.currentTimeMillis();
                recordImage = itemRadio.getRadio_image();
                // The recording's category is its date in the locale's medium format.
                recordCategory = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(calendar.getTime());
                Log.d(TAG, "File " + appFolder.getAbsolutePath());
                // The date and time to the second keep each recording's file apart. On 1 May 2026
                // at 10:05:07 a station "X" gives "X 20260501 100507.mp3".
                recordName = itemRadio.getRadio_name() + " " + new SimpleDateFormat("yyyyMMdd HHmmss", Locale.US).format(calendar.getTime()) + ".mp3";
                File myFile = new File(appFolder, recordName);
                Log.d(TAG, "doInBackground:" + myFile.getAbsolutePath());
                recordPath = myFile.getAbsolutePath();


                try {
                    // The stream is opened from the station URL after
                    // RadioPlayerService.resolveStreamUrl has processed it.
                    recordInputStream = new URL(RadioPlayerService.resolveStreamUrl(itemRadio.getRadio_url())).openStream();
                    recordOutputStream = new FileOutputStream(myFile);
                    // A stop that came while the streams were opening found none to close: they
                    // are closed here, nothing is saved, and the null result reports no record.
                    if (!Constant.isRecording) {
                        recordInputStream.close();
                        recordOutputStream.close();
                        recordInputStream = null;
                        recordOutputStream = null;
                        return null;
                    }

                    // copies the stream until stopRecord() closes it or the station ends it
                    // 2 << 7 is 256, so each read moves at most 256 bytes. The exception that
                    // ends the copy becomes the task result; the stream's end is an EOFException,
                    // and the file stays open until the recording is stopped and saved.
                    byte[] buffer = new byte[2 << 7];
                    int read;
                    while ((read = recordInputStream.read(buffer)) != -1) {
                        recordOutputStream.write(buffer, 0, read);
                    }
                    return new EOFException();
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            public void onPostExecute(Object o) {
                // doInBackground returns the exception that ended the copy, or null when nothing
                // was recorded, so the result is cast straight to Exception.
                Exception er = (Exception) o;
                super.onPostExecute(er);

                if (er == null) {
                    Toast.makeText(MainActivity.this, "No Record", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
