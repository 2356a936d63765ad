package app.fragment.listeners;

import android.view.View;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategoryDetail;

/**
 * Loads the radios when the network is available, otherwise shows the no-network view.
 */
public class CategoryDetailLoadRunnable implements Runnable {
    public final FragmentCategoryDetail detail;

    public CategoryDetailLoadRunnable(FragmentCategoryDetail detail) {
        this.detail = detail;
    }

    @Override
    public void run() {
        // Network is checked when the runnable runs, not when it is posted.
        if (detail.tools.isNetworkAvailable()) {
            detail.loadRadios();
        } else {
            // Loading is cleared before the no-network view appears, so the loading state does not
            // stay on.
            detail.setLoading(false);
            detail.noNetworkView.setVisibility(View.VISIBLE);
        }
    }
}
