package app.fragment.listeners;

import android.view.View;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategoryDetail;

/**
 * Refreshes FragmentCategoryDetail on click.
 */
public class CategoryDetailFooterClickListener implements View.OnClickListener {
    public final FragmentCategoryDetail detail;

    public CategoryDetailFooterClickListener(FragmentCategoryDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // Footer clicks trigger the same refresh as the detail click listener, through the static
        // FragmentCategoryDetail.refresh.
        FragmentCategoryDetail.refresh(detail);
    }
}
