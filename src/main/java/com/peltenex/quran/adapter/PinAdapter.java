/*
 * Shows pinned surah positions in a RecyclerView, with the entry at index 0 labelled as last read
 * and the others as bookmarks. setItems replaces the displayed entries. removePin clears the
 * stored pin through QuranPreferences, looked up by the surah's transliterated name, while
 * removeItem only drops the row from the display. Click listeners are attached to each row view
 * once, when it is created.
 */
package com.peltenex.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.util.TextSpans;

import java.util.ArrayList;
import java.util.List;

public class PinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;

    private List<Surah> items;

    public PinAdapter(Context context) {
        this.context = context;
        // Starts empty, so getItemCount returns 0 before the first setItems.
        items = new ArrayList<>();
    }

    public void setItems(List<Surah> items) {
        if (this.items != null) {
            // Entries are copied into the adapter's own list, so later changes to the caller's
            // list do not reach it.
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void removePin(int position) {
        String surahName = items.get(position).getNameTrans();
        QuranPreferences pref = QuranPreferences.getInstance(context);
        // The pin is looked up by surah name, not by position, and the displayed list is left
        // unchanged.
        pref.clearPosition(surahName);
    }

    public Surah getItem(int position) {
        return items.get(position);
    }

    /**
     * Removes the entry from the displayed list only; removePin has already removed it from
     * "pin_valu". Removing index 0 makes the next entry show as last read.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_manual_pin, parent, false);
        // Listeners are read only here, so setting one after rows exist does not reach rows
        // already created.
        view.setOnClickListener(itemClickListener);
        view.setOnLongClickListener(itemLongClickListener);

        return new PinViewHolder(view);
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PinViewHolder pinHolder = (PinViewHolder) holder;
        // The tag carries the bound position so the shared click listeners can tell which row was
        // tapped.
        pinHolder.itemView.setTag(position);
        Surah pin = items.get(position);
        // Row 0 puts the last-read label in the title and the surah name with ayah number below;
        // other rows put the surah name in the title.
        if (position == 0) {
            pinHolder.surahNameText.setText(context.getResources().getString(R.string.lastRead));
            pinHolder.ayahNumberText.setText(pin.getNameTrans() + ", " + context.getResources().getString(R.string.ayahNo) + ": " + TextSpans.localizeDigits(context, Long.toString(pin.getVerseID())));
        } else { // bookmark
            // A NullPointerException while filling a bookmark row is swallowed, so the row keeps
            // its old text, which on a recycled view is an earlier row's text.
            try {
                pinHolder.surahNameText.setText(pin.getNameTrans() + " ");
                pinHolder.ayahNumberText.setText(context.getResources().getString(R.string.ayahNo) + ": " + TextSpans.localizeDigits(context, Long.toString(pin.getVerseID())));
            } catch (NullPointerException e) {

            }
        }
    }

    private class PinViewHolder extends RecyclerView.ViewHolder {
        private TextView surahNameText;
        private TextView ayahNumberText;

        public PinViewHolder(View itemView) {
            super(itemView);
            surahNameText = itemView.findViewById(R.id.surah_name_tv);
            ayahNumberText = itemView.findViewById(R.id.ayah_number_tv);
        }
    }
}
