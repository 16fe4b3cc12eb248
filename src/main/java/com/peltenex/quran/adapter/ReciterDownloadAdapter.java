/*
 * Lists downloadable items of one type with a checkbox each, backed by a selection of file names
 * kept in FileSelectionStore under that type. The constructor loads the stored selection once.
 * Binding checks each row against that cached set, and toggleDownload writes every change to the
 * store and then refreshes the cache from it. Taps on the label, the body or the box itself all
 * lead to toggleDownload, while the download icon gets the external listener. For the type
 * "tafseer" the selection holds one file; other types hold many, as long as addSelection accepts
 * them.
 */
package com.peltenex.quran.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.data.DownloadItem;
import com.peltenex.quran.util.FileSelectionStore;

import java.util.List;
import java.util.Set;

public class ReciterDownloadAdapter extends RecyclerView.Adapter<ReciterDownloadAdapter.ReciterDownloadViewHolder> {
    List<DownloadItem> reciters;
    Context context;
    private View.OnClickListener clickListener;
    /**
     * Cached copy of the stored selection for reciterType. It is replaced after each change so
     * that rebinding shows what the store now holds.
     */
    Set<String> downloadedFiles;
    String reciterType;


    public ReciterDownloadAdapter(List<DownloadItem> reciters, final Context context, String type) {
        this.reciters = reciters;
        this.context = context;
        downloadedFiles = new FileSelectionStore(context, type).getSelection();
        reciterType = type;
    }

    public DownloadItem getReciter(int position) {
        return reciters.get(position);
    }

    @Override
    public void onBindViewHolder(final ReciterDownloadViewHolder holder,final int position) {

        // The icon and the row both carry "<type>&<row index>", so the external icon listener can
        // look the item up.
        holder.downloadIcon.setTag(reciters.get(position).getType() + "&" + position);
        String[] arr = reciters.get(position).getName().split(" - ");
        holder.itemView.setTag(reciters.get(position).getType() + "&" + position);

        String writerName = reciters.get(position).getName().replace(arr[0],"");
        if(writerName.startsWith(" - ")) {
            writerName = reciters.get(position).getName().replace(arr[0] + " - ", "");
        } else {
            writerName = reciters.get(position).getName().replace(arr[0], "");
        }
        holder.langName.setText(arr[0]);
        holder.writerName.setText(writerName);

        // The listener is read at bind time, so setClickListener must be called before rows bind
        // to reach them.
        holder.downloadIcon.setOnClickListener(clickListener);

        holder.langName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Label and body taps flip the box themselves before calling toggleDownload, which
                // reads the box's new state. A tap on the box flips it on its own, so its listener
                // only calls toggleDownload.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                toggleDownload(holder, position);
            }
        });

        holder.bodyLayout.setOnClickListener(view -> {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            toggleDownload(holder, position);
        });

        holder.checkBox.setOnClickListener(view -> {
            toggleDownload(holder,position);
        });

        try {
            // The checked state is set on every bind because rows are recycled and would otherwise
            // keep the previous item's state.
            if(downloadedFiles.contains(reciters.get(position).getFileName())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } catch (NullPointerException e) {

        }
    }

    @Override
    public ReciterDownloadViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.reciter_layout_download, viewGroup, false);
        return new ReciterDownloadViewHolder(v);
    }

    private void toggleDownload(@NonNull final ReciterDownloadViewHolder holder, final int position){
        if(reciterType.equals("tafseer")) {
            // Only one tafseer stays selected: clear, then select the tapped one
            FileSelectionStore fileSelectionStore = new FileSelectionStore(context, reciterType);
            fileSelectionStore.clearSelection();
            fileSelectionStore.addSelection(reciters.get(position).getFileName());
            downloadedFiles = new FileSelectionStore(context, reciterType).getSelectionSet();
            // Rebinding every row unchecks the other tafseer rows, since the cached set now holds
            // only this file.
            this.notifyDataSetChanged();
        } else {
            // Unchecking removes the file from the store, and the set returned by removeSelection
            // becomes the new cache.
            if(!holder.checkBox.isChecked()){
                downloadedFiles = new FileSelectionStore(context, reciterType)
                        .removeSelection(reciters.get(position).getFileName());
            } else {
                // addSelection can refuse. The box is then unchecked again, and the stored
                // selection is adopted only on success.
                boolean status = new FileSelectionStore(context, reciterType)
                        .addSelection(reciters.get(position).getFileName());
                if(status){
                    downloadedFiles = new FileSelectionStore(context, reciterType).getSelectionSet();
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return reciters.size();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ReciterDownloadViewHolder extends RecyclerView.ViewHolder {


        TextView langName;
        TextView writerName;
        CheckBox checkBox;
        ImageView downloadIcon;
        LinearLayout bodyLayout;

        public ReciterDownloadViewHolder(View itemView) {
            super(itemView);
            langName = itemView.findViewById(R.id.tvLangName);
            writerName = itemView.findViewById(R.id.tvWriterName);
            checkBox = itemView.findViewById(R.id.cb);
            downloadIcon = itemView.findViewById(R.id.ivDownload);
            bodyLayout=itemView.findViewById(R.id.llBody);
        }
    }


}
