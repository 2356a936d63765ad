/*
 * Checks the first screen after Host.launch. The action bar title must be app_name and the tab
 * layout must hold three tabs. Constant.item_radio must list the seven Recent stations in the
 * exact order given, and the list adapter must count all seven. The mini player must name the
 * first of them.
 */
package np.com.pacificregmi.all.nepali.fm.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;

/** The start opens the home tabs with the backend's Recent stations and the mini player. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.reset();
    }

    @Test
    public void startShowsTabsRecentStationsAndMiniPlayer() {
        MainActivity activity = Host.launch();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());

        // Names come from the static Constant.item_radio rather than from the rows, because a
        // RecyclerView lays out only the rows that fit; the view check below needs only the first
        // row.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < Constant.item_radio.size(); i++) {
            names.add(Constant.item_radio.get(i).getRadio_name());
        }
        assertEquals(Arrays.asList("Sagarmatha Online Radio", "Kanchan Sandesh FM", "Koshi Geet FM",
                "Machhapuchhre Awaj", "Phewa Lahar FM", "Bagmati Sur FM", "Himal Tarang FM"), names);
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(Host.texts(list).contains("Sagarmatha Online Radio"));

        // The mini player shows the first Recent station, with "Online Radio" on its metadata
        // line.
        assertEquals("Sagarmatha Online Radio", ((TextView) activity.findViewById(R.id.txt_radio_name)).getText().toString());
        assertEquals("Online Radio", ((TextView) activity.findViewById(R.id.txt_metadata)).getText().toString());
    }
}
