package np.com.pacificregmi.all.nepali.fm.radio.utils.equalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;

/**
 * Equalizer screen and the one Equalizer shared by the app. The on/off flag and each band's level
 * are kept in the "equalizer" preferences and applied whenever the Equalizer is set up on the
 * player's audio session.
 */
public class EqualizerFragment extends Fragment {

    public static Equalizer equalizer;
    public static int equalizerSession;

    public SwitchCompat enableSwitch;
    public LinearLayout bandsLayout;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public EqualizerFragment build() {
            return new EqualizerFragment();
        }
    }

    /**
     * Returns the shared Equalizer on the player's audio session (the output mix, session 0, while
     * there is no player). It is created again, with the kept settings, when it does not exist yet
     * or was made for another session.
     */
    public static Equalizer getEqualizer(Context context) {
        int audioSession = Constant.simpleExoPlayer != null ? Constant.simpleExoPlayer.getAudioSessionId() : 0;
        if (equalizer == null || equalizerSession != audioSession) {
            destroyeEqualizer();
            equalizer = new Equalizer(0, audioSession);
            equalizerSession = audioSession;
            applySettings(context, equalizer);
        }
        return equalizer;
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("equalizer", Context.MODE_PRIVATE);
    }

    /**
     * Applies the kept levels and on/off flag. A band never moved is set flat (level 0).
     */
    public static void applySettings(Context context, Equalizer eq) {
        SharedPreferences prefs = preferences(context);
        for (short band = 0; band < eq.getNumberOfBands(); band++) {
            eq.setBandLevel(band, (short) prefs.getInt("band_" + band, 0));
        }
        eq.setEnabled(prefs.getBoolean("enabled", false));
    }

    public static void destroyeEqualizer() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    /**
     * Called by MainActivity when playback is ready: puts the kept settings on the player's
     * session.
     */
    public void setEqualizer(Context context) {
        applySettings(context, getEqualizer(context));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        final Equalizer eq = getEqualizer(getActivity());
        final SharedPreferences prefs = preferences(getActivity());

        enableSwitch = view.findViewById(R.id.equalizer_switch);
        enableSwitch.setChecked(eq.getEnabled());
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getEqualizer(getActivity()).setEnabled(isChecked);
                prefs.edit().putBoolean("enabled", isChecked).apply();
            }
        });

        // One labelled slider per band; the slider runs from the lowest to the highest level. The
        // listeners look the Equalizer up again, as playback may have moved it to a new session.
        bandsLayout = view.findViewById(R.id.equalizer_bands);
        final short minLevel = eq.getBandLevelRange()[0];
        short maxLevel = eq.getBandLevelRange()[1];
        for (short i = 0; i < eq.getNumberOfBands(); i++) {
            final short band = i;
            TextView label = new TextView(getActivity());
            label.setText((eq.getCenterFreq(band) / 1000) + " Hz");
            bandsLayout.addView(label);

            SeekBar seekBar = new SeekBar(getActivity());
            seekBar.setMax(maxLevel - minLevel);
            seekBar.setProgress(eq.getBandLevel(band) - minLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    short level = (short) (progress + minLevel);
                    getEqualizer(getActivity()).setBandLevel(band, level);
                    prefs.edit().putInt("band_" + band, level).apply();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bandsLayout.addView(seekBar);
        }
        return view;
    }
}
