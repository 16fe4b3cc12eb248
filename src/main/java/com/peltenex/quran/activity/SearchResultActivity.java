/*
 * Hosts a search-result list and shows a progress overlay until the list has loaded. The
 * "search_on" extra picks the fragment: "tafsir" gets TafsirSearchResultFragment, and any other
 * value gets SearchResultFragment. Either fragment receives the full extras bundle and a
 * LoadListener whose onLoaded hides the overlay. A local "changeTheme" broadcast recreates the
 * screen.
 */
package com.peltenex.quran.activity;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peltenex.quran.R;
import com.peltenex.quran.dialog.SearchResultFragment;
import com.peltenex.quran.dialog.TafsirSearchResultFragment;
import com.peltenex.quran.listener.LoadListener;

public class SearchResultActivity extends BaseActivity {

    RelativeLayout progressLayout;

    /**
     * Recreation reruns onCreate, so the overlay shows again and a fresh result fragment replaces
     * the old one.
     */
    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("changeTheme")) {
                recreate();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("changeTheme"));

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressLayout = findViewById(R.id.rlProgressBar);
        // The overlay stays visible until the fragment calls onLoaded; nothing else hides it.
        progressLayout.setVisibility(View.VISIBLE);

        Bundle bundle = getIntent().getExtras();

        // The extras and their "search_on" value must both be present. The comparison is exact and
        // case-sensitive.
        if (bundle.getString("search_on").equals("tafsir")) {
            // This is the platform FragmentManager, so both fragment classes are platform
            // fragments, not AndroidX ones.
            FragmentManager fragmentManager = this.getFragmentManager();
            TafsirSearchResultFragment searchFragment = TafsirSearchResultFragment.newInstance(bundle, new LoadListener() {
                @Override
                public void onLoaded() {
                    progressLayout.setVisibility(View.GONE);
                }
            });
            // Replacing rather than adding keeps a single result fragment in main_container. The
            // class's simple name serves as its tag.
            fragmentManager.beginTransaction().replace(R.id.main_container, searchFragment, TafsirSearchResultFragment.class.getSimpleName()).commit();
        } else {
            FragmentManager fragmentManager = this.getFragmentManager();
            SearchResultFragment searchFragment = SearchResultFragment.newInstance(bundle, new LoadListener() {
                @Override
                public void onLoaded() {
                    progressLayout.setVisibility(View.GONE);
                }
            });
            fragmentManager.beginTransaction().replace(R.id.main_container, searchFragment, SearchResultFragment.class.getSimpleName()).commit();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen.
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
