/*
 * Robolectric tests for memorization plans: validation in the create dialog, listing, renaming and
 * deleting, and the per-plan ayah pager whose done and flag marks outlive the activity. setUp
 * clears the first-time flag and opens MainActivity on page 1 of its ViewPager. tab() then finds
 * the MemorizationFragment among the BottomTabFragment's child fragments. create fills the dialog,
 * plans lays the list out so its children exist, and row and menu read and act on those children.
 */
package com.peltenex.quran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.activity.PlanSingleAyahActivity;
import com.peltenex.quran.activity.PlanSurahListActivity;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.dialog.BottomTabFragment;
import com.peltenex.quran.dialog.MemorizationFragment;
import com.peltenex.quran.util.FileSelectionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemorizationTest {
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestHost.start();
        // Clearing the first-time flag keeps the first-launch path out of these tests.
        QuranPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstTime(false);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        TestHost.idle();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        TestHost.idle();
    }

    private View tab() {
        // Returns null when no MemorizationFragment is attached; every caller would then fail on
        // the null view.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag(BottomTabFragment.class.getName()).getChildFragmentManager().getFragments())
            if (f instanceof MemorizationFragment) return f.getView();
        return null;
    }

    private RecyclerView plans() {
        RecyclerView list = tab().findViewById(R.id.rvPlan);
        // Measures with unspecified specs and lays the list out at 1000 by 2000, since a
        // RecyclerView has no child views until it has a layout.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Fills the create dialog (surahs as list positions) and presses Done. */
    private void create(String name, int startSurah, String startAyah, int endSurah, String endAyah) {
        tab().findViewById(R.id.fab).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.spnrStartSurah)).setSelection(startSurah);
        ((Spinner) d.findViewById(R.id.spnrEndSurah)).setSelection(endSurah);
        // Spinner selections are reported through the looper, so idling lets their callbacks run
        // before the name and ayah fields are filled.
        TestHost.idle();
        ((EditText) d.findViewById(R.id.etPlanName)).setText(name);
        ((EditText) d.findViewById(R.id.spnrStartAyah)).setText(startAyah);
        ((EditText) d.findViewById(R.id.spnrEndAyah)).setText(endAyah);
        ((EditText) d.findViewById(R.id.etDay)).setText("10");
        d.findViewById(R.id.btnDone).performClick();
        TestHost.idle();
    }

    private String row(int position, int id) {
        return ((TextView) plans().getChildAt(position).findViewById(id)).getText().toString();
    }

    private void menu(int position, int item) {
        // Opens the row's option popup and clicks the menu item at that position; in these tests
        // item 0 renames and item 1 deletes.
        TestHost.tap(plans().getChildAt(position).findViewById(R.id.ivOption));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lvPw);
        menu.performItemClick(null, item, item);
        TestHost.idle();
    }

    @Test
    public void createListRenameDelete() {
        // Start ayah 4 after end ayah 2 in the same surah is refused with the range warning.
        create("Short", 111, "4", 111, "2");
        assertEquals(activity.getString(R.string.ayah_range_warning_mdg), ShadowToast.getTextOfLatestToast());
        // A start ayah its surah does not have (112 has four) or ayah 0 saves no plan.
        create("Short", 111, "5", 112, "5");
        create("Short", 111, "0", 111, "2");
        assertEquals(0, plans().getAdapter().getItemCount());
        // Valid plan: ayahs 2 to 4 of the surah at position 111 (3) plus ayahs 1 to 5 of the next
        // (5) make the "0/8" asserted below.
        create("Short", 111, "2", 112, "5");
        // A second plan named "Short" is rejected as a duplicate name.
        create("Short", 111, "1", 111, "4");
        assertEquals(activity.getString(R.string.txt_this_name_already_used), ShadowToast.getTextOfLatestToast());
        // An empty name is accepted here, giving two plans with "Short" in row 0.
        create("", 0, "1", 0, "7");
        assertEquals(2, plans().getAdapter().getItemCount());
        assertEquals("Short", row(0, R.id.tvPlanName));
        assertEquals(activity.getString(R.string.completed_ayah) + ": 0/8", row(0, R.id.tvCompletedAyah));
        assertEquals(activity.getString(R.string.remaining_days) + " : 10/10", row(0, R.id.tvRemainingDay));

        menu(0, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.folder_name)).setText("Last two");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertEquals("Last two", row(0, R.id.tvPlanName));
        // Deletes the plan in row 1 after confirming, leaving one plan.
        menu(1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertEquals(1, plans().getAdapter().getItemCount());
    }

    @Test
    public void memorizeAndFlagInPlanPager() {
        App.copyAssetsToStorage(activity);
        new FileSelectionStore(activity, "translation").addSelection("en_sahih");
        create("Short", 111, "2", 112, "5");
        create("Other", 111, "1", 111, "4");
        // Opening plan 0 lists its two surahs; the first one's pager then holds ayahs 2 to 4,
        // three pages.
        plans().getChildAt(0).performClick();
        Intent surahsIntent = shadowOf(activity).getNextStartedActivity();
        PlanSurahListActivity surahs = Robolectric.buildActivity(PlanSurahListActivity.class, surahsIntent).setup().get();
        RecyclerView surahList = surahs.findViewById(R.id.rvPlanSurah);
        surahList.measure(0, 0);
        surahList.layout(0, 0, 1000, 2000);
        assertEquals(2, surahList.getChildCount());
        surahList.getChildAt(0).performClick();
        Intent ayahsIntent = shadowOf(surahs).getNextStartedActivity();

        ActivityController<PlanSingleAyahActivity> pager = Robolectric.buildActivity(PlanSingleAyahActivity.class, ayahsIntent).setup();
        ViewPager ayahs = pager.get().findViewById(R.id.tafsirViewPager);
        assertEquals(3, ayahs.getAdapter().getCount());
        SeekBar seek = pager.get().findViewById(R.id.seek_hadith);
        // setProgress alone does not move the pager; the listener's onStopTrackingTouch turns
        // progress 1 into page 1, which is ayah 3.
        seek.setProgress(1);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        TestHost.idle();
        assertEquals(1, ayahs.getCurrentItem());
        // The other plan's pager opens while this one stays; this one's marks stay its own.
        plans().getChildAt(1).performClick();
        PlanSurahListActivity otherSurahs = Robolectric.buildActivity(PlanSurahListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TestHost.row(otherSurahs.findViewById(R.id.rvPlanSurah), 0).performClick();
        Robolectric.buildActivity(PlanSingleAyahActivity.class, shadowOf(otherSurahs).getNextStartedActivity()).setup();
        // Marks the current ayah done and flagged; done turns the icon to checkedColor, and the
        // flag makes ivFlagSelected visible.
        TestHost.tap(current(ayahs).findViewById(R.id.tvDone));
        TestHost.idle();
        TestHost.tap(current(ayahs).findViewById(R.id.ivFlag));
        TestHost.idle();
        assertEquals(new PorterDuffColorFilter(activity.getColor(R.color.checkedColor), PorterDuff.Mode.SRC_IN),
                ((ImageView) current(ayahs).findViewById(R.id.tvDone)).getColorFilter());
        assertEquals(View.VISIBLE, current(ayahs).findViewById(R.id.ivFlagSelected).getVisibility());
        pager.pause().stop().destroy();

        // Rebuilding from the same intent restores page 1, progress 1, the flag and verse number
        // 3.
        PlanSingleAyahActivity again = Robolectric.buildActivity(PlanSingleAyahActivity.class, ayahsIntent).setup().get();
        ViewPager reopened = again.findViewById(R.id.tafsirViewPager);
        assertEquals(1, reopened.getCurrentItem());
        assertEquals(1, ((SeekBar) again.findViewById(R.id.seek_hadith)).getProgress());
        assertEquals(View.VISIBLE, current(reopened).findViewById(R.id.ivFlagSelected).getVisibility());
        assertEquals("3", ((TextView) current(reopened).findViewById(R.id.verse_id_textView)).getText().toString());

        // A result sent to the surah list refreshes its row to one completed ayah, and resuming
        // the main screen shows "1/8".
        shadowOf(surahs).receiveResult(ayahsIntent, 0, null);
        TestHost.idle();
        surahList.measure(0, 0);
        surahList.layout(0, 0, 1000, 2000);
        assertEquals(activity.getString(R.string.completed_ayah) + ": 1 " + activity.getString(R.string.tAyahs),
                ((TextView) surahList.getChildAt(0).findViewById(R.id.surahAyatCount_textView)).getText().toString());
        main.pause().resume();
        TestHost.idle();
        assertEquals(activity.getString(R.string.completed_ayah) + ": 1/8", row(0, R.id.tvCompletedAyah));
    }

    /**
     * ViewPager children include off-screen neighbours in no set order. The page shown is the one
     * whose tvDone tag equals the current item, compared as an Integer. Returns null when no page
     * matches.
     */
    private View current(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(R.id.tvDone).getTag().equals(pager.getCurrentItem()))
                return child;
        }
        return null;
    }
}
