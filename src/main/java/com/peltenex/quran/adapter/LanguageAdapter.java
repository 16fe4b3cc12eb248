/*
 * Lists language names in a RecyclerView with a radio button each, and switches the app language
 * when one is clicked. A row shows as checked when the "lang_name" preference equals its code.
 * Clicking resets the "translation" and "tafseer" file selections to one default each for the
 * chosen language, stores the code, reinitialises fonts, broadcasts "changeTheme" and rebinds
 * every row.
 */
package com.peltenex.quran.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.util.FileSelectionStore;
import com.peltenex.quran.util.LocaleFontUtils;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    List<String> options;
    Context context;

    public LanguageAdapter(List<String> options, Context context, SharedPreferences prefs) {
        this.options = options;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        holder.titleText.setText(options.get(position));
        holder.subtitleText.setText("App interface will be " + options.get(position));
        // Only "English" maps to "en" when binding; any other name is checked against "bn".
        String langCode = "en";
        if (options.get(position).equals("English")) {
            langCode = "en";
        } else {
            langCode = "bn";
        }
        holder.radioButton.setChecked(isLanguageSelected(langCode));
        // The listener captures the position of this binding, which stays correct here because
        // rows are only rebound through notifyDataSetChanged.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String langCode = "en";
                // On click only "Bangla" selects "bn" with the Bangla defaults; every other name
                // saves "en" and the English defaults.
                if (options.get(position).equals("Bangla")) {
                    langCode = "bn";
                    // Both stores are cleared before their default is added.
                    FileSelectionStore ts = new FileSelectionStore(context, "translation");
                    ts.clearSelection();
                    ts.addSelection("bn_bayaan");

                    FileSelectionStore tafsir = new FileSelectionStore(context, "tafseer");
                    tafsir.clearSelection();
                    tafsir.addSelection("bn_zakariya");
                } else {
                    langCode = "en";
                    FileSelectionStore ts = new FileSelectionStore(context, "translation");
                    ts.clearSelection();
                    ts.addSelection("en_sahih");

                    FileSelectionStore tafsir = new FileSelectionStore(context, "tafseer");
                    tafsir.clearSelection();
                    tafsir.addSelection("en_kathir");
                }

                SharedPreferences prefs;
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // commit blocks until the value is written, so the new code is stored before the
                // fonts are reloaded and the broadcast goes out.
                prefs.edit().putString("lang_name", langCode).commit();

                LocaleFontUtils.initCalligraphy(context);

                // broadcast the language change
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("changeTheme"));
                // Rebinding every row reruns isLanguageSelected, so the previous language's radio
                // is unchecked and the clicked one checked.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.intro_items_layout, parent, false);
        return new LanguageViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView subtitleText;
        RadioButton radioButton;

        public LanguageViewHolder(View view) {
            super(view);

            titleText = view.findViewById(R.id.tvTitle);
            subtitleText = view.findViewById(R.id.tvSubTitle);
            radioButton = view.findViewById(R.id.rb);
        }
    }

    /**
     * Reads the preference on every call, defaulting to "en", so with nothing stored the "English"
     * row shows as checked.
     */
    private boolean isLanguageSelected(String lang) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getString("lang_name", "en").equals(lang)) {
            return true;
        }
        return false;
    }
}
