/*
 * Lists the surahs for one reader, marks those with audio on disk, and lets the user delete that
 * audio. Each bind lists the folder named after the surah's index under the reader's directory. A
 * non-empty folder gets a "(Partial)" suffix, the normal text color and a remove icon; a missing
 * or empty folder is greyed and the icon is hidden. Deleting removes the whole folder after a
 * confirm dialog and rebinds every row, so the state is read from disk again. Row taps go to the
 * listener set with setClickListener, and each row's tag is its position.
 */
package com.peltenex.quran.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.audio.AudioPaths;
import com.peltenex.quran.util.FontCache;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SurahDownloadAdapter extends RecyclerView.Adapter<SurahDownloadAdapter.SurahDownloadViewHolder> {
    List<Surah> surahs;
    Context context;
    private View.OnClickListener clickListener;
    String readerName;


    public SurahDownloadAdapter(List<Surah> surahs, Context context, String readerName) {
        this.surahs = surahs;
        this.context = context;
        this.readerName = readerName;
    }

    @Override
    public void onBindViewHolder(final  SurahDownloadViewHolder holder, int position) {
        // The tag is the bare position, for the row click listener to read back.
        holder.itemView.setTag(position);
        holder.surahNameText.setText(surahs.get(position).getIndex() + ". " + surahs.get(position).getNameTrans());
        // For example, surah index 2 gives "<reader directory>/2".
        String name = AudioPaths.getReaderDirectory(readerName) + "/" + surahs.get(position).getIndex();
        File dir = new File(name);
        // listFiles returns null when the path is missing or is not a directory. Both that case
        // and an empty folder take the greyed branch.
        File[] list = dir.listFiles();
        if(list != null && list.length > 0) {
            // The suffix is appended to the "index. name" text set just above, for example "1.
            // <name> (Partial)".
            holder.surahNameText.setText(holder.surahNameText.getText()+" (Partial)");
            holder.removeIcon.setVisibility(View.VISIBLE);
            holder.surahNameText.setTextColor(context.getResources().getColor(R.color.surahTextColor));
            holder.removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Delete")
                            .setMessage("Do you want to remove?")

                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        // Removes the folder together with all files inside it.
                                        FileUtils.deleteDirectory(dir);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "Unable to delete", Toast.LENGTH_LONG).show();
                                    }
                                    // This also runs after a failed delete. Rebinding lists the
                                    // folder again, so the row shows whatever is left on disk.
                                    notifyDataSetChanged();

                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });

                    final AlertDialog alert = builder.create();
                    alert.show();

                    // The buttons and text views are looked up only after show(), because
                    // AlertDialog builds its content views when shown and getButton returns null
                    // before then.
                    Button yesButton=alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button noButton=alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    TextView messageText = alert.findViewById(android.R.id.message);
                    // The title view has no public id constant, so its id is resolved by name from
                    // the "android" package.
                    TextView titleText=alert.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
                    yesButton.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                    noButton.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                    messageText.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                    titleText.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                }
            });
        } else {
            holder.removeIcon.setVisibility(View.GONE);
            holder.surahNameText.setTextColor(context.getResources().getColor(R.color.disableTextColor));
        }
    }

    public Surah getSurah(int position) {
        return surahs.get(position);
    }

    @Override
    public SurahDownloadViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.surah_list_download_layout, viewGroup, false);
        // One listener serves every row and is read at inflation, so it must be set before the
        // list creates rows.
        v.setOnClickListener(this.clickListener);
        return new SurahDownloadViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return surahs.size();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class SurahDownloadViewHolder extends RecyclerView.ViewHolder {
        TextView surahNameText;
        ImageView removeIcon;

        public SurahDownloadViewHolder(View itemView) {
            super(itemView);
            surahNameText = itemView.findViewById(R.id.tvReciterName);
            removeIcon = itemView.findViewById(R.id.ivRemove);
            // The font is applied once per holder, not on every bind.
            surahNameText.setTypeface(FontCache.getInstance(context).getDroidSansFont());
        }
    }
}
