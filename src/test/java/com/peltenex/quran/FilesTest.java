/*
 * Robolectric tests for the downloaded translation and tafsir files: the defaults on first launch,
 * the intro's language choice resetting the selections, downloading and deleting, the selection
 * limits, the offline prompt, and a dialog restored after process death. setUp nulls the static
 * prefs field of QuranPreferences and starts a FileServer that holds three sample files. It then
 * launches MainActivity through TestHost. Each test drives the dialogs through confirm, download
 * and counts, and tearDown stops the server.
 */
package com.peltenex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.peltenex.quran.TestHost.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.activity.IntroActivity;
import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.dialog.TafsirDialog;
import com.peltenex.quran.dialog.TranslationDialog;
import com.peltenex.quran.util.FileSelectionStore;
import com.peltenex.quran.util.QuranStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import stubs.server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Gives the FileServer a fresh folder for each test, which JUnit removes afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    FileServer server;
    ActivityController<MainActivity> main;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        // Nulls the static prefs field before launch, so the activity does not start with an
        // instance left by an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(QuranPreferences.class, "prefs", null);
        // The sample files beyond the four defaults, made by tools/make-data.py.
        File samples = new File("src/test/resources/sample-files");
        server = new FileServer(tmp.newFolder(), 0).useAsProxy();
        // Only these three names are put on the server; the four defaults checked by the first
        // test are expected locally without any download.
        for (String name : new String[]{"fr_hamidullah", "ur_maududi", "bn_kathir"}) {
            server.put("http://files.example/" + name, Files.readAllBytes(new File(samples, name).toPath()));
        }
        main = TestHost.launch(null);
        activity = main.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Presses OK on the newest AlertDialog, then idles so the click's work runs before the caller
     * asserts anything.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    /**
     * Downloads the first available row: click, confirm, then poll while the progress dialog
     * shows. The poll runs at most 200 rounds of 25 ms, about five seconds. It does not fail on
     * timeout; the following count assertion does.
     */
    void download(RecyclerView available) throws InterruptedException {
        row(available, 0).performClick();
        TestHost.idle();
        confirm();
        // The dialog that appears after confirming is taken to be the progress dialog.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(25);
            TestHost.idle();
        }
    }

    /**
     * Returns the subtitle text, for example "Downloaded: 2, Available: 2", which the tests
     * compare whole.
     */
    String counts(View dialog) {
        return ((TextView) dialog.findViewById(R.id.tvSubTitle)).getText().toString();
    }

    @Test
    public void firstLaunchSelectsDefaultsAndLanguageIntroResetsThem() {
        String dir = QuranStorage.getDownloadDirectory(activity);
        for (String name : new String[]{"bn_bayaan", "en_sahih", "en_kathir", "bn_zakariya"}) assertTrue(new File(dir, name).exists());
        assertEquals(new HashSet<>(Arrays.asList("en_sahih")), new FileSelectionStore(activity, "translation").getSelectionSet());
        assertEquals("en_kathir", new FileSelectionStore(activity, "tafseer").getFirstSelection());
        // The first launch starts IntroActivity; its intent is taken from the shadow and used to
        // build it.
        Intent intro = shadowOf(activity).getNextStartedActivity();
        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        TestHost.idle();
        RecyclerView languages = introActivity.findViewById(R.id.rvLang);
        // Walks every language row and clicks the radio button of the row titled Bangla; this
        // swaps the selections to the Bangla pair.
        for (int i = 0; i < languages.getAdapter().getItemCount(); i++) {
            View r = row(languages, i);
            if ("Bangla".equals(((TextView) r.findViewById(R.id.tvTitle)).getText().toString())) r.findViewById(R.id.rb).performClick();
        }
        assertEquals(new HashSet<>(Arrays.asList("bn_bayaan")), new FileSelectionStore(activity, "translation").getSelectionSet());
        assertEquals("bn_zakariya", new FileSelectionStore(activity, "tafseer").getFirstSelection());
    }

    @Test
    public void translationsDownloadSelectUpToThreeAndDelete() throws Exception {
        TranslationDialog.newInstance("tag", () -> { }).show(activity.getSupportFragmentManager(), "tag");
        TestHost.idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("tag").getView();
        RecyclerView available = dialog.findViewById(R.id.rvTransTafsirAvailabel);
        RecyclerView downloaded = dialog.findViewById(R.id.rvTrans);
        // Before any download, two translations are local and two can be fetched; after two
        // downloads this becomes 4 and 0.
        assertEquals("Downloaded: 2, Available: 2", counts(dialog));
        download(available);
        download(available);
        assertEquals("Downloaded: 4, Available: 0", counts(dialog));
        assertTrue(new File(QuranStorage.getDownloadDirectory(activity), "ur_maududi").exists());
        // Tries to check all four downloaded rows. The store keeps three, and the fourth click
        // shows the limitCross toast.
        for (int i = 0; i < 4; i++) {
            CheckBox box = row(downloaded, i).findViewById(R.id.cb);
            if (!box.isChecked()) box.performClick();
        }
        assertEquals(3, new FileSelectionStore(activity, "translation").getSelectionSet().size());
        assertEquals(activity.getString(R.string.limitCross), ShadowToast.getTextOfLatestToast());
        // The selected first row is deleted and leaves the selection.
        String first = ((TextView) row(downloaded, 0).findViewById(R.id.tvWriterName)).getText().toString();
        assertTrue(((CheckBox) row(downloaded, 0).findViewById(R.id.cb)).isChecked());
        // Deletes the checked first row. The counts go from 4/0 to 3/1, the selection drops from
        // three to two, and another writer moves into row 0.
        TestHost.tap(row(downloaded, 0).findViewById(R.id.ivDownload));
        confirm();
        assertEquals("Downloaded: 3, Available: 1", counts(dialog));
        assertEquals(2, new FileSelectionStore(activity, "translation").getSelectionSet().size());
        assertFalse(((TextView) row(downloaded, 0).findViewById(R.id.tvWriterName)).getText().toString().equals(first));
    }

    @Test
    public void tafsirSelectsOneKeepsTheSelectedAndOfflineOffersSettings() throws Exception {
        // TafsirDialog uses the platform fragment manager, unlike TranslationDialog's support
        // manager, so it is looked up there.
        TafsirDialog.newInstance("tag", () -> { }).show(activity.getFragmentManager(), "tag");
        TestHost.idle();
        View dialog = activity.getFragmentManager().findFragmentByTag("tag").getView();
        RecyclerView available = dialog.findViewById(R.id.rvTransTafsirAvailabel);
        RecyclerView downloaded = dialog.findViewById(R.id.rvTafsir);
        download(available);
        assertEquals("Downloaded: 3, Available: 0", counts(dialog));
        // Checking a third tafsir still leaves a selection of one, because tafsir allows a single
        // choice.
        row(downloaded, 2).findViewById(R.id.cb).performClick();
        assertEquals(1, new FileSelectionStore(activity, "tafseer").getSelectionSet().size());
        String selected = new FileSelectionStore(activity, "tafseer").getFirstSelection();
        // Deleting the selected tafsir is refused with the delete_default_trans_warn toast, and
        // its file stays on disk.
        TestHost.tap(row(downloaded, 2).findViewById(R.id.ivDownload));
        confirm();
        assertEquals(activity.getString(R.string.delete_default_trans_warn), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(QuranStorage.getDownloadDirectory(activity), selected).exists());
        // Row 0 is not the selected one, so its delete goes through: 3/0 becomes 2/1.
        TestHost.tap(row(downloaded, 0).findViewById(R.id.ivDownload));
        confirm();
        assertEquals("Downloaded: 2, Available: 1", counts(dialog));

        // With no active network, the download confirm opens the system settings screen instead of
        // fetching.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        row(available, 0).performClick();
        TestHost.idle();
        confirm();
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // Restored by the system in a new process, without newInstance, the dialog closes on OK.
        Bundle saved = new Bundle();
        // Saves the state and destroys the activity. Nulling closeListener then mimics a new
        // process where static fields start empty, so the restored dialog must close on OK without
        // that listener.
        main.pause().stop().saveInstanceState(saved).destroy();
        ReflectionHelpers.setStaticField(TafsirDialog.class, "closeListener", null);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        TestHost.idle();
        restored.getFragmentManager().findFragmentByTag("tag").getView().findViewById(R.id.tvOk).performClick();
        TestHost.idle();
        assertEquals(null, restored.getFragmentManager().findFragmentByTag("tag"));
    }
}
