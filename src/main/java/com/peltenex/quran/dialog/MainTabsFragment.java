/*
 * Hosts a four-tab strip (surah, para, page, hijb) and swaps a child fragment into R.id.container
 * whenever a tab is selected. onCreateView builds the tabs once, shows position 0 directly, then
 * attaches the selection listener so later taps call showTab with the tab's position. The fragment
 * is registered on the default EventBus from onAttach to onDetach. While registered, a
 * "back_from_ayah_screen" string event switches the child to the page list and posts
 * DriveBackupHelper.FROM_BACK onward. The tab strip is kept in a static field, so it refers to the
 * strip of whichever instance inflated last.
 */
package com.peltenex.quran.dialog;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.peltenex.quran.R;
import com.peltenex.quran.data.DriveBackupHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainTabsFragment extends Fragment {

    /**
     * Builds a fresh child fragment for the position and replaces whatever sits in R.id.container
     * under the tag "detailFragment", with a cross-fade. Because the child fragment manager is
     * used, these list fragments are managed by this fragment rather than by the activity.
     */
    private void showTab(int tabPosition) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.cross_fade_in,
                R.anim.cross_fade_out);
        Fragment detailFragment;
        // Positions 1–3 pass a grouping key to DivisionListFragment. Any other position except 0 falls
        // back to "juz".
        switch (tabPosition) {
            case 1:
                detailFragment = DivisionListFragment.newInstance(getContext(), "juz");
                break;
            case 2:
                detailFragment = DivisionListFragment.newInstance(getContext(), "page");
                break;
            case 3:
                detailFragment = DivisionListFragment.newInstance(getContext(), "hijb");
                break;
            // Position 0 is the only tab not backed by DivisionListFragment.
            case 0:
                detailFragment = new SurahFragment();
                break;
            default:
                detailFragment = DivisionListFragment
                        .newInstance(getContext(), "juz");
                break;
        }
        fragmentTransaction.replace(R.id.container, detailFragment,
                "detailFragment");
        // commit() schedules the replace rather than running it at once, so the new child appears
        // on a later pass of the main thread.
        fragmentTransaction.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pairs with unregister in onDetach; between the two, onEvent can be called even while no
        // view exists.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    public static TabLayout tabLayout;
    View rootView;
    public MainTabsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in rootView and returned unchanged on later calls, so tabs
        // and listeners are added only once per instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.tab_layout, container, false);

        tabLayout = rootView.findViewById(R.id.tabs);
        PreferenceManager.
                getDefaultSharedPreferences(getActivity());

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.surah)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.para)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.page)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.hijb)));

        // Called directly because the selection listener is attached below, after addTab has
        // already selected the first tab without any listener to notice.
        showTab(0);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }
        });


        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Inflating with a null parent gives each tab its own TextView, since one view cannot
            // sit in several parents.
            TextView tv = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.tab_layout_title, null);
            tabLayout.getTabAt(i).setCustomView(tv);
        }

        return rootView;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(String event) {
        if (event.equals("back_from_ayah_screen")) {
            if (tabLayout != null) {
                showTab(2);
                EventBus.getDefault().post(DriveBackupHelper.FROM_BACK);
            }
        }
    }
}
