/*
 * Binds each SurahRange to a list row that shows its name, its Arabic name and a numbered icon,
 * and gives the fast-scroll bubble a label taken from the range id. The icon tint is resolved once
 * from the theme in the constructor and reused for every row. Tapping a row posts "h#" plus the
 * range's start page minus one on the default EventBus, and whichever subscriber handles that
 * string does the navigation.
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
import com.peltenex.quran.model.surah.SurahRange;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.ImageLoadHelper;
import com.peltenex.quran.util.TextSpans;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ParaAdapter extends RecyclerView.Adapter<ParaAdapter.ParaViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private LayoutInflater inflater;
    private Context context;
    private int iconTint;


    ArrayList<SurahRange> paras;

    public ParaAdapter(Context context, ArrayList<SurahRange> paras) {
        inflater = LayoutInflater.from(context);
        this.paras = paras;
        this.context = context;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // resolveRefs is true, so a reference in iconTintColor is followed and typedValue.data
        // holds the final color value used for every icon.
        theme.resolveAttribute(R.attr.iconTintColor, typedValue, true);
        iconTint = typedValue.data;
    }

    @Override
    public void onBindViewHolder(ParaViewHolder holder, final int position) {
        final SurahRange range =paras.get(position);

        holder.name.setText(range.getName());
        holder.name.setTypeface(FontCache.getInstance(context).getHindSiliguriFont());

        holder.nameArabic.setText(range.getNameArabic());
        holder.nameArabic.setTypeface(FontCache.getInstance(context).getHindSiliguriFont());
        // The id is first turned into the locale's digits, then ImageLoadHelper draws it with the
        // theme tint and white as its two colors.
        holder.icon.setImageDrawable(ImageLoadHelper.loadImage(context, TextSpans.localizeDigits(context, "" + range.getId()), 100, 40, iconTint, Color.WHITE));
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, a range whose start page is 22 posts the string "h#21".
                EventBus.getDefault().post("h#" + (range.getStartPage() - 1));
            }
        });
    }

    @Override
    public ParaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.para_items_layout, parent, false);
        ParaViewHolder holder = new ParaViewHolder(view);

        return holder;
    }

    @Override
    public int getItemCount() {
        return paras.size();
    }

    @Override
    public String getSectionName(int position) {
        // Position 0 is always labelled 1 whatever its id; every other position shows its own id,
        // in localized digits.
        if(position == 0){
            return TextSpans.localizeDigits(context, String.valueOf(1));
        }else{
            return TextSpans.localizeDigits(context, String.valueOf(paras.get(position).getId()));
        }
    }

    public class ParaViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView nameArabic;
        ImageView icon;
        LinearLayout container;

        /**
         * The views are looked up once per holder, so binding a recycled row does no further
         * findViewById calls.
         */
        public ParaViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvName);
            nameArabic = itemView.findViewById(R.id.tvNameArabic);
            icon = itemView.findViewById(R.id.ivId);
            // container is the view that gets the click listener, so a tap anywhere in it counts,
            // not only on the text.
            container = itemView.findViewById(R.id.v);
        }
    }


}
