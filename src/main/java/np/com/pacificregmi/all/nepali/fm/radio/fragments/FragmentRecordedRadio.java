/*
 * Lists saved recordings from a local database, reading each file's real duration before the list
 * goes to the adapter, and shows an empty layout when there are none. onAttach keeps the host
 * MainActivity. onCreateView uses it to make the toolbar the action bar, and onActivityCreated
 * later uses it to set up the navigation drawer with that toolbar. Overflow clicks go to a
 * listener that holds this fragment, and refreshFragment swaps in a fresh instance to reload.
 */
package np.com.pacificregmi.all.nepali.fm.radio.fragments;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.listeners.RecordedRadioItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.adapters.AdapterRecordedList;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.utils.RecordedDatabaseHandler;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Tools;

import org.jetbrains.annotations.NotNull;

public class FragmentRecordedRadio extends Fragment {
    public View rootView;
    public RecyclerView recyclerView;
    public AdapterRecordedList adapter;
    public MainActivity mainActivity;
    public Toolbar toolbar;
    public RecordedDatabaseHandler databaseHandler;
    /**
     * onCreateView replaces this with the database result; the empty list only applies before the
     * view exists.
     */
    public List<ItemRadio> recordings = new ArrayList<>();
    public LinearLayout emptyLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity.setupNavigationDrawer(toolbar);

    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be attached to a MainActivity.
        mainActivity = (MainActivity) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recorded_radio, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.drawer_recorded));
        mainActivity.setSupportActionBar(toolbar);
        databaseHandler = new RecordedDatabaseHandler(getActivity());
        recordings = databaseHandler.getAllData();
        // Each recording's file is opened to read its duration metadata. The duration is stored
        // formatted on the item before the adapter gets the list. A file that is gone, unreadable
        // or without a duration keeps the duration saved with the recording.
        for (ItemRadio item : recordings) {
            String path = item.getRadio_url();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // extractMetadata gives milliseconds as a string; when it is null, parseLong
                // throws a NumberFormatException, which the RuntimeException catch takes.
                item.setDuration(Tools.formateMilliSeccond(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            try {
                // Release sits in its own try, after the read's try, so the retriever is freed
                // whether or not reading failed; it declares IOException.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("TAG", "onCreateView: " + item.getDuration());
        }
        recyclerView = rootView.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new AdapterRecordedList(requireContext(), recordings);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemOverflowClickListener(new RecordedRadioItemClickListener(this));
        emptyLayout = rootView.findViewById(R.id.lyt_no_recording);
        // INVISIBLE hides the empty layout but still keeps its space in the layout.
        if (recordings.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    /**
     * A fresh instance takes this one's place and reads the database and the durations again
     * (detaching and attaching this one keeps its old view with fragment 1.3+ and its transitions).
     */
    public void refreshFragment() {
        // getId() is the container this fragment was added to, so the new instance takes the same
        // place.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(getId(), new FragmentRecordedRadio()).commit();
    }
}
