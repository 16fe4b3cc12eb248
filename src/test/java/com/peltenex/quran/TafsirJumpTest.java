/*
 * Robolectric tests of reaching and copying ayahs: the tafsir screen opened at an ayah, the jump
 * dialog and its number limits, a range copy in the reader, and copying and sharing one ayah.
 * setUp must keep its order: freshProcess clears the static singletons, TestHost.start registers
 * Firebase, and TestHost.launch completes a first run, whose intro intent is then consumed. The
 * helpers follow, waitForRows and translate are static and package-visible; they open the next
 * started activity, wait for list rows, or change a verse text in a downloaded database.
 */
package com.peltenex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.activity.AyahWordActivity;
import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.activity.TafsirActivity;
import com.peltenex.quran.data.VerseId;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.util.AyahActions;
import com.peltenex.quran.util.QuranDataProvider;
import com.peltenex.quran.util.QuranDivision;
import com.peltenex.quran.util.QuranStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TafsirJumpTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before TestHost.launch, which calls QuranPreferences.getInstance, so that call does
        // not find a value that an earlier test left in the static fields.
        freshProcess();
        TestHost.start();
        main = TestHost.launch(null).get();
        // Consumes the intro intent that the first run started, so follow() and later
        // getNextStartedActivity calls see only intents the test itself causes.
        shadowOf(main).getNextStartedActivity();
    }

    /** Clears the app's singletons, as a new process would, so each test makes its first launch. */
    static void freshProcess() throws Exception {
        // Each row pairs a class with a static field name; a renamed field makes getDeclaredField
        // throw NoSuchFieldException, which fails setUp.
        for (Object[] f : new Object[][]{{QuranDataProvider.class, "instance"}, {QuranPreferences.class, "instance"}, {QuranPreferences.class, "prefs"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes and removes the next started intent, so two calls in a row see two different
        // intents; when none was started, next is null and the following line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static RecyclerView.Adapter<?> waitForRows(RecyclerView list) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, idling the looper after each sleep, until an adapter
        // with rows is set; it returns the adapter even if still null or empty.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            TestHost.idle();
        }
        return list.getAdapter();
    }

    /** Sets one ayah's translation text in a translation or tafsir file (its surah column named as given) under the download directory. */
    static void translate(Context context, String file, String surahColumn, int surah, int ayah, String text) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(QuranStorage.getDownloadDirectory(context), file).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Only the values are bound and the column name is concatenated: translate(main,
        // "en_kathir", "surah", 1, 3, text) runs UPDATE verses SET text = ? WHERE surah = ? AND
        // ayah = ? with text, 1 and 3.
        db.execSQL("UPDATE verses SET text = ? WHERE " + surahColumn + " = ? AND ayah = ?", new Object[]{text, surah, ayah});
        db.close();
    }

    @Test
    public void tafsirScreenShowsTheSurahAtTheAyah() throws Exception {
        // A translation text with an emphasis tag that is never closed.
        translate(main, "en_kathir", "surah", 1, 3, "The Entirely Merciful, <em>the Especially Merciful");
        AyahActions.openTafsirActivity(main, App.surahs.get(0), 3);
        TafsirActivity tafsir = follow(main, TafsirActivity.class);
        RecyclerView list = tafsir.findViewById(R.id.rvTafsir);
        assertEquals(7, waitForRows(list).getItemCount());
        // measure(0, 0) passes unspecified specs; the layout at 480 by 800 then places rows, which
        // findFirstVisibleItemPosition and findViewHolderForAdapterPosition need.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Position 2 is ayah 3 counted from zero, so the list opened scrolled to the requested
        // ayah.
        assertEquals(2, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        TextView tafsirText = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tafsir_textView);
        assertEquals("Sample tafsir text for 1:3.", tafsirText.getText().toString());
        TextView translation = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.translate_textView);
        // Only the end is compared, so this proves that the words after the unclosed em tag are
        // shown, not how the tag itself is treated.
        assertTrue(translation.getText().toString().endsWith("the Especially Merciful"));
        assertEquals(App.surahs.get(0).getNameTrans(), tafsir.getSupportActionBar().getTitle());
    }

    @Test
    public void jumpDialogOpensReaderAndTafsirAndKeepsTypedNumbersInRange() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.jump_to, 0);
        TestHost.idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("jump")).getDialog();
        EditText sura = dialog.findViewById(R.id.sura_edittext);
        EditText ayah = dialog.findViewById(R.id.ayah_edittext);
        // 115 is above the last surah, 114, and the field is left empty; 112 is then accepted.
        sura.setText("115");
        assertEquals("", sura.getText().toString());
        sura.setText("112");
        ayah.setText("5");
        assertEquals("", ayah.getText().toString());
        ayah.setText("3");
        // The neutral button opens the tafsir screen; its extras are read as longs, 0 when absent.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestHost.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TafsirActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(112, next.getLongExtra("surah_id", 0));
        assertEquals(3, next.getLongExtra("ayah_id", 0));
        toolbar.getMenu().performIdentifierAction(R.id.jump_to, 0);
        TestHost.idle();
        // A new dialog is looked up by the same tag; its ayah field is never filled, yet the
        // positive button still opens the reader for surah 113.
        dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("jump")).getDialog();
        ((EditText) dialog.findViewById(R.id.sura_edittext)).setText("113");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(AyahWordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(113, ((com.peltenex.quran.data.Surah) next.getParcelableExtra("surah_model")).getIndex());
    }

    @Test
    public void rangeCopyKeepsToTwentyOneAyahs() {
        AyahActions.openAyahWordActivity(main, App.surahs.get(112), 1, QuranDivision.SURA);
        AyahWordActivity reader = follow(main, AyahWordActivity.class);
        TestHost.idle();
        reader.findViewById(R.id.ivCopyAll).performClick();
        TestHost.idle();
        Dialog copy = ShadowDialog.getLatestDialog();
        EditText to = copy.findViewById(R.id.etTo);
        ((EditText) copy.findViewById(R.id.etFrom)).setText("1");
        to.setText("23");
        // setText does not move focus, so the focus-lost listener is called directly to run its
        // range check, which answers with the maxAyahRange toast.
        to.getOnFocusChangeListener().onFocusChange(to, false);
        assertEquals(main.getString(R.string.maxAyahRange), ShadowToast.getTextOfLatestToast());
        copy.findViewById(R.id.tvBtnCopy).performClick();
        // After the copy tap the to field reads 5, not the 23 that was typed.
        assertEquals("5", to.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(App.surahs.get(112).getName()));
    }

    @Test
    public void copyAndShareAnAyah() {
        VerseId verse = new VerseId(112, 1);
        AyahActions.copyAyah(main, verse);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith("112:1\n\n"));
        AyahActions.shareAyah(main, verse);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a share intent whose EXTRA_TEXT equals the copied text.
        assertEquals(copied, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
