/*
 * Lists tafsir search results, one row per ayah. Each row shows the ayah's reference, its Arabic
 * text with tajweed colouring, either stored verse text or a translation, and the tafsir with the
 * search words highlighted. The host fills the rows through updateData, which replaces the ayah
 * list and merges per-ayah verse text into a map keyed by ayah number. Font sizes and typefaces
 * live in static fields that loadPreferences sets; the constructor calls it before any view holder
 * reads them. Each row's menu opens a popup dialog with bookmark, copy and share actions for that
 * ayah, and the adapter also supplies the fast-scroll section labels.
 */
package com.peltenex.quran.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.data.Ayah;
import com.peltenex.quran.data.BookmarkFolder;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.data.TitleCount;
import com.peltenex.quran.data.VerseId;
import com.peltenex.quran.data.VerseText;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.database.TranslationDatabaseHelper;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView.SectionedAdapter;
import com.peltenex.quran.json.SurahJson;
import com.peltenex.quran.listener.Dismissable;
import com.peltenex.quran.listener.TimeListener;
import com.peltenex.quran.util.AyahActions;
import com.peltenex.quran.util.FileSelectionStore;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.QuranDataProvider;
import com.peltenex.quran.util.TajweedFormatter;
import com.peltenex.quran.util.TextSpanFactory;
import com.peltenex.quran.util.TextSpans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TafsirAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionedAdapter {
    /**
     * These are static, so all instances share them and the latest loadPreferences call wins.
     * typeface is also reassigned while rows are being bound.
     */
    private static Typeface typeface;
    private static Typeface arabicTypeface;
    private static int translationFontSize;
    private static int arabicFontSize;
    public Context context;
    TranslationDatabaseHelper translationDb;
    String searchQuery;
    /**
     * The query split on single spaces. It is null when no query was given, which turns
     * highlighting off.
     */
    String[] queryWords;
    /**
     * Row background colours taken from the theme and alternated by position.
     */
    int bgColorEven, bgColorOdd;
    String translationName;
    /**
     * Keyed by ayah number alone, to match the lookup by getAyahId during binding.
     */
    private HashMap<Integer, VerseText> ayahInfoMap = new HashMap<>();
    private List<VerseId> folders = new ArrayList<>();

    ArrayList<Ayah> items = new ArrayList<>();


    public TafsirAdapter(Context mContext, String query) {
        super();
        context = mContext;

        this.searchQuery = query;
        if (this.searchQuery != null)
            this.queryWords = this.searchQuery.split(" ");
        clearFolders(App.instance.dataLoader.getFolders());
        loadPreferences();
        // When the ayah actions report a dismissal, the folders are cleared again and every row is
        // rebound.
        new AyahActions().setListener(new Dismissable() {

            @Override
            public void dismiss() {

                clearFolders(App.instance.dataLoader.getFolders());
                notifyDataSetChanged();
            }
        });
        // Any position change reported through preferences rebinds all rows.
        new QuranPreferences().setListener(new TimeListener() {
            @Override
            public void onPositionChanged(long position) {
                notifyDataSetChanged();
            }
        });

        TypedValue backColorValue = new TypedValue();
        Resources.Theme theme = mContext.getTheme();
        theme.resolveAttribute(R.attr.clearBackgroundColor, backColorValue, true);
        // The even colour must be read before the same TypedValue is reused to resolve the
        // alternate colour.
        bgColorEven = backColorValue.data;
        theme.resolveAttribute(R.attr.clearBackgroundColorAlt, backColorValue, true);
        bgColorOdd = backColorValue.data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_tafsir_list_search, viewGroup, false);
        return new TafsirViewHolder(view);
    }


    public void loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        sharedPreferences.getBoolean("showTranslation", true);
        sharedPreferences.getBoolean("wordByWord", false);
        sharedPreferences.getBoolean("showArabicFont", true);
        String savedFont = sharedPreferences.getString(
                "arabicFont", "noorehuda.ttf");
        // When nothing is saved, Arabic text defaults to 28 and other text to 18. setTextSize
        // applies both as scaled pixels.
        arabicFontSize = sharedPreferences.getInt(
                "fontSizeArabic", 28);
        translationFontSize = sharedPreferences.getInt(
                "fontSizeTranslation", 18);
        // If the saved Arabic font asset cannot be loaded, createFromAsset throws a
        // RuntimeException and the bundled fallback font is used instead.
        try {
            arabicTypeface = Typeface.createFromAsset(
                    context.getResources().getAssets(),
                    savedFont);
        } catch (RuntimeException ex) {
            arabicTypeface = Typeface.createFromAsset(
                    context.getResources().getAssets(),
                    "PDMS_IslamicFont.ttf");
            System.out.print(ex.toString());
        }
        typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                "segoeui.ttf");

    }

    private void clearFolders(List<BookmarkFolder> folders) {

        this.folders.clear();
    }

    public void updateData(List<Ayah> ayahs, HashMap<Integer, VerseText> ayahInfoMap) {
        // The ayah list is replaced, but the verse text map is merged. Entries from earlier calls
        // stay unless a new entry has the same ayah number.
        items.clear();
        items.addAll(ayahs);
        this.ayahInfoMap.putAll(ayahInfoMap);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
        TafsirViewHolder holder = (TafsirViewHolder) viewholder;
        // Example: position 3 is odd, so both halves of the row get the alternate colour.
        if (position % 2 == 0) {
            holder.bottomLayout.setBackgroundColor(bgColorEven);
            holder.topLayout.setBackgroundColor(bgColorEven);

        } else {
            holder.bottomLayout.setBackgroundColor(bgColorOdd);
            holder.topLayout.setBackgroundColor(bgColorOdd);
        }
        Ayah item = items.get(position);
        // Surah ids start at 1, so surah 2 reads its transliterated name from index 1.
        holder.verseIdText.setText(App.surahs.get(item.getSurahId() - 1).getNameTrans() + ": " + TextSpans.localizeDigits(this.context, Long.toString(item.getAyahId())));
        holder.arabicText.setVisibility(View.VISIBLE);
        if (arabicTypeface != null)
            holder.arabicText.setTypeface(arabicTypeface);
        holder.arabicText.setTextSize(arabicFontSize);

        holder.arabicText.setText(TajweedFormatter.applyTajweed(item.getArabic(), context));

        holder.bayanNameText.setText(App.tafseerNames.get(item.getTafsirName()));
        // The tafsir font depends on the language of the tafsir: Kalpurush for "bn", the Islamic
        // font for "ar", and Droid Sans otherwise.
        if (App.getTafseerLanguage(item.getTafsirName()).equals("bn")) {
            holder.tafsirText.setTypeface(FontCache.getInstance(context).getKalpurushFont());
        } else if (App.getTafseerLanguage(item.getTafsirName()).equals("ar")) {
            holder.tafsirText.setTypeface(FontCache.getInstance(context).getPdmsIslamicFont());
        } else {
            holder.tafsirText.setTypeface(FontCache.getInstance(context).getDroidSansFont());
        }

        // If the map has no entry for this ayah, info is null. The NullPointerException that
        // follows is caught, the language stays "other", and the Segoe font is used.
        VerseText info = null;
        if (ayahInfoMap != null) {
            info = ayahInfoMap.get(item.getAyahId());
            String lang = "other";
            try {
                if (info.getDbName() != null && info.getDbName().length() > 0) {
                    App instance = new App();
                    lang = instance.getTafseerLanguage(info.getDbName());

                }
            } catch (NullPointerException ignored) {
            }
            if (lang.equals("bn")) {
                typeface = FontCache.getInstance(context).getHindSiliguriFont();
            } else {
                typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                        "segoeui.ttf");
            }
        }

        holder.translatorText.setTypeface(typeface);

        // A single space means there is no stored text. Only text longer than one character takes
        // the stored-text branch below.
        String ayahText = " ";

        if (info != null) {
            try {
                if (info.getTafsirText() != null)
                    ayahText = info.getText();
            } catch (NullPointerException ignored) {
            }
        }

        // The first selected translation is read again on every bind, and a helper for it is
        // opened whenever the name is non-empty.
        translationName = new FileSelectionStore(context, "translation")
                .getFirstSelection();
        if (translationName != null && translationName.length() > 0)
            translationDb = new TranslationDatabaseHelper(context, translationName);
        if (ayahText.length() > 1) {
            // The brackets and spaces are stripped from the string form of the tafseer selection
            // set. A single selection written as [x] becomes the key x, which looks up the display
            // name.
            holder.translatorText.setText(App.tafseerNames.get(
                    new FileSelectionStore(context, "tafseer").getSelectionSet().
                            toString().replace("[", "").replace("]", "").replace(" ", "")));
            holder.translationText.setText(TextSpans.applyEmphasis(TextSpans
                    .applyBold(ayahText)));
        } else {
            holder.translatorText.setText(App.tafseerNames.get(translationName));
            if (translationDb != null) {
                // Element 0 is the verse text that is shown. Element 1 goes to the language lookup
                // that picks the font.
                String[] text = translationDb.getVerseTextPair(item.getSurahId(), item.getAyahId());
                String lang = "other";
                if (text[1] != null && text[1].length() > 0)
                    lang = new App().getTafseerLanguage(text[1]);

                if (lang.equals("bn")) {
                    typeface = FontCache.getInstance(context).getKalpurushFont();
                } else {
                    typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                            "segoeui.ttf");
                }
                holder.translationText.setText(TextSpans.applyEmphasis(TextSpans.applyBold(text[0])));
                holder.translationText.setTypeface(typeface);
            } else {

                holder.translationText.setText(TextSpans
                        .applyEmphasis(TextSpans.applyBold(context.getResources().getString(R.string.transNotFoundMessage))));
                holder.translationText.setTypeface(FontCache.getInstance(context).getPoppinsSemiBoldFont());
            }
        }
        // Bold Arabic spans are built first, then the search words are highlighted on a copy of
        // that text.
        holder.tafsirText.setText(highlightQuery(TextSpanFactory.buildBoldArabicText(item.getTafsir(), context)));

        holder.menuImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound.
                Ayah ayah = items.get(position);

                LayoutInflater layoutInflater
                        = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final Dialog dialog;
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


                View popUpView = layoutInflater.inflate(R.layout.popup_layout, null);
                dialog.setContentView(popUpView);

                int dialogWidth = WindowManager.LayoutParams.WRAP_CONTENT; // Width of dialog
                int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT; // Height of dialog


                dialog.getWindow().setLayout(dialogWidth, dialogHeight);

                // Three actions in this order: bookmarks, copy, share. The icon list shows them,
                // and the click handler below matches them by their title text.
                final ArrayList<TitleCount> list = new ArrayList<>();

                list.add(new TitleCount(context.getString(R.string.menu_bookmarks), R.drawable.ic_favorite_color));

                list.add(new TitleCount(context.getString(R.string.copy), R.drawable.ic_content_copy_color));
                list.add(new TitleCount(context.getString(R.string.share), R.drawable.ic_share_24dp));

                TextView tvTitle = popUpView.findViewById(R.id.tvTitlePw);
                tvTitle.setText(App.surahs.get(ayah.getSurahId() - 1).getNameTrans() + ": " + ayah.getAyahId());
                ListView listView = popUpView.findViewById(R.id.lvPw);
                LinearLayout subLayout = popUpView.findViewById(R.id.llSub);

                IconTitleAdapter iconTitleAdapter = new IconTitleAdapter(context, list);
                listView.setDivider(null);
                listView.setAdapter(iconTitleAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // The action is chosen by comparing the tapped title with string
                        // resources, so list titles must stay identical to those resources.
                        if (list.get(i).getTitle().equals(context.getResources().getString(R.string.pin))) {

                            // Builds a surah record for this ayah, serializes it, and stores it as
                            // a pinned entry; the ayah id is also saved under the surah's
                            // transliterated name.
                            Surah surah = new Surah();
                            long ayahId = ayah.getAyahId();

                            surah.set_index(ayah.getSurahId());
                            surah.setVerseID((int) ayahId);
                            surah.set_name_trans(App.surahs.get(ayah.getSurahId() - 1).getNameTrans());
                            long count = QuranDataProvider.getInstance(context).getAyahCount(ayah.getSurahId());
                            surah.set_ayas((int) count);

                            String json = SurahJson.toJson(surah, ayahId);

                            QuranPreferences.getInstance(context)
                                    .addPinned(surah.getNameTrans(), json);
                            QuranPreferences.getInstance(context)
                                    .saveLong(surah.getNameTrans(), ayahId);

                        } else if (list.get(i).getTitle().equals(context.getResources().getString(R.string.copy))) {
                            // Copy and share both pass the tafsir as the two text fields of the
                            // verse text.
                            AyahActions.copyAyahWithTafsir
                                    ((Activity) context, new VerseId(ayah.getSurahId(), ayah.getAyahId()),
                                            new VerseText(ayah.getTafsir(), ayah.getTafsir(),
                                                    ayah.getSurahId(), ayah.getAyahId(), null));
                        } else if (list.get(i).getTitle().equals(context.getResources().getString(R.string.share))) {
                            AyahActions.shareAyahWithTafsir
                                    ((Activity) context, new VerseId(ayah.getSurahId(), ayah.getAyahId()),
                                            new VerseText(ayah.getTafsir(), ayah.getTafsir(),
                                                    ayah.getSurahId(), ayah.getAyahId(), null));
                        } else if (list.get(i).getTitle().equals(context.getResources().getString(R.string.menu_bookmarks))) {
                            AyahActions.showBookmarkFolderChooser
                                    ((Activity) context, new VerseId(ayah.getSurahId(), ayah.getAyahId()));
                        }


                        // The dialog closes after any tap, whether or not a title matched.
                        dialog.dismiss();
                    }
                });
                // Giving the inner layout a listener makes it clickable, so taps on it are
                // consumed there.
                subLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                dialog.show();

            }
        });
    }

    /**
     * Returns a copy of the text. Each non-empty query word is matched literally and
     * case-insensitively, and every match gets a background span in the theme's icon tint colour.
     */
    private Spannable highlightQuery(Spannable spanText) {

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.iconTintColor, typedValue, true);
        int resultTextColor = typedValue.data;

        Spannable highlightedText = new SpannableString(spanText);

        if (queryWords == null)
            return highlightedText;

        try {
            for (String word : queryWords) {
                // A leading or doubled space leaves an empty word, which matches everywhere.
                if (word.isEmpty())
                    continue;
                Pattern p = Pattern.compile(word, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
                Matcher m = p.matcher(spanText);
                while (m.find()) {
                    BackgroundColorSpan text = new BackgroundColorSpan(resultTextColor);
                    // Example: the word "god" in "goddess" matches 0 to 3. The next character,
                    // "d", is not a space, so the span covers 0 to 4.
                    int end = m.end();
                    // The highlight runs one character past the match unless a space follows it
                    // or the match ends the text.
                    if (m.end() < spanText.length() && spanText.charAt(m.end()) != ' ') {
                        end++;
                    }
                    highlightedText.setSpan(text, m.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (StringIndexOutOfBoundsException ex) {
            // An index error stops highlighting at that point, and the spans already added are
            // kept.
            ex.printStackTrace();
        }
        return highlightedText;
    }

    @Override
    public String getSectionName(int position) {
        // The fast-scroll bubble shows the row's ayah number in localized digits.
        return TextSpans.localizeDigits(this.context, String.valueOf(items.get(position).getAyahId()));
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the row positions.
        return position;
    }

    private class TafsirViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView verseIdText, arabicText, translatorText, translationText, tafsirText, bayanNameText;
        private ImageView menuImage;
        private RelativeLayout topLayout, bottomLayout;

        private TafsirViewHolder(View v) {

            super(v);
            verseIdText = v.findViewById(R.id.verse_id_textView);
            menuImage = v.findViewById(R.id.menu_image_view);
            arabicText = v.findViewById(R.id.arabic_textView);
            translatorText = v.findViewById(R.id.transalte);
            translationText = v.findViewById(R.id.translate_textView);
            tafsirText = v.findViewById(R.id.tafsir_textView);
            bayanNameText = v.findViewById(R.id.bayanName_textView);

            // The sizes come from the static fields, so loadPreferences must have run before any
            // holder is built.
            arabicText.setTextSize(arabicFontSize);

            tafsirText.setTextSize(translationFontSize);

            translationText.setTextSize(translationFontSize);

            // onBindViewHolder replaces this listener with the one that opens the menu dialog.
            menuImage.setOnClickListener(this);
            topLayout = v.findViewById(R.id.rlTop);
            bottomLayout = v.findViewById(R.id.rlBottom);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
