/*
 * Shows download items as rows of two text views, splitting each item's name at its first " - "
 * into a leading label and the remainder. Every row is inflated with one shared click listener, so
 * setClickListener has to be called before rows are created. Each row's tag carries the item's
 * type and position, which lets that listener find the tapped item, and getReciter maps a position
 * back to its item.
 */
package com.peltenex.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.data.DownloadItem;

import java.util.List;

public class AvailableReciterAdapter extends RecyclerView.Adapter<AvailableReciterAdapter.AvailableReciterViewHolder> {
    List<DownloadItem> reciters;
    Context context;
    private View.OnClickListener clickListener;


    public AvailableReciterAdapter(List<DownloadItem> reciters, Context context) {
        this.reciters = reciters;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final AvailableReciterViewHolder holder, int position) {
        // The tag is the type, "&", then the row index; for example, row 3 gets "<type>&3".
        holder.itemView.setTag(reciters.get(position).getType() + "&" + position);
        // For "English - Sahih", arr[0] is "English", the first replace leaves " - Sahih", and the
        // branch strips "English - " to give "Sahih". A name with no " - " leaves the second text
        // empty.
        String[] arr = reciters.get(position).getName().split(" - ");
        String writerName = reciters.get(position).getName().replace(arr[0],"");
        if(writerName.startsWith(" - ")) {
            writerName = reciters.get(position).getName().replace(arr[0] + " - ", "");
        } else {
            writerName = reciters.get(position).getName().replace(arr[0], "");
        }
        holder.langName.setText(arr[0]);
        holder.writerName.setText(writerName);

    }

    public DownloadItem getReciter(int position) {
        return reciters.get(position);
    }

    @Override
    public AvailableReciterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.reciter_layout_available, viewGroup, false);
        // The listener is read at inflation, so a later setClickListener does not reach rows that
        // already exist.
        v.setOnClickListener(this.clickListener);
        return new AvailableReciterViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return reciters.size();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class AvailableReciterViewHolder extends RecyclerView.ViewHolder {

        TextView langName;
        TextView writerName;

        public AvailableReciterViewHolder(View itemView) {
            super(itemView);
            langName = itemView.findViewById(R.id.tvLangName);
            writerName = itemView.findViewById(R.id.tvWriterName);

        }
    }
}
