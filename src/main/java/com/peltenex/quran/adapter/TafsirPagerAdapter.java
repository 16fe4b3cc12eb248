/*
 * Pages through a list of ayahs in a ViewPager, one inflated view per ayah. Each page shows the
 * ayah number, its Arabic text, a translation from the first selected translation file, and a
 * memorization check and flag for the given plan. Every page is built fresh in instantiateItem,
 * and POSITION_NONE makes notifyDataSetChanged rebuild all pages, so new text sizes, fonts or
 * memorized state show up. Text sizes and the Arabic font are read only while building a page, so
 * their setters must run before pages are built to take effect.
 */
package com.peltenex.quran.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.data.AyahText;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.database.TranslationDatabaseHelper;
import com.peltenex.quran.memorize.MemorizationDatabase;
import com.peltenex.quran.util.FileSelectionStore;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.TajweedFormatter;
import com.peltenex.quran.util.ThemeStore;

import java.util.List;

public class TafsirPagerAdapter extends PagerAdapter {
    String translationName;
    /**
     * Static, so shared by all instances: translatorName holds the last lookup from any of them.
     */
    static String translatorName;
    int planId;
    View.OnClickListener checkClickListener;
    View.OnClickListener optionClickListener;
    private Context context;
    private List<AyahText> ayahs;
    private Typeface arabicFont;
    private Typeface translationFont;
    /**
     * Both sizes stay 0 until setTextSizes is called, and pages built before then are given size
     * 0.
     */
    private int arabicTextSize = 0;
    private int translateTextSize = 0;
    SharedPreferences prefs = null;
    MemorizationDatabase progressTracker;

    public TafsirPagerAdapter(Context applicationContext, List<AyahText> ayahtxt, int paramPlanId) {
        translationName = new String();
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        Typeface.createFromAsset(applicationContext.getResources().getAssets(), "segoeui.ttf");
        translationFont = Typeface.createFromAsset(applicationContext.getResources().getAssets(), "segoeui.ttf");
        progressTracker = new MemorizationDatabase(applicationContext);
        planId = paramPlanId;
        ayahs = ayahtxt;
        context = applicationContext;

        FileSelectionStore ts = new FileSelectionStore(context, "translation");
        // Read once here; loadTranslation reads the selection again for every page.
        translationName = ts.getFirstSelection();

        if (translationName != null && translationName.length() > 0) {
            TranslationDatabaseHelper tdh = new TranslationDatabaseHelper(context, translationName);
        }
    }

    /**
     * Because the selection is reread and a helper opened on each call, a change of translation
     * reaches pages built afterwards.
     */
    private String loadTranslation(int chapter, final int verse) {
        FileSelectionStore ts = new FileSelectionStore(context, "translation");
        String selectedTranslation = ts.getFirstSelection();

        TranslationDatabaseHelper tdh = new TranslationDatabaseHelper(context, selectedTranslation);
        String[] textAndTranslator = tdh.getVerseTextPair(chapter, verse);

        if (textAndTranslator != null) {
            // The second element is kept for instantiateItem to pick a font. When the lookup
            // returns null, translatorName keeps the value from an earlier lookup.
            translatorName = textAndTranslator[1];
            return textAndTranslator[0];
        }
        return null;
    }

