package app.fragment.listeners;

import android.view.View;

import np.com.pacificregmi.all.nepali.fm.radio.fragments.FragmentCategoryDetail;

/**
 * Refreshes FragmentCategoryDetail on click.
 */
public class CategoryDetailEmptyRetryClickListener implements View.OnClickListener {
    public final FragmentCategoryDetail detail;

    public CategoryDetailEmptyRetryClickListener(FragmentCategoryDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        // This goes through the static FragmentCategoryDetail.refresh, the same action as the
        // failed-retry listener.
        FragmentCategoryDetail.refresh(detail);
    }
}
