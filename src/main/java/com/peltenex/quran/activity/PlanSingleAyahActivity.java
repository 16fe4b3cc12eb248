/*
 * Shows the ayahs of one surah from a reading plan as a swipeable pager, with a seek bar for
 * jumping between them. Each ayah can be flagged or marked memorized, a right-hand drawer changes
 * font sizes, and a player bar plays or downloads recitation audio. The intent must carry the plan
 * and the surah; onCreate loads the ayah range, builds the adapter and opens on the flagged ayah.
 * updatePlayState swaps the player bar between its layouts. DownloadManager and AudioPlayer
 * callbacks post their UI work through runOnUiThread. The downloadRunning field decides whether a
 * finished download starts playback or only reports completion.
 */
package com.peltenex.quran.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.peltenex.quran.R;
import com.peltenex.quran.adapter.TafsirPagerAdapter;
import com.peltenex.quran.audio.AudioPlayer;
import com.peltenex.quran.audio.AudioTask;
import com.peltenex.quran.audio.DownloadCallback;
import com.peltenex.quran.audio.DownloadManager;
import com.peltenex.quran.data.AyahText;
import com.peltenex.quran.data.PlanPosition;
import com.peltenex.quran.data.PlanSurah;
import com.peltenex.quran.data.ReadingPlan;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.memorize.MemorizationDatabase;
import com.peltenex.quran.dialog.AyahWordFragment;
import com.peltenex.quran.dialog.ReciterDialogFragment;
import com.peltenex.quran.dialog.RightDrawerFragment;
import com.peltenex.quran.listener.PlaybackControl;
import com.peltenex.quran.listener.SeekListener;
import com.peltenex.quran.util.LocaleFontUtils;
import com.peltenex.quran.util.PermissionHelper;
import com.peltenex.quran.util.QuranDataProvider;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.ThemeColors;
import com.peltenex.quran.util.ThemeStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for one surah of a reading plan. It acts as the click handler for the player buttons, the
 * listener for the seek bar, and the callback target for both the download manager and the audio
 * player. onClick dispatches on the clicked view's id.
 */
