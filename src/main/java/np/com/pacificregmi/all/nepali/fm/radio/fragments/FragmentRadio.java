/*
 * Shows a list of radio stations fetched over the network, with a shimmer placeholder while
 * loading and separate views for an empty result and for no network. The first load runs once,
 * when the fragment is both visible and has built its view; whichever of setUserVisibleHint and
 * onCreateView runs second starts it. The retry buttons and swipe-to-refresh clear the list and
 * load again. Each item's overflow menu adds the station to or removes it from the local favorites
 * database, or shares it. The search action hides the parent fragment and adds a search fragment
 * on the back stack.
 */
package np.com.pacificregmi.all.nepali.fm.radio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.adapters.AdapterRadio;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Constant;
import np.com.pacificregmi.all.nepali.fm.radio.utils.DatabaseHandler;
import np.com.pacificregmi.all.nepali.fm.radio.utils.RadioTask;
import np.com.pacificregmi.all.nepali.fm.radio.utils.Tools;

public class FragmentRadio extends Fragment {
    /**
     * Title of the favorite menu entry as set when an overflow menu last opened; the menu click
     * compares it with the set and unset strings to choose between adding and removing.
     */
    public CharSequence favoriteActionTitle = null;
    /**
     * Static, so the adapter built by the latest load is shared by every instance; it stays null
     * until a load returns at least one station.
     */
    public static AdapterRadio adapterRadio;

    public RadioTask radioTask;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ShimmerFrameLayout shimmerContainer;
    public RelativeLayout contentLayout;
    public View emptyView, noNetworkView;
    public Button emptyRetryButton, failedRetryButton;
    public Tools tools;

    public RecyclerView recyclerView;
    public ArrayList<ItemRadio> radioList;
    public DatabaseHandler databaseHandler;

    /**
     * userVisible holds the last visibility hint; dataLoaded limits the automatic first load to
     * once per instance.
     */
    public Boolean userVisible = false, dataLoaded = false;

    /**
     * Empties the list before loading; with no network, nothing refills it.
     */
    public static void reloadRadios(FragmentRadio fragmentRadio) {
        fragmentRadio.radioList.clear();
        fragmentRadio.loadRadios();
    }

