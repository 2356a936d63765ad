package app.fragment.listeners;

import android.view.View;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategoryDetail;

/**
 * Refreshes FragmentCategoryDetail on click.
 */
public class CategoryDetailFailedRetryClickListener implements View.OnClickListener {
    public final FragmentCategoryDetail detail;

    public CategoryDetailFailedRetryClickListener(FragmentCategoryDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // Failed-retry clicks trigger the same refresh as the empty-retry listener, through the
        // static FragmentCategoryDetail.refresh.
        FragmentCategoryDetail.refresh(detail);
    }
}
