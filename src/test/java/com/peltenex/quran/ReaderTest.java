/*
 * Robolectric tests that drive the main screen and the ayah reader through their lists, pager,
 * drawer and row menus, then check rows, saved preferences, toasts and started intents. setUp
 * clears two static singletons, marks the first launch as done, copies the assets and builds
 * MainActivity, so each test starts from a settled main screen. The helpers await, idle, list and
 * page move the main looper forward until lists have rows. page finds a surah's page by its
 * surah_position argument, which is 114 minus the surah number. The tests share the default
 * EventBus, the QuranPreferences store and static fields such as
 * CustomLinearLayoutManager.scrollSpeed and AyahWordActivity.autoScrollActive.
 */
package com.peltenex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.peltenex.quran.TestHost.row;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.peltenex.quran.activity.AyahWordActivity;
import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.data.EventMessage;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.dialog.AyahWordFragment;
import com.peltenex.quran.dialog.MainTabsFragment;
import com.peltenex.quran.util.QuranDataProvider;
import com.peltenex.quran.util.QuranDivision;
import com.peltenex.quran.view.layout.CustomLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Built fresh in setUp. The tests start other screens from it and read the intents it starts.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestHost.start();
        // The app's singletons keep the previous test's application; a device has only one.
        ReflectionHelpers.setStaticField(QuranDataProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(QuranPreferences.class, "prefs", null);
        // With this flag false, MainActivity opens as on a later launch. SettingsTest sets it true
        // and then sees IntroActivity started.
        QuranPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstTime(false);
        // This runs before the activity is built, so whatever it copies is in place when
        // MainActivity first loads its data.
        App.copyAssetsToStorage(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the launch queued on the main looper before any test looks at the views.
        TestHost.idle();
    }

    /**
     * Polls up to 400 rounds, and each round sleeps 10 ms of real time and then runs 20 ms of
     * looper time. The wait is therefore at most about 4 s of wall time and 8 s of looper time.
     * The sleep lets background threads move on, and the looper step delivers what they post. A
     * condition that never holds fails the test at the final assert.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due inside
     * that window.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static RecyclerView list(View root, int id) throws InterruptedException {
        RecyclerView list = root.findViewById(id);
        // The list must have an adapter with more than one item and at least one laid-out child. A
        // list holding a single item never passes this and fails in await.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && list.getChildCount() > 0);
        return list;
    }

    private Intent started() {
        // Pops the next intent MainActivity started. It returns null when there is none, which the
        // pin test relies on.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The surah number is 1-based, while App.surahs is 0-based. For example, reader(2, 0, null)
     * passes App.surahs.get(1) and leaves out index_type.
     */
    private AyahWordActivity reader(int surah, int ayah, QuranDivision division) {
        Intent intent = new Intent(main, AyahWordActivity.class).putExtra("surah_model", App.surahs.get(surah - 1)).putExtra("ayah_id", ayah);
        if (division != null) intent.putExtra("index_type", division);
        return Robolectric.buildActivity(AyahWordActivity.class, intent).setup().get();
    }

    /** The page of a surah in the reader's pager. */
    static RecyclerView page(AyahWordActivity reader, int surah) throws InterruptedException {
        // The pager holds surahs in reverse order, so surah 2 sits at position 114 - 2 = 112. Only
        // fragments the manager still holds are searched, and a surah with no live page throws
        // below.
        for (Fragment f : reader.getSupportFragmentManager().getFragments())
            if (f instanceof AyahWordFragment && f.getArguments().getInt("surah_position") == 114 - surah)
                return list(f.getView(), R.id.recycler_ayah_word_view);
        throw new AssertionError("no page for surah " + surah);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void surahListOpensTheReaderWithItsNeighbours() throws InterruptedException {
        // The translation has no text for surah 1, ayah 2.
        TafsirJumpTest.translate(main, "en_sahih", "sura", 1, 2, null);
        RecyclerView surahs = list(main.getWindow().getDecorView(), R.id.recycler_surah_view);
        // Row 0 carries the last-read area. Tapping it with nothing saved only shows a toast.
        row(surahs, 0).findViewById(R.id.llLastRead).performClick();
        assertEquals(main.getString(R.string.last_read_empty), ShadowToast.getTextOfLatestToast());
        // Row 1 opens the reader on surah 2, as the header checks below confirm.
        row(surahs, 1).performClick();
        AyahWordActivity reader = TafsirJumpTest.follow(main, AyahWordActivity.class);
        View header = row(page(reader, 2), 0);
        assertEquals(App.surahs.get(1).getNameTrans(), text(header, R.id.tvSurahName));
        // The header's verse count for surah 2 ends with its 286 ayahs.
        assertTrue(text(header, R.id.tvVerse).endsWith("286"));
        assertEquals(R.drawable.img_madina, shadowOf(((ImageView) header.findViewById(R.id.ivMacciOrMadani)).getDrawable()).getCreatedFromResId());
        // Each neighbour page shows its own surah.
        assertEquals(App.surahs.get(0).getNameTrans(), text(row(page(reader, 1), 0), R.id.tvSurahName));
        // Row 2 holds ayah 2. Its missing translation shows as a single space, not as an empty
        // string.
        assertEquals(" ", text(row(page(reader, 1), 2), R.id.tvTr));
        assertEquals(App.surahs.get(2).getNameTrans(), text(row(page(reader, 3), 0), R.id.tvSurahName));
        // Paging on to surah 3 lets surah 1's page go, and its list with it.
        RecyclerView.Adapter<?> first = page(reader, 1).getAdapter();
        ((ViewPager) reader.findViewById(R.id.pager)).setCurrentItem(114 - 3);
        TestHost.idle();
        // Once its page is released, the adapter of surah 1 no longer listens on the shared
        // EventBus.
        assertFalse(EventBus.getDefault().isRegistered(first));
    }

    @Test
    public void paraListOpensItsStartAyahAndContinuesToTheNextSurah() throws InterruptedException {
        // A translation text with a bold tag that is never closed.
        TafsirJumpTest.translate(main, "en_sahih", "sura", 2, 142, "The foolish among the people will say, <b>\"What has turned them away from their qiblah?\"");
        // Tab 1 reuses recycler_surah_view for the para list.
        MainTabsFragment.tabLayout.getTabAt(1).select();
        TestHost.idle();
        RecyclerView paras = list(main.getWindow().getDecorView(), R.id.recycler_surah_view);
        // Row 1's para opens surah 2 at ayah 142, as the next checks show.
        row(paras, 1).findViewById(R.id.row_surah).performClick();
        AyahWordActivity reader = TafsirJumpTest.follow(main, AyahWordActivity.class);
        RecyclerView verses = page(reader, 2);
        // Row positions equal ayah numbers here, because row 0 is the surah header.
        View start = row(verses, 142);
        assertEquals("142", text(start, R.id.verse_id_textView));
        assertTrue(text(start, R.id.tvIndex).endsWith(" 2"));
        // The Arabic shows as text or, once the drawer's first selection has turned word-by-word on, as words.
        View words = start.findViewById(R.id.flowLayout);
        assertTrue(words.getVisibility() == View.VISIBLE ? ((android.view.ViewGroup) words).getChildCount() > 0 : text(start, R.id.arabic_textView).length() > 0);
        // The unclosed bold tag does not cut the translation short, so the row still ends with the
        // stored text's last words.
        assertTrue(text(start, R.id.tvTr).endsWith("from their qiblah?\""));

        // Scrolling first binds the row of the last ayah, 286, so its continue-reading button
        // exists to be tapped.
        verses.scrollToPosition(286);
        idle(50);
        TestHost.tap(row(verses, 286).findViewById(R.id.tvContinueReading));
        TestHost.idle();
        // Continue reading moves the pager to 114 - 3 = 111, the page of surah 3.
        assertEquals(114 - 3, ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void pinShowsAfterReopeningAndPinsTabListsOpensAndDeletesIt() throws InterruptedException {
        AyahWordActivity reader = reader(2, 0, null);
        RecyclerView verses = page(reader, 2);
        // Opens the row menu dialog. Item 2 pins the ayah, as the visible pin marker then shows.
        TestHost.tap(row(verses, 2).findViewById(R.id.menu_image_view));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lvPw);
        menu.performItemClick(null, 2, 2);
        idle(50);
        assertEquals(View.VISIBLE, row(verses, 2).findViewById(R.id.pinedMarkerView).getVisibility());
        // A scroll makes the reader record a current read. The await waits until that value is
        // saved.
        verses.scrollBy(0, 300);
        await(() -> QuranPreferences.getInstance(main).getCurrentRead() != null);

        // A second reader built from scratch still shows the pin, so the pin comes from saved
        // state.
        verses = page(reader(2, 0, null), 2);
        assertEquals(View.VISIBLE, row(verses, 2).findViewById(R.id.pinedMarkerView).getVisibility());

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);
        TestHost.idle();
        RecyclerView pins = list(main.getWindow().getDecorView(), R.id.recyclerView_manualPin);
        // Row 0 of the pins tab is the last-read entry, and a long click on it is refused with a
        // toast.
        assertEquals(main.getString(R.string.lastRead), text(row(pins, 0), R.id.surah_name_tv));
        row(pins, 1).performClick();
        // Row 1 is the pin made above and starts the reader at ayah 2.
        assertEquals(2, started().getIntExtra("ayah_id", 0));
        row(pins, 0).performLongClick();
        assertEquals("This item can't be deleted", ShadowToast.getTextOfLatestToast());
        // A finger held on the pin and lifted opens the delete dialog alone, not the reader as well.
        View pin = row(pins, 1);
        long down = SystemClock.uptimeMillis();
        // The down and up events share one down time with 1000 ms of looper time between them. The
        // touch therefore counts as a long press and not as a click.
        pin.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(1000);
        pin.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        TestHost.idle();
        assertEquals(null, started());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // Only the last-read row is left. The saved pin list is empty, while the current read
        // keeps index 2.
        assertEquals(1, pins.getAdapter().getItemCount());
        assertEquals(0, QuranPreferences.getInstance(main).getSurahList().size());
        assertEquals(2, QuranPreferences.getInstance(main).getCurrentRead().getIndex());
    }

    @Test
    public void drawerChangesReachTheReaderAndAutoScrollRuns() throws InterruptedException {
        // Surah 111's page is used for every drawer and auto-scroll check below.
        AyahWordActivity reader = reader(111, 0, null);
        RecyclerView verses = page(reader, 111);
        assertTrue(text(row(verses, 1), R.id.tvTr).length() > 0);
        // Every translation unticked in the picker: the rows show none.
        TestHost.tap(reader.findViewById(R.id.ivTranslation));
        TestHost.idle();
        // The translation picker is the fragment tagged "tag". Its rvTrans list holds one checkbox
        // row per downloaded translation.
        View picker = reader.getSupportFragmentManager().findFragmentByTag("tag").getView();
        RecyclerView downloaded = picker.findViewById(R.id.rvTrans);
        for (int i = 0; i < downloaded.getAdapter().getItemCount(); i++) {
            // Only checked boxes are clicked, because a click toggles the box. This leaves every
            // box unticked.
            if (((android.widget.CheckBox) row(downloaded, i).findViewById(R.id.cb)).isChecked()) row(downloaded, i).findViewById(R.id.cb).performClick();
        }
        picker.findViewById(R.id.tvOk).performClick();
        TestHost.idle();
        // With no translation selected, the row is empty, unlike the single space shown for
        // missing text.
        assertEquals("", text(row(verses, 1), R.id.tvTr));
        reader.findViewById(R.id.ivDrawer).performClick();
        // Gives the drawer a second of looper time before its controls are used.
        idle(1000);
        ((SeekBar) reader.findViewById(R.id.sbArabicFont)).setProgress(40);
        idle(50);
        // A progress of 40 gives a text size of 40 within 0.5.
        assertEquals(40f, ((TextView) row(verses, 1).findViewById(R.id.arabic_textView)).getTextSize(), 0.5f);
        // Word-by-word off ("Off"), tajweed off, then word-by-word on again in English.
        ((android.widget.Spinner) reader.findViewById(R.id.spnrWordByWord)).setSelection(2);
        idle(100);
        // With tajweed on, the Arabic is set as a Spanned carrying ForegroundColorSpans.
        await(() -> ((TextView) row(verses, 1).findViewById(R.id.arabic_textView)).getText() instanceof Spanned);
        Spanned tajweed = (Spanned) ((TextView) row(verses, 1).findViewById(R.id.arabic_textView)).getText();
        assertTrue(tajweed.getSpans(0, tajweed.length(), ForegroundColorSpan.class).length > 0);
        ((Switch) reader.findViewById(R.id.swTajbid)).setChecked(false);
        await(() -> row(verses, 1).findViewById(R.id.arabic_textView).getVisibility() == View.VISIBLE
                && !(((TextView) row(verses, 1).findViewById(R.id.arabic_textView)).getText() instanceof Spanned));
        ((android.widget.Spinner) reader.findViewById(R.id.spnrWordByWord)).setSelection(1);
        idle(100);
        await(() -> row(verses, 1).findViewById(R.id.flowLayout).getVisibility() == View.VISIBLE
                && ((android.view.ViewGroup) row(verses, 1).findViewById(R.id.flowLayout)).getChildCount() > 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(reader).getBoolean("wordByWord", false));
        // The other script, with no font chosen yet: the font list is rebuilt at the default font.
        ((android.widget.Spinner) reader.findViewById(R.id.spnrScrip)).setSelection(1);
        idle(100);
        // Switching the script rebuilds the font spinner at position 0 and saves noorehuda.ttf as
        // the Arabic font.
        assertEquals(0, ((android.widget.Spinner) reader.findViewById(R.id.spnrQuranFont)).getSelectedItemPosition());
        assertEquals("noorehuda.ttf", PreferenceManager.getDefaultSharedPreferences(reader).getString("arabicFont", null));

        TestHost.tap(reader.findViewById(R.id.ivAutoScroll));
        TestHost.idle();
        View controls = reader.findViewById(R.id.rlScroll);
        TextView speed = controls.findViewById(R.id.tvSpeed);
        // Auto scroll starts at 5X. Each increase or decrease tap moves it by one: 5 to 6, then 6
        // to 5 to 4.
        assertEquals("5X speed", speed.getText().toString());
        TestHost.tap(controls.findViewById(R.id.ivIncrease));
        assertEquals("6X speed", speed.getText().toString());
        TestHost.tap(controls.findViewById(R.id.ivDecrease));
        TestHost.tap(controls.findViewById(R.id.ivDecrease));
        assertEquals("4X speed", speed.getText().toString());
        TestHost.tap(controls.findViewById(R.id.ivPauseResume));
        // Pausing puts 1000000f into the static scrollSpeed shared by CustomLinearLayoutManager.
        // The second tap resumes, and 2 s of looper time let it run.
        assertEquals(1000000f, CustomLinearLayoutManager.scrollSpeed, 0f);
        TestHost.tap(controls.findViewById(R.id.ivPauseResume));
        idle(2000);
        // The player's scroll follows the layout manager now driving the list.
        Map<String, Integer> playing = new HashMap<>();
        playing.put("surah", 111);
        playing.put("aysh", 3);
        // The keys "surah" and "aysh" are read as given. The post lands while auto scroll still
        // drives the list, and no result is checked.
        EventBus.getDefault().post(new EventMessage("scroll_to_next_ayah", playing));
        TestHost.tap(controls.findViewById(R.id.ivClose));
        idle(2000);
        assertEquals(View.GONE, controls.getVisibility());
        // Closing hides the controls and clears the static flag, so later tests do not start in
        // auto-scroll mode.
        assertTrue(!AyahWordActivity.autoScrollActive);
    }

    @Test
    public void arabicFontSavedEarlierShapesTheTextAfterARestart() throws InterruptedException {
        // commit writes at once, so the values are stored before the application re-reads them.
        // "null" for selected_wbw together with wordByWord false keeps the Arabic in
        // arabic_textView.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("arabicFont", "me_quran.ttf").putString("selected_wbw", "null").putBoolean("wordByWord", false).commit();
        // The app starts again and reads the saved settings.
        main.getApplication().onCreate();
        RecyclerView verses = page(reader(2, 0, null), 2);
        // The row's Arabic text may arrive after the row is bound, so the test waits for it before
        // reading.
        await(() -> text(row(verses, 2), R.id.arabic_textView).length() > 0);
        String arabic = text(row(verses, 2), R.id.arabic_textView);
        // This font's text drops the fatha before a dagger alif, so 2:2 begins "\u0630\u0670", not "\u0630\u064E\u0670".
        assertTrue(arabic, arabic.startsWith("\u0630\u0670"));
    }

    @Test
    public void screenShareSharesTheRowAsAnImage() throws Exception {
        RecyclerView verses = page(reader(2, 0, null), 2);
        TestHost.tap(row(verses, 2).findViewById(R.id.menu_image_view));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvPw)).performItemClick(null, 6, 6);
        Intent[] chooser = new Intent[1];
        await(() -> {
            // Any non-chooser intent started meanwhile is popped and dropped, so only the share
            // chooser is kept.
            Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) chooser[0] = next;
            return chooser[0] != null;
        });
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/png", send.getType());
        // Decoding the shared stream proves the URI points to a readable bitmap and not just to a
        // file.
        assertTrue(android.graphics.BitmapFactory.decodeStream(main.getContentResolver().openInputStream(image)) != null);
    }
}
