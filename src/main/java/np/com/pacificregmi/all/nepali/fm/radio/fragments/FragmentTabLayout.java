package np.com.pacificregmi.all.nepali.fm.radio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import np.com.pacificregmi.all.nepali.fm.radio.R;
import np.com.pacificregmi.all.nepali.fm.radio.activities.MainActivity;

/**
 * The home screen: its own toolbar over the Recent, Categories and Favourites tabs. The tabs live
 * in this fragment's child manager, so they reach this screen through getParentFragment().
 */
public class FragmentTabLayout extends Fragment {

    public MainActivity mainActivity;
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * BEHAVIOR_SET_USER_VISIBLE_HINT makes the pager call setUserVisibleHint, which FragmentRadio
     * loads on, and hides the menus of the tabs not shown.
     */
    public class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentRadio();
                case 1:
                    return new FragmentCategory();
                default:
                    return new FragmentFavorite();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.drawer_recent);
                case 1:
                    return getString(R.string.tab_category);
                default:
                    return getString(R.string.tab_favorite);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_layout, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        mainActivity.setSupportActionBar(toolbar);

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabAdapter(getChildFragmentManager()));
        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity.setupNavigationDrawer(toolbar);
    }

    /**
     * A screen opened over this one (search, category detail) takes the action bar; when it is
     * popped, this toolbar takes it back so the tabs' menus show again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mainActivity.setSupportActionBar(toolbar);
            mainActivity.setupNavigationDrawer(toolbar);
        }
    }
}
