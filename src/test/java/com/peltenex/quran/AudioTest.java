/*
 * Robolectric tests that drive the audio features end to end. They cover reciter choice and
 * deletion, surah and whole-reciter downloads through the download dialogs, loss of network,
 * cancel and failure, the reading-plan screen's range download and player controls, and word and
 * single-ayah playback. setUp resets the download manager, audio player and preference singletons
 * and starts a local FileServer. serve puts placeholder bodies on it under the URLs AudioPaths
 * computes and registers the local paths with ShadowMediaPlayer. Helpers open the plan screen and
 * go from its reciter dialog, tagged "", to a reciter's surah list, tagged with the reader name.
 */
package com.peltenex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.peltenex.quran.TestHost.row;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.activity.PlanSingleAyahActivity;
import com.peltenex.quran.audio.AudioPaths;
import com.peltenex.quran.audio.AudioPlayer;
import com.peltenex.quran.audio.AudioTask;
import com.peltenex.quran.audio.DownloadCallback;
import com.peltenex.quran.audio.DownloadManager;
import com.peltenex.quran.audio.WordAudioPlayer;
import com.peltenex.quran.data.BookmarkItem;
import com.peltenex.quran.data.PlanSurah;
import com.peltenex.quran.data.ReadingPlan;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.storage.json.SuraReader;
import com.peltenex.quran.util.QuranDataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * Ten-byte body served for each ayah; only whether the file lands on disk is checked, since
     * the shadow player reads media info instead.
     */
    static final byte[] MP3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    FileServer server;
    String reader;

    @Before
    public void setUp() throws IOException {
        TestHost.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears the singletons so a manager, player or preferences object built for an earlier
        // test's context is not reused here.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AudioPlayer.class, "instance", null);
        ReflectionHelpers.setStaticField(QuranPreferences.class, "prefs", null);
        // Port 0 takes any free port. The app's real download URLs must be answered from here,
        // since serve registers files under exactly those URLs.
        server = new FileServer(tmp.newFolder(), 0).useAsProxy();
        TestHost.launch(null);
        reader = app.getString(R.string.al_afasi);
        // The default reciter; AudioPaths paths, the plan download and the surah-list dialog tag
        // all follow this name.
        QuranPreferences.getInstance(app).putString("reader_name", reader);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Serves placeholder mp3s for the reader's ayahs and registers them with the shadow player. */
    List<AudioTask> serve(long surah, long from, long to) throws IOException {
        List<AudioTask> tasks = AudioPaths.createTasks(surah, from, to, reader);
        for (AudioTask t : tasks) {
            server.put(t.getUrl(), MP3);
            // ShadowMediaPlayer only accepts data sources registered with media info; here the
            // duration is 100 ms with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.getPath()), new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        return tasks;
    }

    static void await(BooleanSupplier done) {
        TestHost.await(done, 400);
    }

    static void confirm() {
        // Presses OK on the newest alert, then lets queued main-thread work run so its effects can
        // be asserted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    PlanSingleAyahActivity openPlan() {
        Intent intent = new Intent(app, PlanSingleAyahActivity.class)
                .putExtra("PLAN_SURAH", new PlanSurah("Al-Fatihah", 1, 1))
                .putExtra("PLAN", new ReadingPlan("Plan", "", "", 1, 1, 1, 1, 7, 1, 7, 1, 0, 7));
        PlanSingleAyahActivity activity = Robolectric.buildActivity(PlanSingleAyahActivity.class, intent).setup().get();
        TestHost.idle();
        return activity;
    }

    View reciters(FragmentActivity activity) {
        TestHost.tap(activity.findViewById(R.id.readers_tv));
        TestHost.idle();
        // The reciter dialog is shown with an empty tag, which is how it is found here and in
        // later tests.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getView();
    }

    @Test
    public void reciterChosenIsSavedAndShownAndItsFolderDeleted() throws IOException {
        View dialog = reciters(openPlan());
        RecyclerView list = dialog.findViewById(R.id.rvReciter);
        String sudais = app.getString(R.string.as_sudais);
        // Gives the second reciter a file on disk, so the remove step below has a folder to
        // delete.
        new File(AudioPaths.getSurahDirectory(1, sudais), "1.mp3").createNewFile();
        // Row 1 is the second reciter in the list, as the saved name checked next shows.
        row(list, 1).findViewById(R.id.rlMain).performClick();
        TestHost.idle();
        assertEquals(sudais, QuranPreferences.getInstance(app).getString("reader_name"));
        assertTrue(((TextView) dialog.findViewById(R.id.tvDefaultReciter)).getText().toString().endsWith(sudais));
        TestHost.tap(row(list, 1).findViewById(R.id.ivRemove));
        confirm();
        assertFalse(new File(AudioPaths.getReaderDirectory(sudais)).exists());
    }

    RecyclerView surahDownloads(FragmentActivity activity) {
        View reciterRow = row(reciters(activity).findViewById(R.id.rvReciter), 0);
        TestHost.tap(reciterRow.findViewById(R.id.ivDownload));
        TestHost.idle();
        // The surah list is a second dialog, tagged with the reciter name.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(reader)).getView().findViewById(R.id.rvReciter);
    }

    /** Downloads Al-Fatihah from the surah list of the download dialog; returns its progress dialog, closed once done. */
    AlertDialog downloadFatiha(RecyclerView surahs) throws IOException {
        List<AudioTask> fatiha = serve(1, 1, 7);
        row(surahs, 0).performClick();
        // Taken straight after the click, so it is the download's own progress dialog.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !progress.isShowing());
        for (AudioTask t : fatiha) assertTrue(new File(t.getPath()).exists());
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
        return progress;
    }

    @Test
    public void surahAndAllDownloadsMarkPartialAndDelete() throws Exception {
        FragmentActivity activity = openPlan();
        RecyclerView surahs = surahDownloads(activity);
        AlertDialog progress = downloadFatiha(surahs);
        View fatihaRow = row(surahs, 0);
        assertTrue(((TextView) fatihaRow.findViewById(R.id.tvReciterName)).getText().toString().endsWith("(Partial)"));
        TestHost.tap(fatihaRow.findViewById(R.id.ivRemove));
        confirm();
        // Removing a surah deletes that surah's folder under the reciter.
        assertFalse(new File(AudioPaths.getReaderDirectory(reader) + "/1").exists());
        // All surahs: everything but 114 already on disk, so only 114's six ayahs are fetched.
        for (Surah s : new SuraReader(app).getAllSuras()) {
            if (s.getIndex() != 114) for (AudioTask t : AudioPaths.createTasks(s.getIndex(), 1, s.getAyas(), reader)) new File(t.getPath()).createNewFile();
        }
        List<AudioTask> nas = serve(114, 1, 6);
        // The Download button of the surah dialog fetches every surah for the reciter after a
        // confirmation.
        activity.getSupportFragmentManager().findFragmentByTag(reader).getView().findViewById(R.id.tvDownload).performClick();
        confirm();
        await(() -> !progress.isShowing());
        for (AudioTask t : nas) assertTrue(new File(t.getPath()).exists());
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithoutNetworkOrCancelledFetchesNothingMore() throws Exception {
        FragmentActivity activity = openPlan();
        RecyclerView surahs = surahDownloads(activity);
        List<AudioTask> fatiha = serve(1, 1, 7);
        // A 4 MiB first ayah keeps the download busy long enough for the cancel below to land
        // during it.
        server.put(fatiha.get(0).getUrl(), new byte[4 << 20]);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the download must stop before writing any file.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(surahs, 0).performClick();
        TestHost.idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Error!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(fatiha.get(0).getPath()).exists());

        // The saved network info is restored for the second attempt.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        row(surahs, 0).performClick();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the progress dialog cancels the queue.
        progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> !DownloadManager.getInstance(app).isDownloading());
        assertFalse(progress.isShowing());
        // Ayahs 2 to 7 must never be fetched once the cancel has gone through.
        for (AudioTask t : fatiha.subList(1, 7)) assertFalse(new File(t.getPath()).exists());
    }

    @Test
    public void cancelWhileAFileIsReadStopsItAndDropsIt() throws Exception {
        List<AudioTask> ayah = serve(1, 1, 1);
        // 64 KiB spans several reads, so at least one progress callback happens mid-file.
        server.put(ayah.get(0).getUrl(), new byte[64 << 10]);
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        boolean[] finished = {false};
        DownloadManager manager = DownloadManager.getInstance(app);
        manager.setCallback(new DownloadCallback() {
            @Override public void showError(String message) { }
            @Override public void showStatus(String message) { }
            // The first progress is still being shown when the user cancels.
            @Override public void onDownloadProgress(int percentage) {
                reading.countDown();
                try {
                    cancelled.await();
                } catch (InterruptedException e) {
                    // the cancel's interrupt
                }
            }
            @Override public void onFinished() { finished[0] = true; }
        });
        manager.enqueue(ayah);
        // The downloader's worker thread is read by reflection so the test can wait for it to end.
        Thread worker = ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "downloader"), "worker");
        // Once this passes, the worker is blocked inside the first progress callback.
        assertTrue(reading.await(10, TimeUnit.SECONDS));
        // Cancel while the worker is blocked; the callback's catch shows it expects this to
        // interrupt the worker.
        manager.cancelAll();
        // Releases the callback in case no interrupt arrived, so the join does not hang.
        cancelled.countDown();
        worker.join(10000);
        // A cancelled download must neither report completion nor leave its partial file.
        assertFalse(finished[0]);
        assertFalse(new File(ayah.get(0).getPath()).exists());
    }

    @Test
    public void downloadAfterAFailedOneRuns() throws Exception {
        RecyclerView surahs = surahDownloads(openPlan());
        // Nothing has been served yet, so this first download fails.
        row(surahs, 0).performClick();
        AlertDialog failing = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> !failing.isShowing());
        assertEquals("Error!!!", ShadowToast.getTextOfLatestToast());

        // The same dialogs then download successfully, so a failure must not block later
        // downloads.
        downloadFatiha(surahs);
    }

    /** Downloads the plan's range (Al-Fatihah) through its download icon and OK, until the plan screen reports completion. */
    List<AudioTask> downloadPlanRange(PlanSingleAyahActivity activity) throws Exception {
        List<AudioTask> fatiha = serve(1, 1, 7);
        TestHost.tap(activity.findViewById(R.id.ivDownload));
        TestHost.idle();
        confirm();
        // The plan screen's own message; its "complete" is lower case, unlike the surah dialog's
        // "Download Complete".
        await(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        for (AudioTask t : fatiha) assertTrue(new File(t.getPath()).exists());
        return fatiha;
    }

    @Test
    public void planDownloadAfterTheReciterDialogsCloseReportsToThePlan() throws Exception {
        PlanSingleAyahActivity activity = openPlan();
        surahDownloads(activity);
        // Closes the surah list, then the reciter dialog through its llBottom view, before the
        // plan download starts.
        TestHost.tap(activity.getSupportFragmentManager().findFragmentByTag(reader).getView().findViewById(R.id.tvClose));
        TestHost.idle();
        TestHost.tap(activity.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.llBottom));
        TestHost.idle();
        downloadPlanRange(activity);
    }

    @Test
    public void downloadGoesOnAfterItsDialogsAreClosed() throws Exception {
        FragmentActivity activity = openPlan();
        RecyclerView surahs = surahDownloads(activity);
        List<AudioTask> fatiha = serve(1, 1, 7);
        // The database is held, as a slow read holds it, so the download waits at its next ayah
        // while back closes the progress, Close the surah list and back the reciter list.
        synchronized (QuranDataProvider.getInstance(app)) {
            row(surahs, 0).performClick();
            ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
            TestHost.tap(activity.getSupportFragmentManager().findFragmentByTag(reader).getView().findViewById(R.id.tvClose));
            TestHost.idle();
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog().onBackPressed();
            TestHost.idle();
        }
        // The reciter dialog must be gone before the download is allowed to finish.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
        // Waits for the last ayah and for the manager to go idle, so the download continued with
        // no dialog open.
        await(() -> new File(fatiha.get(6).getPath()).exists() && !DownloadManager.getInstance(app).isDownloading());
        for (AudioTask t : fatiha) assertTrue(new File(t.getPath()).exists());
    }

    static MediaPlayer playing() {
        // Reads the player singleton's private MediaPlayer, which each test builds anew after
        // setUp clears the instance.
        return ReflectionHelpers.getField(AudioPlayer.getInstance(null), "player");
    }

    static boolean plays(AudioTask task) {
        return shadowOf(playing()).getDataSource().equals(DataSource.toDataSource(task.getPath()));
    }

    @Test
    public void planScreenDownloadsItsRangeThenPlaysPausesRepeatsAndStops() throws Exception {
        PlanSingleAyahActivity activity = openPlan();
        List<AudioTask> fatiha = downloadPlanRange(activity);

        // This button starts playback of the downloaded range and swaps in the playing controls.
        TestHost.tap(activity.findViewById(R.id.download_button));
        TestHost.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playing_layout).getVisibility());
        assertTrue(playing().isPlaying());
        assertTrue(plays(fatiha.get(0)));
        // The same button pauses, then resumes.
        TestHost.tap(activity.findViewById(R.id.pause));
        assertFalse(AudioPlayer.getInstance(app).isPlaying());
        TestHost.tap(activity.findViewById(R.id.pause));
        assertTrue(AudioPlayer.getInstance(app).isPlaying());
        // One tap on each control sets one repeat and a one-second delay, as the counters then
        // show.
        TestHost.tap(activity.findViewById(R.id.ivRepeat));
        TestHost.tap(activity.findViewById(R.id.ivAyahDelay));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvLoopCount)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvDelayCount)).getText().toString());
        MediaPlayer first = playing();
        shadowOf(first).invokeCompletionListener();
        // The finished player is released; the repeat waits out the one-second delay while the screen stays free.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(AudioPlayer.getInstance(app).isPlaying());
        // Advancing the main looper one second lets the delay elapse, after which ayah 1 is
        // playing again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(plays(fatiha.get(0)));
        // Stop must bring back the play controls and leave nothing playing.
        TestHost.tap(activity.findViewById(R.id.stop));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_layout).getVisibility());
        assertFalse(AudioPlayer.getInstance(app).isPlaying());
    }

    @Test
    public void tappedWordPlaysItsSound() throws Exception {
        // Word audio is fetched straight from this remote URL; surah, verse and word 1 appear as
        // 001_001_001.
        String url = "http://verses.quran.com/wbw/001_001_001.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(100, 0));
        BookmarkItem word = new BookmarkItem();
        word.setSurahId(1);
        word.setVerseId(1);
        word.setWordsId(1);
        WordAudioPlayer player = new WordAudioPlayer();
        player.play(word);
        // The player field is filled only after play has set up the MediaPlayer, so its existence
        // is awaited before isPlaying.
        await(() -> ReflectionHelpers.getField(player, "player") != null && ((MediaPlayer) ReflectionHelpers.getField(player, "player")).isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "player")).getDataSource());
    }

    @Test
    public void readerMenuPlaysOneAyah() throws Exception {
        List<AudioTask> ayah = serve(2, 2, 2);
        MediaPlayer[] created = new MediaPlayer[1];
        // Captures the MediaPlayer the app constructs, since this screen is reached without the
        // AudioPlayer helpers.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
        // The list is zero-based, so index 1 is surah 2, matching serve(2, 2, 2).
        Intent intent = new Intent(app, com.peltenex.quran.activity.AyahWordActivity.class).putExtra("surah_model", App.surahs.get(1));
        com.peltenex.quran.activity.AyahWordActivity activity = Robolectric.buildActivity(com.peltenex.quran.activity.AyahWordActivity.class, intent).setup().get();
        RecyclerView verses = ReaderTest.page(activity, 2);
        // Row 2 of the page, whose menu is opened here; its first entry plays that ayah.
        TestHost.tap(row(verses, 2).findViewById(R.id.menu_image_view));
        ((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lvPw)).performItemClick(null, 0, 0);
        await(() -> created[0] != null);
        // The ayah must be downloaded to disk before it is handed to the player.
        assertTrue(new File(ayah.get(0).getPath()).exists());
        assertEquals(DataSource.toDataSource(ayah.get(0).getPath()), shadowOf(created[0]).getDataSource());
    }
}
