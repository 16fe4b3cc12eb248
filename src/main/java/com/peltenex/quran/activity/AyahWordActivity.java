/*
 * Hosts a pager of AyahWordFragment pages, one per entry of App.reversedSurahs, and relays toolbar
 * taps to those pages as EventBus messages carrying the surah on screen. The public static fields
 * hold shared state: onCreate resets the two flags and sets the position from the intent's surah,
 * and page changes update them. Pages post back "continue_to", "play_audio_single" and
 * "common_result_obj" events. Single-ayah playback checks storage permission, then either starts
 * at once or downloads the missing files and starts in onFinished. The player's seek progress is
 * reposted as "scroll_to_next_ayah" so pages follow the playing ayah.
 */
package com.peltenex.quran.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.audio.AudioPlayer;
import com.peltenex.quran.audio.AudioTask;
import com.peltenex.quran.audio.DownloadCallback;
import com.peltenex.quran.audio.DownloadManager;
import com.peltenex.quran.data.EventMessage;
import com.peltenex.quran.data.QuranVerse;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.dialog.AyahWordFragment;
import com.peltenex.quran.dialog.RightDrawerFragment;
import com.peltenex.quran.listener.SeekListener;
import com.peltenex.quran.util.PermissionHelper;
import com.peltenex.quran.util.QuranDivision;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Surah reader: one AyahWordFragment page per surah over App.reversedSurahs, the settings drawer
 * at the end side, and playback of single ayahs asked for by the pages.
 */
public class AyahWordActivity extends BaseActivity implements View.OnClickListener, SeekListener, DownloadCallback {
    /**
     * Set true only by the auto-scroll tap in onClick; onCreate resets it to false for each new
     * instance.
     */
    public static boolean autoScrollActive;
    public static boolean scrollToStart;
    /**
     * Index into App.reversedSurahs of the page on screen; onClick reads it to choose the surah
     * sent with every toolbar event.
     */
    public static int surahPosition;

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ViewPager pager;
    AudioPlayer audioPlayer;
    DownloadManager downloadManager;
    /**
     * Surah id of the latest playAyah request; onFinished starts this surah and onSeekProgress
     * tags its scroll events with it.
     */
    long playingSurah;

