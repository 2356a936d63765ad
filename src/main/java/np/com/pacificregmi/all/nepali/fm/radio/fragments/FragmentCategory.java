/*
 * Shows categories in a two-column grid fetched as a JSON array, with a shimmer placeholder while
 * loading and empty or no-network panels otherwise. onCreateView builds the views and the list the
 * adapter shares, then starts both an interstitial ad load and the category request. The response
 * listener fills that list and only then installs the item click handler. Pull-to-refresh clears
 * the list, shows the loading state and reloads after a delay through CategoryLoadRunnable; the
 * retry buttons hand this fragment to their own listener classes. A tap hides the parent fragment
 * and adds a detail fragment on the back stack, showing the loaded ad every third tap.
 */
package np.com.pacificregmi.all.nepali.fm.radio.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;

import app.fragment.listeners.CategoryEmptyRetryClickListener;
import app.fragment.listeners.CategoryFailedRetryClickListener;
import app.fragment.listeners.CategoryLoadRunnable;
import app.fragment.listeners.ItemCategoryListType;
import app.fragment.listeners.CategoryAdCallback;

import java.util.ArrayList;
import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MyApplication;
import np.com.pacificregmi.all.nepali.fm.radio.adapters.AdapterCategory;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemCategory;
import np.com.pacificregmi.all.nepali.fm.radio.utils.GDPR;
import np.com.pacificregmi.all.nepali.fm.radio.utils.ItemOffsetDecoration;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Tools;

import org.json.JSONArray;

public class FragmentCategory extends Fragment  {

    public SwipeRefreshLayout swipeRefreshLayout = null;
    public static final int NO_FLAGS = 0;
    public RecyclerView recyclerView;
    public AdapterCategory adapter;
    public List<ItemCategory> categories;
    public View emptyView, noNetworkView;
    public Button emptyRetryButton, failedRetryButton;
    public InterstitialAd interstitialAd;
    public ShimmerFrameLayout shimmerView;
    public RelativeLayout contentLayout;
    public Tools tools;
    /**
     * Counts category taps toward the next interstitial and runs from 1 to 3; it only advances
     * while an ad is loaded.
     */
    public int adClickCount = 1;

