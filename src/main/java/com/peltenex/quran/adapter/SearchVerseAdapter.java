/*
 * A RecyclerView adapter listing search-result verses. Each row shows the surah name and verse
 * number, optional Arabic text with tajweed styling, an optional word-by-word grid, and the loaded
 * translations with the search words highlighted. setVerses supplies the verses and translation
 * sets. The constructor loads the bookmarked verses and the display settings, and hands
 * AyahActions a callback that reloads bookmarks and rebinds. Font and size settings are static, so
 * calling loadPreferences on any instance changes them for all. Row taps go to the
 * AdapterCallback, and the menu button opens an OptionsClickListener dialog.
 */
package com.peltenex.quran.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.data.Bookmark;
import com.peltenex.quran.data.BookmarkFolder;
import com.peltenex.quran.data.BookmarkItem;
import com.peltenex.quran.data.QuranVerse;
import com.peltenex.quran.data.TafsirText;
import com.peltenex.quran.data.TranslationSet;
import com.peltenex.quran.data.VerseId;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.listener.AdapterCallback;
import com.peltenex.quran.listener.Dismissable;
import com.peltenex.quran.listener.TimeListener;
import com.peltenex.quran.util.AyahActions;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.TajweedFormatter;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.ThemeStore;
import com.peltenex.quran.view.layout.FlowLayout;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchVerseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Static, so it is shared by every instance. OptionsItemClickListener sets it to the tapped
     * row's position just before the remove-bookmark dialog opens.
     */
    public static int pendingRemovalPosition;
    /**
     * Public and read directly by OptionsClickListener and OptionsItemClickListener for resources,
     * inflation and actions.
     */
    public Context context;
    String searchText;
    /**
     * Null when the search text is empty. Splitting on single spaces turns "a  b" into "a", "" and
     * "b".
     */
    String[] searchTerms;
    private AdapterCallback clickListener;
    private List<VerseId> bookmarks = new ArrayList<>();
    private List<QuranVerse> verses = new ArrayList<>();
    private ArrayList<TranslationSet> translations = new ArrayList<>();

    private long lastVerseId;
    SharedPreferences preferences;
    /**
     * Static settings shared by all instances; the most recent loadPreferences call decides them
     * for every adapter.
     */
    private static Typeface arabicTypeface;
    private static boolean wordByWordEnabled;
    private static boolean showArabicFont;
    private static int arabicFontSize;
    private static int translationFontSize;

    /**
     * s must not be null, since s.length() is evaluated before the null check.
     */
    public SearchVerseAdapter(Context context, String s) {
        this.context = context;
        this.searchText = s;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Only non-empty search text yields terms; otherwise searchTerms stays null and
        // highlightSearchTerms adds no spans.
        if ((s.length() > 0) && (searchText != null)) {
            searchTerms = searchText.split(" ");
        }
        // Bookmarks from every folder are flattened into one list of surah and verse pairs for
        // isBookmarked.
        loadBookmarks(App.instance.dataLoader.getFolders());
        loadPreferences();
        // The callback records the reported verse id and rebinds every row.
        new QuranPreferences().setListener(new TimeListener() {
            @Override
            public void onPositionChanged(long verseId) {
                SearchVerseAdapter.this.lastVerseId = verseId;
                SearchVerseAdapter.this.notifyDataSetChanged();
            }
        });
        new AyahActions().setListener(new Dismissable() {
            @Override
            public void dismiss() {
                // The bookmarks are reloaded so later menus match.
                loadBookmarks(App.instance.dataLoader.getFolders());
                SearchVerseAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the verse id of the last word item in the verse, or 1 if the verse has no words.
     * Words carrying verse id 7 return 7.
     */
    @Override
    public long getItemId(int i) {
        long tempId = 1;
        for (BookmarkItem wordItem : verses.get(i).getWord()) {
            tempId = wordItem.getVerseId();
        }
        return tempId;
    }

    /**
     * Reads the display settings into the static fields; the next bind of each row applies them.
     */
    public void loadPreferences() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.getBoolean("showTranslation", true);
        wordByWordEnabled = sharedPref.getBoolean("wordByWord", false);
        showArabicFont = sharedPref.getBoolean("showArabicFont", true);
        String fontFileName = sharedPref.getString("arabicFont", "noorehuda.ttf");
        // Defaults are set before the try. If the first getInt throws ClassCastException, both
        // sizes stay 28 and 18; if only the second throws, the Arabic size already read is kept
        // and the translation size stays 18.
        arabicFontSize = 28;
        translationFontSize = 18;
        try {
            arabicFontSize = sharedPref.getInt("fontSizeArabic", 28);
            translationFontSize = sharedPref.getInt("fontSizeTranslation", 18);
        } catch (ClassCastException e) {
            // keep the default sizes
        }
        // createFromAsset throws a RuntimeException when the asset cannot be loaded. The fallback
        // font is loaded outside any try, so a failure there propagates.
        try {
            arabicTypeface = Typeface.createFromAsset(context.getResources().getAssets(), fontFileName);
        } catch (RuntimeException e) {
            arabicTypeface = Typeface.createFromAsset(context.getResources().getAssets(), "PDMS_IslamicFont.ttf");
            System.out.print(e.toString());
        }

        Typeface arabicTypeface2 = Typeface.createFromAsset(context.getResources().getAssets(), "segoeui.ttf");
    }

    /**
     * viewType is ignored; the layout depends on API level first, then theme. API 19 and below use
     * the KitKat row, theme 0 or less uses row_ayah, and anything else uses row_surah_ayaht_list.
     * All three must hold every id that VerseHolder looks up.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_surah_ayaht_list_kitkat, parent, false);
            vh = new VerseHolder(v);
        } else if (ThemeStore.getTheme(context)<=0){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ayah, parent, false);
            vh = new VerseHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_surah_ayaht_list, parent, false);
            vh = new VerseHolder(v);
        }
        return vh;
    }

    /**
     * Clears before rebuilding, so calling it again replaces the list rather than appending. A
     * verse saved in two folders appears twice, which isBookmarked tolerates.
     */
    private void loadBookmarks(List<BookmarkFolder> bookmarkFolderList) {
        bookmarks.clear();
        for (int i = 0; i < bookmarkFolderList.size(); i++) {
            for (Bookmark bookmark : bookmarkFolderList.get(i).getItems()) {
                bookmarks.add(new VerseId(bookmark.getSura(), bookmark.getAya()));
            }
        }
    }

    /**
     * A linear scan over the flattened bookmarks that returns true at the first pair matching both
     * ids.
     */
    boolean isBookmarked(long surahId, long ayahId) {
        boolean isMarked = false;
        for (int i = 0; i < bookmarks.size(); i++) {
            if (surahId == bookmarks.get(i).surahId && ayahId == bookmarks.get(i).ayahId) {
                isMarked = true;
                return isMarked;
            }
        }
        return isMarked;
    }

    @Override
    public int getItemCount() {
        return verses.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FontHolder) {
            FontHolder fontHolder = (FontHolder) holder;
            if (arabicTypeface != null) {
                fontHolder.arabicText.setTypeface(arabicTypeface);
            }
            fontHolder.arabicText.setTextSize(arabicFontSize);
            fontHolder.translationText.setTypeface(FontCache.getInstance(context).getKalpurushFont());
            fontHolder.translationText.setTextSize(translationFontSize);
        } else if (holder instanceof VerseHolder) {
            final VerseHolder verseHolder = (VerseHolder) holder;
            final QuranVerse verse = verses.get(position);
            // The same 1-based to 0-based conversion as the options dialog title uses.
            verseHolder.verseIdView.setText(App.surahs.get((int) verse.getSurahId() - 1).getNameTrans() + ": " + TextSpans.localizeDigits(context, Long.toString(verse.getQuranVerseId())));
            if (showArabicFont) {
                verseHolder.arabicView.setVisibility(View.VISIBLE);
                if (arabicTypeface != null) {
                    verseHolder.arabicView.setTypeface(arabicTypeface);
                }
                verseHolder.arabicView.setTextSize(arabicFontSize);
                // The tajbid preference is read on every bind, defaults to true, and decides
                // whether the Arabic text goes through TajweedFormatter.
                if (preferences.getBoolean("tajbid", true)) {
                    verseHolder.arabicView.setText(TajweedFormatter.applyTajweed(verse.getQuranArabic(), context));
                } else {
                    verseHolder.arabicView.setText(verse.getQuranArabic());
                }
            } else {
                verseHolder.arabicView.setVisibility(View.GONE);
            }
            ArrayList<TafsirText> translationTexts = new ArrayList<>();
            for (int i = 0; i < translations.size(); i++) {
                // Entries keep the order of translations. The lookup key is surah, "v", verse,
                // "v", database name, so surah 2, verse 5 of database "x" reads key "2v5vx".
                translationTexts.add(new TafsirText(translations.get(i).getDbName(), translations.get(i).getTrans().get(verse.getSurahId() + "v" + verse.getQuranVerseId() + "v" + translations.get(i).getDbName())));
            }

            showTranslations(verseHolder.translationView, translationTexts);

            // A new listener per bind captures this bind's verse, position and holder for the
            // options dialog.
            verseHolder.menuButton.setOnClickListener(new OptionsClickListener(this, verse, position, verseHolder));

            verseHolder.bookmarkMarker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            if (wordByWordEnabled) {
                verseHolder.wordsLayout.setVisibility(View.VISIBLE);
                // A recycled holder still carries the previous verse's word views; without
                // clearing them, words from earlier verses would pile up in the grid.
                verseHolder.wordsLayout.removeAllViews();
                LayoutInflater wordGridInflater = LayoutInflater.from(context);
                for (final BookmarkItem wordItem : verse.getWord()) {
                    // Each word view is a RelativeLayout whose child 0 is the Arabic word and
                    // child 1 its translation, as the casts below rely on.
                    RelativeLayout singleWordLayout = (RelativeLayout) wordGridInflater.inflate(R.layout.word_by_word, verseHolder.wordsLayout, false);
                    TextView wordTextView = (TextView) singleWordLayout.getChildAt(0);
                    if (arabicTypeface != null) {
                        wordTextView.setTypeface(arabicTypeface);
                    }
                    wordTextView.setTextSize(arabicFontSize);
                    TextView wordTranslationView = (TextView) singleWordLayout.getChildAt(1);
                    wordTranslationView.setTypeface(FontCache.getInstance(context).getLocaleFont());
                    wordTranslationView.setTextSize(translationFontSize);
                    wordTextView.setText(wordItem.getWordsAr());
                    wordTranslationView.setText(wordItem.getTranslate());
                    singleWordLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // clickListener must be set through setClickListener before any word
                            // is tapped, or this call throws.
                            clickListener.onWordClick(wordItem);
                        }
                    });

                    verseHolder.wordsLayout.addView(singleWordLayout);
                }
            } else {
                verseHolder.wordsLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setClickListener(AdapterCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Copies both lists into the adapter's own lists, so later changes to the caller's lists do
     * not show. Translations are replaced before verses, and one full refresh follows.
     */
    public void setVerses(List<QuranVerse> verses, ArrayList<TranslationSet> tList) {
        translations.clear();
        translations.addAll(tList);
        this.verses.clear();
        this.verses.addAll(verses);
        notifyDataSetChanged();
    }

    /**
     * An empty list clears the text and returns without touching its text size. One entry is shown
     * without a title and without search highlighting.
     */
    private void showTranslations(TextView textView, List<TafsirText> translationTexts) {
        // For several entries, each null text is skipped and a bold title from App.tafseerNames
        // heads each text. The first entry gets no leading blank lines, so A then B gives
        // "<b>A</b>\ntextA\n\n<b>B</b>\ntextB". The result then goes through applyTitleStyle and
        // highlighting.
        String allTranslation = new String();
        if(translationTexts.size()==0) {
            textView.setText("");
            return;
        }
        if (translationTexts.size() == 1) {
            textView.setText(TextSpans.applyTitleStyle(translationTexts.get(0).getText(), context));
        } else {
            for (TafsirText t : translationTexts) {
                if (t.getText() == null) {
                    continue;
                }
                if (allTranslation.length() > 1) {
                    allTranslation = allTranslation + "\n\n<b>" + App.tafseerNames.get(t.getDbName()) + "</b>\n" + t.getText();
                } else {
                    allTranslation = allTranslation + "<b>" + App.tafseerNames.get(t.getDbName()) + "</b>\n" + t.getText();
                }
            }
            Spannable spannable = TextSpans.applyTitleStyle(allTranslation, context);
            highlightSearchTerms(spannable);
            textView.setText(spannable);
        }
        // The translation size is applied only on API 28 and up, and only when there was at least
        // one entry. Otherwise the view keeps whatever size it already has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            textView.setTextSize(translationFontSize);
        }
    }

    @Override
    public String getSectionName(int position) {
        // The fast-scroll bubble shows the verse number with localized digits, not the surah.
        return TextSpans.localizeDigits(context, String.valueOf(verses.get(position).getQuranVerseId()));
    }

    /**
     * Highlights each match plus one more character, unless the match ends the text or the
     * character right after it is a space. "mercy" in "mercy." colours "mercy.". Empty terms are
     * skipped. Matching is literal and ignores case. The spans are set on the passed object itself.
     */
    private Spannable highlightSearchTerms(Spannable span) {

        TypedValue typedValue = new TypedValue();

        // First get the theme.
        Resources.Theme theme = context.getTheme();
        // Resolving with references followed means typedValue.data holds the final colour value
        // that every highlight span uses.
        theme.resolveAttribute(R.attr.iconTintColor, typedValue, true);
        int highlightColor = typedValue.data;

        if (searchTerms != null) {
            try {
                for (String term : searchTerms) {
                    // A leading or doubled space leaves an empty term, which matches everywhere.
                    if (term.isEmpty())
                        continue;
                    Pattern findTerm = Pattern.compile(Pattern.quote(term.replace(" ", "")),
                            Pattern.CASE_INSENSITIVE);
                    // The matcher runs over a String snapshot. Background spans do not change the
                    // text, so match offsets stay valid while spans are added.
                    Matcher m = findTerm.matcher(span.toString());

                    while (m.find()) {
                        span.setSpan(
                                new BackgroundColorSpan(highlightColor), m.start(),
                                m.end() == span.length() || span.toString().charAt(m.end()) == ' ' ? m.end() : m.end() + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } catch (StringIndexOutOfBoundsException s) {
                s.printStackTrace();
            }
        }
        return span;
    }

    /**
     * Looks up the row's views once per holder, hides the pinned and bookmark markers, and sends
     * taps on the Arabic text, word grid or translation to clickListener.
     */
    class VerseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView arabicView;
        private TextView translationView;
        private ImageView pinnedMarker;
        private ImageView bookmarkMarker;
        private ImageView menuButton;
        private TextView verseIdView;
        private FlowLayout wordsLayout;

        private VerseHolder(View itemView) {
            super(itemView);

            verseIdView = itemView.findViewById(R.id.verse_id_textView);
            wordsLayout = itemView.findViewById(R.id.flowLayout);
            menuButton = itemView.findViewById(R.id.menu_image_view);
            pinnedMarker = itemView.findViewById(R.id.pinedMarkerView);
            bookmarkMarker = itemView.findViewById(R.id.bookMarkerView);
            arabicView = itemView.findViewById(R.id.arabic_textView);
            // Uses the static size as it stands when the holder is created; each bind sets the
            // size again.
            arabicView.setTextSize(arabicFontSize);

            translationView = itemView.findViewById(R.id.tvTr);
            bookmarkMarker.setVisibility(View.GONE);
            pinnedMarker.setVisibility(View.GONE);
            translationView.setTypeface(FontCache.getInstance(context).getDroidSansFont());
            arabicView.setOnClickListener(this);
            wordsLayout.setOnClickListener(this);
            translationView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the current position, which is RecyclerView.NO_POSITION
            // while a layout update is pending. clickListener must already be set.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    private class FontHolder extends RecyclerView.ViewHolder {
        TextView arabicText;
        TextView translationText;

        protected FontHolder() {
            super(null);
        }
    }
}
