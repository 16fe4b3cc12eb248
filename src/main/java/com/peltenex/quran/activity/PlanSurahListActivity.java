/*
 * Lists the surahs covered by a reading plan and opens one for reading. onCreate reads the
 * ReadingPlan from the "PLAN" extra, builds one PlanSurah for each surah number in the plan's
 * range, and hands that list to PlanSurahAdapter. A tap sends the chosen surah and the plan to
 * PlanSingleAyahActivity with request code 1. On return, the adapter is told to redraw its rows. A
 * local "changeTheme" broadcast recreates the screen.
 */
package com.peltenex.quran.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.adapter.PlanSurahAdapter;
import com.peltenex.quran.data.PlanSurah;
import com.peltenex.quran.data.ReadingPlan;
import com.peltenex.quran.util.ThemeColors;
import com.peltenex.quran.util.ThemeStore;

import java.util.ArrayList;

public class PlanSurahListActivity extends BaseActivity {
    RecyclerView surahList;
    ReadingPlan plan;
    PlanSurahAdapter adapter;
    /**
     * Starts empty and is filled once by loadSurahs. Row positions index into this list.
     */
    ArrayList<PlanSurah> surahs = new ArrayList<>();

    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("changeTheme")) {
                recreate();
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold the row's Integer position; a missing tag would
            // throw when unboxed.
            int pos = (Integer) v.getTag();
            PlanSurah selected = surahs.get(pos);
            Intent startchildActivityIntent = new Intent(PlanSurahListActivity.this, PlanSingleAyahActivity.class);
            startchildActivityIntent.putExtra("PLAN_SURAH", selected);
            startchildActivityIntent.putExtra("PLAN", plan);
            // Request code 1 is the value onActivityResult checks before refreshing.
            startActivityForResult(startchildActivityIntent, 1);
        }
    };

    /**
     * Adds one entry for each surah from start to end inclusive, appending to the existing list.
     * For example, a plan from 2 to 4 yields surahs 2, 3 and 4 at positions 0, 1 and 2.
     */
    private void loadSurahs() {
        int start = this.plan.getStartSurah();
        int end = this.plan.getEndSurah();
        for (int i = start; i <= end; i++) {
            PlanSurah surah = new PlanSurah(App.getSurahName(i), this.plan.getId(), i);
            this.surahs.add(surah);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraws the rows whatever the result code, so returning with back also refreshes. The
        // surah list itself is not rebuilt.
        if (requestCode == 1) {
            if (this.adapter != null)
                this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_surah_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("changeTheme"));

        surahList = findViewById(R.id.rvPlanSurah);
        this.plan = ((ReadingPlan) getIntent().getSerializableExtra("PLAN"));

        // The plan extra must be present, because its name is read immediately.
        getSupportActionBar().setTitle(this.plan.getPlanName());

        // A theme value of zero or less gets the normal background colour, and any higher value
        // gets the clear one.
        if (ThemeStore.getTheme(this) <= 0)
            surahList.setBackgroundColor(ThemeColors.create(this).getBackgroundColor());
        else
            surahList.setBackgroundColor(ThemeColors.create(this).getClearBackgroundColor());

        // The list is filled before the adapter is built from it, so the adapter starts with every
        // row.
        loadSurahs();
        this.adapter = new PlanSurahAdapter(this, this.surahs, this.plan.getId());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        surahList.setLayoutManager(mLayoutManager);
        surahList.setNestedScrollingEnabled(false);
        surahList.setHasFixedSize(false);
        surahList.setItemAnimator(new DefaultItemAnimator());
        surahList.setAdapter(this.adapter);
        adapter.setOnItemClickListener(itemClickListener);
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
                // Here the up arrow finishes the activity directly, rather than going through back
                // handling.
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
