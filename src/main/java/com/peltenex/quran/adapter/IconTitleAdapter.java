/*
 * Supplies a grid or list widget with one row per TitleCount, showing its icon resource and title
 * text. getView reuses a row the widget hands back, reading the ViewHolder kept in its tag, and
 * inflates a new row only when none is given.
 */
package com.peltenex.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenex.quran.R;
import com.peltenex.quran.data.TitleCount;

import java.util.ArrayList;

public class IconTitleAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied; getCount and getView read it directly.
     */
    ArrayList<TitleCount> items;
    private LayoutInflater inflater;

    public IconTitleAdapter(Context context, ArrayList<TitleCount> items) {
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids change whenever entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View gridView = view;

        final ViewHolder viewHolder;

        if (gridView == null) {
            gridView = inflater.inflate(R.layout.pw_item_model, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.icon = gridView.findViewById(R.id.ivIc);
            viewHolder.title = gridView.findViewById(R.id.tvTitle);
            // Keeping the holder in the tag lets later reuses of this row skip the findViewById
            // lookups.
            gridView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) gridView.getTag();
        }

        final TitleCount item = items.get(position);
        viewHolder.icon.setImageResource(item.getIcon());
        viewHolder.title.setText(item.getTitle());

        return gridView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
