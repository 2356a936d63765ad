/*
 * Lists the radio stations of one category, named by the category_id and category_name arguments,
 * in a vertical list. It has a shimmer placeholder, empty and no-network panels, pull-to-refresh,
 * and a search box that filters the adapter as text changes. onCreateView shows the loading state
 * and requests that category's stations. The response listener replaces the shared list and
 * attaches an overflow-menu handler, whose popup adds or removes a favorite in the local database
 * or shares the station. The favorite action is chosen by the popup's title, computed from the
 * database when the popup opens and kept in favoriteLabel.
 */
package np.com.pacificregmi.all.nepali.fm.radio.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import app.fragment.listeners.RadioListType;
import app.fragment.listeners.CategoryDetailLoadRunnable;
import app.fragment.listeners.CategoryDetailEmptyRetryClickListener;
import app.fragment.listeners.CategoryDetailFailedRetryClickListener;

import java.util.ArrayList;
import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MyApplication;
import np.com.pacificregmi.all.nepali.fm.radio.adapters.AdapterCategoryDetail;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.utils.DatabaseHandler;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Tools;

import org.json.JSONArray;

public class FragmentCategoryDetail extends Fragment{

    public View emptyView, noNetworkView;
    /**
     * Created anew in addFavorite each time an overflow popup opens, and used by that popup's
     * click handler.
     */
    public DatabaseHandler database;
    public Button emptyRetryButton, failedRetryButton;
    /**
     * Both are read from the arguments in onCreateView, and categoryId is appended to the request
     * URL.
     */
    public String categoryId, categoryName;
    public RelativeLayout contentLayout;
    public Toolbar toolbar;
    public List<ItemRadio> radios;
    public ShimmerFrameLayout shimmerView;
    public AdapterCategoryDetail adapter;
    public Tools tools;
    /**
     * Holds the favorite item's title from the last popup opened and stays null until one opens.
     * The menu click compares it by value with the two option strings.
     */
    public CharSequence favoriteLabel = null;
    public MainActivity mainActivity;
    public SwipeRefreshLayout swipeRefreshLayout = null;
    public RecyclerView recyclerView;
    public SearchView searchView;

