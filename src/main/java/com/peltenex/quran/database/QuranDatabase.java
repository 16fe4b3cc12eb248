/*
 * Reads a word-by-word Quran database that SQLiteAssetHelper ships from the app's assets, and
 * turns its rows into the app's model objects. Each public method opens the readable database,
 * runs one or two raw queries, and walks the cursors to fill verses, words, surah metadata,
 * subject lists or tafsir bundles. Column names often come from shared preferences
 * ("selected_wbw", "arabic") or from the locale ("bn" or not), and are spliced into the SQL.
 * Tafsir and translation text live in separate databases, reached through TextDatabaseHelper and
 * TranslationDatabaseHelper. Those databases are keyed by index columns or verse numbers stored
 * here. The constructor must finish before any query, because it sets the context that most
 * methods read.
 */
package com.peltenex.quran.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import com.peltenex.quran.App;
import com.peltenex.quran.data.AyahCollection;
import com.peltenex.quran.data.AyahText;
import com.peltenex.quran.data.Ayah;
import com.peltenex.quran.data.AyahRecord;
import com.peltenex.quran.data.AyahWordIndex;
import com.peltenex.quran.data.BookmarkItem;
import com.peltenex.quran.data.QuranVerse;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.data.TafsirBundle;
import com.peltenex.quran.data.TafsirCollection;
import com.peltenex.quran.data.VerseId;
import com.peltenex.quran.data.VerseText;
import com.peltenex.quran.util.FileSelectionStore;
import com.peltenex.quran.util.LocaleFontUtils;
import com.peltenex.quran.util.AyahParser;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class QuranDatabase extends SQLiteAssetHelper {

    /**
     * Assigned only at the end of the constructor, after the forced open. Nothing that reads it
     * may run during that open. The locale lookups, preference reads and helper constructors below
     * all depend on it.
     */
    Context context;

    /**
     * Returns the name of the sura column that holds the meaning. For the "bn" locale this is
     * "_meaning_bn", and for any other locale it is "_meaning". Callers resolve it with
     * getColumnIndex, not getColumnIndexOrThrow, so a missing column yields -1 rather than an
     * immediate exception.
     */
    private String getMeaningColumn() {

        String lang = LocaleFontUtils.getLanguageName(context);
        return lang.equals("bn") ? "_meaning_bn" : "_meaning";


    }

    /**
     * Same locale switch as getMeaningColumn, for the transliterated name column: "_name_bn" for
     * "bn", otherwise "_name_en".
     */
    private String getNameColumn() {

        String lang = LocaleFontUtils.getLanguageName(context);

        return lang.equals("bn") ? "_name_bn" : "_name_en";

    }

    public QuranDatabase(Context context) {
        // Opens the asset database "wordbyword.db" at schema version 30. The helper compares this
        // version with the installed copy when it opens the database.
        super(context, "wordbyword.db", null, 30);


        // setForcedUpgrade runs before the first open. The writable open and close that follow make
        // the open path run here, not inside the first query.
        super.setForcedUpgrade();

        super.getWritableDatabase();
        super.close();

        // Stored last, so the constructor's own open above runs with this field still null.
        this.context = context;
    }


    /**
     * Builds one QuranVerse per verse number from 1 to total_aya, so the list always has exactly
     * total_aya entries. It merges two cursors over the same surah: the word rows from bywords and
     * the verse rows from quran. Both are advanced in step by verse number, so both result sets
     * must come back in ascending verse_id order. A verse number with no matching rows still
     * yields a QuranVerse, left with default fields and an empty word list.
     */
    public List<QuranVerse> getVersesWithWords(long surah_id, long total_aya, boolean include_text) {

        SharedPreferences shref = PreferenceManager.getDefaultSharedPreferences(context);

        // The stored value is used directly as a bywords column name, both in the SELECT and in
        // the later getColumnIndex. It defaults to "translate_bn".
        String translationType = shref.getString("selected_wbw", "translate_bn");

        // Also a column name, this time of the quran table. Only the value "arabic" reads the
        // "arabic" column; any other value makes the loop read "arabic_indo_pak".
        String quranText = shref.getString("arabic", "arabic");
        // A selection whose text contains "null" means no word translation. In that case bywords
        // is never queried, cursor stays null, and every verse gets an empty word list.
        boolean hasTranslation = !translationType.contains("null");

        List<QuranVerse> verses = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        // Query for bywords
        Cursor cursor = null;

        if (hasTranslation) {
            cursor = db.rawQuery("SELECT bywords._id, bywords.surah_id, bywords.verse_id, bywords.words_id, bywords.words_ar, bywords." + translationType + ", bywords.audio_url FROM bywords where bywords.surah_id = " + surah_id, null);
            if (cursor == null) return null;
            cursor.moveToFirst();
        }

        Cursor c = db.rawQuery(
                "SELECT quran.verse_id," + quranText + ", quran.surah_id from quran WHERE quran.surah_id = " + surah_id,
                null);

        if (c == null) return null;
        c.moveToFirst();

        // The loop counts verse numbers starting at 1, not row positions. A surah whose rows skip
        // a number still produces an entry for the skipped verse.
        for (long i = 1; i <= total_aya; i++) {
            QuranVerse verse = new QuranVerse();
            ArrayList<BookmarkItem> ayawords = new ArrayList<>();

            // Handle translations if available
            if (hasTranslation) {
                // Takes every bywords row whose verse_id equals i. On the first row with a
                // different verse_id, tempIndex changes and the loop ends without moving the
                // cursor, so that row waits for the next i. For rows with verse ids 1,1,1,2, the
                // pass for i=1 consumes three rows and exits on the fourth. The pass for i=2
                // starts there.
                long tempIndex = i;
                while (i == tempIndex && !cursor.isAfterLast()) {
                    long verseId = cursor.getLong(cursor.getColumnIndex("verse_id"));
                    tempIndex = verseId;

                    if (verseId == i) {
                        BookmarkItem ayaword = new BookmarkItem();
                        ayaword.setSurahId(cursor.getLong(
                                cursor.getColumnIndex("surah_id")));
                        ayaword.setVerseId(cursor.getLong(
                                cursor.getColumnIndex("verse_id")));
                        ayaword.setWordsId(cursor.getLong(
                                cursor.getColumnIndex("words_id")));
                        ayaword.setWordsAr(cursor.getString(
                                cursor.getColumnIndex("words_ar")));
                        ayaword.setTranslate(cursor.getString(
                                cursor.getColumnIndex( translationType)));
                        ayaword.setUrl(cursor.getString(
                                cursor.getColumnIndex("audio_url")));
                        ayawords.add(ayaword);

                        // The cursor advances only after a row is taken. This is what leaves the
                        // first row of the next verse in place for the next outer pass.
                        cursor.moveToNext();
                    }
                }
            }

            long quranVerseId = i;
            // Same in-step merge as the word cursor, applied to quran rows. Normally one row
            // matches each i. A second row with the same verse_id would overwrite the fields set
            // from the first.
            while (i == quranVerseId && !c.isAfterLast()) {
                quranVerseId = c.getLong(c.getColumnIndex("verse_id"));

                if (quranVerseId == i) {
                    verse.setQuranVerseId(c.getLong(c.getColumnIndex("verse_id")));
                    verse.setSurahId(c.getLong(c.getColumnIndex("surah_id")));
                    if (quranText.equals("arabic")) {
                        verse.setQuranArabic(c.getString(c.getColumnIndex("arabic")));
                    } else {
                        verse.setQuranArabic(c.getString(c.getColumnIndex("arabic_indo_pak")));
                    }

                    FileSelectionStore store = new FileSelectionStore(this.context, "translation");
                    store.getSelection();

                    c.moveToNext();
                }
            }

            // Runs whether or not any rows matched, so every verse has a non-null word list.
            verse.setWord(ayawords);
            verses.add(verse);
        }

        // Close cursors
        c.close();
        // cursor is null whenever no translation was chosen, so it needs this check; c is always
        // open at this point.
        if (cursor != null) cursor.close();

        return verses;
    }


    /**
     * Looks up one surah by its _index. Returns null when no row matches. The five numeric columns
     * are required and throw if absent. The name, meaning and type columns are resolved leniently,
     * using the locale-dependent names.
     */
    public Surah getSura(int sura_id) {


        String query = "SELECT * FROM sura WHERE _index = " + sura_id;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        // Stays null unless the cursor has a first row.
        Surah suraData = null;

        if (c != null && c.moveToFirst()) {

            int index = c.getColumnIndexOrThrow("_index");
            int ayas = c.getColumnIndexOrThrow("_ayas");
            int start = c.getColumnIndexOrThrow("_start");
            int order = c.getColumnIndexOrThrow("_order");
            int rukus = c.getColumnIndexOrThrow("_rukus");

            int en_name = c.getColumnIndex(getNameColumn());
            int name = c.getColumnIndex("_name");
            int meaning = c.getColumnIndex(getMeaningColumn());
            int type = c.getColumnIndex("_type");

            suraData = new Surah(
                    c.getInt(index),
                    c.getInt(ayas),
                    c.getInt(start),
                    c.getInt(order),
                    c.getInt(rukus),
                    c.getString(name),
                    c.getString(en_name),
                    c.getString(meaning),
                    c.getString(type)

            );

            c.close();
        }


        return suraData;
    }


    /**
     * Maps every sura row, in the order the query returns them, using the same column rules as
     * getSura. Returns an empty list, never null, when the table has no rows.
     */
    public List<Surah> getAllSuras() {

        List<Surah> suraList = new ArrayList<>();
        String query = "SELECT * FROM sura";
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        if (c != null && c.moveToFirst()) {

            // Column indexes are resolved once, before the row loop, since every row shares the
            // same layout.
            int index = c.getColumnIndexOrThrow("_index");
            int ayas = c.getColumnIndexOrThrow("_ayas");
            int start = c.getColumnIndexOrThrow("_start");
            int order = c.getColumnIndexOrThrow("_order");
            int rukus = c.getColumnIndexOrThrow("_rukus");

            int en_name = c.getColumnIndex(getNameColumn());
            int name = c.getColumnIndex("_name");
            int meaning = c.getColumnIndex(getMeaningColumn());
            int type = c.getColumnIndex("_type");

            do {


                Surah suraData = new Surah(
                        c.getInt(index),
                        c.getInt(ayas),
                        c.getInt(start),
                        c.getInt(order),
                        c.getInt(rukus),
                        c.getString(name),
                        c.getString(en_name),
                        c.getString(meaning),
                        c.getString(type)
                );
                suraList.add(suraData);
            } while (c.moveToNext());

            c.close();
        }
        return suraList;

    }


    /**
     * Returns all word rows of a surah in the order the query gives them. It always reads the
     * translate_bn column, whatever word translation the preferences select. It returns null if
     * the query yields no cursor or if the database is no longer open.
     */
    public List<BookmarkItem> getWordsOfSurah(long surahId) {

        List<BookmarkItem> ayawords = new ArrayList<BookmarkItem>();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT bywords._id,bywords.surah_id,bywords.verse_id,bywords.words_id,bywords.words_ar,bywords.translate_bn,bywords.audio_url FROM bywords where bywords.surah_id = " + surahId, null);

        if (cursor == null) {
            return null;
        } else if (!db.isOpen()) {
            return null;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BookmarkItem ayaword = new BookmarkItem();
            ayaword.setSurahId(cursor.getLong(
                    cursor.getColumnIndex("surah_id")));
            ayaword.setVerseId(cursor.getLong(
                    cursor.getColumnIndex("verse_id")));
            ayaword.setWordsId(cursor.getLong(
                    cursor.getColumnIndex("words_id")));
            ayaword.setWordsAr(cursor.getString(
                    cursor.getColumnIndex("words_ar")));
            ayaword.setTranslate(cursor.getString(
                    cursor.getColumnIndex("translate_bn")));
            ayaword.setUrl(cursor.getString(
                    cursor.getColumnIndex("audio_url")));

            ayawords.add(ayaword);
            cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        return ayawords;
    }


    /**
     * Fetches the verses named by pairs of ids. surahIds.get(i) and verseIds.get(i) form one
     * reference, so verseIds needs at least as many entries as surahIds. An empty surahIds returns
     * null before any query runs. The returned verses follow the order the query yields, not the
     * order of the input lists.
     */
    public List<QuranVerse> getVersesByRefs(List<Integer> surahIds, List<Integer> verseIds, String which_arabic, boolean include_text) {

        SQLiteDatabase db = getReadableDatabase();

        if (surahIds.size() <= 0) {
            return null;
        }
        String idpairs = "";

        // For surahIds [2,3] and verseIds [255,7], the loop builds "quran.surah_id = 2 and
        // quran.verse_id = 255 or quran.surah_id = 3 and quran.verse_id = 7 or ". In SQL, AND
        // binds tighter than OR, so each pair stays grouped without extra parentheses.
        for (int i = 0; i < surahIds.size(); i++) {
            idpairs += "quran.surah_id = " + surahIds.get(i) + " and quran.verse_id = " + verseIds.get(i) + " or ";

        }

        // Strips the trailing "or " (three characters) left by the last pass. Without this the
        // WHERE clause would end in a dangling OR.
        if (idpairs.endsWith("or ")) {
            idpairs = idpairs.substring(0, idpairs.length() - 3);
        }
        Cursor cursor = null;
        // Word rows are fetched only when include_text is set. Otherwise cursor stays null and the
        // word list stays empty.
        if (include_text) {

            // The join with quran lets the same id-pair clause, which names quran columns, filter
            // the bywords rows.
            cursor = db.rawQuery("SELECT bywords._id,bywords.surah_id,bywords.verse_id,bywords.words_id,bywords.words_ar,bywords.translate_bn,bywords.audio_url from quran JOIN bywords ON bywords.surah_id = quran.surah_id AND bywords.verse_id = quran.verse_id WHERE (" + idpairs + ")", null);

            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
        }


        // which_arabic is spliced in as the column to select. The mapping below reads "arabic"
        // only when that is its exact value; any other value reads "arabic_indo_pak".
        Cursor c = db.rawQuery(

                "SELECT quran.verse_id, quran.surah_id, " + which_arabic + " from quran WHERE (" + idpairs + ")",
                null);

        if (c == null) {
            return null;
        }

        c.moveToFirst();



        ArrayList<BookmarkItem> ayawords = new ArrayList<BookmarkItem>();
        if (include_text) {
            while (!cursor.isAfterLast()) {
                BookmarkItem ayaword = new BookmarkItem();
                ayaword.setSurahId(cursor.getLong(
                        cursor.getColumnIndex("surah_id")));
                ayaword.setVerseId(cursor.getLong(
                        cursor.getColumnIndex("verse_id")));
                ayaword.setWordsId(cursor.getLong(
                        cursor.getColumnIndex("words_id")));
                ayaword.setWordsAr(cursor.getString(
                        cursor.getColumnIndex("words_ar")));
                ayaword.setTranslate(cursor.getString(
                        cursor.getColumnIndex("translate_bn")));
                ayaword.setUrl(cursor.getString(
                        cursor.getColumnIndex("audio_url")));

                ayawords.add(ayaword);
                cursor.moveToNext();
            }
        }


        List<QuranVerse> verselist = new ArrayList<>();

        // getCount guards the do-while, which would otherwise read a row from an empty cursor.
        if (c != null && c.getCount() > 0) {
            do {


                QuranVerse verse = new QuranVerse();
                verse.setQuranVerseId(c.getLong(c.getColumnIndex("verse_id")));
                verse.setSurahId(c.getLong(c.getColumnIndex("surah_id")));
                if (which_arabic.equals("arabic")) {
                    verse.setQuranArabic(c.getString(c.getColumnIndex("arabic")));
                } else {
                    verse.setQuranArabic(c.getString(c.getColumnIndex("arabic_indo_pak")));
                }

                verse.setWord(ayawords);


                verselist.add(verse);
            } while (c.moveToNext());


        }

        c.close();

        // Close cursors
        if (cursor != null) cursor.close();


        return verselist;
    }


    /**
     * Loads the whole tafsir text map named by which_tafsir_name, as integer index to text, from
     * its own database. It then reads every quran row of the surah. Each row stores, per tafsir,
     * an index into that map. The tafsir name picks the index column: "bn_kathir" uses
     * tafsir_kathir, "bn_tafsir_kathir_mujibor" uses tafsir_kathir_mujibor, and any other name
     * uses tafsir_fmazid.
     */
    public TafsirBundle getTafsirOfSurah(long surahId, String which_tafsir_name, String which_arabic) {
        SQLiteDatabase db = getReadableDatabase();

        // Load tafsir verses from text database
        TextDatabaseHelper text_helper = new TextDatabaseHelper(context, which_tafsir_name);
        HashMap<Integer, String> tafsirMap = text_helper.getAllVerses();

        // Query main quran table
        String query = "SELECT surah_id, verse_id, tafsir_kathir, tafsir_fmazid, tafsir_kathir_mujibor, bn_kasir, " + which_arabic + " FROM quran WHERE surah_id = ?";

        // Here the surah id is passed as a bound argument, not concatenated into the SQL.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(surahId)});
        cursor.moveToFirst();

        List<AyahRecord> tafsirList = new ArrayList<>();
        HashMap<Integer, VerseText> verseTextMap = new HashMap<>();

        while (!cursor.isAfterLast()) {
            AyahRecord verseText = new AyahRecord();

            int verseId = (int) cursor.getLong(cursor.getColumnIndex("verse_id"));
            int surahIdFromDb = (int) cursor.getLong(cursor.getColumnIndex("surah_id"));
            String arabic = which_arabic.equals("arabic") ?
                    cursor.getString(cursor.getColumnIndex("arabic")) : cursor.getString(cursor.getColumnIndex("arabic_indo_pak"));
            int tafsirIndex;
            String tafsirText;
            if (which_tafsir_name.equals("bn_kathir")) {
                tafsirIndex = cursor.getInt(cursor.getColumnIndex("tafsir_kathir"));
            } else if (which_tafsir_name.equals("bn_tafsir_kathir_mujibor")) {
                tafsirIndex = cursor.getInt(cursor.getColumnIndex("tafsir_kathir_mujibor"));
            } else {
                tafsirIndex = cursor.getInt(cursor.getColumnIndex("tafsir_fmazid"));
            }

            // An index with no entry in the map gives null text; no exception is raised.
            tafsirText = tafsirMap.get(tafsirIndex);

            verseText.setSurahID(surahIdFromDb);
            verseText.setAyahID(verseId);
            verseText.setArabicText(arabic);
            verseText.setText(tafsirText);
            verseText.setTranslateText(null);
            VerseText vt = new VerseText(tafsirText, null, surahIdFromDb, verseId, which_tafsir_name);
            // Keyed by verse number alone. That is enough here because every row comes from one
            // surah.
            verseTextMap.put(verseId, vt);

            tafsirList.add(verseText);
            cursor.moveToNext();
        }

        cursor.close();
        return new TafsirBundle(tafsirList, verseTextMap);
    }


    /**
     * Lists subjects whose title starts with the query. The locale chooses the table:
     * "subjectwise_bn" for "bn", "subjectwise" otherwise. A null or empty query returns every row.
     */
    public List<AyahCollection> searchSubjects(String query) {

        String tableName = LocaleFontUtils.getLanguageName(context).equals("bn") ? "subjectwise_bn" : "subjectwise";


        SQLiteDatabase db = getReadableDatabase();

        boolean hasQuery = query != null && query.length() > 0;
        String sql = hasQuery
                ? "SELECT * FROM " + tableName + " WHERE title LIKE ?"
                : "SELECT * FROM " + tableName;
        // The trailing % turns LIKE into a prefix match. A % or _ inside the query itself also
        // acts as a LIKE wildcard.
        String[] args = hasQuery ? new String[]{query + "%"} : null;


        try {
            Cursor c = db.rawQuery(sql, args);
            c.moveToFirst();


            List<AyahCollection> allsubjects = new ArrayList<>();

            while (!c.isAfterLast()) {
                AyahCollection subject = new AyahCollection();
                String title = c.getString(c.getColumnIndex("title"));

                // field2 holds the subject's verse list as text. AyahParser converts it into
                // VerseId entries.
                String ayas = c.getString(c.getColumnIndex("field2"));


                List<VerseId> quranVerses = AyahParser.parseAyahList(ayas);


                subject.setTitle(title);
                subject.setAyahList(quranVerses);

                allsubjects.add(subject);
                c.moveToNext();
            }

            c.close();
            return allsubjects;
        } catch (SQLiteException e) {
            System.out.print(e);
            return null;
        }
    }


    /**
     * Finds verses whose text in the which_arabic column contains the query anywhere; the pattern
     * is wrapped in % on both sides. It returns the matching verses together with a map from verse
     * number to surah number. If include_text is set, it also loads the word rows of those verses.
     */
    public AyahWordIndex searchVerses(String query, String which_arabic, boolean include_text) {
        SQLiteDatabase db = getReadableDatabase();


        // Keyed by verse number only. When two matches share a verse number, the later row
        // replaces the earlier one: matches at 2:5 and 3:5 leave 5 mapped to 3.
        HashMap<Integer, Integer> verseSurahMap = new HashMap<Integer, Integer>();


        Cursor cursor = null;

        if (include_text) {



            // The join narrows bywords to rows of the matching quran verses. The LIKE condition
            // applies to the quran column.
            cursor = db.rawQuery("SELECT bywords._id,bywords.surah_id,bywords.verse_id,bywords.words_id,bywords.words_ar,bywords.translate_bn,bywords.audio_url from quran JOIN bywords ON bywords.surah_id = quran.surah_id AND bywords.verse_id = quran.verse_id WHERE " +
                    which_arabic + " like ?", new String[]{"%" + query + "%"});

            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
        }


        // The same pattern is bound again for the verse query, so both cursors filter on identical
        // text.
        Cursor c = db.rawQuery(
                "SELECT quran.verse_id, quran.surah_id, " + which_arabic + " from quran WHERE " + which_arabic + " like ?"
                ,
                new String[]{"%" + query + "%"});

        if (c == null) return null;
        c.moveToFirst();


        ArrayList<BookmarkItem> ayawords = new ArrayList<BookmarkItem>();
        if (include_text) {
            while (!cursor.isAfterLast()) {
                BookmarkItem ayaword = new BookmarkItem();
                ayaword.setSurahId(cursor.getLong(
                        cursor.getColumnIndex("surah_id")));
                ayaword.setVerseId(cursor.getLong(
                        cursor.getColumnIndex("verse_id")));
                ayaword.setWordsId(cursor.getLong(
                        cursor.getColumnIndex("words_id")));
                ayaword.setWordsAr(cursor.getString(
                        cursor.getColumnIndex("words_ar")));
                ayaword.setTranslate(cursor.getString(
                        cursor.getColumnIndex("translate_bn")));
                ayaword.setUrl(cursor.getString(
                        cursor.getColumnIndex("audio_url")));

                ayawords.add(ayaword);
                cursor.moveToNext();
            }
        }


        List<QuranVerse> verselist = new ArrayList<>();

        if (c != null && c.getCount() > 0) {
            do {


                QuranVerse verse = new QuranVerse();

                int verse_id = (int) c.getLong(c.getColumnIndex("verse_id"));
                int surah_id = (int) c.getLong(c.getColumnIndex("surah_id"));

                verseSurahMap.put(verse_id, surah_id);

                verse.setQuranVerseId(verse_id);
                verse.setSurahId(surah_id);
                if (which_arabic.equals("arabic")) {
                    verse.setQuranArabic(c.getString(c.getColumnIndex("arabic")));
                } else {
                    verse.setQuranArabic(c.getString(c.getColumnIndex("arabic_indo_pak")));
                }

                verse.setWord(ayawords);


                verselist.add(verse);
            } while (c.moveToNext());


        }

        c.close();

        // Close cursors
        if (cursor != null) cursor.close();

        AyahWordIndex searchModel = new AyahWordIndex(verselist, verseSurahMap);
        return searchModel;


    }

    /**
     * Fetches the single subject whose title equals a fixed title for the current language, from
     * the locale's subject table. If no row matches, it returns an empty AyahCollection with
     * nothing set. It returns null only when SQLite throws.
     */
    public AyahCollection getAllahSubject() {
        SQLiteDatabase db = getReadableDatabase();

        String tableName;
        String subjectName;

        String lang = LocaleFontUtils.getLanguageName(context);
        String selectedTableName = lang.equals("bn") ? "subjectwise_bn" : "subjectwise";

        tableName = selectedTableName;
        subjectName = lang.equals("bn") ? "আল্লাহ" : "Allah";


        // The title must match exactly, since this uses = rather than LIKE.
        String sql = "SELECT * FROM " + tableName + " WHERE title = '" + subjectName + "'";

        try {
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();

            AyahCollection subject = new AyahCollection();

            if (cursor != null && cursor.getCount() > 0) {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String ayas = cursor.getString(cursor.getColumnIndex("field2"));

                List<VerseId> quranVerses = AyahParser.parseAyahList(ayas);

                subject.setTitle(title);
                subject.setAyahList(quranVerses);
            }

            cursor.close();

            return subject;
        } catch (SQLiteException e) {
            System.out.print(e);
            return null;
        }
    }


    /**
     * Returns the Arabic text of each requested verse, keyed as surah + "v" + verse; surah 2,
     * verse 255 gives "2v255". It builds the same OR chain of id pairs as getVersesByRefs. It
     * returns null when the id list is empty.
     */
    public HashMap<String, String> getArabicTextMap(List<Integer> surahList, List<Integer> ayahList, String which_arabic) {

        // A null text choice falls back to the "arabic" column, so the SQL and the equals check
        // below never see null.
        if (which_arabic == null) {
            which_arabic = "arabic";
        }
        HashMap<String, String> arabicTextMap = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();

        if (surahList.size() <= 0) {
            return null;
        }
        String idpairs = "";

        // Same parallel-list rule: ayahList must have at least as many entries as surahList.
        for (int i = 0; i < surahList.size(); i++) {
            idpairs += "quran.surah_id = " + surahList.get(i) + " and quran.verse_id = " + ayahList.get(i) + " or ";

        }

        if (idpairs.endsWith("or ")) {
            idpairs = idpairs.substring(0, idpairs.length() - 3);
        }


        Cursor c = db.rawQuery(
                "SELECT quran.verse_id, quran.surah_id, " + which_arabic + " from quran WHERE (" + idpairs + ")"
                ,
                null);

        if (c == null) return null;
        c.moveToFirst();


        if (c != null && c.getCount() > 0) {
            do {

                long verse_id = c.getLong(c.getColumnIndex("verse_id"));
                long surah_id = c.getLong(c.getColumnIndex("surah_id"));

                if (which_arabic.equals("arabic")) {
                    arabicTextMap.put(surah_id + "v" + verse_id, c.getString(c.getColumnIndex("arabic")));
                } else {
                    arabicTextMap.put(surah_id + "v" + verse_id, c.getString(c.getColumnIndex("arabic_indo_pak")));
                }
            } while (c.moveToNext());


        }

        c.close();


        return arabicTextMap;

    }

    /**
     * Builds shareable text for verses startVerse through endVerse of one surah. BETWEEN is
     * inclusive, so 1 and 3 give verses 1, 2 and 3. translateCode "all" puts all Arabic texts
     * first, each prefixed by a space, then a blank line, then the translations joined with no
     * separator. Any other code pairs each verse's Arabic with its translation.
     */
    public String getVerseRangeText(long surahId, long startVerse, long endVerse, String translateCode) {
        SQLiteDatabase db = getReadableDatabase();

        StringBuilder verseText = new StringBuilder();


        SharedPreferences shref = PreferenceManager.getDefaultSharedPreferences(context);

        // Unlike the other methods, the chosen column name is also used directly with
        // getColumnIndex below, with no mapping to "arabic_indo_pak".
        String which_arabic = shref.getString("arabic", "arabic");

        Cursor c = db.rawQuery(
                "SELECT quran.verse_id," + which_arabic + " from quran WHERE quran.surah_id = " + surahId + " and quran.verse_id between " + startVerse + " and " + endVerse,
                null);

        FileSelectionStore store = new FileSelectionStore(this.context, "translation");

        String translationName = "";

        Set<String> s = store.getSelection();

        if (translateCode.equals("all")) {

            StringBuilder texts = new StringBuilder();
            StringBuilder translations = new StringBuilder();
            c.moveToFirst();
            if (c.getCount() > 0) {

                do {


                    texts = texts.append(" " + c.getString(c.getColumnIndex(which_arabic)));

                    if (s != null) {
                        // Only the first selected translation is used
                        Iterator<String> iterator = s.iterator();
                        if (iterator.hasNext()) {
                            translationName = iterator.next();

                            // A new translation helper is built for every verse row. Each one
                            // serves a single getVerseText call.
                            TranslationDatabaseHelper translationDatabaseHelper = new TranslationDatabaseHelper(context, translationName);

                            String trans = translationDatabaseHelper.getVerseText((int) surahId, (int) c.getLong(c.getColumnIndex("verse_id")));

                            translations.append(trans);
                        }
                    }


                } while (c.moveToNext());

                verseText.append(texts + "\n\n" + translations);
            }
        } else {

            c.moveToFirst();
            if (c.getCount() > 0) {

                do {


                    String text = c.getString(c.getColumnIndex(which_arabic));

                    String trans;
                    Iterator<String> iterator;
                    // The assignment inside the condition picks the first name from the
                    // selection's iterator. If there is no selection, or it is empty, the verse
                    // gets its Arabic line alone.
                    if (s != null && (iterator = s.iterator()).hasNext()) {
                        translationName = iterator.next();
                        TranslationDatabaseHelper translationDatabaseHelper = new TranslationDatabaseHelper(context, translationName);
                        trans = translationDatabaseHelper.getVerseText((int) surahId, (int) c.getLong(c.getColumnIndex("verse_id"))) + "\n\n";
                    } else {
                        trans = "";
                    }


                    // Each verse becomes its Arabic text, a newline, then the translation followed
                    // by a blank line when one exists.
                    verseText.append(text + "\n" + trans);
                } while (c.moveToNext());


            }


        }


        c.close();


        return verseText.toString();
    }

    /**
     * Returns the surah's verses in query order, each carrying only its surah id, verse id and
     * Arabic text. No tafsir or translation text is filled in.
     */
    public List<AyahRecord> getAyahsOfSurah(long surahId, String toSelectedTafsir, String which_arabic) {

        SQLiteDatabase db = getReadableDatabase();


        Cursor cursor = null;


        // The column chosen by which_arabic is concatenated into the SQL, while the surah id is a
        // bound argument.
        String query = "SELECT " + which_arabic + ", surah_id, verse_id FROM quran WHERE surah_id = ?";

        cursor = db.rawQuery(query, new String[]{String.valueOf(surahId)});


        cursor.moveToFirst();

        List<AyahRecord> tafsirlist = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            AyahRecord text = new AyahRecord();

            String arabic = "";

            if (which_arabic.equals("arabic")) {
                arabic = cursor.getString(cursor.getColumnIndex("arabic"));
            } else {
                arabic = cursor.getString(cursor.getColumnIndex("arabic_indo_pak"));
            }


            long surah_id = cursor.getLong(cursor.getColumnIndex("surah_id"));
            text.setSurahID(surah_id);


            long ayahno = cursor.getLong(cursor.getColumnIndex("verse_id"));
            text.setAyahID(ayahno);


            text.setArabicText(arabic);

            tafsirlist.add(text);

            cursor.moveToNext();
        }


        cursor.close();
        return tafsirlist;
    }

    /**
     * Searches a tafsir's own text database for tafsirKey and gets back a map from tafsir index to
     * text. It then finds the quran verses whose index column for that tafsir is among those keys.
     * Each result carries the verse's Arabic text, the matched tafsir text and the bn_kasir text.
     * The tafsir name picks the index column in the same way as getTafsirOfSurah.
     */
    public TafsirCollection getTafsirByKeys(String tafsirKey, String tafsirName, String which_arabic) {

        ArrayList<Ayah> tafsirlist = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();

        TextDatabaseHelper helper = new TextDatabaseHelper(context, tafsirName);
        HashMap<Integer, String> tafsirMap = helper.searchVerses(tafsirKey);


        String keyList = new String();
        try {
            // The key set prints in list form, for example "[1, 5, 9]". Replacing the brackets
            // turns it into "(1, 5, 9)", a ready SQL IN list.
            keyList = tafsirMap.keySet().toString();
        } catch (ClassCastException e) {
        }

        String tafsirId = "";

        if (tafsirName.equals("bn_kathir")) {
            tafsirId = "tafsir_kathir in " + keyList.replace("[", "(").replace("]", ")");
        } else if (tafsirName.equals("bn_tafsir_kathir_mujibor")) {
            tafsirId = "tafsir_kathir_mujibor in " + keyList.replace("[", "(").replace("]", ")");
        } else {
            tafsirId = "tafsir_fmazid in " + keyList.replace("[", "(").replace("]", ")");
        }


        Cursor c = db.rawQuery("SELECT surah_id, verse_id, tafsir_kathir, tafsir_kathir_mujibor, tafsir_fmazid, " +
                "bn_kasir, " + which_arabic +
                " FROM quran WHERE " + tafsirId, null);


        // Keyed by verse number only. Matches in different surahs that share a verse number keep
        // only the last row seen.
        HashMap<Integer, VerseText> verseTextMap = new HashMap<>();


        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            do {
                AyahRecord text = new AyahRecord();

                int verse_id = (int) c.getLong(c.getColumnIndex("verse_id"));
                int surahId = (int) c.getLong(c.getColumnIndex("surah_id"));

                String arabic = "";

                if (which_arabic.equals("arabic")) {
                    arabic = c.getString(c.getColumnIndex("arabic"));
                } else {
                    arabic = c.getString(c.getColumnIndex("arabic_indo_pak"));
                }


                int kathirIndex;
                if (tafsirName.equals("bn_kathir")) {
                    kathirIndex = c.getInt(c.getColumnIndex("tafsir_kathir"));
                } else if (tafsirName.equals("bn_tafsir_kathir_mujibor")) {
                    kathirIndex = c.getInt(c.getColumnIndex("tafsir_kathir_mujibor"));
                } else {
                    kathirIndex = c.getInt(c.getColumnIndex("tafsir_fmazid"));
                }


                // The index read from this row is looked up in the search result map, so the text
                // is the tafsir passage whose index was matched.
                String resultFatawa = tafsirMap.get(kathirIndex);
                String resultKasir = c.getString(c.getColumnIndex("bn_kasir"));

                VerseText vt = new VerseText(resultFatawa, resultKasir, surahId, verse_id, tafsirName);
                verseTextMap.put(verse_id, vt);


                // The static TextDatabaseHelper.dbName is passed along as the source name for each
                // result.
                Ayah tafsir = new Ayah(arabic, tafsirName, resultFatawa, TextDatabaseHelper.dbName, resultKasir, surahId, verse_id);


                tafsirlist.add(tafsir);
            } while (c.moveToNext());
        }
        c.close();

        TafsirCollection tbm = new TafsirCollection(tafsirlist, verseTextMap);
        return tbm;

    }


    /**
     * Returns one verse's Arabic text followed by a block for each translation in the stored
     * selection. Each block holds a newline, the translation's display name from App.tafseerNames,
     * a newline, the verse text and a newline. It returns null only if the query yields no cursor.
     */
    public String getVerseTextWithTranslations(long surahId, long verseId, String which_arabic) {

        String arabicColumn = which_arabic;
        SQLiteDatabase db = getReadableDatabase();

        StringBuilder verseText = new StringBuilder();


        Cursor c = db.rawQuery(
                "SELECT quran.verse_id," + arabicColumn + " from quran WHERE quran.surah_id = " + surahId + " and quran.verse_id=" + verseId,
                null);
        if (c == null) return null;
        c.moveToFirst();
        String translationName = "";


        // Same column mapping as elsewhere: only the exact value "arabic" reads that column;
        // anything else reads "arabic_indo_pak".
        if (arabicColumn.equals("arabic")) {
            verseText.append(c.getString(c.getColumnIndex("arabic")));
        } else {
            verseText.append(c.getString(c.getColumnIndex("arabic_indo_pak")));
        }
        c.close();


        FileSelectionStore store = new FileSelectionStore(this.context, "translation");


        Set<String> s = store.getSelection();

        if (s != null) {
            // Blocks follow the selection's iteration order, and each opens its own
            // TranslationDatabaseHelper.
            for (String tName : s) {
                translationName = tName;
                TranslationDatabaseHelper translationDatabaseHelper = new TranslationDatabaseHelper(context, translationName);
                String trans = translationDatabaseHelper.getVerseText((int) surahId, (int) verseId);

                verseText.append("\n");
                verseText.append(App.tafseerNames.get(translationName));
                verseText.append("\n");
                verseText.append(trans);
                verseText.append("\n");
            }
        }

        return verseText.toString();
    }

    /**
     * Reads the verse count of a surah from sura._ayas. Ids outside 1 to 114 return 0 without
     * touching the database. A surah with no row, or any SQLiteException, also returns 0.
     */
    public long getAyahCount(long surah_id) {
        long ayah_number = 0;


        if (surah_id < 1 || surah_id > 114) return ayah_number;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String query = "SELECT _ayas FROM sura WHERE _index = " + surah_id + " LIMIT 1";

            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                ayah_number = cursor.getLong(0);
                cursor.close();
            }
        } catch (SQLiteException e) {

        }
        return ayah_number;
    }

    /**
     * Always reads the "arabic" column, whatever script the preferences select. Rows come back in
     * ascending _id order as AyahText entries holding text, _id, surah and verse.
     */
    public ArrayList<AyahText> getAyahRange(int startSurah, int startAyah, int endSurah, int endAyah, int specificSurah) {
        ArrayList<AyahText> ayahs = new ArrayList<AyahText>();
        SQLiteDatabase db = getReadableDatabase();

        String query = "";


        // The range runs over _id inclusive. It starts at the row for (startSurah, startAyah) and
        // ends at the row for (endSurah, endAyah). It
        // relies on _id rising in reading order. A positive specificSurah also limits rows to that
        // surah. If either end has no row, its subquery yields NULL, BETWEEN matches nothing, and
        // the list comes back empty.
        if (specificSurah > 0) {
            query = "select _id, surah_id, verse_id, arabic from quran where surah_id = " + specificSurah + " and _id between (select _id from quran where surah_id = " + startSurah + " and verse_id = " + startAyah + ") and (select _id from quran where surah_id = " + endSurah + " and verse_id = " + endAyah + ") ORDER BY _id ASC";
        } else {
            query = "select _id, surah_id, verse_id, arabic from quran where _id between (select _id from quran where surah_id = " + startSurah + " and verse_id = " + startAyah + ") and (select _id from quran where surah_id = " + endSurah + " and verse_id = " + endAyah + ") ORDER BY _id ASC";
        }

        Cursor cursor = db.rawQuery(query, null);

        // A query with no rows, for instance when an end of the range does not exist, falls
        // straight through to an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String quranArabic = cursor.getString(cursor.getColumnIndex("arabic"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int surahId = cursor.getInt(cursor.getColumnIndex("surah_id"));
                int verseId = cursor.getInt(cursor.getColumnIndex("verse_id"));

                ayahs.add(new AyahText(quranArabic, id, surahId, verseId));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return ayahs;
    }


    /**
     * The column name is spliced into the SQL as given. Only the first row's value in that column
     * is returned. The result is null when the table has no rows.
     */
    public String getDrawerItem(String column) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT " + column + " FROM drawer_items";
        Cursor cursor = db.rawQuery(query, null);
        String result = null;

        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getString(0);
            cursor.close();
        }

        return result;
    }


}
