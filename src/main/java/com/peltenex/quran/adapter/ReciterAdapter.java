/*
 * Lists reciter names with a radio button, a download icon and a remove icon for each. The checked
 * radio is the name saved under "reader_name" in QuranPreferences. Tapping a radio saves that name
 * and rebinds every row, so only one stays checked. The remove icon appears only when the
 * reciter's audio directory holds at least one entry, and confirming its dialog deletes that
 * directory and rebinds the list. The host supplies the row and download listeners and reads the
 * position from each view's tag.
 */
package com.peltenex.quran.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.audio.AudioPaths;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.util.FontCache;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ReciterAdapter extends RecyclerView.Adapter<ReciterAdapter.ReciterViewHolder> {


    /**
     * Each name is shown as the row title, saved as the selected reader, and used to look up that
     * reciter's audio directory.
     */
    List<String> reciters;


    Context context;
    /**
     * Both listeners are set by the host and shared by all rows; the row layout and download icon
     * carry their position as a tag.
     */
    View.OnClickListener rowClickListener;
    private View.OnClickListener downloadListener;

    public ReciterAdapter(List<String> reciters, Context context, SharedPreferences sharedPreferences) {
        this.reciters = reciters;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final ReciterViewHolder holder, final int position) {
        holder.itemView.setTag(position);

        holder.titleText
                .setText(reciters.get(position));
        holder.downloadIcon.setTag(position);

        // The checked state is worked out from preferences on every bind rather than kept per row,
        // so a recycled row never shows a stale check.
        holder.selectRadio.setChecked(isSelected(reciters.get(position)));
        holder.selectRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String readerName = reciters.get(position);
                QuranPreferences.getInstance(context)
                        .putString("reader_name", readerName);
                // Rebinding every row clears the check from the reciter that was selected before.
                notifyDataSetChanged();
            }
        });
        holder.rowLayout.setTag(position);
        holder.downloadIcon.setOnClickListener(downloadListener);
        holder.rowLayout.setOnClickListener(rowClickListener);

        String readerDirPath = AudioPaths
                .getReaderDirectory(reciters.get(position));

        final File readerPath = new File(readerDirPath);
        // listFiles returns null when the directory does not exist, so a null result and an empty
        // result both mean nothing is downloaded, and the remove icon is hidden.
        File[] fileList = readerPath.listFiles();
        if (fileList != null && fileList.length > 0) {

            holder.removeIcon.setVisibility(View.VISIBLE);
            holder.removeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Delete")
                            .setMessage("Do you want to remove?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // Deletes the reciter's directory with everything inside
                                        // it. If that fails, a toast is shown, and the list is
                                        // rebound either way.
                                        FileUtils.deleteDirectory(readerPath);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "Unable to delete", Toast.LENGTH_LONG).show();
                                    }
                                    // Rebinding runs the directory check again, which hides the
                                    // remove icon once the files are gone.
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                   AlertDialog dialog = builder.create();
                    dialog.show();
                    // The buttons and text views are looked up only after show(), once the
                    // dialog's views exist, so the Droid Sans font can be applied to them.
                    Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    TextView messageText = dialog.findViewById(android.R.id.message);
                    // The title view has no public id constant, so its id is looked up by the name
                    // "alertTitle" in the platform package.
                    TextView titleView = dialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android"));
                    negativeButton.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                    positiveButton.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                    messageText.setTypeface(FontCache.getInstance(context).getDroidSansFont());
                    titleView.setTypeface(FontCache.getInstance(context).getDroidSansFont());

                }
            });

        } else {
            holder.removeIcon.setVisibility(View.GONE);

        }

    }


    public String getItem(int pos) {
        return reciters.get(pos);
    }

    @Override
    public ReciterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;


        view = LayoutInflater.from(context)
                .inflate(R.layout.reciter_layout, viewGroup, false);


        return new ReciterViewHolder(view);
    }

    public void setDownloadListener(View.OnClickListener mItemClickListener) {
        this.downloadListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return reciters.size();
    }


    /**
     * Returns true only when the saved reader name exactly equals the given name.
     */
    private boolean isSelected(String readerName) {
        QuranPreferences db = QuranPreferences.getInstance(context);
        String selectedReader = db.getString("reader_name");
        if (selectedReader.equals(readerName)) {
            return true;
        }

        return false;
    }

    public void setRowClickListener(View.OnClickListener mItemClickListener) {
        this.rowClickListener = mItemClickListener;
    }

    public class ReciterViewHolder extends RecyclerView.ViewHolder {


        TextView titleText;
        ImageView downloadIcon, removeIcon;
        RadioButton selectRadio;
        RelativeLayout rowLayout;

        public ReciterViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.tvTitle);
            downloadIcon = v.findViewById(R.id.ivDownload);
            removeIcon = v.findViewById(R.id.ivRemove);
            rowLayout = v.findViewById(R.id.rlMain);
            selectRadio = v.findViewById(R.id.rb);

            // The title font is set once when the holder is created, not on every bind.
            titleText.setTypeface(FontCache.getInstance(context).getPoppinsSemiBoldFont());
        }
    }
}