    /**
     * Any Volley failure shows the no-network panel and ends the loading state, leaving the list
     * and empty panel as they were.
     */
    public class CategoryErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            noNetworkView.setVisibility(View.VISIBLE);
            setLoading(false);
        }
    }

    public class CategoryResponseListener implements Response.Listener<JSONArray> {
        @Override
        public void onResponse(JSONArray response) {
            // A null array is shown with the no-network panel.
            if (response == null) {
                noNetworkView.setVisibility(View.VISIBLE);
            } else {
                // Gson needs the generic List type from ItemCategoryListType because a class
                // literal cannot carry the element type, so plain List.class would not yield
                // ItemCategory objects.
                List<ItemCategory> items = new Gson().fromJson(response.toString(), new ItemCategoryListType().getType());
                // An empty array shows the empty panel and keeps the current list. A non-empty one
                // replaces the contents in place, because the adapter holds this same list object.
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    categories.clear();
                    categories.addAll(items);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    // The click handler is attached only after a non-empty load, and again on
                    // every later one.
                    onClick();
                }
                // Reached for both empty and non-empty results, so either outcome hides the
                // no-network panel and ends loading.
                noNetworkView.setVisibility(View.GONE);
                setLoading(false);
            }
        }
    }

    public final void loadCategories() {
        String url = "https://radio-backend.example/myfmradio/nepalifmradio/services/api.php?get_category_index&api_key=YOUR_API_KEY";
        // Volley delivers both callbacks on the main thread, where the inner listeners touch this
        // fragment's views.
        JsonArrayRequest requestCategory = new JsonArrayRequest(url, new CategoryResponseListener(), new CategoryErrorListener());
        MyApplication.getInstance().addToRequestQueue(requestCategory);
    }

    public final void loadInterstitialAd() {

        // The ads SDK is initialised on each call, right before the load.
        MobileAds.initialize(getActivity());

        // The load is asynchronous. interstitialAd stays null until onAdLoaded runs, and a failed
        // load leaves it null, so taps then never show an ad.
        InterstitialAd.load(
                requireActivity(),
                getResources().getString(R.string.admob_interstitial_unit_id),
                GDPR.getAdRequest(getActivity()),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        // Full-screen events of the shown ad go to CategoryAdCallback, which is
                        // given this fragment.
                        interstitialAd.setFullScreenContentCallback(new CategoryAdCallback(FragmentCategory.this));
                        super.onAdLoaded(ad);
                    }
                });
    }

    /**
     * Clears the data (telling the adapter, which shows this same list), shows the loading state,
     * then schedules CategoryLoadRunnable 1500 ms later.
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the UI thread.
     */
    public static void refresh(FragmentCategory category) {
        category.categories.clear();
        category.adapter.notifyDataSetChanged();
        category.setLoading(true);
        // Each call posts its own runnable, so refreshes in quick succession each trigger a load.
        new Handler().postDelayed(new CategoryLoadRunnable(category), 1500L);
    }

    /**
     * Toggles the refresh indicator, content and shimmer together so only one of content or
     * shimmer is visible. Every view it touches is found in onCreateView, so it must not run
     * before that.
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
     * Each call sets a new item click listener on the adapter.
     */
    public void onClick() {
        adapter.setOnItemClickListener(new AdapterCategory.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final ItemCategory items, int position) {
                // The fragment swap is deferred 250 ms on the calling thread's Looper, so the ad
                // check below runs first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the parent fragment's manager, so this fragment must sit inside
                        // another fragment. The parent, not this fragment, is hidden, and the
                        // detail fragment goes into R.id.fragment_container.
                        FragmentManager fragmentManager = getParentFragment().getFragmentManager();
                        Bundle bundle = new Bundle();
                        // FragmentCategoryDetail reads exactly these two keys in its onCreateView.
                        bundle.putString("category_id", items.getCid());
                        bundle.putString("category_name", items.getCategory_name());
                        FragmentCategoryDetail cdFragment = new FragmentCategoryDetail();
                        cdFragment.setEnterTransition(new Slide(Gravity.BOTTOM));
                        cdFragment.setExitTransition(new Slide(Gravity.TOP));
                        cdFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.hide(getParentFragment());
                        // The category name serves as both tag and back-stack name; popping it
                        // removes the detail and reverses the hide, showing the parent again.
                        fragmentTransaction.add(R.id.fragment_container, cdFragment, items.getCategory_name());
                        fragmentTransaction.addToBackStack(items.getCategory_name());
                        fragmentTransaction.commit();
                    }
                }, 250L);

                // Show the interstitial on every third category click.
                if (interstitialAd != null) {
                    // Trace: tap one moves 1 to 2, tap two moves 2 to 3, and tap three sees 3,
                    // shows the ad and resets to 1. Taps made before an ad loads are not counted.
                    if (adClickCount == 3) {
                        interstitialAd.show(requireActivity());
                        adClickCount = 1;
                    } else {
                        adClickCount++;
                    }
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The selection reaches onOptionsItemSelected because onCreateView calls
        // setHasOptionsMenu(true).
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        setHasOptionsMenu(true);
        tools = new Tools(getActivity());
        shimmerView = view.findViewById(R.id.shimmer_view_container);
        contentLayout = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        // Started before the list views are set up; the load only touches interstitialAd.
        loadInterstitialAd();

        emptyView = view.findViewById(R.id.lyt_empty);
        noNetworkView = view.findViewById(R.id.lyt_no_network);
        emptyRetryButton = view.findViewById(R.id.btn_empty_retry);
        failedRetryButton = view.findViewById(R.id.btn_failed_retry);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter shares this list object. The listeners and refresh mutate it in place and
        // never reassign it, which keeps the adapter in sync.
        categories = new ArrayList<>();
        adapter = new AdapterCategory(getActivity(), categories);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // Tells RecyclerView that item changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemOffsetDecoration);
        recyclerView.setAdapter(adapter);
        loadCategories();

        emptyRetryButton.setOnClickListener(new CategoryEmptyRetryClickListener(this));
        failedRetryButton.setOnClickListener(new CategoryFailedRetryClickListener(this));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FragmentCategory.refresh(FragmentCategory.this);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Returns the views to the non-loading state before the fragment is destroyed.
        setLoading(false);
        shimmerView.stopShimmer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled; any other item returns false so other handlers can take
        // it.
        switch (item.getItemId()) {
            case R.id.search: {
                // Same pattern as a category tap: the parent is hidden, and FragmentSearch is
                // added to R.id.fragment_container and pushed on the back stack under the
                // menu_search string.
                FragmentManager fmSearch = getParentFragment().getFragmentManager();
                FragmentSearch fragmentSearch = new FragmentSearch();
                fragmentSearch.setEnterTransition(new Slide(Gravity.BOTTOM));
                fragmentSearch.setExitTransition(new Slide(Gravity.TOP));
                FragmentTransaction fragmentTransactionSearch = fmSearch.beginTransaction();
                fragmentTransactionSearch.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransactionSearch.hide(getParentFragment());
                fragmentTransactionSearch.add(R.id.fragment_container, fragmentSearch, getString(R.string.menu_search));
                fragmentTransactionSearch.addToBackStack(getString(R.string.menu_search));
                fragmentTransactionSearch.commit();
                return true;
            }
            default:
        }
        return false;
    }
}