    /**
     * Registered only for local "changeTheme" broadcasts; recreate runs onDestroy and then
     * onCreate again, so the receiver and EventBus registrations stay paired per instance.
     */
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
        setContentView(R.layout.activity_ayah_word);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("changeTheme"));

        audioPlayer = AudioPlayer.getInstance(this);
        downloadManager = DownloadManager.getInstance(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        // Locked so page swipes never pull the drawer; the settings icon opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                AyahWordFragment.reloadVersesOnly = false;
            }
        });
        findViewById(R.id.ivDrawer).setOnClickListener(this);
        findViewById(R.id.ivTranslation).setOnClickListener(this);
        findViewById(R.id.ivCopyAll).setOnClickListener(this);
        findViewById(R.id.ivAutoScroll).setOnClickListener(this);
        showDrawerFragment();

        // The "surah_model" extra is required, because its index is read below without a null
        // check.
        Surah surah = getIntent().getParcelableExtra("surah_model");
        // The ayah and the division go to every page; the requested ayah is scrolled to until the
        // reader turns a page (scrollToStart).
        final Bundle args = new Bundle();
        // A missing "ayah_id" extra gives 0.
        args.putInt("ayah_id", getIntent().getIntExtra("ayah_id", 0));
        Serializable division = getIntent().getSerializableExtra("index_type");
        args.putSerializable("index_type", division == null ? QuranDivision.SURA : division);
        autoScrollActive = false;
        scrollToStart = false;
        // reversedSurahs runs from surah 114 down to 1, so surah n sits at 114 - n.
        surahPosition = App.reversedSurahs.size() - surah.getIndex();

        pager = findViewById(R.id.pager);
        // Pages are built on demand, and every AyahWordFragment receives the same args Bundle
        // object plus its own position.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new AyahWordFragment(args, position);
            }

            @Override
            public int getCount() {
                return App.reversedSurahs.size();
            }
        });
        // The page listener is added only after this jump, so the initial jump does not set
        // scrollToStart and the requested ayah is still scrolled to; false skips the smooth-scroll
        // animation.
        pager.setCurrentItem(surahPosition, false);
        setTitle(App.reversedSurahs.get(surahPosition).getNameTrans());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Kept in step with the visible page so toolbar actions target the surah being
                // read.
                surahPosition = position;
                scrollToStart = true;
                setTitle(App.reversedSurahs.get(position).getNameTrans());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
    }

    @Override
    public void onBackPressed() {
        // An open settings drawer is closed first; only a second back press leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it also closes an open drawer before
            // leaving.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Looked up on every click, including the drawer icon, so surahPosition must be a valid
        // index.
        Surah surah = App.reversedSurahs.get(surahPosition);
        switch (v.getId()) {
            case R.id.ivDrawer:
                drawerLayout.openDrawer(GravityCompat.END);
                break;
            case R.id.ivTranslation:
                EventBus.getDefault().post(new EventMessage("translation", surah));
                break;
            case R.id.ivCopyAll:
                EventBus.getDefault().post(new EventMessage("copy_all_ayah", surah));
                break;
            case R.id.ivAutoScroll:
                // The flag is set before the post so subscribers already see it true.
                autoScrollActive = true;
                EventBus.getDefault().post(new EventMessage("auto_scroll", surah));
                break;
        }
    }

    /**
     * MAIN thread mode lets the handler touch the pager and action bar directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusResult(EventMessage eventMessage) {
        switch (eventMessage.getKeyName()) {
            case "continue_to":
                // The next surah sits one position lower in reversedSurahs.
                pager.setCurrentItem(App.reversedSurahs.size() - ((Surah) eventMessage.getValue()).getIndex() - 1);
                break;
            case "play_audio_single":
                // The same id is passed as start and end below, so only this one ayah is prepared.
                QuranVerse verse = (QuranVerse) eventMessage.getValue();
                playAyah(verse.getSurahId(), verse.getQuranVerseId());
                break;
            case "common_result_obj":
                // Scrolling down hides the toolbar, scrolling up (or closing auto-scroll) shows it.
                if ((Integer) eventMessage.getValue() > 0) getSupportActionBar().hide();
                else getSupportActionBar().show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the storage request of the bookmark chooser, which the page reopens.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A plain String is posted, not an EventMessage, so only String subscribers receive
            // it.
            EventBus.getDefault().post("permission_result");
        }
    }

    /**
     * Plays one ayah with the chosen reciter, downloading it first when its file is missing.
     */
    private void playAyah(long surahId, long ayahId) {
        // When ensurePermissions returns false nothing is played, and this request is not kept for
        // later.
        if (PermissionHelper.getInstance().ensurePermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Stored before any download starts so onFinished knows which surah to start.
            playingSurah = surahId;
            audioPlayer.setPlaybackListener(this);
            // The reciter comes from the "reader_name" preference; an empty task list means no
            // download is needed.
            List<AudioTask> tasks = audioPlayer.prepareTasks(surahId, ayahId, ayahId, QuranPreferences.getInstance(this).getString("reader_name"));
            if (tasks.size() == 0) {
                audioPlayer.startSurah(surahId);
            } else {
                // The callback is set before enqueueing so onFinished and showError reach this
                // activity.
                downloadManager.setCallback(this);
                downloadManager.enqueue(tasks);
            }
        }
    }

    private void showDrawerFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl, RightDrawerFragment.newInstance(new RightDrawerFragment.DrawerListener() {
            @Override
            public void openSettings() {
                drawerLayout.closeDrawer(GravityCompat.END);
                // SettingsActivity reopens this screen with these extras when act is "ayah".
                Intent intent = new Intent(AyahWordActivity.this, SettingsActivity.class);
                // The current extras are reused so SettingsActivity can rebuild this screen with
                // the same surah, ayah and division.
                Bundle bundle = getIntent().getExtras();
                bundle.putString("act", "ayah");
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing here leaves only the instance that SettingsActivity reopens.
                finish();
            }

            @Override
            public void closeDrawer() {
                drawerLayout.closeDrawer(GravityCompat.END);
            }

            @Override
            public void onArabicFontSizeChanged(int fontSize) {
                // commit writes synchronously, so the new size is stored before the event is
                // posted for the pages to act on.
                PreferenceManager.getDefaultSharedPreferences(AyahWordActivity.this).edit().putInt("fontSizeArabic", fontSize).commit();
                EventBus.getDefault().post("arabic_font");
            }

            @Override
            public void onTranslationFontSizeChanged(int fontSize) {
                PreferenceManager.getDefaultSharedPreferences(AyahWordActivity.this).edit().putInt("fontSizeTranslation", fontSize).commit();
                EventBus.getDefault().post("trans_font");
            }
        }, "ayah")).commitAllowingStateLoss();
    }

    @Override
    public void onSeekStart(long position) {
    }

    @Override
    public void onSeekProgress(long position) {
        // The page showing the surah scrolls to the ayah now playing.
        Map<String, Integer> map = new HashMap<>();
        map.put("surah", (int) playingSurah);
        // The position is sent as the ayah number under the key "aysh"; subscribers must read that
        // exact key.
        map.put("aysh", (int) position);
        EventBus.getDefault().post(new EventMessage("scroll_to_next_ayah", map));
    }

    @Override
    public void onSeekEnd() {
    }

    @Override
    public void showError(final String message) {
        // Download callbacks can arrive off the main thread, so the Toast is posted to the UI
        // thread.
        runOnUiThread(() -> Toast.makeText(AyahWordActivity.this, message, Toast.LENGTH_LONG).show());
    }

    @Override
    public void showStatus(String message) {
    }

    @Override
    public void onDownloadProgress(int percentage) {
    }

    @Override
    public void onFinished() {
        // Runs once the enqueued downloads finish and starts the surah of the latest playAyah
        // request on the UI thread.
        runOnUiThread(() -> audioPlayer.startSurah(playingSurah));
    }
}
