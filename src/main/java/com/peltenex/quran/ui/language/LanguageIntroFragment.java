/*
 * Shows a language picker as a divided vertical list of two localized names, backed by
 * LanguageAdapter. onCreate keeps the host activity as the context and creates the list once.
 * onCreateView opens the preferences file, refills the list and wires the adapter, layout manager,
 * divider and animator. The adapter receives the preferences object along with the names.
 */
package com.peltenex.quran.ui.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.adapter.LanguageAdapter;
import com.peltenex.quran.prefs.SettingsDefaults;
import com.peltenex.quran.util.LineDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class LanguageIntroFragment extends Fragment {
    RecyclerView languageList;
    List<String> languageNames;
    SharedPreferences prefs;
    Context context;
    LanguageAdapter languageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageNames = new ArrayList<>();

        // Captured once; onCreateView relies on it for strings and preferences instead of calling
        // getActivity again.
        context = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lang_intro_frag, container, false);
        languageList = rootView.findViewById(R.id.rvLang);

        // The file name comes from SettingsDefaults.
        prefs = context.getSharedPreferences(SettingsDefaults.reciterPrefKey, Context.MODE_PRIVATE);

        // Rows follow insertion order: English at position 0, Bengali at 1. A recreated view
        // starts the list again.
        languageNames.clear();
        languageNames.add(context.getString(R.string.lang_en));
        languageNames.add(context.getString(R.string.lang_bn));

        languageAdapter = new LanguageAdapter(languageNames, context, prefs);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());

        languageList.setLayoutManager(layoutManager);
        // Each onCreateView inflates a new RecyclerView, so this adds one divider per list
        // instance.
        languageList.addItemDecoration(new LineDividerDecoration(getActivity()));
        languageList.setItemAnimator(new DefaultItemAnimator());
        languageList.setAdapter(languageAdapter);

        return rootView;
    }

}
