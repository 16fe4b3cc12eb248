/*
 * Lists verse positions in a fast-scroll RecyclerView. Each row shows the position's index
 * labelled for the current sort mode, the surah name with surah:ayah, and the index drawn in a
 * circle image. setData swaps in a new list and sort mode together. The row layout depends on API
 * level, stored theme and whether the interface language is "bn". The fast-scroll bubble shows
 * each row's localized index, and row clicks go to the AdapterCallback with the bound position.
 */
package com.peltenex.quran.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.data.AyahPosition;
import com.peltenex.quran.listener.AdapterCallback;
import com.peltenex.quran.util.LocaleFontUtils;
import com.peltenex.quran.util.ImageLoadHelper;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.ThemeColors;
import com.peltenex.quran.util.ThemeStore;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

public class SurahAdapter extends RecyclerView.Adapter<SurahAdapter.SurahViewHolder> implements FastScrollRecyclerView.SectionedAdapter {


    Context context;
    ArrayList<AyahPosition> verses;
    private String sortMode;
    private AdapterCallback clickHandler;// receives row clicks

    public SurahAdapter(Context context) {
        this.context = context;
        // Starting empty means no row is bound before setData, so the null sortMode is never read.
        this.verses = new ArrayList<>();
    }

    public void setData(ArrayList<AyahPosition> verses, String sortMode) {
        // The list is kept by reference, not copied.
        this.verses = verses;
        this.sortMode = sortMode;
        notifyDataSetChanged();
    }

    public AyahPosition getVerse(int position) {
        return verses.get(position);
    }

    @Override
    public SurahAdapter.SurahViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {

        final View itemView;
        // KitKat and older always use the flat layouts. Newer versions use row_surah when the
        // theme is 0 or below and the flat layouts otherwise, each in its "_bn" form when the
        // language is "bn".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (LocaleFontUtils.getLanguageName(context).equals("bn")) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_surah_flat_bn, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_surah_flat, parent, false);
            }
            return new SurahAdapter.SurahViewHolder(itemView);
        } else if (ThemeStore.getTheme(context) <= 0) {
            if (LocaleFontUtils.getLanguageName(context).equals("bn")) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_surah_bn, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_surah, parent, false);
            }
        } else {
            if (LocaleFontUtils.getLanguageName(context).equals("bn")) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_surah_flat_bn, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_surah_flat, parent, false);
            }
        }

        return new SurahAdapter.SurahViewHolder(itemView);
    }

    /**
     * @param clickHandler AdapterCallback instance to bind the on click
     */
    public void setClickHandler(AdapterCallback clickHandler) {
        this.clickHandler = clickHandler;
    }


    @Override
    public void onBindViewHolder(SurahViewHolder holder, final int position) {
        int index = verses.get(position).getIndex();
        int surah = verses.get(position).getSura();
        int ayah = verses.get(position).getAya();

        // "juz", "page" and "hijb" label the index as para, page and hijb. Any other mode leaves
        // infoText untouched, so a recycled row keeps its earlier label.
        if (sortMode.equals("juz")) {
            holder.infoText.setText(context.getResources().getString(R.string.para) + ": " + TextSpans.localizeDigits(context, "" + index));
        } else if (sortMode.equals("page")) {
            holder.infoText.setText(context.getResources().getString(R.string.page) + ": " + TextSpans.localizeDigits(context, "" + index));
        } else if (sortMode.equals("hijb")) {
            holder.infoText.setText(context.getResources().getString(R.string.hijb) + ": " + TextSpans.localizeDigits(context, "" + index));
        }
        // For example surah 2, ayah 255 gives the surah name followed by "2:255", with digits
        // localized.
        holder.surahInfoText.setText(App.getSurahName(surah) + " " + TextSpans.localizeDigits(context, "" + surah) + ":" + TextSpans.localizeDigits(context, "" + ayah));
        // The circle image shows the localized index, not the surah number, drawn in the theme's
        // circle colours.
        holder.surahIdImage.setImageDrawable(ImageLoadHelper.loadImage(context, TextSpans.localizeDigits(context, "" + index), 110, 40, ThemeColors.create(context).getSuraNoCircleBackColor(),
                ThemeColors.create(context).getSuraNoCircleColor()));
        // The handler is read at click time without a null check, so setClickHandler must be
        // called before a row can be clicked.
        holder.rowLayout.setOnClickListener(v -> clickHandler.onItemClick(v, position));

    }

    @Override
    public int getItemCount() {
        return verses.size();
    }

    @Override
    public String getSectionName(int position) {
        // The bubble shows the same localized index as the row's label, such as the page or juz
        // number.
        return TextSpans.localizeDigits(context, String.valueOf(verses.get(position).getIndex()));
    }

    public class SurahViewHolder extends RecyclerView.ViewHolder {
        public TextView infoText;
        public ImageView surahIdImage;
        public TextView surahInfoText;
        public RelativeLayout rowLayout;
        public TextView arabicNameText;


        public SurahViewHolder(View view) {
            super(view);
            infoText = view.findViewById(R.id.translate_textView);
            surahIdImage = view.findViewById(R.id.surah_idTextView);
            surahInfoText = view.findViewById(R.id.surahAyatCount_textView);
            rowLayout = view.findViewById(R.id.row_surah);
            arabicNameText = view.findViewById(R.id.tvNameArabic);
            // The Arabic name view is always hidden in these rows.
            arabicNameText.setVisibility(View.GONE);

        }
    }
}
