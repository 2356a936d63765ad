/*
 * Drives MainActivity under Robolectric through its browsing screens and checks station order,
 * category contents, search, favourites, and the offline, empty and failed-load views. Each test
 * launches the activity itself. Helpers find fragments through the fragment managers, read station
 * names off laid-out rows, and poll with await because loads finish asynchronously. The backend's
 * data is switched with the backend.data system property: noData points it at empty files, a path
 * that does not exist leads to the no-network view, and tearDown clears it so no test reads
 * another's files.
 */
package np.com.pacificregmi.all.nepali.fm.radio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategory;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategoryDetail;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentFavorite;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentRadio;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentSearch;
import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentTabLayout;
import np.com.pacificregmi.all.nepali.fm.radio.models.ItemRadio;
import np.com.pacificregmi.all.nepali.fm.radio.services.RadioPlayerService;

/** Browsing from launch: Recent, Categories and their stations, Search, Favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class BrowseTest {

    /**
     * Holds the empty JSON files that noData writes; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity activity;

    @Before
    public void setUp() {
        Host.reset();
    }

    /**
     * Clears any data path a test set, so the next test does not read this test's files.
     */
    @After
    public void tearDown() {
        System.clearProperty("backend.data");
    }

    @Test
    public void recentListsStationsNewestFirst() {
        // Seven rows load; the first and seventh names pin the newest-first order.
        FragmentRadio radio = recent();
        assertEquals("Sagarmatha Online Radio", names(radio.recyclerView).get(0));
        assertEquals("Himal Tarang FM", names(radio.recyclerView).get(6));
    }

    @Test
    public void categoryTapOpensItsStations() {
        launch();
        // Each category cell shows its name and then a count label; the counts 2 + 2 + 2 + 1 give
        // 7, matching the seven Recent rows.
        assertEquals(List.of("Kathmandu Valley", "2 Stations", "Gandaki", "2 Stations", "Koshi", "2 Stations",
                "Online Radio", "1 Stations"), Host.texts(grid().recyclerView));
        // Index 1 is the second cell, Gandaki, whose name replaces the app name as the action bar
        // title.
        FragmentCategoryDetail detail = openCategory(1);
        assertEquals("Gandaki", activity.getSupportActionBar().getTitle());
        assertEquals(List.of("Phewa Lahar FM", "Machhapuchhre Awaj"), names(detail.recyclerView));
    }

    @Test
    public void searchListsMatchesAndTapPlays() {
        FragmentSearch search = openSearch(0);
        // Submitting the query starts an asynchronous load, so the next line polls until exactly
        // one row is shown.
        search.searchView.setQuery("koshi", true);
        await(() -> names(search.recyclerView).equals(List.of("Koshi Geet FM")));
        tapPlays(search.recyclerView, "Koshi Geet FM");
    }

    @Test
    public void favouritesTabShowsFavouriteAndTapPlays() {
        // Row 2 of Recent is the station the Favourites check expects, and the popup's favourite
        // action adds it.
        popup(recent().recyclerView, 2).getMenu().performIdentifierAction(R.id.menu_context_favorite, 0);
        // Tab 2 is Favourites; its fragment is read through the static fragmentFavorite field, not
        // through a fragment manager.
        tabs().tabLayout.getTabAt(2).view.performClick();
        await(() -> names(FragmentFavorite.fragmentFavorite.recyclerView).equals(List.of("Koshi Geet FM")));
        tapPlays(FragmentFavorite.fragmentFavorite.recyclerView, "Koshi Geet FM");
    }

    @Test
    public void recentOfflineShowsNoNetworkViewAndLoadsNothingUntilRetry() throws Exception {
        // Saves the live network info so it can be restored, then reports that no network is
        // active.
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        FragmentRadio radio = (FragmentRadio) tabs().getChildFragmentManager().getFragments().get(0);
        Host.idle();
        assertEquals(View.VISIBLE, radio.noNetworkView.getVisibility());
        // With no network the fragment never starts its load task, so radioTask stays null.
        assertNull(radio.radioTask);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network before the tap lets the retry load all seven stations and hide the
        // no-network view.
        radio.failedRetryButton.performClick();
        await(() -> names(radio.recyclerView).size() == 7 && radio.noNetworkView.getVisibility() == View.GONE);
        // A swipe refresh while offline ends its loading state at the no-network view.
        shadowOf(cm).setActiveNetworkInfo(null);
        swipe(radio.swipeRefreshLayout);
        assertEquals(View.VISIBLE, radio.noNetworkView.getVisibility());
        // Neither the shimmer placeholder nor the refresh spinner is left showing.
        assertEquals(View.GONE, radio.shimmerContainer.getVisibility());
        assertFalse(radio.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void recentSwipeRefreshReloadsEmptyAnswerToEmptyViewAndRetryReloads() throws Exception {
        FragmentRadio radio = recent();
        // With empty station and category files the reload returns nothing, which shows emptyView
        // instead of rows.
        noData();
        swipe(radio.swipeRefreshLayout);
        await(() -> radio.emptyView.getVisibility() == View.VISIBLE);
        // Clearing the property before the retry makes the button's reload read the normal data
        // again.
        System.clearProperty("backend.data");
        radio.emptyRetryButton.performClick();
        await(() -> names(radio.recyclerView).size() == 7 && radio.emptyView.getVisibility() == View.GONE);
    }

    @Test
    public void recentPopupAddsRemovesFavouriteAndShares() {
        // The list is taken first, and then the Categories tab is selected; the Recent rows still
        // answer taps, and their favourite changes still reach the Favourites list.
        RecyclerView list = recent().recyclerView;
        tabs().tabLayout.getTabAt(1).view.performClick();
        popupsAddRemoveShare(list, "Sagarmatha Online Radio");
    }

    @Test
    public void categoryDetailPopupAddsRemovesFavouriteAndShares() {
        launch();
        // Category 0 is Kathmandu Valley, whose first row is Himal Tarang FM, also the seventh
        // Recent station.
        popupsAddRemoveShare(openCategory(0).recyclerView, "Himal Tarang FM");
    }

    @Test
    public void categoryDetailSearchFiltersAndBackShowsTabsWithTitle() {
        launch();
        FragmentCategoryDetail detail = openCategory(0);
        // Passing false only sets the text; the detail list filters as the text changes, which
        // leaves one match.
        detail.searchView.setQuery("bagmati", false);
        await(() -> names(detail.recyclerView).equals(List.of("Bagmati Sur FM")));
        // Back pops the detail screen, shows the tabs again and puts the app name back as the
        // title.
        activity.onBackPressed();
        await(() -> !tabs().isHidden() && find(FragmentCategoryDetail.class) == null);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void categoryDetailEmptyThenBackendErrorShowsNoNetworkViewThenRetryLoads() throws Exception {
        launch();
        // Opens the grid while the normal data is in place, so its four cells exist before the
        // empty data is set.
        grid();
        noData();
        FragmentCategoryDetail detail = openCategory(2);
        await(() -> detail.emptyView.getVisibility() == View.VISIBLE);
        // A folder that does not exist makes the retry fail to read data, and this screen shows
        // that failure as the no-network view.
        System.setProperty("backend.data", folder.getRoot() + "/missing");
        detail.emptyRetryButton.performClick();
        // Advances the main looper's clock by 1.5 s so that delayed work queued by the retry runs
        // before polling.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> detail.noNetworkView.getVisibility() == View.VISIBLE);
        System.clearProperty("backend.data");
        detail.failedRetryButton.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Category 2, Koshi, then lists its two stations.
        await(() -> names(detail.recyclerView).equals(List.of("Koshi Geet FM", "Kanchan Sandesh FM")));
    }

    @Test
    public void searchFromCategoriesWithoutMatchShowsNoResultView() {
        FragmentSearch search = openSearch(1);
        // Sent unencoded, the '&' would end the search value at "Sur ", which a station matches.
        search.searchView.setQuery("Sur & Geet", true);
        // Both checks are needed: the no-result view is visible and the progress bar has gone, so
        // the search has finished.
        await(() -> search.noResultView.getVisibility() == View.VISIBLE && search.progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void playerStarAddsAndRemovesFavourite() {
        recent();
        tabs().tabLayout.getTabAt(1).view.performClick();
        // The player's star marks the first Recent station, even though no station was tapped; a
        // second tap removes it.
        activity.findViewById(R.id.img_favorite).performClick();
        await(() -> favourites().equals(List.of("Sagarmatha Online Radio")));
        activity.findViewById(R.id.img_favorite).performClick();
        await(() -> favourites().isEmpty());
    }

    /** Add, then remove (now offered), each reaching the Favourites tab; then share. */
    private void popupsAddRemoveShare(RecyclerView list, String name) {
        // A station that is not yet a favourite offers the set-favourite title as the popup's
        // first item.
        PopupMenu add = popup(list, 0);
        assertEquals(activity.getString(R.string.option_set_favorite), add.getMenu().getItem(0).getTitle());
        add.getMenu().performIdentifierAction(R.id.menu_context_favorite, 0);
        assertEquals(activity.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        await(() -> favourites().equals(List.of(name)));
        // A new popup is opened after adding, because each popup's title is set when it opens.
        PopupMenu remove = popup(list, 0);
        assertEquals(activity.getString(R.string.option_unset_favorite), remove.getMenu().getItem(0).getTitle());
        remove.getMenu().performIdentifierAction(R.id.menu_context_favorite, 0);
        await(() -> favourites().isEmpty());
        popup(list, 0).getMenu().performIdentifierAction(R.id.menu_context_share, 0);
        // Share starts an ACTION_SEND activity whose text begins with the station name and ends
        // with a store link for this package.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(name) && text.endsWith("details?id=" + activity.getPackageName()));
    }

    private void tapPlays(RecyclerView list, String name) {
        // The tap target is the row's relativeLayout, not the row itself.
        list.getChildAt(0).findViewById(R.id.relativeLayout).performClick();
        // Playing starts RadioPlayerService; once the service exists, its static playingRadio
        // names the station.
        await(() -> Host.service(RadioPlayerService.class) != null);
        assertEquals(name, RadioPlayerService.playingRadio.getRadio_name());
    }

    private static void await(BooleanSupplier condition) {
        // Host.await polls for up to 20,000 ms, and a false result fails the test.
        assertTrue(Host.await(condition, 20000));
    }

    private void launch() {
        // setup takes the activity through create, start and resume to visible; the instance is
        // kept for the helpers.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private FragmentTabLayout tabs() {
        return find(FragmentTabLayout.class);
    }

    private FragmentRadio recent() {
        launch();
        // Page 0 of the tab fragment's child manager is Recent; waiting for seven rows makes sure
        // the list has loaded.
        FragmentRadio radio = (FragmentRadio) tabs().getChildFragmentManager().getFragments().get(0);
        await(() -> names(radio.recyclerView).size() == 7);
        return radio;
    }

    private FragmentCategory grid() {
        tabs().tabLayout.getTabAt(1).view.performClick();
        // Child fragment 1 is the categories grid once its tab is selected; four cells mean every
        // category has loaded.
        FragmentCategory category = (FragmentCategory) tabs().getChildFragmentManager().getFragments().get(1);
        await(() -> category.recyclerView.getChildCount() == 4);
        return category;
    }

    private FragmentCategoryDetail openCategory(int index) {
        ((ViewGroup) grid().recyclerView.getChildAt(index)).getChildAt(0).performClick();
        // Runs queued main-looper work, including the fragment transaction, before the detail
        // fragment is looked up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        FragmentCategoryDetail detail = find(FragmentCategoryDetail.class);
        // Waits for either rows or a hidden shimmer, so a category that loads empty also ends the
        // wait.
        await(() -> detail.recyclerView.getChildCount() > 0 || detail.shimmerView.getVisibility() == View.GONE);
        return detail;
    }

    /** The search action of the Recent (0) or Categories (1) tab. */
    private FragmentSearch openSearch(int tab) {
        recent();
        // The search item sits in the tab fragment's own toolbar, so the tab is selected and the
        // looper idled first.
        tabs().tabLayout.getTabAt(tab).view.performClick();
        Host.idle();
        tabs().toolbar.findViewById(R.id.search).performClick();
        await(() -> find(FragmentSearch.class) != null);
        return find(FragmentSearch.class);
    }

    private <T> T find(Class<T> cls) {
        // Looks only at the activity's top-level fragments and returns the first of the class, or
        // null when none is attached.
        return activity.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).map(cls::cast)
                .findFirst().orElse(null);
    }

    private static PopupMenu popup(RecyclerView list, int row) {
        // The overflow icon opens the row's PopupMenu, and Robolectric keeps the most recently
        // shown one.
        list.getChildAt(row).findViewById(R.id.overflow).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static List<String> names(RecyclerView list) {
        // Reads only rows the RecyclerView has laid out; the tall w360dp-h1400dp screen lets all
        // seven stations be laid out.
        return IntStream.range(0, list.getChildCount()).mapToObj(i -> list.getChildAt(i).findViewById(R.id.row_label))
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    /** The Favourites tab's stations (its page may be hidden under a detail screen). */
    private static List<String> favourites() {
        // Reads the adapter's data rather than views, so it works while the Favourites page is off
        // screen.
        return FragmentFavorite.fragmentFavorite.adapterRadio.radios.stream().map(ItemRadio::getRadio_name)
                .collect(Collectors.toList());
    }

    /** Points the backend at data with no stations and no categories. */
    private void noData() throws Exception {
        // newFile fails if the file already exists, so noData can run only once in a test.
        Files.writeString(folder.newFile("stations.json").toPath(), "[]");
        Files.writeString(folder.newFile("categories.json").toPath(), "[]");
        System.setProperty("backend.data", folder.getRoot().getPath());
    }

    /**
     * A finger drawn down the list. Robolectric draws no frames, so the spinner's animation end,
     * where the layout calls its refresh listener, is called as drawing would; then the delay runs.
     */
    private static void swipe(ViewGroup layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp; the short move starts the drag, the long move to y 600
        // pulls the spinner down, and the up event releases it.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 40, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // View.onAnimationEnd is protected, so reflection calls it on child 1, the spinner named
        // in the comment above.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(layout.getChildAt(1));
        // Two seconds let the refresh's delayed work run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
