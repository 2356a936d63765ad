/*
 * Station search screen. A submitted query is handed, with this fragment, to SearchRunnable.
 * SearchTask's listener shows the spinner when loading starts. When it ends, the listener refills
 * radioList, which adapterRadio shares, and shows the no-result view if nothing came back. While
 * open, the fragment puts its own toolbar in the activity's action bar, and the toolbar's up arrow
 * acts as back.
 */
package np.com.pacificregmi.all.nepali.fm.radio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.fragment.listeners.SearchRunnable;
import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.adapters.AdapterRadio;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.utils.RadioTask;

/**
 * Server search for stations. Opened over the tabs by their search action and added to the back
 * stack, so back returns to the tabs. A tap on a result plays it through AdapterRadio.
 */
public class FragmentSearch extends Fragment {

    public MainActivity mainActivity;
    public Toolbar toolbar;
    public SearchView searchView;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public View noResultView;
    /**
     * The same list object is given to adapterRadio, so its contents are replaced in place and the
     * list is never reassigned.
     */
    public ArrayList<ItemRadio> radioList;
    public AdapterRadio adapterRadio;

    /**
     * Loads the URL it is executed with through RadioTask. Any failure gives the stations read so
     * far, so an error shows as no result.
     */
    public class SearchTask extends RadioTask {

        public SearchTask() {
            super(new RadioListListener() {
                @Override
                public void onStart() {
                    // Hiding the no-result view stops an earlier empty search's message from
                    // showing during the new load.
                    progressBar.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                }

                @Override
                public void onEnd(String success, ArrayList<ItemRadio> radios) {
                    // The result is dropped if the screen was closed meanwhile.
                    if (getActivity() != null) {
                        progressBar.setVisibility(View.GONE);
                        // Clearing and refilling keeps the list adapterRadio holds; a new list
                        // would leave the adapter showing the old results. For example, 5 earlier
                        // results followed by a search returning 0 give an empty list and a
                        // visible no-result view.
                        radioList.clear();
                        radioList.addAll(radios);
                        adapterRadio.notifyDataSetChanged();
                        noResultView.setVisibility(radios.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast ties this fragment to MainActivity: any other host throws ClassCastException on
        // attach.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        mainActivity.setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only because setSupportActionBar ran on the line above.
        mainActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set after setSupportActionBar, which installs its own navigation listener.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up does exactly what the system back key does here.
                mainActivity.onBackPressed();
            }
        });

        progressBar = view.findViewById(R.id.progress_bar);
        noResultView = view.findViewById(R.id.lyt_no_result);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        radioList = new ArrayList<>();
        adapterRadio = new AdapterRadio(getActivity(), radioList);
        recyclerView.setAdapter(adapterRadio);

        searchView = view.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Focus is dropped before searching so the field stops editing once the query is
                // sent.
                searchView.clearFocus();
                // The runnable runs straight away on this thread rather than being posted.
                new SearchRunnable(FragmentSearch.this, query).run();
                // Returning true marks the submit as handled, so SearchView takes no default
                // action of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default handling; a search starts
                // only on submit.
                return false;
            }
        });
        return view;
    }
}
