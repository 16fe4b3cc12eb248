/*
 * Binds each SurahDetail to a list row that shows its name, meaning, Arabic name and a numbered
 * icon, and gives the fast-scroll bubble a label taken from the surah id. The icon tint is
 * resolved once from the theme attribute iconTintColor in the constructor. Tapping a row posts
 * "p#" plus the surah's start page minus one on the default EventBus and leaves navigation to the
 * subscriber of that string.
 */
package com.peltenex.quran.adapter2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.peltenex.quran.model.surah.SurahDetail;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.ImageLoadHelper;
import com.peltenex.quran.util.TextSpans;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class SurahAdapter extends RecyclerView.Adapter<SurahAdapter.SurahViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private LayoutInflater inflater;

    ArrayList<SurahDetail> surahs;
    private Context context;
    private int iconTint;

    public SurahAdapter(Context context, ArrayList<SurahDetail> surahs) {
        inflater = LayoutInflater.from(context);
        this.surahs = surahs;
        this.context = context;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // With resolveRefs true a referenced color is followed through, so data is the color
        // itself and not a resource id.
        theme.resolveAttribute(R.attr.iconTintColor, typedValue, true);
        iconTint = typedValue.data;
    }

    @Override
    public void onBindViewHolder(SurahViewHolder holder, final int position) {
        final SurahDetail surah = surahs.get(position);
        holder.name.setText(surah.getName());
        // The name and the meaning get the HindSiliguri font from FontCache; the Arabic name keeps
        // the layout's typeface because none is set on it here.
        holder.name.setTypeface(FontCache.getInstance(context).getHindSiliguriFont());

        holder.meaning.setText(surah.getMeaning());
        holder.meaning.setTypeface(FontCache.getInstance(context).getHindSiliguriFont());

        holder.nameArabic.setText(surah.getNameArabic());
        // The id is converted to localized digits before ImageLoadHelper draws it, tinted with the
        // theme color and white.
        holder.icon.setImageDrawable(ImageLoadHelper.loadImage(context, TextSpans.localizeDigits(context, "" + surah.getId()), 100, 40, iconTint, Color.WHITE));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, a surah whose start page is 50 posts "p#49".
                EventBus.getDefault().post("p#" + (surah.getStartPage() - 1));
            }
        });
    }

    @Override
    public SurahViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.surah_items_layout, parent, false);
        SurahViewHolder holder = new SurahViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return surahs.size();
    }

    @Override
    public String getSectionName(int position) {
        // The first row is always labelled 1; the other rows use the surah's own id, localized.
        if (position == 0) {
            return TextSpans.localizeDigits(context, String.valueOf(1));
        } else {
            return TextSpans.localizeDigits(context, String.valueOf(surahs.get(position).getId()));
        }
    }


    public class SurahViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView meaning;
        TextView nameArabic;
        ImageView icon;
        LinearLayout container;

        /**
         * Looking up the views once per holder keeps onBindViewHolder free of findViewById calls.
         */
        public SurahViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            meaning = itemView.findViewById(R.id.tvMeaning);
            nameArabic = itemView.findViewById(R.id.tvNameArabic);
            icon = itemView.findViewById(R.id.ivId);
            container = itemView.findViewById(R.id.v);
        }
    }
}
