/*
 * Shows one row per plan surah with its name, a count of completed ayahs and a round number badge.
 * Each bind asks the memorization database for the ayahs stored under the adapter's translation id
 * and that surah, so the count matches the database at bind time. Every row view gets the shared
 * click listener when it is created, and carries its position as the view tag so that listener can
 * tell which row was tapped.
 */
package com.peltenex.quran.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.data.PlanSurah;
import com.peltenex.quran.memorize.MemorizationDatabase;
import com.peltenex.quran.util.ImageLoadHelper;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.ThemeColors;
import com.peltenex.quran.util.ThemeStore;

import java.util.List;

public class PlanSurahAdapter extends RecyclerView.Adapter<PlanSurahAdapter.SurahViewHolder> {


    /**
     * Read when each row view is created, so it must be set before the list first builds its rows;
     * rows created earlier keep whatever listener was set then.
     */
    private View.OnClickListener clickListener;
    Context context;
    List<PlanSurah> surahs;
    MemorizationDatabase quranDb;
    int translationId ;

    public PlanSurahAdapter(Context context, List<PlanSurah> items,int translationId) {

        this.surahs = items;
        this.context = context;
        this.translationId = translationId;
        quranDb = new MemorizationDatabase(context);
    }

    @Override
    public void onBindViewHolder(final SurahViewHolder holder, final int position) {
        // The tag lets the single shared click listener recover the tapped position.
        holder.itemView.setTag(position);
        PlanSurah item = surahs.get(position);


        holder.translationText.setText(item.getSurahName());
        // The count is the size of the returned ayah list. Example: five stored ayahs give the
        // completed label, ": ", the localized digits for 5 and a space, then the ayahs label.
        holder.ayahCountText.setText(context.getResources().getString(R.string.completed_ayah)+": " + TextSpans.localizeDigits(context, quranDb.getAyahsForSurah(translationId,item.getSurahId()).size() + " ") + context.getResources().getString(R.string.tAyahs));

        // The badge shows the surah number in localized digits, drawn with the circle colors of
        // the current theme.
        holder.surahIcon.setImageDrawable(ImageLoadHelper.loadImage(context, TextSpans.localizeDigits(context, "" + item.getSurahId()), 110, 40, ThemeColors.create(context).getSuraNoCircleBackColor(),ThemeColors.create(context).getSuraNoCircleColor()));

    }

    @Override
    public SurahViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;

        // A theme value of zero or below uses the plan row layout on devices newer than KitKat.
        // KitKat and older devices, and any positive theme value, use the flat row layout instead.
        if (ThemeStore.getTheme(context) <= 0) {

            if(Build.VERSION.SDK_INT<= Build.VERSION_CODES.KITKAT)
            {
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_surah_flat, viewGroup, false);
            }else {
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_plan_sura_list, viewGroup, false);
            }

        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_surah_flat, viewGroup, false);
        }

        view.setOnClickListener(clickListener);
        return new SurahViewHolder(view);
    }

    public void setOnItemClickListener(View.OnClickListener mItemClickListener) {
        this.clickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return surahs.size();
    }

    public class SurahViewHolder extends RecyclerView.ViewHolder {
        TextView arabicNameText, translationText,ayahCountText;
        ImageView surahIcon;

        public SurahViewHolder(View v) {
            super(v);
            translationText = v.findViewById(R.id.translate_textView);
            ayahCountText = v.findViewById(R.id.surahAyatCount_textView);
            surahIcon = v.findViewById(R.id.surah_idTextView);
            arabicNameText = v.findViewById(R.id.tvNameArabic);
            // Plan rows never show an Arabic name, so this view is hidden for every holder.
            arabicNameText.setVisibility(View.GONE);
          }
    }
}