    /**
     * Any failure shows the no-network panel and ends loading, leaving the list as it was.
     */
    public class CategoryDetailErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            noNetworkView.setVisibility(View.VISIBLE);
            setLoading(false);
        }
    }

    public class CategoryDetailResponseListener implements Response.Listener<JSONArray> {
        @Override
        public void onResponse(JSONArray response) {
            // A null array is shown with the no-network panel.
            if (response == null) {
                noNetworkView.setVisibility(View.VISIBLE);
            } else {
                // RadioListType supplies the generic List type Gson needs to build ItemRadio
                // objects.
                List<ItemRadio> items = new Gson().fromJson(response.toString(), new RadioListType().getType());
                // An empty array shows the empty panel and keeps the current list. A non-empty one
                // replaces the contents in place, because the adapter shares this list object.
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    radios.clear();
                    radios.addAll(items);
                    adapter.notifyDataSetChanged();
                    // The overflow handler is attached on every non-empty load.
                    addFavorite();
                    emptyView.setVisibility(View.GONE);
                }

                // Reached for both empty and non-empty results.
                noNetworkView.setVisibility(View.GONE);
                setLoading(false);
            }
        }
    }

    /**
     * Submit and every text change both run the adapter's filter. Returning false keeps
     * SearchView's default handling, which on submit sends the query to the activity's searchable
     * configuration.
     */
    public class CategoryDetailSearchQueryTextListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            adapter.getFilter().filter(query);
            return false;
        }
        @Override
        public boolean onQueryTextChange(String newText) {
            adapter.getFilter().filter(newText);
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has assigned toolbar.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity; onCreateView and
        // onActivityCreated both rely on this field.
        mainActivity = (MainActivity) context;
    }

    public final void loadRadios() {
        // For category id 7 the query ends in category_id=7; the id is appended as given.
        String url = "https://radio-backend.example/myfmradio/nepalifmradio/services/api.php?category_id=" + categoryId;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new CategoryDetailResponseListener(), new CategoryDetailErrorListener());
        MyApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Shows either the shimmer or the content, never both, with the refresh indicator matching. It
     * uses views found in onCreateView, so it must not run before that.
     */
    public final void setLoading(boolean isLoading) {
        if (isLoading) {
            swipeRefreshLayout.setRefreshing(true);
            contentLayout.setVisibility(View.GONE);
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            contentLayout.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
            shimmerView.stopShimmer();
        }
    }

    /**
     * Clears the list (telling the adapter, which shows this same list), shows the loading state,
     * and schedules CategoryDetailLoadRunnable after 1500 ms on the calling thread's Looper.
     */
    public static void refresh(FragmentCategoryDetail detail) {
        detail.radios.clear();
        detail.adapter.notifyDataSetChanged();
        detail.setLoading(true);
        // Each call posts its own runnable, so quick repeated refreshes each trigger a load.
        new Handler().postDelayed(new CategoryDetailLoadRunnable(detail), 1500L);
    }

    /**
     * Sets the adapter's overflow listener; each tap builds its own popup.
     */
    public void addFavorite() {
        adapter.setOnItemOverflowClickListener(new AdapterCategoryDetail.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final ItemRadio radio, int pos) {
                // The popup is anchored to the tapped overflow view.
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_context_favorite:
                                // favoriteLabel holds the title set below when this popup opened.
                                // A click can only arrive after onItemClick returns, so that
                                // assignment has already run.
                                if (favoriteLabel.equals(getString(R.string.option_set_favorite))) {
                                    // Stores a new ItemRadio built from the station's id, name,
                                    // image, url and category name.
                                    database.AddtoFavorite(new ItemRadio(radio.getRadio_id(), radio.getRadio_name(), radio.getRadio_image(),
                                            radio.getRadio_url(), radio.getCategory_name()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                                } else if (favoriteLabel.equals(getString(R.string.option_unset_favorite))) {
                                    // Removal needs only the station id.
                                    database.RemoveFav(new ItemRadio(radio.getRadio_id()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                                }
                                // Runs after either branch, and also when the label matched
                                // neither option.
                                FragmentFavorite.dataChanged();
                                return true;
                            case R.id.menu_context_share:
                                // Html.fromHtml turns markup into plain text before sharing; for
                                // example, A &amp; B becomes A & B.
                                String radioName =  Html.fromHtml(radio.getRadio_name()).toString();
                                String shareContent =  Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                // The shared text is the station name, a blank line, the
                                // share_content text, a blank line, and a store link built from
                                // this app's package name.
                                sendIntent.putExtra(Intent.EXTRA_TEXT, radioName + "\n\n" + shareContent +
                                        "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);
                                return true;
                            default:
                        }
                        return false;
                    }
                });
                // The popup opens first; the favorite item's title is then set from the database
                // before any item can be clicked.
                popup.show();
                database = new DatabaseHandler(getActivity());
                // No rows means the station is not a favorite, so the item offers to add it. If
                // the first row has this station's id, it offers removal instead. Rows whose first
                // id differs leave both the title and favoriteLabel unchanged.
                List<ItemRadio> fav = database.getFavRow(radio.getRadio_id());
                if (fav.size() == 0) {
                    // wasn't found on favorites
                    popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                    favoriteLabel = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                } else if (fav.get(0).getRadio_id().equals(radio.getRadio_id())) {
                    popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    favoriteLabel = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The item's action view must be the androidx SearchView for this cast to succeed.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Links the box to the host activity's searchable configuration, which the default submit
        // handling uses.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Lets the expanded search box take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new CategoryDetailSearchQueryTextListener());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_detail, container, false);
        // getArguments() must be non-null; a category tap in FragmentCategory supplies both keys.
        categoryId = getArguments().getString("category_id");
        categoryName = getArguments().getString("category_name");
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(categoryName);
        mainActivity.setSupportActionBar(toolbar);
        tools = new Tools(getActivity());
        setHasOptionsMenu(true);
        shimmerView = view.findViewById(R.id.shimmer_view_container);
        contentLayout = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        // The loading state is shown before the request is sent, so the shimmer covers the wait.
        setLoading(true);

        emptyView = view.findViewById(R.id.lyt_empty);
        noNetworkView = view.findViewById(R.id.lyt_no_network);
        emptyRetryButton = view.findViewById(R.id.btn_empty_retry);
        failedRetryButton = view.findViewById(R.id.btn_failed_retry);
        recyclerView = view.findViewById(R.id.recyclerView);
        radios = new ArrayList<>();
        // The adapter shares this list, and every reload mutates it in place.
        adapter = new AdapterCategoryDetail(getActivity(), radios);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        loadRadios();

        emptyRetryButton.setOnClickListener(new CategoryDetailEmptyRetryClickListener(this));
        failedRetryButton.setOnClickListener(new CategoryDetailFailedRetryClickListener(this));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FragmentCategoryDetail.refresh(FragmentCategoryDetail.this);
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Returns the views to the non-loading state before the fragment is destroyed.
        setLoading(false);
        shimmerView.stopShimmer();
        super.onDestroy();
    }
}