    /**
     * With no network, the no-network view is shown and a loading state (swipe refresh) ends. The
     * current list is kept and no task runs.
     */
    public final void loadRadios() {
        if (tools.isNetworkAvailable()) {
            // The task calls onStart before the request and onEnd with the parsed items; both
            // callbacks do nothing once the fragment has no activity.
            radioTask = new RadioTask(new RadioTask.RadioListListener() {
                @Override
                public void onEnd(String success, ArrayList<ItemRadio> radioItems) {
                    if (getActivity() != null) {
                        // onStart already cleared the list, so after this it holds only this
                        // response.
                        radioList.addAll(radioItems);
                        setLoading(false);

                        if (radioItems.size() > 0) {

                            // A new adapter is made on every non-empty load, so addFavorite must
                            // attach the overflow listener to it again below.
                            adapterRadio = new AdapterRadio(getActivity(), radioList);
                            recyclerView.setAdapter(adapterRadio);
                            // Only the first non-empty load fills the shared list and sets
                            // MainActivity's current station; later loads leave both as they are.
                            // For example, a first load of 12 stations puts all 12 in
                            // Constant.item_radio and passes the first one to changeText.
                            if (Constant.item_radio.size() == 0) {
                                Constant.item_radio.addAll(radioList);
                                ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                            }
                            addFavorite();

                            emptyView.setVisibility(View.GONE);

                        } else {
                            // An empty response leaves any earlier adapter in place and only shows
                            // the empty view.
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    }
                }

                @Override
                public void onStart() {
                    if (getActivity() != null) {
                        radioList.clear();
                        setLoading(true);
                    }
                }

            });

            radioTask.execute("https://radio-api.example/myfmradio/nepalifmradio/services/api.php?get_recent_radio&api_key=YOUR_API_KEY");

            // The no-network view hides as soon as the request starts, before any result arrives.
            noNetworkView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
            setLoading(false);
        }
    }

    /**
     * Switches between the loading state (refresh spinner on, content hidden, shimmer running) and
     * the content state; loading, refresh, the no-network path and onDestroy all go through it.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            swipeRefreshLayout.setRefreshing(true);
            contentLayout.setVisibility(View.GONE);
            shimmerContainer.setVisibility(View.VISIBLE);
            shimmerContainer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            contentLayout.setVisibility(View.VISIBLE);
            shimmerContainer.setVisibility(View.GONE);
            shimmerContainer.stopShimmer();
        }
    }

    /**
     * Binds the overflow menu to the current adapterRadio, so it needs an adapter to exist and
     * must run again for each new one.
     */
    public void addFavorite() {

        adapterRadio.setOnItemOverflowClickListener(new AdapterRadio.OnItemClickListener() {

            @Override
            public void onItemClick(View view, ItemRadio radio, int pos) {

                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {

                            case R.id.menu_context_favorite:

                                // The title was set when the popup opened, from whether this
                                // station already had a favorites row at that moment.
                                if (favoriteActionTitle.equals(getString(R.string.option_set_favorite))) {

                                    databaseHandler.AddtoFavorite(new ItemRadio(radio.getRadio_id(), radio.getRadio_name(), radio.getRadio_image(),
                                            radio.getRadio_url(), radio.getCategory_name()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();

                                    ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(0));

                                } else if (favoriteActionTitle.equals(getString(R.string.option_unset_favorite))) {

                                    databaseHandler.RemoveFav(new ItemRadio(radio.getRadio_id()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();

                                    ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(0));

                                }

                                // Signals the favorites fragment after either branch so it can
                                // reload its data.
                                FragmentFavorite.dataChanged();

                                return true;

                            case R.id.menu_context_share:

                                // Html.fromHtml strips markup so the station name and share text
                                // go out as plain text.
                                String send_title = Html.fromHtml(radio.getRadio_name()).toString();
                                String send_body = Html.fromHtml(getResources().getString(R.string.share_content)).toString();

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                // The message is the station name, the share text and a store link
                                // built from this app's package name, separated by blank lines.
                                intent.putExtra(Intent.EXTRA_TEXT, "" + send_title + "\n\n" + send_body + "\n\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                                intent.setType("text/plain");
                                startActivity(intent);

                                return true;
                        }
                        return false;
                    }
                });

                // The favorite title is set just after show() in the same call, before the user
                // can tap an entry.
                popupMenu.show();

                // databaseHandler is first assigned here, so the favorite actions that use it run
                // only after a menu has opened.
                databaseHandler = new DatabaseHandler(getActivity());
                List<ItemRadio> favRow = databaseHandler.getFavRow(radio.getRadio_id());

                // With no favorites row for this id the entry offers to add; a row with the same
                // id makes it offer to remove.
                if (favRow.size() == 0) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                    favoriteActionTitle = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                } else {
                    if (favRow.get(0).getRadio_id().equals(radio.getRadio_id())) {
                        popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                        favoriteActionTitle = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                    }

                }
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing drops items other menus added, so only the search action menu shows for this
        // fragment.
        menu.clear();
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_radio, container, false);

        tools = new Tools(getActivity());
        // Each new view starts with an empty list that loads fill.
        radioList = new ArrayList<>();

        shimmerContainer = root_view.findViewById(R.id.shimmer_view_container);
        contentLayout = root_view.findViewById(R.id.lyt_content);

        swipeRefreshLayout = root_view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.colorPrimary);

        emptyView = root_view.findViewById(R.id.lyt_empty);
        noNetworkView = root_view.findViewById(R.id.lyt_no_network);
        emptyRetryButton = root_view.findViewById(R.id.btn_empty_retry);
        failedRetryButton = root_view.findViewById(R.id.btn_failed_retry);

        recyclerView = root_view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Handles the case where the visibility hint arrived before the view existed.
        if (userVisible && !dataLoaded) {
            loadRadios();
            dataLoaded = true;
        }

        emptyRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadRadios(FragmentRadio.this);
            }
        });

        failedRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadRadios(FragmentRadio.this);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The loading state shows at once; the reload itself waits
                // Constant.DELAY_REFRESH_MEDIUM on the main thread's handler.
                setLoading(true);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        reloadRadios(FragmentRadio.this);
                        // no adapter exists yet if no list has been loaded so far
                        if (adapterRadio != null) {
                            // The reload has only just started here, so these notifications reach
                            // the adapter from the earlier load; new results arrive later through
                            // the adapter made in onEnd.
                            adapterRadio.notifyDataSetChanged();
                            adapterRadio.notifyItemRangeInserted(0, radioList.size());
                        }

                    }
                }, Constant.DELAY_REFRESH_MEDIUM);

            }
        });

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);

        return root_view;
    }

    @Override
    public void onDestroy() {
        // Ends the loading state and stops the shimmer animation as the fragment goes away.
        setLoading(false);
        shimmerContainer.stopShimmer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {

            // Uses the parent fragment's manager, so this fragment must sit inside another
            // fragment. The parent is hidden rather than removed, so it reappears with its state
            // when the search is popped.
            FragmentManager fragmentManager = getParentFragment().getFragmentManager();
            Fragment fragment = new FragmentSearch();

            Slide slideInTransition = new Slide(Gravity.BOTTOM);
            fragment.setEnterTransition(slideInTransition);

            Slide slideOutTransition = new Slide(Gravity.TOP);
            fragment.setExitTransition(slideOutTransition);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.hide(getParentFragment());
            // The search string serves both as the fragment tag and as the back stack name.
            fragmentTransaction.add(R.id.fragment_container, fragment, getString(R.string.menu_search));
            fragmentTransaction.addToBackStack(getString(R.string.menu_search));
            fragmentTransaction.commit();

            return true;
        }

        if (item.getItemId() == R.id.search) {
            ((MainActivity) getActivity()).openTimeDialog();
        }

        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        userVisible = isFragmentVisible;

        // load once, as soon as the fragment is both attached and visible
        if (isFragmentVisible && isAdded() && !dataLoaded) {
            loadRadios();
            dataLoaded = true;
        }
        super.setUserVisibleHint(isFragmentVisible);
    }
}
