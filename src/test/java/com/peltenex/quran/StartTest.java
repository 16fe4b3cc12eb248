/*
 * Robolectric tests of how MainActivity starts and handles its first screen: a first run that
 * loads the surah data and opens the intro, a later run with the surah list, a restore after the
 * surah list was cleared, the drawer items and the back key. setUp starts the Firebase provider
 * before any activity is built. launch() completes a first run through TestHost before it builds
 * the activity that the later tests inspect.
 */
package com.peltenex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.peltenex.quran.activity.IntroActivity;
import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.activity.NavigationContentActivity;
import com.peltenex.quran.activity.NuraniQuranActivity;
import com.peltenex.quran.activity.SettingsActivity;
import com.peltenex.quran.dialog.BottomTabFragment;
import com.peltenex.quran.util.QuranDataProvider;
import com.peltenex.quran.util.cache.FontPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Runs before each test. TestHost.start registers the provider only when no Firebase app
        // exists yet, so calling it again does not register a second one.
        TestHost.start();
    }

    /** The first run prepares the data and opens the intro; a later run shows the main screen. */
    static MainActivity launch() {
        // TestHost.launch builds a first MainActivity and polls up to 400 times, 25 ms apart,
        // until QuranPreferences no longer reports a first run; that activity and its intro intent
        // are then dropped.
        TestHost.launch(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so that work posted during setup has run before callers assert.
        TestHost.idle();
        return activity;
    }

    @Test
    public void firstLaunchPreparesDataAndOpensIntro() {
        List<Runnable> loading = new ArrayList<>();
        // Every AsyncTask body goes into the list instead of running, so the load stays pending
        // while the lifecycle steps below run.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The user leaves and comes back while the data loads, and leaves again before it is ready.
        main.pause().stop().restart().resume().pause().stop();
        // Null restores the default executor before the queued bodies run on the test thread;
        // their results come back through the main looper, hence the idle that follows.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loading.forEach(Runnable::run);
        TestHost.idle();
        // The screen returns only after the load has finished while it was stopped, so the checks
        // below cover a load that completed in the background.
        main.restart().resume();
        MainActivity activity = main.get();
        assertFalse(spinning());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(BottomTabFragment.class.getName()));
        assertEquals(114, App.surahs.size());
        assertEquals(114, App.reversedSurahs.get(0).getIndex());
        assertNotNull(App.tafseerNames.get("en_sahih"));
        assertTrue(new java.io.File(com.peltenex.quran.util.QuranStorage.getDownloadDirectory(activity), "en_sahih").exists());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one activity was started, the intro, despite the extra pause and resume cycles.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The first run also schedules an alarm and stores themezero as the lpTheme preference.
        assertNotNull(shadowOf(activity.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm());
        assertEquals("themezero", android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("lpTheme", null));
    }

    @Test
    public void laterLaunchShowsMainScreenWithSurahList() {
        MainActivity activity = launch();
        assertEquals("Al Quran", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(5, BottomTabFragment.tabLayout.getTabCount());
        RecyclerView list = LaunchPrinter.findList(activity.findViewById(R.id.content_frame_books));
        assertTrue(LaunchPrinter.texts(list).contains("Al-Fatihah"));
        assertFalse(shadowOf(activity).getNextStartedActivity() != null
                && IntroActivity.class.getName().equals(shadowOf(activity).getNextStartedActivity().getComponent().getClassName()));

        // The system restores the screen in a new process, which has not read the surahs yet; the
        // database is held, as a slow first read holds it, until the restored pages have given way.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle state = new Bundle();
        // A full pause, save, stop and destroy records state as the system does before the process
        // is killed; App.surahs is then nulled because a new process would not have read it.
        shown.pause().saveInstanceState(state).stop().destroy();
        App.surahs = null;
        MainActivity restored;
        // While this thread holds the monitor of the provider instance, any other thread that
        // synchronizes on the same instance waits, so the restored activity finishes setup before
        // such a read can proceed.
        synchronized (QuranDataProvider.getInstance(activity)) {
            restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        }
        // Polls up to 40 times, 25 ms apart, for every dialog to close before the list is checked.
        TestHost.await(() -> !spinning(), 40);
        assertFalse(spinning());
        assertTrue(LaunchPrinter.texts(LaunchPrinter.findList(restored.findViewById(R.id.content_frame_books))).contains("Al-Fatihah"));
    }

    private static boolean spinning() {
        // Any dialog still showing counts, not only a progress dialog, so no other dialog may be
        // open when a test calls this.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) return true;
        return false;
    }

    @Test
    public void drawerItemsOpenWhatTheCodeSays() {
        MainActivity activity = launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item through the navigation listener, as a tap would.
        nav.getMenu().performIdentifierAction(R.id.thanks, 0);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals("thanks_en", info.getStringExtra("nav_content_key"));
        Activity page = Robolectric.buildActivity(NavigationContentActivity.class, info).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.nav_content)).getText().length() > 0);
        nav.getMenu().performIdentifierAction(R.id.settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.hafizi_quran, 0);
        assertEquals(NuraniQuranActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.hafiziQuran), FontPreferences.translation);
        nav.getMenu().performIdentifierAction(R.id.weblink, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        nav.getMenu().performIdentifierAction(R.id.privacy_policy, 0);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backClosesDrawerThenEveryNinthExitAsksForReview() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        TestHost.idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(before, ShadowDialog.getLatestDialog());
        drawer.closeDrawer(GravityCompat.START, false);
        TestHost.idle();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // commit writes the counter synchronously, so the activity built next reads 1, and its
        // back press finishes instead of showing the dialog seen above.
        activity.getSharedPreferences("appCloseCounterPrefs", 0).edit().putInt("CLOSECOUNT", 1).commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
