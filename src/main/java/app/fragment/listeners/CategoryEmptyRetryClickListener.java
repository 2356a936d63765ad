package app.fragment.listeners;

import android.view.View;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategory;

/**
 * Refreshes FragmentCategory on click.
 */
public class CategoryHeaderClickListener implements View.OnClickListener {
    public final FragmentCategory category;

    public CategoryHeaderClickListener(FragmentCategory category) {
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        // This goes through the static FragmentCategory.refresh, the same path the footer listener
        // uses.
        FragmentCategory.refresh(category);
    }
}
