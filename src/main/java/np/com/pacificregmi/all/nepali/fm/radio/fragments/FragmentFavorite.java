package np.com.pacificregmi.all.nepali.fm.radio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.adapters.AdapterRadio;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.utils.DatabaseHandler;

/**
 * The favourites tab: the stored favourite stations, newest first. A tap plays through
 * AdapterRadio, as on the recent list.
 */
public class FragmentFavorite extends Fragment {

    /**
     * The instance whose views are live, or null while none is. dataChanged goes through it.
     */
    public static FragmentFavorite fragmentFavorite;

    public RecyclerView recyclerView;
    public View emptyView;
    public AdapterRadio adapterRadio;
    public ArrayList<ItemRadio> radioList;
    public DatabaseHandler databaseHandler;

    /**
     * Called wherever a favourite is added or removed. Does nothing while no favourites view
     * exists; the list is read again when one is created.
     */
    public static void dataChanged() {
        if (fragmentFavorite != null) {
            fragmentFavorite.loadFavorites();
        }
    }

    public void loadFavorites() {
        radioList.clear();
        radioList.addAll(databaseHandler.getAllData());
        adapterRadio.notifyDataSetChanged();
        emptyView.setVisibility(radioList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        databaseHandler = new DatabaseHandler(getActivity());
        emptyView = view.findViewById(R.id.lyt_empty);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        radioList = new ArrayList<>();
        adapterRadio = new AdapterRadio(getActivity(), radioList);
        recyclerView.setAdapter(adapterRadio);
        loadFavorites();
        fragmentFavorite = this;
        return view;
    }

    @Override
    public void onDestroyView() {
        if (fragmentFavorite == this) {
            fragmentFavorite = null;
        }
        super.onDestroyView();
    }
}
