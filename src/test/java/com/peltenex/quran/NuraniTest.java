/*
 * Robolectric tests for the page-image books named by nuraniQuran and hafiziQuran: downloading a
 * zip from the FileServer, unzipping it, showing and navigating the pages, cancelling, a bad
 * archive and a zip left on disk. setUp nulls the static prefs field and serves the same six-page
 * zip under two names. open sets FontPreferences.translation to the book's string before building
 * NuraniQuranActivity. Completion is read from the default SharedPreferences keys "zippingn" and
 * "zippingh" holding "DONE".
 */
package com.peltenex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.activity.NuraniQuranActivity;
import com.peltenex.quran.database2.PageNameStore;
import com.peltenex.quran.ui.sura.SuraFragment;
import com.peltenex.quran.ui.sura.SuraTranslationFragment;
import com.peltenex.quran.util.QuranStorage;
import com.peltenex.quran.util.cache.FontPreferences;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubs.server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class NuraniTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app;
    FileServer server;

    @Before
    public void setUp() throws IOException {
        TestHost.start();
        ReflectionHelpers.setStaticField(QuranPreferences.class, "prefs", null);
        app = RuntimeEnvironment.getApplication();
        server = new FileServer(tmp.newFolder(), 0).useAsProxy();
        server.put("http://files.example/nurani.zip", pagesZip());
        server.put("http://files.example/hafezi.zip", pagesZip());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Six plain 2x2 page images, named as the unzip reads their numbers. */
    static byte[] pagesZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int page = 1; page <= 6; page++) {
                zip.putNextEntry(new ZipEntry("quran_" + page + ".png"));
                ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", zip);
            }
        }
        return bytes.toByteArray();
    }

    /** Opens the book as MainActivity's drawer does. */
    static NuraniQuranActivity open(int book) {
        FontPreferences.translation = RuntimeEnvironment.getApplication().getString(book);
        NuraniQuranActivity activity = Robolectric.buildActivity(NuraniQuranActivity.class).setup().get();
        // Idling lets the activity show its first dialog, such as the download prompt, before the
        // caller clicks.
        TestHost.idle();
        return activity;
    }

    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestHost.idle();
    }

    /**
     * Finds the first fragment of the class and lays its list out at exactly 600 by 2000, so view
     * holders exist for the asserted positions. Throws AssertionError naming the class when no
     * such fragment is attached.
     */
    static RecyclerView drawerList(NuraniQuranActivity activity, Class<?> fragment) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                RecyclerView list = f.getView().findViewById(R.id.recycler_ayah_word_view);
                list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 600, 2000);
                return list;
            }
        }
        throw new AssertionError(fragment);
    }

    @Test
    public void nuraniDownloadsUnzipsAndShowsItsPages() throws Exception {
        open(R.string.nuraniQuran);
        click(AlertDialog.BUTTON_POSITIVE);
        // Polls for up to 400 rounds of 25 ms, ten seconds, until the unzip writes DONE.
        for (int i = 0; i < 400 && !PreferenceManager.getDefaultSharedPreferences(app).getString("zippingn", "").equals("DONE"); i++) {
            Thread.sleep(25);
            TestHost.idle();
        }
        String pages = QuranStorage.getDownloadDirectory(app) + "/quran/nurani/";
        assertTrue(new File(pages, "quran_6.png").exists());
        assertEquals(6, new PageNameStore(app).getPageNames().size());

        NuraniQuranActivity activity = open(R.string.nuraniQuran);
        ViewPager pager = activity.findViewById(R.id.vPager);
        assertEquals(6, pager.getAdapter().getCount());
        // The page screen keeps the display on while it shows.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // A tap on a page image hides the toolbar, and a second tap shows it again.
        pager.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        pager.getChildAt(0).findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        SeekBar seekBar = activity.findViewById(R.id.seek_hadith);
        seekBar.setProgress(2);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        TestHost.idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(activity.getSupportActionBar().getTitle().toString().startsWith("Al-Ikhlas, "));
        // Pins page 2. The final reopen lands on page 2, even though the drawer left the pager at
        // 0.
        activity.findViewById(R.id.ivPin).performClick();

        RecyclerView suras = drawerList(activity, SuraTranslationFragment.class);
        // Row 2 of the SuraTranslationFragment list moves the pager to page 4, and row 0 of the
        // SuraFragment list moves it to 0.
        suras.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.v).performClick();
        assertEquals(4, pager.getCurrentItem());
        RecyclerView paras = drawerList(activity, SuraFragment.class);
        paras.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.v).performClick();
        assertEquals(0, pager.getCurrentItem());

        assertEquals(2, ((ViewPager) open(R.string.nuraniQuran).findViewById(R.id.vPager)).getCurrentItem());
    }

    @Test
    public void hafiziDownloadCancelledClosesTheScreen() {
        List<Runnable> background = new ArrayList<>();
        // Background tasks are queued rather than run, so nothing downloads until the screen has
        // already finished.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        NuraniQuranActivity activity = open(R.string.hafiziQuran);
        click(AlertDialog.BUTTON_POSITIVE);
        // The first OK starts the download, and the second, on the dialog shown next, ends it with
        // the activity finishing.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Running the queued work after finish must not leave zippingh at DONE.
        background.forEach(Runnable::run);
        TestHost.idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("zippingh", "").equals("DONE"));
    }

    @Test
    public void unreadableZipEndsItsDialogAndOffersTheDownloadAgain() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("Nurani Quran pages".getBytes());
        }
        // An archive whose entry is no page image
        server.put("http://files.example/nurani.zip", bytes.toByteArray());
        open(R.string.nuraniQuran);
        click(AlertDialog.BUTTON_POSITIVE);
        // Waits until the newest dialog is a shown AlertDialog that is not a ProgressDialog, the
        // offer to download again.
        TestHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 400);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getString("zippingn", "").equals("DONE"));
    }

    @Test
    public void leftoverZipIsUnzippedWhereThePagesAreRead() throws Exception {
        // Marks the download and unzip as done, and places a zip at nurani/quran.zip as if an
        // earlier run had left it there.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("zippingn", "DONE").putString("download", "DONE").commit();
        File zip = new File(QuranStorage.getDownloadDirectory(app) + "/nurani/quran.zip");
        zip.getParentFile().mkdirs();
        java.nio.file.Files.write(zip.toPath(), pagesZip());
        open(R.string.nuraniQuran);
        // Polls up to ten seconds until six page names are known, then checks that the pages
        // landed in quran/nurani/.
        for (int i = 0; i < 400 && new PageNameStore(app).getPageNames().size() < 6; i++) {
            Thread.sleep(25);
            TestHost.idle();
        }
        assertTrue(new File(QuranStorage.getDownloadDirectory(app) + "/quran/nurani/quran_1.png").exists());
    }
}
