package app.fragment.listeners;

import android.view.View;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategory;

/**
 * Refreshes FragmentCategory on click.
 */
public class CategoryEmptyRetryClickListener implements View.OnClickListener {
    public final FragmentCategory category;

    public CategoryEmptyRetryClickListener(FragmentCategory category) {
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        // This goes through the static FragmentCategory.refresh, the same path the failed-retry
        // listener uses.
        FragmentCategory.refresh(category);
    }
}