public class PlanSingleAyahActivity extends BaseActivity implements View.OnClickListener,
        SeekListener, DownloadCallback, PlaybackControl, SeekBar.OnSeekBarChangeListener {

    /**
     * Visible state of the player bar. updatePlayState has a branch for PLAY, PLAYING and
     * DOWNLOADING, and each branch shows exactly one of the three player layouts. Passing HIDE
     * changes nothing.
     */
    private enum PlayState {
        PLAY, PLAYING, DOWNLOADING, HIDE
    }
    /*** For reading Quran text */
    ArrayList<AyahText> ayahs;
    /**
     * Pager with one page per entry in ayahs. A page index is a 0-based position in that list, not
     * an ayah id.
     */
    ViewPager tafsirPager;
    TafsirPagerAdapter ayahAdapter;
    /**
     * Arabic font file name read from preferences. It is reapplied to the adapter on refresh
     * events.
     */
    String arabicFontName;
    /** Object of sharedPreferences */
    SharedPreferences preferences;
    /*** For player */
    private LinearLayout playLayout, playingLayout, downloadLayout;
    TextView titleText;
    /**
     * Static, so the reference is shared by every instance of this activity. It is reassigned in
     * each onCreate.
     */
    static DrawerLayout drawerLayout;
    private ImageView stopButton, downloadCancelButton, downloadButton, ayahDelayButton, readersButton, downloadIcon, repeatButton;
    private ImageView pauseButton, backButton;
    TextView downloadingAyahText, repeatMessageText, delayCountText, loopCountText , previewNumberText;
    LinearLayout mainLayout;
    private AudioPlayer audioPlayer;
    private DownloadManager downloadManager;
    ReciterDialogFragment readersDialog;
    private SeekBar seekBar;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    private Runnable hideNumberRunnable;

    /*** For Reading Plan */
    ReadingPlan plan;
    PlanSurah surah;

    /**
     * Gap in pixels between neighbouring pager pages.
     */
    private int pageMargin = 9;
    /**
     * Repeat count handed to AudioPlayer. The ivRepeat handler keeps it within 0 to 10.
     */
    private int repeatCount = 0;
     /**
      * Pager index of the ayah on screen. onPageSelected keeps it current, and the download_button
      * handler reads it.
      */
     int currentPosition = 0;;
    /**
     * Set to true only when the user confirms the whole-range download dialog. onFinished reads it
     * to choose between starting playback and showing "Download complete", then resets it.
     */
    boolean downloadRunning = false;
    /** fontSize of arabic text and translation */
    int arabicFontSize,translationFontSize;
    /** Subscriber for EventBus events */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusResult(String keys) {
        switch (keys) {
            case " ayah_screen_refresh":
                try {
                    // getString throws ClassCastException if the key holds a value of another
                    // type. The catch falls back to the same default font.
                    arabicFontName = preferences.getString("arabicFont", "noorehuda.ttf");
                } catch (ClassCastException e) {
                    arabicFontName = "noorehuda.ttf";
                }
                ayahAdapter.setArabicFont(arabicFontName);
                // Forces the pager pages to redraw with the new font.
                ayahAdapter.notifyDataSetChanged();
                break;
        }
    }
    /**
     * Receiver for handling theme changed events
     */
    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered for "changeTheme" in onCreate. recreate rebuilds the activity, so
            // onCreate runs again and picks the pager background from the new theme.
            if (intent.getAction().equals("changeTheme")) {
                recreate();
            }
        }
    };

    @Override
    public void onBackPressed() {
       // The first back press closes the end drawer if it is open. Only when the drawer is closed
       // does back leave the screen.
       if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
       } else {
           finish();
           super.onBackPressed();
       }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles play and pause. The icon set afterwards shows what the next tap will do:
            // after pausing it shows play, after resuming it shows pause.
            case R.id.pause:
                if (audioPlayer != null) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                        pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    } else {
                        audioPlayer.resume();
                        pauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_white));
                    }
                }
                break;
            case R.id.player_loop_view:
                if (repeatCount > 3) {
                    repeatCount = 0;
                } else {
                    repeatCount = repeatCount + 1;
                }
                audioPlayer.setRepeatCount(repeatCount);
                break;
            case R.id.stop:
                // Releases the player and brings back the play bar, so the next play starts from a
                // fresh state.
                audioPlayer.releasePlayer();
                updatePlayState(PlayState.PLAY);
                break;
            case R.id.readers_tv:
                readersDialog = ReciterDialogFragment.newInstance();
                readersDialog.show(getSupportFragmentManager(), "");
                break;
            case R.id.download_cancel:
                // While a download is in progress, this cancels every queued task. When nothing is
                // downloading, it only swaps the download bar back for the play bar.
                if (downloadManager.isDownloading()) {
                    downloadManager.cancelAll();
                } else {
                    playLayout.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.download_button:
                // Hides the soft keyboard before playback starts.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The range starts and ends at the same ayah. downloadAyahRange therefore either
                // plays at once, if that ayah's file is already present, or downloads it first.
                long first_ayah_number = ayahs.get(currentPosition).getAyahId();
                long last_ayah_number = first_ayah_number;
                downloadAyahRange(first_ayah_number, last_ayah_number);

                break;
            case R.id.ivRepeat:

                // The first branch resets to 0 when the label's text equals "10". Otherwise the
                // shown number goes up by one. For example, "9" becomes 10, which is above 9, so
                // the label is pinned at "10", the count becomes 10 and the maximum toast appears.
                int repeatcount;
                if (loopCountText.getText().equals("10")) {
                    repeatcount = 0;
                    repeatCount = repeatcount;
                    loopCountText.setText("" + repeatcount);
                } else {
                    repeatcount = Integer.parseInt(loopCountText.getText().toString()) + 1;

                    if (repeatcount > 9) {
                        loopCountText.setText("10");
                        repeatCount = 10;
                        Toast.makeText(PlanSingleAyahActivity.this, "Maximum repeat time is 10", Toast.LENGTH_LONG).show();
                    } else {
                        loopCountText.setText("" + repeatcount);
                        repeatCount = repeatcount;
                    }
                }
                repeatMessageText.setText("Repeat each ayah " + repeatCount + " time(s)");
                repeatMessageText.setVisibility(View.VISIBLE);
                // Shows the confirmation message for one second, then hides it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        repeatMessageText.setVisibility(View.GONE);
                    }
                }, 1000);
                audioPlayer.setRepeatCount(repeatCount);
                break;

            case R.id.ivAyahDelay:

                // Cycles the pause between ayahs from 0 to 9 seconds. For example, "9" plus 1
                // gives 10, which is above 9, so the label wraps to "0".
                int delaycount;
                delaycount = Integer.parseInt(delayCountText.getText().toString()) + 1;

                if (delaycount > 9) {
                    delayCountText.setText("0");
                } else {
                    delayCountText.setText("" + delaycount);
                }

                // Reads the value back from the label, so the player always receives exactly the
                // number the user sees.
                int pauseSeconds = Integer.parseInt(delayCountText.getText().toString());
                repeatMessageText.setText("Each ayah delay " + pauseSeconds + " second");
                repeatMessageText.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        repeatMessageText.setVisibility(View.GONE);
                    }
                }, 1000);
                audioPlayer.setPauseSeconds(pauseSeconds);

                break;

            case R.id.ivDownload:
                // Downloads every ayah in the loaded range, from the first list entry to the last.
                // Nothing happens when the list is empty or storage permission is not granted.
                if(ayahs.size()>0){
                    if (PermissionHelper.getInstance().ensurePermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        final String selReader = QuranPreferences.getInstance(this).getString("reader_name");
                        final List<AudioTask> tasks = audioPlayer.prepareTasks(surah.getSurahId(), ayahs.get(0).getAyahId(), ayahs.get(ayahs.size()-1).getAyahId(), selReader);
                        // prepareTasks returns the tasks to run for that range and reader. An
                        // empty list is reported as all files already being downloaded, and no
                        // dialog is shown.
                        if(tasks.size() == 0) {
                            Toast.makeText(this, "All files were downloaded", Toast.LENGTH_LONG).show();
                        } else {
                            String msg = "";
                            // For the "bn" language, the message is built from escaped text around
                            // localized digits. Every other language gets the English sentence
                            // below.
                            if (LocaleFontUtils.getLanguageName(this).equals("bn")) {
                                String surahName = surah.getSurahName();
                                String fromAyah = TextSpans.localizeDigits(this, ayahs.get(0).getAyahId() + "");
                                String toAyah = TextSpans.localizeDigits(this, ayahs.get(ayahs.size()-1).getAyahId() + "");
                                msg = surahName + " \u09b8\u09c2\u09b0\u09be\u09b0 " + fromAyah + " \u09b9\u09a4\u09c7 " + toAyah
                                        + " \u0986\u09df\u09be\u09a4 \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u09b9\u09ac\u09c7";
                            } else {
                                msg = "From ayah " + ayahs.get(0).getAyahId() + " to " + ayahs.get(ayahs.size()-1).getAyahId() +
                                        " of " + surah.getSurahName() + " will be downloaded";
                            }

                            new AlertDialog.Builder(this)
                                    .setTitle(getResources().getString(R.string.title_activity_download))
                                    .setMessage(msg)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which) {
                                            // The flag is set before enqueueing, so onFinished
                                            // treats this completion as a finished download and
                                            // does not start playback.
                                            downloadRunning = true;
                                            updatePlayState(PlayState.DOWNLOADING);
                                            // Rebinds the shared download manager to this activity
                                            // before the tasks run.
                                            downloadManager.setCallback(PlanSingleAyahActivity.this);
                                            downloadManager.enqueue(tasks);
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog, int which)
                                        {} })
                                    .show();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** For Toolbar and theme */
        setContentView(R.layout.activity_plan_single_ayah);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Registration here is paired with the unregister calls in onDestroy.
        EventBus.getDefault().register(this);
        // Handle things like changing theme
        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("changeTheme"));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Intent mainIntent = getIntent();

        // Both extras are required. They are dereferenced straight away for the title and the ayah
        // query, so the screen cannot open without them.
        surah = (PlanSurah) mainIntent.getSerializableExtra("PLAN_SURAH");
        plan = (ReadingPlan) mainIntent.getSerializableExtra("PLAN");

        titleText = findViewById(R.id.toolbar_title);
        titleText.setText(plan.getPlanName()+": "+surah.getSurahName());

        tafsirPager = findViewById(R.id.tafsirViewPager);

        playLayout = findViewById(R.id.play_layout);
        playingLayout = findViewById(R.id.playing_layout);
        downloadLayout = findViewById(R.id.download_layout);

        stopButton = findViewById(R.id.stop);
        ImageView loopImageView = findViewById(R.id.player_loop_view);
        downloadCancelButton   = findViewById(R.id.download_cancel);
        downloadButton = findViewById(R.id.download_button);
        repeatButton            = findViewById(R.id.ivRepeat);
        loopCountText           = findViewById(R.id.tvLoopCount);
        delayCountText          = findViewById(R.id.tvDelayCount);
        repeatMessageText       = findViewById(R.id.tvRepeatMessage);
        progressBar             = findViewById(R.id.simpleProgressBar);
        downloadingAyahText     = findViewById(R.id.downloading_ayah);
        pauseButton             = findViewById(R.id.pause);
        ayahDelayButton         = findViewById(R.id.ivAyahDelay);
        readersButton           = findViewById(R.id.readers_tv);
        downloadIcon            = findViewById(R.id.ivDownload);
        backButton              = findViewById(R.id.ivBack);



        // A theme value of 0 or less gives the pager the normal background colour. Any higher
        // value gives it the clear background.
        if (ThemeStore.getTheme(this) <= 0) {
            tafsirPager.setBackgroundColor(ThemeColors.create(this).getBackgroundColor());
        } else {
            tafsirPager.setBackgroundColor(ThemeColors.create(this).getClearBackgroundColor());
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        previewNumberText = findViewById(R.id.preview_hadith_number);

        seekBar = findViewById(R.id.seek_hadith);
        seekBar.setOnSeekBarChangeListener(this);

        drawerLayout = findViewById(R.id.nev);
        drawerLayout.setScrimColor(this.getResources().getColor(R.color.transparent_80));
        // Locked closed, so the user cannot swipe the drawer open. DrawerLayout still allows the
        // programmatic openDrawer from the menu item.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainLayout = findViewById(R.id.llMain);

        // Setting the onClikListener
        pauseButton.setOnClickListener(this); stopButton.setOnClickListener(this);
        readersButton.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        downloadCancelButton.setOnClickListener(this);
        ayahDelayButton.setOnClickListener(this);

        // Loads this surah's ayahs, with the plan's start and end positions passed in as bounds.
        // The list is shared by the adapter, the seek bar and both click listeners.
        ayahs     = QuranDataProvider.getInstance(this).getAyahRange(plan.getStartSurah(),plan.getStartAyah(),plan.getEndSurah(),plan.getEndAyah(),surah.getSurahId());
        // The maximum is the last list index, so seek bar progress and pager index use the same
        // 0-based scale.
        seekBar.setMax(ayahs.size()-1);

        ayahAdapter     = new TafsirPagerAdapter(this,ayahs,plan.getId());
        tafsirPager.setClipToPadding(false);
        tafsirPager.setPageMargin(pageMargin);
        tafsirPager.setAdapter(ayahAdapter);

        tafsirPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Keeps the seek bar and currentPosition in step with swipes. onStopTrackingTouch
                // handles the opposite direction.
                currentPosition = position;
                seekBar.setProgress(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // The same "planId~surahId" key is toggled per ayah by flagListener and read here as the
        // flagged ayah id, e.g. plan 3, surah 2 gives "3~2". The pager opens on that ayah's page.
        int currentPage = QuranPreferences.getInstance(this).getInt(plan.getId()+"~"+surah.getSurahId());
        // Converts the stored ayah id to a 1-based page. For example, with a first ayah of 5 and a
        // flagged ayah 8, 8 - 5 + 1 = 4, so the pager opens item 3. If the stored value is 0 or
        // less, both receivers get -1, which ViewPager and SeekBar clamp to the first item.
        if (currentPage > 0) currentPage = currentPage - ayahs.get(0).getAyahId() + 1;
        tafsirPager.setCurrentItem(currentPage-1);
        seekBar.setProgress(currentPage-1);

        try {
            // Each stored setting falls back to its default if the preference holds a different
            // type.
            arabicFontSize = preferences.getInt("fontSizeArabic", 28);
        } catch (ClassCastException e) {
            arabicFontSize = 28;
        }
        try {
            translationFontSize = preferences.getInt("fontSizeTranslation", 18);
        } catch (ClassCastException e) {
            translationFontSize = 18;
        }
        try {
            arabicFontName = preferences.getString("arabicFont", "noorehuda.ttf");
        } catch (ClassCastException e) {
            arabicFontName = "noorehuda.ttf";
        }

        // Both listeners read the clicked view's tag as an index into ayahs, so the adapter must
        // tag its buttons with the page position.
        ayahAdapter.setClickListeners(ayahAddListener, flagListener);
        ayahAdapter.setTextSizes(arabicFontSize,translationFontSize);
        ayahAdapter.setArabicFont(arabicFontName);

        // DownloadManager related stuff
        downloadManager = DownloadManager.getInstance(this);
        downloadManager.setCallback(this);

        // AudioPlayer related stuff
        audioPlayer = AudioPlayer.getInstance(this);
        // Makes this activity the listener for playback events, such as onSeekEnd, from the shared
        // player.
        audioPlayer.setPlaybackListener(this);

        // For DrawerLayout
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
                // Resets a static flag on AyahWordFragment each time the drawer closes.
                AyahWordFragment.reloadVersesOnly = false;
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Removes the fragment in the drawer container and adds a new one through
                // showDrawerFragment, so the drawer content is rebuilt on every open.
                fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.fl));
                fragmentTransaction.commit();

                showDrawerFragment();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Slides the main content left in step with the drawer. For example, a slideOffset
                // of 0.5 with a drawer 300 px wide shifts it by -150 px.
                mainLayout.setTranslationX(-slideOffset * drawerView.getWidth());
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
            }

        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // The indicator is disabled, so the toolbar shows no drawer icon. The drawer opens only
        // through the options menu.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        // Fills the drawer container once at startup, before the drawer is first opened.
        showDrawerFragment();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate, so no events reach a destroyed instance.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
    }

    @Override public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ayah_plan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The menu item with id temp opens the right-hand drawer.
        if (id == R.id.temp) {
            drawerLayout.openDrawer(GravityCompat.END);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Listeners and clickListeners
    /*
    * Listener for the SeekBar change
    * */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Shows the 1-based ayah position with localized digits. Progress 0 is shown as "1".
        previewNumberText.setText(TextSpans.localizeDigits(this,String.valueOf(progress+1)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Fades the number preview in from 0.3 to full opacity over 200 ms. It is made visible as
        // the fade starts.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(previewNumberText, "alpha", 0.3F, 1);
        alphaAnimator.setDuration(200);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationStart(Animator animation) {
                previewNumberText.setVisibility(View.VISIBLE);
            }
        });
        animatorSet.start();
        handler.removeCallbacks(hideNumberRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Show the ayah
        tafsirPager.setCurrentItem(seekBar.getProgress());

        // Fades the preview back to 0.3 over 200 ms. It is removed from the layout once the fade
        // ends.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(previewNumberText, "alpha", 1F, 0.3F);
        alphaAnimator.setDuration(200);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                previewNumberText.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    @Override public void showStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // Appends the status text to the localized "download running" prefix. The update
                // is posted to the UI thread.
                downloadingAyahText.setText(getString(R.string.download_running)+status);
            }
        });
    }

    View.OnClickListener ayahAddListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the pager position, so each lookup goes through ayahs to get the surah
            // and ayah ids for the plan.
            int position = (int) v.getTag();
            // Toggles the ayah in the memorization store. A result of true shows the added message
            // and false shows the deleted message. notifyDataSetChanged redraws the pages so the
            // new mark appears.
            boolean result =  new MemorizationDatabase(PlanSingleAyahActivity.this).toggleMemorized(new PlanPosition(plan.getId(), ayahs.get(position).getSurahId(), ayahs.get(position).getAyahId()));
            ayahAdapter.notifyDataSetChanged();
            if(result)
                showToast(PlanSingleAyahActivity.this, getResources().getString(R.string.done_added_msg));
            else
                showToast(PlanSingleAyahActivity.this, getResources().getString(R.string.done_delete_msg));

        }
    };

    View.OnClickListener flagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // Toggles this ayah id under the same "planId~surahId" key that onCreate reads to
            // choose the opening page. A result of true shows the flag-added message.
            boolean result = QuranPreferences.getInstance(PlanSingleAyahActivity.this).toggleInt(plan.getId()+"~"+surah.getSurahId(), ayahs.get(position).getAyahId());
            ayahAdapter.notifyDataSetChanged();
            if(result)
                showToast(PlanSingleAyahActivity.this, getResources().getString(R.string.flag_added_msg));
            else
                showToast(PlanSingleAyahActivity.this, getResources().getString(R.string.flag_deleted_msg));
        }
    };

    /**
     * Shows msg in the custom toast layout, centred vertically, for the long duration.
     */
    private void showToast(Context context, String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_layout,
                findViewById(R.id.toast_layout_root));

        TextView textView = layout.findViewById(R.id.text);
        textView.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Puts a new RightDrawerFragment in "plan" mode into the drawer container. The callbacks it
     * receives write settings back into this activity.
     */
    private void showDrawerFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl, RightDrawerFragment.newInstance(new RightDrawerFragment.DrawerListener() {
            @Override
            public void openSettings() {
                drawerLayout.closeDrawer(GravityCompat.END);
                Intent intent = new Intent(PlanSingleAyahActivity.this, SettingsActivity.class);
                // Passes this activity's own extras, the plan and surah, to the settings screen
                // with act set to "plan", then finishes this screen.
                Bundle bundle = getIntent().getExtras();
                bundle.putString("act","plan");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }

            @Override
            public void closeDrawer() {
                drawerLayout.closeDrawer(GravityCompat.END);
            }

            @Override
            public void onArabicFontSizeChanged(int arabicFontSize) {
                // commit writes the new size to preferences synchronously. The new Arabic size is
                // then paired with the current translation size and pushed to the adapter.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PlanSingleAyahActivity.this).edit();
                editor.putInt("fontSizeArabic", arabicFontSize);
                editor.commit();

                if (ayahAdapter != null) {
                    PlanSingleAyahActivity.this.arabicFontSize = arabicFontSize;
                    ayahAdapter.setTextSizes(PlanSingleAyahActivity.this.arabicFontSize,PlanSingleAyahActivity.this.translationFontSize);
                    ayahAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onTranslationFontSizeChanged(int translationFontSize) {
                // Same as the Arabic size handler, but it stores the translation size and keeps
                // the current Arabic size.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PlanSingleAyahActivity.this).edit();
                editor.putInt("fontSizeTranslation", translationFontSize);
                editor.commit();

                if (ayahAdapter != null) {
                    PlanSingleAyahActivity.this.translationFontSize = translationFontSize;
                    ayahAdapter.setTextSizes(PlanSingleAyahActivity.this.arabicFontSize,PlanSingleAyahActivity.this.translationFontSize);
                    ayahAdapter.notifyDataSetChanged();
                }
            }
        },"plan"));
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        // This matters because the method runs from drawer callbacks as well as from onCreate.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Starts playback at once when prepareTasks returns no tasks for the range. Otherwise it shows
     * the download bar and enqueues the tasks. downloadRunning stays false here, so onFinished
     * starts the surah once the files arrive.
     */
    private void downloadAyahRange(long start, long end){
        if (PermissionHelper.getInstance().ensurePermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final String selReader = QuranPreferences.getInstance(this).getString("reader_name");
            final List<AudioTask> tasks = audioPlayer.prepareTasks(surah.getSurahId(), start, end, selReader);
            if(tasks.size() == 0) {
                updatePlayState(PlayState.PLAYING);
                // Applies the repeat count before starting, so the value chosen with ivRepeat
                // takes effect.
                audioPlayer.setRepeatCount(repeatCount);
                audioPlayer.startSurah((long)surah.getSurahId());
            } else {
                updatePlayState(PlayState.DOWNLOADING);
                downloadManager.setCallback(this);
                downloadManager.enqueue(tasks);
            }
        }
    }

    private void updatePlayState(PlayState state) {
        if (state == PlayState.PLAY) {
            playLayout.setVisibility(View.VISIBLE);
            playingLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        } else if (state == PlayState.PLAYING) {
            playLayout.setVisibility(View.GONE);
            playingLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
        }else if (state == PlayState.DOWNLOADING) {
            playLayout.setVisibility(View.GONE);
            playingLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A download started by downloadAyahRange leaves the flag false, so playback
                // begins. The whole-range download from ivDownload set the flag, so the bar
                // returns to PLAY, the flag resets and a completion toast is shown.
                if(!downloadRunning) {
                    updatePlayState(PlayState.PLAYING);
                    audioPlayer.startSurah((long)surah.getSurahId());
                } else {
                    updatePlayState(PlayState.PLAY);
                    downloadRunning = false;
                    Toast.makeText(PlanSingleAyahActivity.this, "Download complete", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override public void onDownloadProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // Receives download progress and moves the progress bar on the UI thread.
                progressBar.setProgress(progress);
            }
        });
    }

    @Override public void showError(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Puts the error text where the download status normally appears.
                    downloadingAyahText.setText(message);
                }
            });
        }catch (NullPointerException e){
            System.out.println(e.toString());
        }

    }

    /**
     * Seek start and progress events from the player need no UI change here.
     */
    @Override
    public void onSeekStart(long absTimePlayed) {

    }

    @Override
    public void onSeekProgress(long absTimePlayed) {

    }

    @Override
    public void onSeekEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns the player bar to its play state on the UI thread.
                updatePlayState(PlayState.PLAY);
            }
        });

    }

    @Override
    public void play() {

    }

    @Override
    public void stop() {

    }

}
