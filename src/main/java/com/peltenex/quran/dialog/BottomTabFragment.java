/*
 * Hosts five pages in a ViewPager whose tabs show icons only. Selecting a tab tints its icon with
 * the theme title color, tints the left tab with the subtitle color, switches the page and sets
 * the action bar title. String events on EventBus switch pages from elsewhere. tabLayout and
 * viewPager are static and are replaced on each onCreateView.
 */
package com.peltenex.quran.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.peltenex.quran.R;
import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.data.DriveBackupHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BottomTabFragment extends Fragment {

    /**
     * Static so other code can reach the current tabs and pager; each onCreateView replaces both.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * The order matches the TabPagerAdapter positions, and the array length sets the page count.
     */
    private final int[] tabIcons = {
            R.drawable.ic_home_bottom,
            R.drawable.ic_memo_bottom,
            R.drawable.ic_subject_wise,
            R.drawable.ic_bookmark_bottom,
            R.drawable.ic_pin_bottom


    };
    int titleColor;
    int subTitleColor;

    public BottomTabFragment() {
        // Constructor is required
    }

    /**
     * Needs the five tabs that setupWithViewPager creates from the adapter, so it must run after
     * that call. Tab 0 starts in the selected color and the rest in the subtitle color.
     */
    private void setupTabs() {
        // create and setup Tabs
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(3).setIcon(tabIcons[3]);
        tabLayout.getTabAt(4).setIcon(tabIcons[4]);

        tabLayout.getTabAt(0).getIcon().setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(subTitleColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(subTitleColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(3).getIcon().setColorFilter(subTitleColor, PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(4).getIcon().setColorFilter(subTitleColor, PorterDuff.Mode.SRC_IN);


        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                tab.getIcon().setColorFilter(subTitleColor, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                tab.getIcon().setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);

                int tab_pos = tab.getPosition();
                viewPager.setCurrentItem(tab_pos);
                // With five pages, an offscreen limit of 4 keeps every other page alive, so
                // switching tabs does not rebuild pages.
                viewPager.setOffscreenPageLimit(4);

                // Each position sets its own title string. The host must be a MainActivity with a
                // support action bar.
                if (tab_pos == 0) {
                    String title = getResources().getString(R.string.surah_screen);
                    MainActivity mact = (MainActivity) getActivity();
                    final ActionBar actionBar = mact.getSupportActionBar();
                    actionBar.setTitle(title);
                } else if (tab_pos == 1) {
                    String dynamicTitle = getResources().getString(R.string.memorization);
                    MainActivity mact = (MainActivity) getActivity();
                    final ActionBar actionBar = mact.getSupportActionBar();
                    actionBar.setTitle(dynamicTitle);
                } else if (tab_pos == 2) {
                    String dynamicTitle = getResources().getString(R.string.category_title);
                    MainActivity mact = (MainActivity) getActivity();
                    final ActionBar actionBar = mact.getSupportActionBar();
                    actionBar.setTitle(dynamicTitle);
                } else if (tab_pos == 3) {
                    String dynamicTitle = getResources().getString(R.string.book_mark_title);
                    MainActivity mact = (MainActivity) getActivity();
                    final ActionBar actionBar = mact.getSupportActionBar();
                    actionBar.setTitle(dynamicTitle);
                } else if (tab_pos == 4) {
                    String dynamicTitle = getResources().getString(R.string.ayat_pin_title);
                    MainActivity mact = (MainActivity) getActivity();
                    final ActionBar actionBar = mact.getSupportActionBar();
                    actionBar.setTitle(dynamicTitle);
                }
            }

        });
    }

    /**
     * Registered from attach to detach, so onEvent receives String events on the default bus.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.bottom_tab_layout, viewGroup, false);

        // resolveAttribute with resolveRefs true follows references, and data is then read as the
        // color value. The same TypedValue is reused for both lookups.
        TypedValue typedValue = new TypedValue();

        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.textTitleColor, typedValue, true);
        titleColor = typedValue.data;

        theme.resolveAttribute(R.attr.subTitleColor, typedValue, true);
        subTitleColor = typedValue.data;

        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);

        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The adapter is set before setupWithViewPager, so the tabs are created from its getCount.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();

        return view;
    }

    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * "back_from_ayah_screen" moves to page 2 and posts FROM_BACK, which BookmarkFragment handles
     * as an upload. "goto_memorization" moves to page 1. Any other string does nothing.
     */
    @Subscribe
    public void onEvent(String event) {
        switch (event) {
            case "back_from_ayah_screen":
                if (viewPager != null) {
                    viewPager.setCurrentItem(2);
                    EventBus.getDefault().post(DriveBackupHelper.FROM_BACK);
                }
                break;
            case "goto_memorization":
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when it holds no fragment for a position yet.
     */
    private class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int i) {
            // Positions 0 to 4 map to the five pages; any other position returns null.
            if (i == 0) {
                return new MainTabsFragment();
            }

            if (i == 1) {
                return new MemorizationFragment();
            } else if (i == 2) {
                return new SubjectWiseFragment();
            } else if (i == 3) {
                return new BookmarkFragment();
            } else if (i != 4) {
                return null;
            } else {
                return new ManualPinFragment();
            }
        }

        public int getCount() {
            return tabIcons.length;
        }

        /**
         * A null title leaves the tabs without text, so only the icons set in setupTabs show.
         */
        public CharSequence getPageTitle(int position) {

            return null;
        }
    }
}
