package com.peltenex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
    private MainActivity main;

    @Before
    public void setUp() {
        TestHost.start();
        // The app's singletons keep the previous test's application; a device has only one.
        ReflectionHelpers.setStaticField(QuranDataProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(QuranPreferences.class, "prefs", null);
        QuranPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstTime(false);
        App.copyAssetsToStorage(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static RecyclerView list(View root, int id) throws InterruptedException {
        RecyclerView list = root.findViewById(id);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && list.getChildCount() > 0);
        return list;
    }

    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    private AyahWordActivity reader(int surah, int ayah, QuranDivision division) {
        // Word language "null" keeps word-by-word off when the drawer's spinner first selects it.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("selected_wbw", "null").commit();
        Intent intent = new Intent(main, AyahWordActivity.class).putExtra("surah_model", App.surahs.get(surah - 1)).putExtra("ayah_id", ayah);
        if (division != null) intent.putExtra("index_type", division);
        return Robolectric.buildActivity(AyahWordActivity.class, intent).setup().get();
    }

    /** The page of a surah in the reader's pager. */
    static RecyclerView page(AyahWordActivity reader, int surah) throws InterruptedException {
        for (Fragment f : reader.getSupportFragmentManager().getFragments())
            if (f instanceof AyahWordFragment && f.getArguments().getInt("surah_position") == 114 - surah)
                return list(f.getView(), R.id.recycler_ayah_word_view);
        throw new AssertionError("no page for surah " + surah);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void surahAndJuzListsOpenTheReader() throws InterruptedException {
        RecyclerView surahs = list(main.getWindow().getDecorView(), R.id.recycler_surah_view);
        row(surahs, 0).findViewById(R.id.llLastRead).performClick();
        assertEquals(main.getString(R.string.last_read_empty), ShadowToast.getTextOfLatestToast());
        row(surahs, 0).performClick();
        assertEquals(1, ((Surah) started().getParcelableExtra("surah_model")).getIndex());

        MainTabsFragment.tabLayout.getTabAt(1).select();
        TestHost.idle();
        RecyclerView juz = list(main.getWindow().getDecorView(), R.id.recycler_surah_view);
        row(juz, 0).findViewById(R.id.row_surah).performClick();
        Intent intent = started();
        assertEquals(AyahWordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(QuranDivision.PARA, intent.getSerializableExtra("index_type"));
        assertEquals(1, intent.getIntExtra("ayah_id", 0));
    }

    @Test
    public void readerShowsHeaderTajweedTranslationAndContinues() throws InterruptedException {
        AyahWordActivity reader = reader(113, 1, QuranDivision.PARA);
        RecyclerView verses = page(reader, 113);
        View header = row(verses, 0);
        assertEquals(App.surahs.get(112).getNameTrans(), text(header, R.id.tvSurahName));
        assertTrue(text(header, R.id.tvVerse).endsWith("5"));
        assertEquals(R.drawable.img_macca, shadowOf(((ImageView) header.findViewById(R.id.ivMacciOrMadani)).getDrawable()).getCreatedFromResId());
        // Each neighbour page shows its own surah.
        assertEquals(App.surahs.get(113).getNameTrans(), text(row(page(reader, 114), 0), R.id.tvSurahName));
        View first = row(verses, 2);
        CharSequence arabic = ((TextView) first.findViewById(R.id.arabic_textView)).getText();
        assertTrue(((Spanned) arabic).getSpans(0, arabic.length(), ForegroundColorSpan.class).length > 0);
        assertTrue(text(first, R.id.tvTr).length() > 0);

        verses.scrollToPosition(5);
        idle(50);
        TestHost.tap(row(verses, 5).findViewById(R.id.tvContinueReading));
        TestHost.idle();
        assertEquals(114 - 114, ((ViewPager) reader.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void pinShowsAfterReopeningAndPinsTabListsOpensAndDeletesIt() throws InterruptedException {
        AyahWordActivity reader = reader(113, 0, null);
        RecyclerView verses = page(reader, 113);
        TestHost.tap(row(verses, 2).findViewById(R.id.menu_image_view));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.lvPw);
        menu.performItemClick(null, 2, 2);
        idle(50);
        assertEquals(View.VISIBLE, row(verses, 2).findViewById(R.id.pinedMarkerView).getVisibility());
        verses.scrollBy(0, 300);
        await(() -> QuranPreferences.getInstance(main).getCurrentRead() != null);

        verses = page(reader(113, 0, null), 113);
        assertEquals(View.VISIBLE, row(verses, 2).findViewById(R.id.pinedMarkerView).getVisibility());

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);
        TestHost.idle();
        RecyclerView pins = list(main.getWindow().getDecorView(), R.id.recyclerView_manualPin);
        assertEquals(main.getString(R.string.lastRead), text(row(pins, 0), R.id.surah_name_tv));
        row(pins, 1).performClick();
        assertEquals(2, started().getIntExtra("ayah_id", 0));
        row(pins, 0).performLongClick();
        assertEquals("This item can't be deleted", ShadowToast.getTextOfLatestToast());
        row(pins, 1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertEquals(1, pins.getAdapter().getItemCount());
        assertEquals(0, QuranPreferences.getInstance(main).getSurahList().size());
        assertEquals(113, QuranPreferences.getInstance(main).getCurrentRead().getIndex());
    }

    @Test
    public void drawerChangesReachTheReaderAndAutoScrollRuns() throws InterruptedException {
        AyahWordActivity reader = reader(113, 0, null);
        RecyclerView verses = page(reader, 113);
        reader.findViewById(R.id.ivDrawer).performClick();
        idle(1000);
        ((SeekBar) reader.findViewById(R.id.sbArabicFont)).setProgress(40);
        idle(50);
        assertEquals(40f, ((TextView) row(verses, 1).findViewById(R.id.arabic_textView)).getTextSize(), 0.5f);
        ((Switch) reader.findViewById(R.id.swTajbid)).setChecked(false);
        await(() -> !(((TextView) row(verses, 1).findViewById(R.id.arabic_textView)).getText() instanceof Spanned));
        ((android.widget.Spinner) reader.findViewById(R.id.spnrWordByWord)).setSelection(1);
        idle(100);
        await(() -> row(verses, 1).findViewById(R.id.flowLayout).getVisibility() == View.VISIBLE
                && ((android.view.ViewGroup) row(verses, 1).findViewById(R.id.flowLayout)).getChildCount() > 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(reader).getBoolean("wordByWord", false));

        TestHost.tap(reader.findViewById(R.id.ivAutoScroll));
        TestHost.idle();
        View controls = reader.findViewById(R.id.rlScroll);
        TextView speed = controls.findViewById(R.id.tvSpeed);
        assertEquals("5X speed", speed.getText().toString());
        TestHost.tap(controls.findViewById(R.id.ivIncrease));
        assertEquals("6X speed", speed.getText().toString());
        TestHost.tap(controls.findViewById(R.id.ivDecrease));
        TestHost.tap(controls.findViewById(R.id.ivDecrease));
        assertEquals("4X speed", speed.getText().toString());
        TestHost.tap(controls.findViewById(R.id.ivPauseResume));
        assertEquals(1000000f, CustomLinearLayoutManager.scrollSpeed, 0f);
        TestHost.tap(controls.findViewById(R.id.ivPauseResume));
        idle(2000);
        // The player's scroll follows the layout manager now driving the list.
        Map<String, Integer> playing = new HashMap<>();
        playing.put("surah", 113);
        playing.put("aysh", 3);
        EventBus.getDefault().post(new EventMessage("scroll_to_next_ayah", playing));
        TestHost.tap(controls.findViewById(R.id.ivClose));
        idle(2000);
        assertEquals(View.GONE, controls.getVisibility());
        assertTrue(!AyahWordActivity.autoScrollActive);
    }

    @Test
    public void screenShareSharesTheRowAsAnImage() throws Exception {
        RecyclerView verses = page(reader(113, 0, null), 113);
        TestHost.tap(row(verses, 2).findViewById(R.id.menu_image_view));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvPw)).performItemClick(null, 6, 6);
        Intent[] chooser = new Intent[1];
        await(() -> {
            Intent next = shadowOf(main.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) chooser[0] = next;
            return chooser[0] != null;
        });
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/png", send.getType());
        assertTrue(android.graphics.BitmapFactory.decodeStream(main.getContentResolver().openInputStream(image)) != null);
    }
}
