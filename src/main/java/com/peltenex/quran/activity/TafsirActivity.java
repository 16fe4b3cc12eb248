/*
 * Loads one surah's ayahs with their tafsir on a worker thread, hands them to TafsirAdapter and
 * scrolls to the requested ayah. Surah id, ayah id and title come from the intent extras. The
 * tafsir comes from the first "tafseer" selection in FileSelectionStore, and the script type comes
 * from the "arabic" preference, which defaults to "arabic". A local "changeTheme" broadcast
 * recreates the activity, and onDestroy unregisters the receiver.
 */
package com.peltenex.quran.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.peltenex.quran.R;
import com.peltenex.quran.adapter.TafsirAdapter;
import com.peltenex.quran.data.Ayah;
import com.peltenex.quran.data.AyahRecord;
import com.peltenex.quran.data.VerseText;
import com.peltenex.quran.database.QuranDatabase;
import com.peltenex.quran.database.TafsirDatabaseHelper;
import com.peltenex.quran.dialog.JumpDialog;
import com.peltenex.quran.util.FileSelectionStore;
import com.peltenex.quran.util.QuranDataProvider;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows every ayah of one surah with its translation and the selected tafsir, scrolled to the
 * given ayah.
 */
public class TafsirActivity extends BaseActivity {

    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("changeTheme")) {
                recreate();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tafsir);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("changeTheme"));

        Bundle extras = getIntent().getExtras();
        // getLong returns 0 for a missing extra, for both ids.
        final long surahId = extras.getLong("surah_id");
        final long ayahId = extras.getLong("ayah_id");
        getSupportActionBar().setTitle(extras.getString("surah_name"));
        findViewById(R.id.jump_to).setOnClickListener(v -> new JumpDialog().show(getSupportFragmentManager(), "jump"));

        // The adapter starts without data; updateData fills it once the worker thread finishes.
        final TafsirAdapter adapter = new TafsirAdapter(this, null);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        FastScrollRecyclerView recyclerView = findViewById(R.id.rvTafsir);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Both settings are read on the UI thread before the thread starts, so the worker uses
        // fixed values.
        final String tafsirName = new FileSelectionStore(this, "tafseer").getFirstSelection();
        final String arabicType = PreferenceManager.getDefaultSharedPreferences(this).getString("arabic", "arabic");
        // Database reads run off the main thread; only updateData and the scroll are posted back
        // through runOnUiThread.
        new Thread(() -> {
            QuranDatabase database = QuranDataProvider.getInstance(this);
            List<Ayah> ayahs = new ArrayList<>();
            HashMap<Integer, VerseText> tafsirMap = new HashMap<>();
            // These tafsirs are keyed from the quran table and carry no translation text, so their
            // rows take the selected translation; the other tafsir files hold one per ayah.
            if (tafsirName.equals("bn_kathir") || tafsirName.equals("bn_fmazid") || tafsirName.equals("bn_tafsir_kathir_mujibor")) {
                for (AyahRecord record : database.getTafsirOfSurah(surahId, tafsirName, arabicType).getTafsirList()) {
                    // These rows pass null in the fourth and fifth slots, and transMap stays the
                    // empty map created above.
                    ayahs.add(new Ayah(record.getArabicText(), tafsirName, record.getText(), null, null, (int) record.getSurahID(), (int) record.getAyahID()));
                }
            } else {
                tafsirMap = new TafsirDatabaseHelper(this, tafsirName).getTafsirBySurah((int) surahId);
                for (AyahRecord record : database.getAyahsOfSurah(surahId, tafsirName, arabicType)) {
                    // An ayah missing from the tafsir map gets empty tafsir text and a null
                    // translation instead of failing.
                    VerseText verseText = tafsirMap.get((int) record.getAyahID());
                    ayahs.add(new Ayah(record.getArabicText(), tafsirName, verseText == null ? "" : verseText.getTafsirText(),
                            tafsirName, verseText == null ? null : verseText.getText(), (int) record.getSurahID(), (int) record.getAyahID()));
                }
            }
            // tafsirMap is reassigned above, so it is copied to a final variable that the lambda
            // can capture.
            final HashMap<Integer, VerseText> transMap = tafsirMap;
            runOnUiThread(() -> {
                adapter.updateData(ayahs, transMap);
                // Ayah ids start at 1 and positions at 0, so ayah 5 lands at position 4, placed at
                // the top with offset 0.
                layoutManager.scrollToPositionWithOffset((int) ayahId - 1, 0);
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow only finishes this activity and returns to whatever screen opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
