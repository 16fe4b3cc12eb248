/*
 * Shows a swipeable reader of Quran page images for one of two editions, picked in onCreate from
 * FontPreferences.translation, which sets the data folder, download URL and preference keys. If
 * the edition's unzip-done flag is set and PageNameStore holds page names, the pages go into a
 * ViewPager driven by a seek bar and a pin bookmark. Otherwise an existing zip is unpacked, or the
 * user is asked to download it. DownloadTask writes the zip, then unzipStream extracts it on a
 * worker thread, records each page in PageNameStore, sets the flag and recreates the activity so
 * onCreate takes the loaded path.
 */
package com.peltenex.quran.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.peltenex.quran.R;
import com.peltenex.quran.adapter2.PageSliderAdapter;
import com.peltenex.quran.adapter2.TabsPagerAdapter;
import com.peltenex.quran.data.PageInfo;
import com.peltenex.quran.database2.PageNameStore;
import com.peltenex.quran.database2.QuranDatabase;
import com.peltenex.quran.ui.sura.SuraFragment;
import com.peltenex.quran.ui.sura.SuraTranslationFragment;
import com.peltenex.quran.util.cache.FontPreferences;
import com.peltenex.quran.util.QuranStorage;
import com.peltenex.quran.util.TextSpans;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.ThreadMode;

public class NuraniQuranActivity extends BaseActivity {
    /**
     * Static so openPage and openParaPage, reached from EventBus messages, can close the drawer
     * holding the sura and juz lists.
     */
    static DrawerLayout drawerLayout;
    TabLayout tabLayout;
    ViewPager pager;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    ViewPager pageViewPager;
    private TextView pageNumberView;
    private TextView previewNumberView;
    private Handler handler = new Handler();
    private ViewGroup sliderLayout;
    /**
     * Pager position last reported by PageChangeListener; the pin button saves this value as the
     * bookmark.
     */
    private int currentPage = 0;
    private SeekBar pageSeekBar;
    /**
     * Static so it survives the recreate() that follows a finished unzip; onCreate reads it once
     * and clears it.
     */
    private static boolean showLastPageOnStart;
    private final String logTag = NuraniQuranActivity.class.getSimpleName();
    PageNameStore pageRepository;
    SharedPreferences prefs;
    /**
     * Read in onCreate and applied to the window in every onResume.
     */
    static boolean keepScreenOn;
    private static ImageView pinImage;
    ArrayList<PageInfo> pages;
    /**
     * True only when onCreate found a non-empty page list from an earlier, completed unzip.
     */
    private boolean pagesLoaded;
    String dataFolder;
    String bookTitle;
    String downloadUrl = "http://files.example/nurani.zip";
    /**
     * Edition-specific key in "sp_last_page" holding the pinned pager position.
     */
    private String lastPageKey;
    /**
     * Edition-specific default-preferences key that holds "DONE" once every zip entry has been
     * extracted and recorded.
     */
    private String unzipDoneKey;
    static DownloadTask downloadTask;
    /**
     * Pending task that hides the slider, kept so a new drag or page change can remove it before
     * it fires.
     */
    private Runnable hideRunnable;

