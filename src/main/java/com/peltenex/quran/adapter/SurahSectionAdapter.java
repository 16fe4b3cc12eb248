/*
 * A fast-scroll RecyclerView adapter listing ayah collections, each row showing its title and ayah
 * count. The first row, and any row whose title starts with a different character from the
 * previous row, is type ITEM: it uses the section layout and gets a generated image of that first
 * character in the theme's accent colour. A row sharing its first character with the previous row
 * is type HEADER: it uses the plain layout and gets no image. The accent colour is fixed once in
 * the constructor from ThemeStore. Taps anywhere on a row go to the AdapterCallback with the row's
 * adapter position.
 */
package com.peltenex.quran.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.data.AyahCollection;
import com.peltenex.quran.listener.AdapterCallback;
import com.peltenex.quran.util.ImageLoadHelper;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.ThemeStore;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SurahSectionAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * HEADER marks a row continuing the previous row's first character, and ITEM marks the start
     * of a new character group.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    private List<AyahCollection> subjects;
    private Context context;

    private AdapterCallback clickListener;
    /**
     * Theme numbers compared with ThemeStore.getTheme to pick the accent colour.
     */
    private int themeOne = 1;
    private int themeTwo = 2;
    private int themeThree = 3;
    private int themeFour = 4;
    private int accentColor;

    public SurahSectionAdapter(Context context) {
        this.context = context;
        subjects = new ArrayList<>();
        Typeface kalpurushFont = Typeface.createFromAsset(context.getAssets(), "Kalpurush.ttf");
        // Theme 1 or below, including 0, gets iconTintColor; themes 2, 3 and 4 each get their own
        // tint; any higher value gets the black circle colour.
        if (ThemeStore.getTheme(context) <= themeOne) {
            accentColor = ContextCompat.getColor(context, R.color.iconTintColor);
        } else if (ThemeStore.getTheme(context) == themeTwo) {
            accentColor = ContextCompat.getColor(context, R.color.iconTintColor_g);
        } else if (ThemeStore.getTheme(context) == themeThree) {
            accentColor = ContextCompat.getColor(context, R.color.iconTintColor_green);
        } else if (ThemeStore.getTheme(context) == themeFour) {
            accentColor = ContextCompat.getColor(context, R.color.iconTintColor_b);
        } else {
            accentColor = ContextCompat.getColor(context, R.color.sura_no_circle_back_black);
        }
    }

    /**
     * HEADER inflates item_subwise_quran and ITEM inflates item_subwise_quran_section.
     * SectionHolder serves both, so each layout needs the title, wholeRelative and tvCount ids.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v;
        if (viewType == ITEM_VIEW_TYPE_HEADER)
            v = LayoutInflater.from(context).inflate(R.layout.item_subwise_quran, parent, false);
        else
            v = LayoutInflater.from(context).inflate(R.layout.item_subwise_quran_section, parent, false);
        return new SectionHolder(v);
    }

    /**
     * Compares the first UTF-16 character, case-sensitively. Titles "Alif", "Adam", "Bat" give
     * ITEM, HEADER, ITEM. An empty title makes substring throw StringIndexOutOfBoundsException
     * here.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return ITEM_VIEW_TYPE_ITEM;

        String title = subjects.get(position).getTitle();
        String previousTitle = subjects.get(position - 1).getTitle();

        if (title.substring(0, 1).equals((previousTitle.substring(0, 1))))
            return ITEM_VIEW_TYPE_HEADER;
        else
            return ITEM_VIEW_TYPE_ITEM;
    }

    public AyahCollection getSubject(int position) {
        return subjects.get(position);
    }

    /**
     * Appends to the current list. replaceSubjects clears it first.
     */
    public void addSubjects(List<AyahCollection> subjects) {
        // The caller's elements are copied into the adapter's list, followed by a full refresh.
        this.subjects.addAll(subjects);
        notifyDataSetChanged();
    }

    public void setClickListener(AdapterCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Every row gets its title and its ayah count as localized digits. Only ITEM rows get the
     * letter image, generated from the title's first character on the accent background with
     * white.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionHolder itemViewHolder = (SectionHolder) holder;
        AyahCollection subject = subjects.get(position);

        itemViewHolder.titleView.setText(subject.getTitle());
        itemViewHolder.countView.setText(TextSpans.localizeDigits(context, 
                String.valueOf(subject.getAyahList().size())));

        int itemViewType = itemViewHolder.getItemViewType();
        if (itemViewType != ITEM_VIEW_TYPE_HEADER)
            try {
                // An empty title throws StringIndexOutOfBoundsException, which is an
                // IndexOutOfBoundsException. It is printed, and a recycled holder keeps whatever
                // image it showed before.
                itemViewHolder.sectionImage.setImageDrawable(ImageLoadHelper.loadImage(context, String.valueOf(subjects.get(position).getTitle().substring(0, 1)), 110, 44, accentColor, Color.WHITE));
            } catch (IndexOutOfBoundsException i) {
                System.out.print(i);
            }
    }

    @Override
    public String getSectionName(int position) {
        // The fast-scroll bubble shows the title's first character followed by a space; an empty
        // title throws.
        return String.valueOf(subjects.get(position).getTitle().substring(0, 1) + " ");
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    /**
     * The click listener sits on the whole row layout, so a tap anywhere on it reports the row.
     */
    private class SectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView titleView;
        private TextView countView;
        private RelativeLayout wholeLayout;
        private ImageView sectionImage;

        public SectionHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title);
            wholeLayout = itemView.findViewById(R.id.wholeRelative);
            sectionImage = itemView.findViewById(R.id.ivSection);

            wholeLayout.setOnClickListener(this);
            countView = itemView.findViewById(R.id.tvCount);
        }

        @Override
        public void onClick(View v) {
            // clickListener must be set through setClickListener before rows are tapped, or this
            // call throws.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Unlike addSubjects, drops the current list first, so the adapter ends up holding only the
     * new subjects, then refreshes.
     */
    public void replaceSubjects(List<AyahCollection> subjects) {
        if (this.subjects != null && this.subjects.size() > 0)
            this.subjects.clear();
        this.subjects.addAll(subjects);
        notifyDataSetChanged();
    }
}
