/*
 * Exercises bookmark folders through MainActivity's bookmark tab: adding verses to folders with
 * the AyahActions dialogs, renaming and deleting folders, restoring from a JSON file on external
 * storage, and backing up and restoring through Drive and Firebase. setUp runs async tasks inline,
 * grants storage writes, clears the first-time flag, and moves the view pager to item 3 before
 * tab() looks for the bookmark fragment. The helpers act on the latest shown dialog, and names()
 * reads the folders back from App.instance.dataLoader as name:count pairs, which many assertions
 * compare.
 */
package com.peltenex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.query.Query;
import com.google.gson.Gson;
import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.activity.SearchResultActivity;
import com.peltenex.quran.data.Bookmark;
import com.peltenex.quran.data.BookmarkFolder;
import com.peltenex.quran.data.DriveBackupHelper;
import com.peltenex.quran.data.VerseId;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.dialog.BookmarkFragment;
import com.peltenex.quran.dialog.BottomTabFragment;
import com.peltenex.quran.util.AyahActions;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        TestHost.start();
        // Async tasks run on the calling thread, so bookmark loads and saves finish before the
        // next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuranPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstTime(false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after each step runs the posted fragment work before tab() searches for the
        // fragment.
        TestHost.idle();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        TestHost.idle();
    }

    /**
     * Looks through the child fragments of the fragment tagged with BottomTabFragment's class
     * name; returns null if no BookmarkFragment has been created yet.
     */
    private BookmarkFragment tab() {
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag(BottomTabFragment.class.getName()).getChildFragmentManager().getFragments())
            if (f instanceof BookmarkFragment) return (BookmarkFragment) f;
        return null;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * In the folder chooser, the index equal to the folder count (1 with only Favourites) opens
     * the new-folder dialog, while a lower index picks an existing folder.
     */
    private void pick(int index) {
        dialog().getListView().performItemClick(null, index, index);
        TestHost.idle();
    }

    /**
     * Long-pressing a folder row opens its edit dialog; the name is typed and the given button
     * pressed, then queued work runs.
     */
    private void edit(int position, String name, int button) {
        ListView list = tab().getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ((TextView) dialog().findViewById(R.id.folder_name)).setText(name);
        dialog().getButton(button).performClick();
        TestHost.idle();
    }

    /**
     * Space-separated name:count pairs in loader order, for example "Favourites:0 Fav:2".
     */
    private String names() {
        StringBuilder b = new StringBuilder();
        for (BookmarkFolder f : App.instance.dataLoader.getFolders()) b.append(f.getName()).append(':').append(f.size()).append(' ');
        return b.toString().trim();
    }

    @Test
    public void addOpenRenameDeleteRemoveAndRestart() {
        // Verse 112:1 goes to a new folder Fav; 112:2 then picks Fav at index 1, so Fav holds two
        // bookmarks and Favourites none.
        AyahActions.showBookmarkFolderChooser(activity, new VerseId(112, 1));
        pick(1);
        ((TextView) dialog().findViewById(R.id.folder_name)).setText("Fav");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        AyahActions.showBookmarkFolderChooser(activity, new VerseId(112, 2));
        pick(1);
        assertEquals("Favourites:0 Fav:2", names());

        // Tapping folder row 1 must open its bookmarks in SearchResultActivity.
        shadowOf(tab().getListView()).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), opened.getComponent().getClassName());

        // Taken together, these four edits must leave only Ikhlas, still holding both bookmarks.
        edit(1, "", DialogInterface.BUTTON_POSITIVE);
        edit(1, "Ikhlas", DialogInterface.BUTTON_POSITIVE);
        edit(0, "Favourites", DialogInterface.BUTTON_NEUTRAL);
        edit(0, "Ikhlas", DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Ikhlas:2", names());

        AyahActions.showRemoveBookmarkDialog(activity, new VerseId(112, 1));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // Reloading from storage makes the count reflect what was saved, not just what is held in
        // memory.
        App.instance.dataLoader.load(activity);
        assertEquals("Ikhlas:1", names());
    }

    /**
     * Picks the entry just past the existing folders, which is the new-folder entry, then names
     * the folder and saves it.
     */
    private void addToNewFolder(VerseId verse, String name) {
        AyahActions.showBookmarkFolderChooser(activity, verse);
        pick(App.instance.dataLoader.getFolderCount());
        ((TextView) dialog().findViewById(R.id.folder_name)).setText(name);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    @Test
    public void firstSaveMergesTheBackupFileAndSavingNeedsNoStoragePermission() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "quranAppBookmark/bookmark.json");
        // A backup file holding an empty JSON object already exists before the first save.
        FileUtils.writeStringToFile(file, "{}", "UTF-8");
        addToNewFolder(new VerseId(112, 1), "Fav");
        assertEquals("Favourites:0 Fav:1", names());

        // A new install keeps the backup file on the device.
        RuntimeEnvironment.getApplication().getSharedPreferences("bookmark", 0).edit().clear().commit();
        App.instance.dataLoader.load(activity);
        addToNewFolder(new VerseId(113, 1), "New");
        // Fav returns after the preferences were cleared, so it was read back from the backup file
        // and merged with New.
        assertEquals("Favourites:0 New:1 Fav:1", names());

        // With write permission denied, the rename must still be saved, as the reload shows Falaq.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit(1, "Falaq", DialogInterface.BUTTON_POSITIVE);
        App.instance.dataLoader.load(activity);
        assertEquals("Favourites:0 Falaq:1 Fav:1", names());
    }

    @Test
    public void restoreFromDevice() throws Exception {
        BookmarkFolder saved = new BookmarkFolder("Saved", 1);
        saved.add(new Bookmark(new VerseId(1, 2)));
        File file = new File(Environment.getExternalStorageDirectory(), "quranAppBookmark/bookmark.json");
        // The file holds a JSON list with one folder, Saved, holding verse 1:2; restore's item 1
        // reads it from the device.
        FileUtils.writeStringToFile(file, new Gson().toJson(Arrays.asList(saved)), "UTF-8");
        shadowOf(activity).clickMenuItem(R.id.restore);
        pick(1);
        assertEquals("Saved:1", names());
        assertEquals(1, tab().getListView().getAdapter().getCount());
    }

    @Test
    public void backupAndRestoreThroughGoogle() {
        BookmarkFolder cloud = new BookmarkFolder("Cloud", 1);
        cloud.add(new Bookmark(new VerseId(113, 1)));
        GoogleSignInAccount account = GoogleSignInAccount.createDefault();
        // Seeds bookmark/<account id> in the Firebase database with a Cloud folder for the default
        // account.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("bookmark").child(String.valueOf(account.getId()))
                .setValue(new ArrayList<>(Arrays.asList(cloud)));

        shadowOf(activity).clickMenuItem(R.id.backup);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Backup first needs Google sign-in, started with request code 190.
        assertEquals(190, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        TestHost.idle();
        // After sign-in, the cloud folders must be restored beside Favourites and a toast confirm
        // it.
        assertEquals("Favourites:0 Cloud:1", names());
        assertEquals("Restore complete", ShadowToast.getTextOfLatestToast());

        // The first request connects the Drive client, which finishes on a thread of its own; the
        // user asks again until the backup is made.
        TestHost.await(() -> {
            EventBus.getDefault().post(DriveBackupHelper.FROM_BACK);
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            return ShadowToast.showedToast(activity.getString(R.string.data_backedup));
        }, 400);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.data_backedup)));
        int[] files = new int[1];
        // Counts the children of the Drive app folder; exactly one backup file must exist.
        Drive.DriveApi.getAppFolder(null).queryChildren(null, new Query.Builder().build()).setResultCallback(result -> files[0] = result.getMetadataBuffer().getCount());
        TestHost.idle();
        assertEquals(1, files[0]);
        int shown = ShadowToast.shownToastCount();
        EventBus.getDefault().post(DriveBackupHelper.FROM_RESTORE);
        // FROM_RESTORE plus the tab's result for request 1 restore from Drive; a new toast must
        // appear, and startsWith allows more folders after Cloud.
        tab().onActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(ShadowToast.shownToastCount() > shown);
        assertEquals("Restore complete", ShadowToast.getTextOfLatestToast());
        assertTrue(names().startsWith("Favourites:0 Cloud:1"));
    }
}
