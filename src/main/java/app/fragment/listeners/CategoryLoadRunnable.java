package app.fragment.listeners;

import android.view.View;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategory;

/**
 * Loads the categories when the network is available, otherwise shows the no-network view.
 */
public class CategoryLoadRunnable implements Runnable {
    public final FragmentCategory category;

    public CategoryLoadRunnable(FragmentCategory category) {
        this.category = category;
    }

    @Override
    public void run() {
        // Network is checked when the runnable runs, not when it is posted.
        if (category.tools.isNetworkAvailable()) {
            category.loadCategories();
        } else {
            // Loading is cleared before the no-network view appears, so the loading state does not
            // stay on.
            category.setLoading(false);
            category.noNetworkView.setVisibility(View.VISIBLE);
        }
    }
}
