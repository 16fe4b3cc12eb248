/*
 * Shows one surah as a scrolling list for RecyclerView: row 0 is a header with the surah's name,
 * verse count, place of revelation and bismillah, and each later row shows one verse from the
 * verses list, offset by one. setContent fills the verse and translation lists, and
 * loadPreferences fills the display flags, the font sizes and the Arabic typeface;
 * onBindViewHolder reads all of these, so loadPreferences has to run before content rows are
 * bound, because binding dereferences the preferences field. The font sizes, the typeface and the
 * translation flag are static, so a reload in one instance changes the rows of every instance.
 * Bookmark markers come from filteredAyahs, which is rebuilt from the bookmark folders. Pin
 * markers come from pinnedVerseId, which a preferences listener updates. The per-verse menu dialog
 * sends actions back to the adapter, to AyahActions and to the AdapterCallback.
 */
package com.peltenex.quran.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.data.BookmarkFolder;
import com.peltenex.quran.data.Bookmark;
import com.peltenex.quran.data.BookmarkItem;
import com.peltenex.quran.data.EventMessage;
import com.peltenex.quran.data.QuranVerse;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.data.TafsirText;
import com.peltenex.quran.data.TitleCount;
import com.peltenex.quran.data.TranslationTable;
import com.peltenex.quran.data.VerseId;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.json.SurahJson;
import com.peltenex.quran.listener.AdapterCallback;
import com.peltenex.quran.listener.Dismissable;
import com.peltenex.quran.listener.TimeListener;
import com.peltenex.quran.prefs.SettingsDefaults;
import com.peltenex.quran.storage.json.SuraReader;
import com.peltenex.quran.util.AyahActions;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.LocaleFontUtils;
import com.peltenex.quran.util.QuranDivision;
import com.peltenex.quran.util.TajweedFormatter;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.ThemeStore;
import com.peltenex.quran.view.layout.FlowLayout;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SectionedAdapter so the fast-scroll bubble can ask getSectionName for a label; every
 * adapter position is one more than its index in verses.
 */
