/*
 * Hosts the equalizer screen. onCreate makes the toolbar the action bar with an up arrow, and adds
 * an EqualizerFragment to the container only on a first start. Pressing up just finishes the
 * activity, so the screen below shows again.
 */
package np.com.pacificregmi.all.nepali.fm.radio.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.utils.equalizer.EqualizerFragment;

/**
 * Opened from the drawer: a toolbar with up navigation over the equalizer screen.
 */
public class EqualizerActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.drawer_equalizer));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just above;
        // reversing the two calls would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the screen itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.equalizer_container, EqualizerFragment.newBuilder().build())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up press as handled, so no parent activity is looked up.
        finish();
        return true;
    }
}