    public void setClickListeners(View.OnClickListener checkListener, View.OnClickListener optionClickListener) {
        this.checkClickListener = checkListener;
        this.optionClickListener = optionClickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return ayahs.size();
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final View view;

        // With a theme of 0 or below, KitKat and older get the list layout and newer versions
        // plan_row_tafsir; a positive theme always gets the list layout.
        if (ThemeStore.getTheme(context) <= 0) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                view = LayoutInflater.from(context).inflate(R.layout.plan_row_tafsir_list, container, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.plan_row_tafsir, container, false);
            }
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.plan_row_tafsir_list, container, false);
        }
        TextView verseIdText = view.findViewById(R.id.verse_id_textView);
        TextView arabicText = view.findViewById(R.id.arabic_textView);
        TextView translationText = view.findViewById(R.id.translate_textView);
        ImageView checkImage = view.findViewById(R.id.tvDone);
        ImageView optionImage = view.findViewById(R.id.ivFlag);
        ImageView flagSelectedImage = view.findViewById(R.id.ivFlagSelected);

        arabicText.setTypeface(arabicFont);
        arabicText.setTextSize(arabicTextSize);

        translationText.setTextSize(translateTextSize);


        String translation = loadTranslation(ayahs.get(position).getSurahId(), ayahs.get(position).getAyahId());
        String langCode = "other";
        // The language comes from the translator name. "bn" selects the Kalpurush font; anything
        // else, including "other", loads segoeui.ttf again from assets.
        if (translatorName != null && translatorName.length() > 0) {
            App app=new App();
            langCode = app.getTafseerLanguage(translatorName);
        }
        if (langCode.equals("bn")) {
            translationFont = FontCache.getInstance(context).getKalpurushFont();
        } else {
            translationFont = Typeface.createFromAsset(context.getResources().getAssets(), "segoeui.ttf");
        }
        translationText.setTypeface(translationFont);
        // A null or empty translation hides the view instead of showing a blank line.
        if (translation != null && translation.length() > 0) {
            translationText.setVisibility(View.VISIBLE);
            translationText.setText(translation);
        } else {
            translationText.setVisibility(View.GONE);
        }
        // The tags carry the page position so the shared check and option listeners can find the
        // ayah.
        checkImage.setTag(position);
        optionImage.setTag(position);
        AyahText ayahItem = ayahs.get(position);
        if (progressTracker.isMemorized(planId, ayahItem.getSurahId(), ayahItem.getAyahId())) {
            // SRC_IN tints only the icon's drawn shape, with one colour for memorized and another
            // for not memorized.
            checkImage.setColorFilter(ContextCompat.getColor(context, R.color.checkedColor), PorterDuff.Mode.SRC_IN);
        } else {
            checkImage.setColorFilter(ContextCompat.getColor(context, R.color.unCheckedColor), PorterDuff.Mode.SRC_IN);
        }
        QuranPreferences pref = QuranPreferences.getInstance(context);
        // The key is the plan id, "~" and the surah id, so plan 3, surah 2 gives "3~2". The stored
        // value is the flagged ayah id.
        int savedPosition = pref.getInt(planId + "~" + ayahItem.getSurahId());
        // Only the ayah whose id is stored for this plan and surah shows the flag, so each plan
        // and surah has at most one flagged ayah.
        if (savedPosition == ayahItem.getAyahId()) {
            flagSelectedImage.setVisibility(View.VISIBLE);
        } else {
            flagSelectedImage.setVisibility(View.GONE);
        }
        verseIdText.setTypeface(FontCache.getInstance(context).getDefaultFont());
        // "tajbid" defaults to true, so tajweed formatting applies unless it was turned off.
        if (prefs.getBoolean("tajbid", true)) {
            arabicText.setText(TajweedFormatter.format(ayahItem.getArabic(), context));
        } else {
            arabicText.setText(ayahItem.getArabic());
        }

        verseIdText.setText("" + ayahItem.getAyahId());
        checkImage.setOnClickListener(checkClickListener);
        optionImage.setOnClickListener(optionClickListener);
        // The page view is both added and returned, so destroyItem removes it by the same object
        // and isViewFromObject matches it by identity.
        container.addView(view);
        return view;
    }

    public void setTextSizes(int arabicTextSize, int translateTextSize) {
        this.arabicTextSize = arabicTextSize;
        this.translateTextSize = translateTextSize;
    }

    public void setArabicFont(String arabicFontType) {
        try {
            arabicFont = Typeface.createFromAsset(context.getResources().getAssets(), arabicFontType);
        } catch (RuntimeException e) {
            // If the named asset cannot be loaded, the bundled PDMS_IslamicFont.ttf is used
            // instead.
            arabicFont = Typeface.createFromAsset(context.getResources().getAssets(), "PDMS_IslamicFont.ttf");
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }


}