public class VerseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * String payloads compared in pageSelectedListener; only the two font tags cause any work, and
     * the two animation tags are accepted and ignored.
     */
    private static final String TAG_TRANS_FONT_CHANGED = "trans_font";
    private static final String TAG_ARABIC_FONT_CHANGED = "arabic_font";
    private static final String TAG_ANIME_START = "ayah_adapter_anim_start";
    private static final String TAG_ANIME_STOP = "ayah_adapter_anim_stop";
    /**
     * Returned by getItemViewType and used by onCreateViewHolder to choose a layout; position 0 is
     * the only header row.
     */
    private static final int VIEW_TYPE_BISMILLAH = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    /**
     * Static, so it is shared by all instances; loadPreferences writes it and binding reads it.
     */
    private static boolean translationVisible;
    private static int arabicFontSize;
    private static int translationFontSize;
    /**
     * Stays null until loadPreferences runs, so each bind checks it for null before applying it.
     */
    private static Typeface arabicTypeface;
    private boolean wordByWord;
    private boolean showArabicFont;
    /**
     * Verse ids of bookmarks that belong to this surah only, collected from every folder;
     * containsAyah scans it for markers and for the menu's bookmark toggle.
     */
    private List<VerseId> filteredAyahs = new ArrayList<VerseId>();
    SharedPreferences preferences;
    /**
     * Verse at index i is shown at adapter position i + 1.
     */
    List<QuranVerse> verses = new ArrayList<QuranVerse>();
    /**
     * Each table's getTrans() list is indexed by the verse id during binding, not by the list
     * position.
     */
    private ArrayList<TranslationTable> translations = new ArrayList<TranslationTable>();
    public Context context;

    /**
     * Compared with bookmark suras in filterAyahs; the values 1, 9 and 114 switch header and
     * last-row behaviour.
     */
    long surahNumber;
    AdapterCallback eventListener;
    VerseActionListener bookmarkListener;
    QuranDivision groupType;
    Surah surah;
    /**
     * Verse id whose row shows the pin marker; it also decides whether the menu offers pin or
     * pin_remove.
     */
    long pinnedVerseId;
    /**
     * Kept as a field so MenuItemClickListener can register this adapter's listener again before
     * it changes the pin.
     */
    TimeListener pinListener;
    AyahActions ayahActions;

    /**
     * Implemented by the host to add a bookmark for the given verse; the activity comes from
     * casting the adapter's context.
     */
    public interface VerseActionListener {
        void onBookmarkRequested(Activity activity, VerseId verseId);
    }

    /**
     * Registers the adapter on the default EventBus, so it receives every String post; reads the
     * stored pin, builds the bookmark set, and wires two callbacks that redraw every row. It does
     * not call loadPreferences.
     */
    public VerseAdapter(Context context, long surahId, Surah surah, VerseActionListener callback, QuranDivision dividerType) {
        this.context = context;
        this.surahNumber = surahId;
        this.surah = surah;
        this.bookmarkListener = callback;
        this.groupType = dividerType;

        EventBus.getDefault().register(this);

        // The pinned verse is read under the key surah.getNameTrans(), as the pin menu writes it.
        pinnedVerseId = QuranPreferences.getInstance(context).getLong(surah.getNameTrans());
        // Builds the marker set before any row is bound, so bookmarks already saved show up on the
        // first draw.
        filterAyahs(App.instance.dataLoader.getFolders());

        ayahActions = new AyahActions();
        // Runs after an AyahActions dialog is dismissed (the remove-bookmark flow), so the marker
        // set is rebuilt from current folders and every row is redrawn.
        ayahActions.setListener(new Dismissable() {
            @Override
            public void dismiss() {
                filterAyahs(App.instance.dataLoader.getFolders());
                notifyDataSetChanged();
            }
        });

        // When the stored pin position changes, the new verse id is taken and all rows are
        // redrawn, so the marker moves off the old row and onto the new one.
        new QuranPreferences().setListener(pinListener = new TimeListener() {
            @Override
            public void onPositionChanged(long recPosition) {
                pinnedVerseId = recPosition;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Reads display settings. Defaults: translation shown, word-by-word off, Arabic shown, Arabic
     * font "noorehuda.ttf", sizes 28 and 18.
     */
    public void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        translationVisible = preferences.getBoolean("showTranslation", true);
        wordByWord = preferences.getBoolean("wordByWord", false);
        showArabicFont = preferences.getBoolean("showArabicFont", true);
        String arabicFontName = preferences.getString("arabicFont", "noorehuda.ttf");
        // keep the defaults if the stored sizes are not ints
        arabicFontSize = 28;
        translationFontSize = 18;
        try {
            arabicFontSize = preferences.getInt("fontSizeArabic", 28);
            translationFontSize = preferences.getInt("fontSizeTranslation", 18);
        } catch (ClassCastException ex) {
        }
        // createFromAsset throws a RuntimeException when the named asset cannot be loaded; the
        // bundled fallback font is then used. A failure of the fallback itself is not caught.
        try {
            arabicTypeface = Typeface.createFromAsset(context.getResources()
                    .getAssets(), arabicFontName);
        } catch (RuntimeException ex) {
            arabicTypeface = Typeface.createFromAsset(context.getResources()
                    .getAssets(), "PDMS_IslamicFont.ttf");
            System.out.print(ex.toString());
        }
        Typeface translationTypeface = Typeface.createFromAsset(context.getResources()
                .getAssets(), "segoeui.ttf");
    }

    /**
     * EventBus calls this on the main thread for every posted String. A font-change tag reloads
     * the settings and redraws all rows; any other value changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pageSelectedListener(String value) {
        switch (value) {
            case TAG_TRANS_FONT_CHANGED:
            case TAG_ARABIC_FONT_CHANGED:
                loadPreferences();
                notifyDataSetChanged();
                break;
            case TAG_ANIME_START:
                break;
            case TAG_ANIME_STOP:
                break;
        }
    }

    /**
     * Loops over the verse's words and keeps the last word's verse id, so the id is the verse id
     * whenever the verse has words, and 1 when it has none. The verse is read at position - 1, so
     * this expects a content row (position 1 or more).
     */
    @Override
    public long getItemId(int position) {
        long id = 1;
        for (BookmarkItem bookmarkItem : this.verses.get(position - 1).getWord()) {
            id = bookmarkItem.getVerseId();
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        if (isBismillahPosition(position)) {
            return VIEW_TYPE_BISMILLAH;
        }
        return VIEW_TYPE_CONTENT;
    }

    /**
     * Clears the set and adds a VerseId for each bookmark whose sura equals surahNumber, across
     * all folders. A verse bookmarked in two folders is added twice, which containsAyah tolerates.
     */
    public void filterAyahs(List<BookmarkFolder> folders) {
        filteredAyahs.clear();
        for (int i = 0; i < folders.size(); i++) {
            for (Bookmark bookmark : folders.get(i).getItems()) {
                if (bookmark.getSura() == surahNumber) {
                    filteredAyahs.add(new VerseId(bookmark.getSura(), bookmark.getAya()));
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        //Low API version
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (viewType == VIEW_TYPE_BISMILLAH) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bishmillah_list_kitkat, parent, false);
                return new BismillahViewHolder(v);
            } else if (viewType == VIEW_TYPE_CONTENT) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_surah_ayaht_list_kitkat, parent, false);
                return new VerseViewHolder(v);
            }
        }

        if (ThemeStore.getTheme(context) <= 0) {
            if (viewType == VIEW_TYPE_BISMILLAH) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bishmillah, parent, false);
                return new BismillahViewHolder(v);
            } else if (viewType == VIEW_TYPE_CONTENT) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ayah, parent, false);
                return new VerseViewHolder(v);
            }
        } else{
            if (viewType == VIEW_TYPE_BISMILLAH) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bishmillah_list, parent, false);
                return new BismillahViewHolder(v);
            } else if (viewType == VIEW_TYPE_CONTENT) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_surah_ayaht_list, parent, false);
                return new VerseViewHolder(v);
            }
        }
        return null;
    }

    /**
     * Word taps, row taps and the menu's play and tafsir actions call this listener with no null
     * check, so it has to be set before the user can tap.
     */
    public void setEventListener(AdapterCallback eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * A null argument leaves that list as it was, so translations can be replaced without touching
     * verses, and the reverse. Elements are copied into the adapter's own lists. An
     * IllegalStateException from notifyDataSetChanged, which RecyclerView raises if called while
     * it is computing layout or scrolling, is swallowed.
     */
    public void setContent(List<QuranVerse> verses, ArrayList<TranslationTable> translations) {
        if (translations != null) {
            this.translations.clear();
            this.translations.addAll(translations);
        }
        if (verses != null) {
            this.verses.clear();
            this.verses.addAll(verses);
        }
        try {
            notifyDataSetChanged();
        } catch (IllegalStateException ex) {
        }
    }

    /**
     * Takes an index into verses, not an adapter position; out-of-range indexes return null
     * instead of throwing.
     */
    public QuranVerse getVerse(int position) {
        if (position < 0 || position >= verses.size())
            return null;
        try {
            return verses.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public String getSectionName(int position) {
        if (position == 0) {
            return TextSpans.localizeDigits(context, String.valueOf(1));
        }
        return TextSpans.localizeDigits(context, String.valueOf(verses.get(position - 1).getQuranVerseId()));
    }

    @Override
    public int getItemCount() {
        return this.verses.size() + 1;//+1 for bismillah
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BismillahViewHolder) {
            BismillahViewHolder bismillahViewHolder = (BismillahViewHolder) holder;

            if (arabicTypeface != null) {
                bismillahViewHolder.arabicText.setTypeface(arabicTypeface);
            }
            // Surahs 1 and 9 hide the bismillah image; every other surah shows it.
            if (surahNumber == 1 || surahNumber == 9) {
                bismillahViewHolder.bismillahImage.setVisibility(View.GONE);
            } else {
                bismillahViewHolder.bismillahImage.setVisibility(View.VISIBLE);
            }
            bismillahViewHolder.arabicText.setTextSize(arabicFontSize);
            bismillahViewHolder.translationText.setTypeface(FontCache.getInstance(context).getKalpurushFont());
            bismillahViewHolder.translationText.setTextSize(translationFontSize);

            bismillahViewHolder.surahNameText.setText(surah.getNameTrans() + "");
            bismillahViewHolder.verseCountText.setText(context.getResources().getString(R.string.ayah) + ": " + TextSpans.localizeDigits(context, surah.getAyas() + ""));
            bismillahViewHolder.meaningText.setText(surah.getMeaning() + "");

            // Any type other than the Meccan key gets the Madina image.
            if (surah.getType().equals(SettingsDefaults.meccanKey)){
                bismillahViewHolder.maccaMadaniImage.setImageResource(R.drawable.img_macca);
            }else {
                bismillahViewHolder.maccaMadaniImage.setImageResource(R.drawable.img_madina);
            }

            // For Bengali the stored type is replaced by the Meccan or Madani label; every other
            // language shows the raw type string. The initial assignment is overwritten in both
            // branches.
            String locale = LocaleFontUtils.getLanguageName(context);
            String localeType = surah.getType();
            if (locale.equals("bn")){
                if (surah.getType().equals(SettingsDefaults.meccanKey)){
                    localeType = SettingsDefaults.meccanLabel;
                }else {
                    localeType = SettingsDefaults.madaniLabel;
                }
            }else {
                localeType = surah.getType();
            }

            bismillahViewHolder.nazilAtText.setText(context.getResources().getString(R.string.nazilAt) + ": " + localeType );

        } else if (holder instanceof VerseViewHolder) {
            VerseViewHolder verseHolder = (VerseViewHolder) holder;
            QuranVerse quranVerse = verses.get(position - 1);
            verseHolder.arabicText.setTextSize(arabicFontSize);

            // With SURA grouping the index stays 0, so the index line is hidden; the other
            // groupings ask SuraReader for the juz, page or hijb number of this verse.
            String label = "";int index = 0;
            if (groupType== QuranDivision.SURA){
                label = context.getResources().getString(R.string.surah);
            }else if (groupType== QuranDivision.PARA){
                index = new SuraReader(context).getIndexByAyah((int) surahNumber,(int) quranVerse.getQuranVerseId(), "juz");
                label = context.getResources().getString(R.string.para);
            }else if (groupType== QuranDivision.PAGE){
                index = new SuraReader(context).getIndexByAyah((int) surahNumber,(int) quranVerse.getQuranVerseId(), "page");
                label = context.getResources().getString(R.string.page);
            }else if (groupType== QuranDivision.HIJB){
                index = new SuraReader(context).getIndexByAyah((int) surahNumber,(int) quranVerse.getQuranVerseId(), "hijb");
                label = context.getResources().getString(R.string.hijb);
            }

            // Only a positive index is shown. Example: PAGE grouping where the reader returns 5
            // gives the page label, then ": ", then 5 in localized digits.
            if (index>0){
                verseHolder.indexText.setVisibility(View.VISIBLE);
                verseHolder.indexText.setText(label + ": " + TextSpans.localizeDigits(context, index + ""));
            }else {
                verseHolder.indexText.setVisibility(View.GONE);
                // Cleared as well as hidden, so a recycled row keeps no stale index text.
                verseHolder.indexText.setText(" ");
            }

            verseHolder.verseIdText.setText(TextSpans.localizeDigits(context, Long.toString(quranVerse.getQuranVerseId())));

            // Compares verse ids only, because pinnedVerseId was read under this surah's key.
            if (pinnedVerseId == quranVerse.getQuranVerseId()){
                verseHolder.pinnedMarker.setVisibility(View.VISIBLE);
            }else {
                verseHolder.pinnedMarker.setVisibility(View.GONE);
            }

            if (containsAyah(quranVerse.getQuranVerseId())) {
                verseHolder.bookmarkMarker.setVisibility(View.VISIBLE);
            } else {
                verseHolder.bookmarkMarker.setVisibility(View.GONE);
            }
            // Arabic text shows only when word-by-word is off and showArabicFont is on; in
            // word-by-word mode the Arabic appears inside the word views instead.
            if (!wordByWord) {
                if (showArabicFont) {
                    verseHolder.arabicText.setVisibility(View.VISIBLE);
                    if (arabicTypeface != null) {
                        verseHolder.arabicText.setTypeface(arabicTypeface);
                    }
                    verseHolder.arabicText.setTextSize(arabicFontSize);

                    // Read at each bind, default true, so a tajweed change applies on the next
                    // redraw without reloading preferences.
                    boolean isTajbid = preferences.getBoolean("tajbid", true);
                    if (isTajbid){
                        verseHolder.arabicText.setText(TajweedFormatter.format(quranVerse.getQuranArabic(), context));
                    }else {
                        verseHolder.arabicText.setText(quranVerse.getQuranArabic());
                    }
                } else {
                    verseHolder.arabicText.setVisibility(View.GONE);
                }
            } else {
                verseHolder.arabicText.setVisibility(View.GONE);
            }

            if (translationVisible) {

                // One TafsirText per loaded translation, in table order, each holding that table's
                // text for this verse; a verse id past the end of a table's list throws.
                List<TafsirText> tafsirText = new ArrayList<TafsirText>();
                for (int i = 0; i < translations.size(); i++) {
                    tafsirText.add(new TafsirText(translations.get(i)
                            .getDbName(), translations.get(i)
                            .getTrans()
                            .get((int) quranVerse.getQuranVerseId())));
                }
                showTranslations(verseHolder.translationText, tafsirText);
            } else {
                verseHolder.translationText.setVisibility(View.GONE);
            }
            // The position is passed twice: VerseMenuListener keeps one copy for the title lookup
            // and one as the index handed to onItemClick for tafsir.
            verseHolder.menuButton.setOnClickListener(new VerseMenuListener(this, quranVerse, position, verseHolder, position));

            verseHolder.bookmarkMarker.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }
            });

            // Default word translation "translate_bn". Old word views are removed first because
            // the holder is recycled; each word view relies on child 0 being the Arabic text and
            // child 1 the translation.
            if (wordByWord) {
                final String selectedWbwPreference = preferences.getString("selected_wbw", "translate_bn");
                verseHolder.wordsLayout.setVisibility(View.VISIBLE);
                verseHolder.wordsLayout.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(context);
                for (final BookmarkItem word : quranVerse.getWord()) {
                    final RelativeLayout wordView = (RelativeLayout) inflater.inflate(R.layout.word_by_word,
                            verseHolder.wordsLayout, false);

                    TextView arabicText = (TextView) wordView.getChildAt(0);
                    if (arabicTypeface != null) {
                        arabicText.setTypeface(arabicTypeface);
                    }
                    arabicText.setTextSize(arabicFontSize);

                    TextView translationText = (TextView) wordView.getChildAt(1);
                    // The Bengali word translation uses the Kalpurush font; every other selection
                    // uses Droid Sans.
                    if (selectedWbwPreference.equals("translate_bn")) {
                        translationText.setTypeface(FontCache.getInstance(context).getKalpurushFont());
                    } else {
                        translationText.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                    }
                    // Word translations are 2 smaller than the verse translation, only when that
                    // leaves a positive size: 18 gives 16, while 2 stays 2.
                    int wordTranslationSize = translationFontSize;
                    if (translationFontSize > 2) {
                        wordTranslationSize = translationFontSize - 2;
                    }
                    translationText.setTextSize(wordTranslationSize);

                    arabicText.setText(word.getWordsAr());
                    translationText.setText(word.getTranslate());

                    // Tapping a word sends that word's item to the AdapterCallback.
                    wordView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            eventListener.onWordClick(word);
                        }
                    });

                    verseHolder.wordsLayout.addView(wordView);
                }
            } else {
                verseHolder.wordsLayout.setVisibility(View.GONE);
            }

            // The continue link shows only on the last row (position equals verses.size(), e.g. 7
            // for seven verses), only for surahs before 114, and only outside SURA grouping.
            // Tapping it posts a "continue_to" EventMessage carrying this surah.
            if (position == this.verses.size() && this.surahNumber < 114 && groupType != QuranDivision.SURA) {
                verseHolder.continueReadingText.setVisibility(View.VISIBLE);
                verseHolder.continueReadingText.setOnClickListener(v -> {
                    EventMessage msg = new EventMessage("continue_to", surah);
                    EventBus.getDefault().post(msg);
                });
            } else {
                verseHolder.continueReadingText.setVisibility(View.GONE);

                // The spacer is handled only for theme values of 0 or below: shown on the last row
                // of surah 114, hidden otherwise. A NullPointerException from a layout without the
                // spacer view is caught and printed.
                if (ThemeStore.getTheme(context) <= 0){
                    if (surahNumber == 114 && position == this.verses.size()) {
                        verseHolder.continueReadingSpace.setVisibility(View.VISIBLE);
                    } else {
                        try{
                            verseHolder.continueReadingSpace.setVisibility(View.GONE);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }

                    }
                }


            }
        }
    }

    /**
     * Marks only the first verse with a matching id; if no verse matches, nothing is redrawn.
     */
    public void setVersePlaying(long verseId, boolean isPlaying) {
        for (QuranVerse verse : verses) {
            if (verse.getQuranVerseId() == verseId) {
                verse.setPlaying(isPlaying);
                // Row 0 is the header, so the verse's row is its index plus one.
                notifyItemChanged(verses.indexOf(verse) + 1);
                break;
            }
        }
    }

    /**
     * One translation is styled and shown as is. Several are joined, each headed by its bold name
     * from App.tafseerNames. Example with tables A and B: "<b>A</b>\ntextA\n\n<b>B</b>\ntextB",
     * where the length check keeps the blank-line separator off the first entry.
     */
    private void showTranslations(TextView tv, List<TafsirText> texts) {
        String sumText = new String();
        // With no translations, the view's text is cleared and its size left untouched.
        if (texts.size() == 0) {
            tv.setText("");
            return;
        } else if (texts.size() == 1) {
            tv.setText(TextSpans.applyTitleStyle(texts.get(0).getText(),context));
        } else {
            for (TafsirText t : texts)
                //for adding line breaks\n\n
                if (sumText.length() > 1)
                    sumText += "\n\n" + "<b>" + App.tafseerNames.get(t.getDbName()) + "</b>\n" + t.getText();
                else
                    sumText += "<b>" + App.tafseerNames.get(t.getDbName()) + "</b>\n" +  t.getText();

            tv.setText(TextSpans.applyTitleStyle(sumText,context));
        }
        // Reached only for a non-empty list, so the size follows translationFontSize only when
        // there is text.
        tv.setTextSize(translationFontSize);
    }

    private boolean isBismillahPosition(int position) {
        return position == 0;
    }

    //check contain ayah
    private boolean containsAyah(long ayahId) {

        for (int i = 0; i < filteredAyahs.size(); i++) {
            if (ayahId == filteredAyahs.get(i).ayahId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taps on the Arabic text, the word layout or the translation all go to the callback's
     * onItemClick with the adapter position, which counts the header row.
     */
    class VerseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView verseIdText;
        private FlowLayout wordsLayout;
        private ImageView menuButton;
        private ImageView pinnedMarker;
        ImageView bookmarkMarker;
        private TextView arabicText;
        private TextView continueReadingText;
        private TextView indexText;
        private TextView translationText;
        View continueReadingSpace;

        @Override
        public void onClick(View v) {
            VerseAdapter.this.eventListener.onItemClick(v, getAdapterPosition());

        }

        private VerseViewHolder(final View itemView) {
            super(itemView);

            verseIdText = itemView.findViewById(R.id.verse_id_textView);
            wordsLayout = itemView.findViewById(R.id.flowLayout);
            menuButton = itemView.findViewById(R.id.menu_image_view);
            pinnedMarker = itemView.findViewById(R.id.pinedMarkerView);
            bookmarkMarker = itemView.findViewById(R.id.bookMarkerView);
            arabicText = itemView.findViewById(R.id.arabic_textView);
            continueReadingText = itemView.findViewById(R.id.tvContinueReading);
            indexText = itemView.findViewById(R.id.tvIndex);
            translationText = itemView.findViewById(R.id.tvTr);
            continueReadingSpace = itemView.findViewById(R.id.vContReadSpace);

            // Gives a size at creation; binding sets it again from the current static value.
            arabicText.setTextSize(arabicFontSize);

            // The translation font is loaded from assets once per created holder, not on each
            // bind.
            translationText.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "segoeui.ttf"));

            arabicText.setOnClickListener(this);
            wordsLayout.setOnClickListener(this);
            translationText.setOnClickListener(this);
        }
    }

    /**
     * Holds the header row's views; onBindViewHolder fills all of them on each bind.
     */
    private class BismillahViewHolder extends RecyclerView.ViewHolder {
        TextView arabicText;
        TextView translationText;
        TextView surahNameText;
        TextView verseCountText;
        TextView meaningText;
        TextView nazilAtText;
        ImageView bismillahImage, maccaMadaniImage;

        private BismillahViewHolder(View itemView) {
            super(itemView);

            arabicText = itemView.findViewById(R.id.arabic_textView);
            translationText = itemView.findViewById(R.id.translate_textView);
            bismillahImage = itemView.findViewById(R.id.ivBismillah);
            maccaMadaniImage = itemView.findViewById(R.id.ivMacciOrMadani);
            surahNameText = itemView.findViewById(R.id.tvSurahName);
            verseCountText = itemView.findViewById(R.id.tvVerse);
            meaningText = itemView.findViewById(R.id.tvMeaning);
            nazilAtText = itemView.findViewById(R.id.tvNazilAt);
        }
    }

    /**
     * Opens the per-verse action dialog. It keeps the verse, holder and position captured when the
     * row was bound, so it acts on the verse shown at that time.
     */
    class VerseMenuListener implements View.OnClickListener {
        final VerseAdapter adapter;
        final QuranVerse verse;
        final int position;
        final VerseViewHolder holder;
        final int index;

        VerseMenuListener(VerseAdapter adapter, QuranVerse verse, int position, VerseViewHolder holder, int index) {
            this.adapter = adapter;
            this.verse = verse;
            this.position = position;
            this.holder = holder;
            this.index = index;
        }

        /**
         * Picks an action by comparing the tapped title with resource strings, so titles must stay
         * distinct. The dialog is dismissed after any item, whether or not a branch matched.
         */
        class MenuItemClickListener implements AdapterView.OnItemClickListener {
            final VerseMenuListener menu;
            final ArrayList<TitleCount> items;
            final ListView listView;
            final Dialog dialog;

            MenuItemClickListener(VerseMenuListener menu, ArrayList<TitleCount> items, ListView listView, Dialog dialog) {
                this.menu = menu;
                this.items = items;
                this.listView = listView;
                this.dialog = dialog;
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                // The pin listener is the last adapter built (a neighbour page): point it at this one.
                new QuranPreferences().setListener(menu.adapter.pinListener);
                if (items.get(itemPosition).getTitle().equals(menu.adapter.context.getResources().getString(R.string.play_this_ayah))) {
                    menu.adapter.eventListener.onPlayVerse(menu.verse);
                } else if (items.get(itemPosition).getTitle().equals(menu.adapter.context.getResources().getString(R.string.pin))) {
                    // Stores a JSON entry for the pin, then saves the verse id under the same
                    // surah-name key that the constructor reads.
                    String post = SurahJson.toJson(menu.adapter.surah, menu.verse.getQuranVerseId());
                    QuranPreferences.getInstance(menu.adapter.context).addPinned(menu.adapter.surah.getNameTrans(), post);
                    QuranPreferences.getInstance(menu.adapter.context).saveLong(menu.adapter.surah.getNameTrans(), menu.verse.getQuranVerseId());
                } else if (items.get(itemPosition).getTitle().equals(menu.adapter.context.getResources().getString(R.string.pin_remove))) {
                    // Clears the stored pin for this surah and redraws, so the marker and the menu
                    // choice follow the stored state.
                    QuranPreferences.getInstance(menu.adapter.context).clearPosition(menu.adapter.surah.getNameTrans());
                    menu.adapter.notifyDataSetChanged();
                } else if (items.get(itemPosition).getTitle().equals(menu.adapter.context.getResources().getString(R.string.menu_bookmarks))) {
                    // The marker is shown right away on this holder; filteredAyahs is not rebuilt
                    // here.
                    menu.adapter.bookmarkListener.onBookmarkRequested((Activity) menu.adapter.context, new VerseId(menu.adapter.surahNumber, menu.verse.getQuranVerseId()));
                    menu.holder.bookmarkMarker.setVisibility(View.VISIBLE);

                } else if (items.get(itemPosition).getTitle().equals(menu.adapter.context.getResources().getString(R.string.menu_bookmarks_remove))) {
                    // The marker is hidden right away; the set is rebuilt by the dismiss callback
                    // registered in the constructor.
                    menu.adapter.ayahActions.showRemoveBookmarkDialog((Activity) menu.adapter.context, new VerseId(menu.adapter.surahNumber, menu.verse.getQuranVerseId()));
                    menu.holder.bookmarkMarker.setVisibility(View.GONE);
                } else if (items.get(itemPosition).getTitle().equals(menu.adapter.context.getResources().getString(R.string.copy))) {
                    menu.adapter.ayahActions.copyAyah((Activity) menu.adapter.context, new VerseId(menu.adapter.surahNumber, menu.verse.getQuranVerseId()));
                } else if (items.get(itemPosition).getTitle().equals(menu.adapter.context.getResources().getString(R.string.share))) {
                    menu.adapter.ayahActions.shareAyah((Activity) menu.adapter.context, new VerseId(menu.adapter.surahNumber, menu.verse.getQuranVerseId()));
                } else if (items.get(itemPosition).getTitle().equals(menu.adapter.context.getResources().getString(R.string.see_tafsir))) {
                    // Sends the menu's list view and the row index to the same onItemClick used
                    // for row taps.
                    menu.adapter.eventListener.onItemClick(listView, menu.index);
                } else if (items.get(itemPosition).getTitle().equals(menu.adapter.context.getResources().getString(R.string.screen_share))) {
                    // The whole row view is handed over so the action can work from its image.
                    View imageView = menu.holder.itemView;
                    menu.adapter.ayahActions.bookmarkAyahWithView((Activity) menu.adapter.context, new VerseId(menu.adapter.surahNumber, menu.verse.getQuranVerseId()), imageView);
                }
                dialog.dismiss();
            }
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onClick(View v) {
            LayoutInflater inflater = (LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(adapter.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View popupView = inflater.inflate(R.layout.popup_layout, null);

            dialog.setContentView(popupView);
            dialog.getWindow()
                    .setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

            ArrayList<TitleCount> list = new ArrayList<TitleCount>();
            list.add(new TitleCount(adapter.context.getResources().getString(R.string.play_this_ayah), R.drawable.ic_play_button));
            list.add(new TitleCount(adapter.context.getResources().getString(R.string.see_tafsir), R.drawable.ic_textsms_24dp));
            if (adapter.pinnedVerseId==verse.getQuranVerseId()){
                list.add(new TitleCount(adapter.context.getResources().getString(R.string.pin_remove),R.drawable.ic_push_pin));
            }else {
                list.add(new TitleCount(adapter.context.getResources().getString(R.string.pin),R.drawable.ic_push_pin));
            }
            if (adapter.containsAyah(verse.getQuranVerseId())) {
                list.add(new TitleCount(adapter.context.getResources().getString(R.string.menu_bookmarks_remove), R.drawable.ic_favorite_color));
            } else {
                list.add(new TitleCount(adapter.context.getResources().getString(R.string.menu_bookmarks), R.drawable.ic_favorite_color));
            }
            list.add(new TitleCount(adapter.context.getResources().getString(R.string.copy),R.drawable.ic_content_copy_color));
            list.add(new TitleCount(adapter.context.getResources().getString(R.string.share),R.drawable.ic_share_24dp));
            list.add(new TitleCount(adapter.context.getResources().getString(R.string.screen_share),R.drawable.ic_image_24dp));

            TextView tvTitle = popupView.findViewById(R.id.tvTitlePw);
            tvTitle.setTypeface(FontCache.getInstance(adapter.context).getLocaleFont(), Typeface.BOLD);

            // The title uses the verse at position - 1 from the current list, followed by the
            // surah's transliterated name and the id in localized digits.
            String inputValue = ""+ adapter.verses.get(position - 1).getQuranVerseId();
            tvTitle.setText(adapter.surah.getNameTrans()+": "+new SpannableString(TextSpans.localizeDigits(adapter.context, inputValue)));
            ListView listView = popupView.findViewById(R.id.lvPw);
            LinearLayout linearLayout = popupView.findViewById(R.id.llSub);
            IconTitleAdapter iconTitleAdapter = new IconTitleAdapter(adapter.context, list);
            listView.setDivider(null);
            listView.setAdapter(iconTitleAdapter);
            listView.setOnItemClickListener(new MenuItemClickListener(this, list, listView, dialog));

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            dialog.show();
        }
    }
}
