package app.fragment.listeners;

import android.net.Uri;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentSearch;

/**
 * Runs the search request for the given query.
 */
public class SearchRunnable implements Runnable {

    public final FragmentSearch search;
    public final String query;

    public SearchRunnable(FragmentSearch search, String query) {
        this.search = search;
        this.query = query;
    }

    @Override
    public void run() {
        // SearchTask is an inner class, so it is created on this fragment instance. Each run
        // starts a new request. The query is percent-encoded, so spaces and reserved characters
        // such as '&' stay part of the search value.
        search.new SearchTask().execute("https://radio-api.example/myfmradio/nepalifmradio/services/api.php?search="
                + Uri.encode(query) + "&api_key=YOUR_API_KEY");
    }
}
