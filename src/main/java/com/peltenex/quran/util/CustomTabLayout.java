/*
 * A TabLayout that rebuilds its tabs after being linked to a ViewPager so that each tab label uses
 * the Hind Siliguri typeface from FontCache. The typeface is loaded by every constructor before
 * any setup call.
 */
package com.peltenex.quran.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {



    /**
     * This stays null when FontCache returns no font, and in that case the tabs keep the default
     * styling.
     */
    private Typeface typeface;

    public CustomTabLayout(Context context) {
        super(context);
        loadTypeface(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTypeface(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadTypeface(context);
    }

    private void loadTypeface(Context context) {
        FontCache fontCache =  FontCache.getInstance(context);
        typeface = fontCache.getHindSiliguriFont();
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        // The pager must already have an adapter. The tabs created by super are removed and
        // recreated from the adapter's page titles so that each one's label view can be reached by
        // index. The code expects child 0 of the layout to hold the tab views and child 1 of each
        // tab view to be an AppCompatTextView.
        super.setupWithViewPager(viewPager);
        if (typeface != null) {
            removeAllTabs();
            ViewGroup tabLayout = (ViewGroup) getChildAt(0);
            PagerAdapter adapter = viewPager.getAdapter();
            for (int i = 0, count = adapter.getCount(); i < count; i++) {
                Tab tab = newTab();
                tab.setText(adapter.getPageTitle(i));
                addTab(tab);
                ViewGroup tabView = (ViewGroup) tabLayout.getChildAt(i);
                AppCompatTextView textView = (AppCompatTextView) tabView.getChildAt(1);
                textView.setTypeface(typeface, Typeface.NORMAL);
            }
        }
    }
}