    /**
     * Registered on LocalBroadcastManager in onCreate and unregistered in onDestroy; recreating
     * rebuilds the layout under the new theme.
     */
    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("changeTheme")) {
                recreate();
            }
        }
    };

    /**
     * Online, the dialog offers a download or finishes the activity, since there is nothing to
     * show without pages. Offline, it offers the system settings screen, and its cancel button
     * leaves the screen open with no pages.
     */
    private void showDownloadPrompt() {

        if (isNetworkAvailable(NuraniQuranActivity.this)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(NuraniQuranActivity.this);

            // Setting Dialog Title
            alertDialog.setTitle(bookTitle+" "+getResources().getString(R.string.nuraniQuranDownloadMessage));

            // Not cancelable, so the user must pick either download or finish.
            alertDialog.setCancelable(false);
            // Setting Cancel Button
            alertDialog.setNegativeButton(R.string.cancel, (dialog, which) -> finish());
            // Setting Download Button
            alertDialog.setPositiveButton(R.string.title_activity_download, (dialog, which) -> {
                // getCurrentActivity returns the static reference set in onCreate, so the task's
                // dialog and toasts use this screen.
                downloadTask = new DownloadTask(getCurrentActivity());
                downloadTask.execute(downloadUrl);
            });

            AlertDialog alert = alertDialog.create();

            alert.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.noInternetConnectionMessage));
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setPositiveButton(R.string.internet_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Driven by the "tap_on_screen" EventBus message, so a tap on a page shows or hides the
     * toolbar.
     */
    private void toggleToolbar() {
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurani_quran);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Static base folder for every zip and extract path below, built by plain string
        // concatenation with dataFolder.
        basePath = QuranStorage.getDownloadDirectory(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        keepScreenOn = prefs.getBoolean("keepScreenOn", true);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, new IntentFilter("changeTheme"));

        // If FontPreferences.translation is null, the equals call throws, and the catch falls back
        // to the same values as the non-Hafizi branch.
        try {
            boolean isHafizi = FontPreferences.translation.equals(
                    getResources().getString(R.string.hafiziQuran));
            if (isHafizi) {
                dataFolder = "/hafizi";
                downloadUrl = "http://files.example/hafezi.zip";
                lastPageKey = "last_page_h";
                unzipDoneKey = "zippingh";
                bookTitle = "হাফেজী কুরআন";
            } else {
                dataFolder = "/nurani";
                downloadUrl = "http://files.example/nurani.zip";
                lastPageKey = "last_page_n";
                unzipDoneKey = "zippingn";
                bookTitle = "নূরানী কুরআন";
            }
        } catch (NullPointerException e) {
            dataFolder = "/nurani";
            downloadUrl = "http://files.example/nurani.zip";
            lastPageKey = "last_page_n";
            unzipDoneKey = "zippingn";
            bookTitle = "নূরানী কুরআন";
        }

        getSupportActionBar().setTitle(bookTitle);

        // Stored statically so DownloadTask, the unzip dialog and the seek bar's database lookup
        // can all reach this activity.
        currentActivity = this;

        pageViewPager = findViewById(R.id.vPager);
        sliderLayout = findViewById(R.id.slider_parent);
        pageSeekBar = findViewById(R.id.seek_hadith);
        pageNumberView = findViewById(R.id.txt_hadith_number);
        previewNumberView = findViewById(R.id.preview_hadith_number);
        pinImage = findViewById(R.id.ivPin);

        pageSeekBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.progress));

        drawerLayout = findViewById(R.id.nev);
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);

        // Fills the drawer's pager with a sura list tab and a juz list tab.
        setupTabs(pager);
        tabLayout.setupWithViewPager(pager);


        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Page numbers count down from the end: with 10 pages and progress 3, the number
                // views show 7. For the Hafizi edition the title uses pagePos = 2 and shows 8,
                // while the other edition's title shows 7.
                int pagePos = progress;
                boolean isHafizi = FontPreferences.translation.equals(
                        getResources().getString(R.string.hafiziQuran));
                if (isHafizi) {
                    pagePos = progress - 1;
                }
                pageNumberView.setText(TextSpans.localizeDigits(NuraniQuranActivity.this, String.valueOf(pages.size() - progress)));
                previewNumberView.setText(TextSpans
                        .localizeDigits(NuraniQuranActivity.this, String.valueOf(pages.size() - progress)));
                // A new QuranDatabase is opened on every progress change. The sura name is looked
                // up by progress + 1, and a null or empty result falls back to the book title.
                QuranDatabase dtbase=new QuranDatabase(NuraniQuranActivity.getCurrentActivity());
                String text=dtbase.getSuraName(""+(progress+1));
                if (text!=null&&text.length()>0){
                    getSupportActionBar().setTitle(text+ ", "+getResources().getString(R.string.page_no)+ ": "+ TextSpans.localizeDigits(NuraniQuranActivity.this, String.valueOf(pages.size() - pagePos)));
                }else {

                    getSupportActionBar().setTitle(bookTitle+ ", "+getResources().getString(R.string.page_no)+ ": "+ TextSpans.localizeDigits(NuraniQuranActivity.this, String.valueOf(pages.size() - pagePos)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Fades the preview number from 0.3 to full alpha over 200 ms, making it visible
                // when the fade starts.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(
                        previewNumberView, "alpha", new float[]{0.3f, 1f});
                animator.setDuration(200);
                AnimatorSet set = new AnimatorSet();
                set.play(animator);

                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        previewNumberView.setVisibility(View.VISIBLE);
                    }
                });

                set.start();

                // Removes any pending hide so the slider stays on screen while the thumb is
                // dragged.
                handler.removeCallbacks(hideRunnable);
                sliderLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seek bar progress maps straight onto the pager position, since its max is set to
                // pages.size() - 1.
                pageViewPager.setCurrentItem(seekBar.getProgress());

                ObjectAnimator animator = ObjectAnimator.ofFloat(
                        previewNumberView, "alpha", new float[]{1f, 0.3f});
                animator.setDuration(200);
                AnimatorSet set = new AnimatorSet();
                set.play(animator);

                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        previewNumberView.setVisibility(View.GONE);
                    }
                });

                set.start();

                // A fresh runnable is stored so the next drag or page change can remove it; it
                // hides the slider 3 seconds after release.
                hideRunnable = new Runnable() {
                    public void run() {
                        sliderLayout.setVisibility(View.GONE);
                    }
                };
                handler.postDelayed(hideRunnable, 3000);
            }
        });

        // Returning false lets touches on the slider's parent reach the views beneath it.
        sliderLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // let the touch pass through to other views
                return false;
            }
        });
        pageRepository = new PageNameStore(this);

        // A NullPointerException from the store is treated the same as having no page list.
        try {
            pages = pageRepository.getPageNames();
        } catch (NullPointerException e) {
            pages = null;
        }
        // The default " " never contains "DONE", so on a first run or after a failed unzip, the
        // zip and stored page names are dropped and the no-pages path below runs.
        if(!prefs.getString(unzipDoneKey," ").contains("DONE")) {
            String old_path = basePath + dataFolder;
            deleteFileIfExists(new File(old_path, "quran.zip"));
            pageRepository.clear();
            pages = null;
        }
        // The pages are already extracted, so any leftover zip is deleted.
        if (!isNull(pages)&&pages.size()>0) {
            String path = basePath + dataFolder;
            deleteFileIfExists(new File(path, "quran.zip"));
            pagesLoaded = true;
            pageViewPager.setAdapter(new PageSliderAdapter(this, pages));
            pageViewPager.addOnPageChangeListener(new PageChangeListener());
            pageSeekBar.setMax(pages.size() - 1);
            // A stored 0 is treated the same as no pin.
            int lastPage = getSharedPreferences("sp_last_page",
                    MODE_PRIVATE).getInt(lastPageKey, 0);
            if (lastPage > 0) {
                pageViewPager.setCurrentItem(lastPage);
            } else if (showLastPageOnStart) {
                // Set only just after an unzip. The flag is cleared so later starts take the else
                // branch, and the jump runs 10 ms later rather than at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLastPageOnStart = false;
                        pageViewPager.setCurrentItem(pages.size() - 1);
                    }
                }, 10);
            } else {
                // Opens the last pager index, which the countdown numbering shows as page 1 (10
                // pages, progress 9, so 10 - 9 = 1).
                pageViewPager.setCurrentItem(pages.size() - 1);
            }
        } else {
            pagesLoaded = false;
        }
        if (!pagesLoaded) {
            final File file = getExternalFilesDir(dataFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The zip sits in basePath + dataFolder, but it is extracted to basePath + "/quran" +
            // dataFolder + "/", for example ".../quran/nurani/".
            final String filepath = basePath + dataFolder + "/quran.zip";
            final String extractPath = basePath + dataFolder + "/";
            if (new File(extractPath, "quran.zip").exists()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                String condition = prefs.getString("download", "");

                // "DONE" under "download" is written only when DownloadTask reads to end of
                // stream, so a zip without it is treated as partial, deleted and downloaded again.
                if (condition.contains("DONE")) {
                    unzipFile(filepath, basePath + "/quran" + dataFolder + "/");
                } else {
                    String old_path = basePath + dataFolder;
                    deleteFileIfExists(new File(old_path, "quran.zip"));
                    showDownloadPrompt();
                }
            } else {
                showDownloadPrompt();
            }
        }

        // commit writes synchronously, and the filled icon matches what updatePin shows once the
        // pager rests on the pinned position.
        pinImage.setOnClickListener(view -> {
                SharedPreferences sp = getSharedPreferences("sp_last_page",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(lastPageKey, currentPage);
                editor.commit();
                pinImage.setImageResource(R.drawable.ic_bookmark_ur_n);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nur_menu, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
    }

    /**
     * EventBus delivers these only between onStart and onStop. For "p#12", the pager opens at
     * index 12. A suffix that is not a number makes parseInt throw.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String touchevent) {
        if (touchevent.equals("tap_on_screen")) {
            toggleToolbar();
        } else if (touchevent.contains("p#")) {
            openPage(Integer.parseInt(touchevent.replace("p#", "")));
        } else if (touchevent.contains("h#")) {
            openParaPage(Integer.parseInt(touchevent.replace("h#", "")));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The menu item toggles the right-hand drawer; the home arrow closes the screen.
        switch (item.getItemId()) {
            case R.id.nur_menu:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // If the permission is granted, recreate reruns onCreate and its file checks; if it is
            // refused, the screen closes.
            case 666:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();
                } else {
                    Toast.makeText(getCurrentActivity(), "Need permission for getting file. Go to settings and give permission", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }


    /**
     * Joins rootDir and path with no separator, so callers pass a dstPath that ends in "/".
     */
    private static void ensureDirectory(String rootDir, String path) {
        File dir = new File(rootDir + path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            String error = "Failed to create folder " + dir.getName();
        }
    }

    /**
     * Shows the filled bookmark icon only when position equals the stored pin for this edition.
     */
    private void updatePin(int position) {

        SharedPreferences sp = getSharedPreferences("sp_last_page",
                MODE_PRIVATE);
        int lastPage = sp.getInt(lastPageKey, 0);
        if (position == lastPage) {
            pinImage.setImageResource(R.drawable.ic_bookmark_ur_n);
        } else {
            pinImage.setImageResource(R.drawable.ic_bookmark_ur);
        }
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            updatePin(currentPage);
            FontPreferences.arabicFontSize=position;
            sliderLayout.setVisibility(View.VISIBLE);
            // Setting the progress fires onProgressChanged, which refreshes the page number views
            // and the toolbar title.
            pageSeekBar.setProgress(currentPage);
            if(hideRunnable != null) {
                handler.removeCallbacks(hideRunnable);
            }
            hideRunnable = new Runnable() {
                public void run() {
                    sliderLayout.setVisibility(View.GONE);
                }
            };
            // After a swipe the slider shows for 1.5 seconds, shorter than the 3 seconds after a
            // seek bar drag.
            handler.postDelayed(hideRunnable, 1500);
        }
    }

    private void openPage(int page) {
        pageViewPager.setCurrentItem(page);
        drawerLayout.closeDrawers();
    }

    /**
     * For the Hafizi edition the number is counted from the end: with 10 pages, number 3 opens
     * index 7. The other edition uses the number as the index.
     */
    private void openParaPage(int number) {
        boolean isHafizi = FontPreferences.translation.equals(
                getResources().getString(R.string.hafiziQuran));
        if (isHafizi) {
            pageViewPager.setCurrentItem(pages.size() - number);
        } else {
            pageViewPager.setCurrentItem(number);
        }
        drawerLayout.closeDrawers();
    }

    private void setupTabs(ViewPager pager) {
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SuraTranslationFragment(), getResources().getString(R.string.listOfSurah));
        adapter.addFragment(new SuraFragment(), getResources().getString(R.string.listOfJuz));
        pager.setAdapter(adapter);
    }

    /**
     * Returns true whenever the system reports any active network, whatever its state.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) { // an active network exists
            return true;

        } else {
            return false;
        }
    }

    /**
     * Returns null on success or cancellation and an error text otherwise; onPostExecute tells
     * success from failure by this alone.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {

        Context context;

        public DownloadTask(Context context) {
            this.context = context;
            // Writes the shared progressDialog field, which unzipStream later replaces with its
            // own dialog.
            progressDialog =new ProgressDialog(context, R.style.MyAlertDialogStyle);
            progressDialog.setMessage(getResources().getString(R.string.download_running));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // Cancel deletes the partial zip, closes the screen and then interrupts the task.
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String old_path = basePath + dataFolder;
                    File file = new File(old_path, "quran.zip");
                    if (file.exists()) {
                        deleteFileIfExists(file);
                    }
                    finish();
                    DownloadTask.this.cancel(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            HttpURLConnection connection = null;
            FileOutputStream output = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // The error text becomes the result, so onPostExecute deletes any zip file and
                    // shows it in a toast.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                String path = basePath + dataFolder;
                File dir = new File(path);
                if (!dir.exists()) dir.mkdir();
                // Always overwrites quran.zip in the edition folder, the same file onCreate checks
                // for.
                File file = new File(path, "quran.zip");
                output = new FileOutputStream(file);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop when the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        output.flush();
                        output.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, including a failed connection or write, becomes an error string
                // instead of propagating.
                return e.toString();
            } finally {
                // Runs on every exit path, including the early HTTP error return and the cancel
                // return.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
        /**
         * Clears the static reference so the finished task is no longer held.
         */
        @Override
        protected void onCancelled(String s) {
            super.onCancelled(s);
            cancel(true);
            downloadTask = null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // if we get here, length is known, now set indeterminate to false
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // On failure, a non-null result, the partial zip is removed so a later onCreate will
            // not try to unpack it.
            if (result != null) {
                String old_path = basePath + dataFolder;
                File file = new File(old_path, "quran.zip");
                if (file.exists()) {
                    deleteFileIfExists(file);
                }

                Toast.makeText(context, "Download error_222: " + result, Toast.LENGTH_LONG).show();
            } else {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(this.context);
                SharedPreferences.Editor editor1 = prefs.edit();
                // Marks the zip as complete before unzipping, so if extraction fails, the next
                // onCreate unzips this file again instead of downloading it.
                editor1.putString("download", "DONE");
                editor1.commit();
                Toast.makeText(context, getResources().getString(R.string.download_running), Toast.LENGTH_SHORT).show();
                String filepath = basePath + dataFolder + "/quran.zip";
                String extractPath = basePath + "/quran" + dataFolder + "/";
                unzipFile(filepath, extractPath);
            }
        }
    }

    static private String basePath;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    private static Activity currentActivity;

    /**
     * If the zip is missing, only a stack trace is printed: no dialog is shown and the screen is
     * not recreated.
     */
    public void unzipFile(String zippedFilePath, String dstPath) {
        try {
            InputStream targetStream = new FileInputStream(zippedFilePath);
            unzipStream(targetStream, dstPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created and shown on the calling thread, and the extraction runs on a new
     * thread that ends by recreating the activity.
     */
    public void unzipStream(final InputStream targetStream, final String dstPath) {
        ensureDirectory(dstPath, "");
        progressDialog = new ProgressDialog(getCurrentActivity(),
                R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Unzipping...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            public void run() {
                ZipInputStream zipStream;
                try {
                    byte[] bufMinutes = new byte[10 * 1024];
                    zipStream = new ZipInputStream(targetStream);
                    ZipEntry zipEntry;
                    // Directory entries only create folders; every other entry is expected to be a
                    // page image whose name holds its page number.
                    while ((zipEntry = zipStream.getNextEntry()) != null) {
                        if (zipEntry.isDirectory()) {
                            ensureDirectory(dstPath, zipEntry.getName());
                            continue;
                        }
                        File file = new File(dstPath + zipEntry.getName());
                        // skip entries that would land outside the target folder
                        if (!file.getCanonicalPath().startsWith(
                                new File(dstPath).getCanonicalPath() + File.separator)) {
                            continue;
                        }
                        // An entry already on disk is not rewritten but is still recorded, so a
                        // repeated unzip rebuilds the full page list.
                        if (!file.exists()) {

                            FileOutputStream fout = new FileOutputStream(dstPath + zipEntry.getName());
                            int size;
                            while ((size = zipStream.read(bufMinutes)) != -1) {
                                fout.write(bufMinutes, 0, size);
                            }
                            zipStream.closeEntry();
                            fout.close();
                            // The number comes from stripping known name parts:
                            // "images/quran_12.png" gives 12, and "quran page 5-min.png" gives 5.
                            // Any other name makes parseInt throw, which ends in the catch below.
                            new PageNameStore(NuraniQuranActivity.this).addPageName(
                                    new PageInfo(zipEntry.getName(), Integer.parseInt(zipEntry.getName().replace("quran page ", "").replace("-min.png", "")
                                            .replace("images/", "")
                                            .replace("quran_", "")
                                            .replace(".png", "")))
                            );
                        } else {
                            new PageNameStore(NuraniQuranActivity.this).addPageName(
                                    new PageInfo(zipEntry.getName(), Integer.parseInt(zipEntry.getName().replace("quran page ", "").replace("-min.png", "")
                                            .replace("images/", "")
                                            .replace("quran_", "")
                                            .replace(".png", "")))
                            );
                        }


                    }
                    // Written only after every entry is processed, so the next onCreate takes the
                    // loaded path.
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(getBaseContext());
                    SharedPreferences.Editor editor1 = prefs.edit();
                    editor1.putString(unzipDoneKey, "DONE");
                    editor1.commit();
                    progressDialog.dismiss();
                    // Set before recreating so the new instance opens on the last pager index when
                    // no pin is stored.
                    showLastPageOnStart = true;
                    recreateOnUiThread();
                    zipStream.close();
                } catch (Exception e) {
                    // the done flag stays unset: the screen comes back without the dialog, drops
                    // the zip and offers the download again
                    progressDialog.dismiss();
                    recreateOnUiThread();
                }
            }

        }).start();
    }

    /**
     * recreate must run on the main thread, and this is called from the unzip worker thread.
     */
    public void recreateOnUiThread() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        }
    }

    /**
     * Logs whether the delete worked, but callers carry on the same way either way.
     */
    private void deleteFileIfExists(File ref) {
        if (ref.exists()) {
            if (ref.delete()) {
                System.out.println("file Deleted :");
            } else {
                System.out.println("file not Deleted :");
            }
        }
    }

    private boolean isNull(Object p) {
        return (p == null);
    }
}
