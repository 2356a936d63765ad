package app.fragment.listeners;

import android.view.View;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategory;

/**
 * Refreshes FragmentCategory on click.
 */
public class CategoryFooterClickListener implements View.OnClickListener {
    public final FragmentCategory category;

    public CategoryFooterClickListener(FragmentCategory category) {
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        // Footer clicks trigger the same refresh as header clicks, through the static
        // FragmentCategory.refresh.
        FragmentCategory.refresh(category);
    }
}
