/*
 * Robolectric tests for the search dialog, its result screen and the subject filter on the main
 * screen. setUp starts from a fresh process, launches MainActivity and drops the intent that
 * launch started. search opens the dialog from the toolbar, picks a search type, picks a tafsir
 * book when needed, types the query and taps search, then returns the started
 * SearchResultActivity. texts flattens a row's TextViews into one string, so checks can look for
 * words without knowing the row layout.
 */
package com.peltenex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.activity.SearchResultActivity;
import com.peltenex.quran.activity.TafsirActivity;
import com.peltenex.quran.dialog.SearchDialogFragment;
import com.peltenex.quran.util.QuranDataProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TafsirJumpTest.freshProcess();
        TestHost.start();
        main = TestHost.launch(null).get();
        // Drops the intent the launch started, so later getNextStartedActivity calls see only
        // intents the tests cause.
        shadowOf(main).getNextStartedActivity();
    }

    private SearchResultActivity search(String text) throws Exception {
        return search(text, R.id.rbSearchArabic);
    }

    private SearchResultActivity search(String text, int on) throws Exception {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        TestHost.idle();
        SearchDialogFragment dialog = (SearchDialogFragment) main.getSupportFragmentManager().findFragmentByTag("Search");
        // Gives the dialog one second of looper time before its radio buttons are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RadioButton) dialog.getDialog().findViewById(on)).setChecked(true);
        // A tafsir search first opens the book chooser. It lives in the platform fragment manager,
        // not the support one, under tag "tag".
        if (on == R.id.rbSearchTafsir) {
            dialog.getDialog().findViewById(R.id.selectbooktext).performClick();
            TestHost.idle();
            assertTrue(main.getFragmentManager().findFragmentByTag("tag").isAdded());
        }
        ((SearchView) dialog.getDialog().findViewById(R.id.searchview)).setQuery(text, false);
        dialog.getDialog().findViewById(R.id.tvBtnSearch).performClick();
        TestHost.idle();
        // An empty query returns null without looking for a result screen, because none is started
        // and a toast shows instead.
        return text.isEmpty() ? null : TafsirJumpTest.follow(main, SearchResultActivity.class);
    }

    private static String texts(View view) {
        // A TextView gives its own text. A ViewGroup gives each child's text followed by a
        // newline, and any other view adds nothing: a group of TextViews "a" and "b" gives
        // "a\nb\n".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return all.toString();
    }

    @Test
    public void arabicSearchListsHitsAndOpensTafsir() throws Exception {
        assertEquals(null, search(""));
        assertEquals(main.getString(R.string.noWordTyped), ShadowToast.getTextOfLatestToast());
        SearchResultActivity result = search("\u0671\u0644\u0635\u0651\u064e\u0645\u064e\u062f\u064f");
        RecyclerView list = result.findViewById(R.id.recycler_ayah_word_view);
        // This Arabic query hits exactly one ayah, which the extras below show to be 112:2.
        assertEquals(1, TafsirJumpTest.waitForRows(list).getItemCount());
        assertTrue(result.getSupportActionBar().getTitle().toString().contains("1"));
        // The result screen is not laid out by itself here. Measuring and laying it out at 480x800
        // creates the view holders that are read next.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(texts(list.findViewHolderForAdapterPosition(0).itemView).contains("the Eternal Refuge"));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.arabic_textView).performClick();
        // Tapping the Arabic opens TafsirActivity with the surah and ayah as long extras.
        Intent tafsir = shadowOf(result).getNextStartedActivity();
        assertEquals(TafsirActivity.class.getName(), tafsir.getComponent().getClassName());
        assertEquals(112, tafsir.getLongExtra("surah_id", 0));
        assertEquals(2, tafsir.getLongExtra("ayah_id", 0));
        TestHost.tap(row.findViewById(R.id.menu_image_view));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lvPw);
        // Menu item 2 copies the ayah, and the copied text begins with its reference "112:2".
        shadowOf(menu).performItemClick(2);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("112:2"));

        result = search("zzzz");
        TafsirJumpTest.waitForRows(result.findViewById(R.id.recycler_ayah_word_view));
        // A query with no hits still opens the result screen, and its title carries the count 0.
        assertTrue(result.getSupportActionBar().getTitle().toString().contains("0"));

        // The words 1 and 3 stand together in the sample tafsir of 1:3 and of 3:1.
        result = search("1:3.", R.id.rbSearchTafsir);
        assertEquals(2, TafsirJumpTest.waitForRows(result.findViewById(R.id.recycler_ayah_word_view)).getItemCount());
        assertTrue(result.getSupportActionBar().getTitle().toString().contains("2"));
        // The same search left while it still runs (held here at its start) ends without a crash.
        synchronized (QuranDataProvider.class) {
            Robolectric.buildActivity(SearchResultActivity.class, result.getIntent()).setup().pause().stop().destroy();
        }
        // Waits for a Crashlytics log entry. The assertion after it then requires that none was
        // written.
        TestHost.await(() -> !ShadowLog.getLogsForTag("Crashlytics").isEmpty(), 40);
        assertEquals(0, ShadowLog.getLogsForTag("Crashlytics").size());
    }

    @Test
    public void subjectsFilterAndOpenTheirAyahs() throws Exception {
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView list = main.findViewById(R.id.recyclerView_subject_wise);
        // Typed while the subjects still load: the filter's subject alone shows.
        ((EditText) main.findViewById(R.id.etFilter)).setText("Merc");
        // The real sleep lets the loading thread move on, and the idle delivers its result. After
        // that, only the one subject matching "Merc" remains.
        Thread.sleep(500);
        TestHost.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The remaining subject opens a result screen listing its two ayahs.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        SearchResultActivity result = TafsirJumpTest.follow(main, SearchResultActivity.class);
        assertEquals(2, TafsirJumpTest.waitForRows(result.findViewById(R.id.recycler_ayah_word_view)).getItemCount());
    }
}
