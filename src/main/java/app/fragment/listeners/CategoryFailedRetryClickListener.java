package app.fragment.listeners;

import android.view.View;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategory;

/**
 * Refreshes FragmentCategory on click.
 */
public class CategoryFailedRetryClickListener implements View.OnClickListener {
    public final FragmentCategory category;

    public CategoryFailedRetryClickListener(FragmentCategory category) {
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        // Failed-retry clicks trigger the same refresh as empty-retry clicks, through the static
        // FragmentCategory.refresh.
        FragmentCategory.refresh(category);
    }
}
