/*
 * Builds the sura list the same way SuraFragment builds paras. onCreateView inflates sura_frag,
 * finds the list and creates a SurahAdapter from the suras read through a new database2
 * QuranDatabase. onViewCreated then attaches the adapter and a LinearLayoutManager. Both take
 * NuraniQuranActivity.getCurrentActivity() as their context, not this fragment's own activity.
 */
package com.peltenex.quran.ui.sura;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.activity.NuraniQuranActivity;
import com.peltenex.quran.adapter2.SurahAdapter;
import com.peltenex.quran.database2.QuranDatabase;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 * Lists suras from QuranDatabase through SurahAdapter, using the same layout as SuraFragment.
 */
public class SuraTranslationFragment extends Fragment {
    View rootView;
    private FastScrollRecyclerView suraRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SurahAdapter surahAdapter;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sura_frag, container, false);
        suraRecyclerView = rootView.findViewById(R.id.recycler_ayah_word_view);
        // getSuras is called inline, so the whole sura list is loaded on the calling thread before
        // the view is returned.
        surahAdapter = new SurahAdapter(NuraniQuranActivity.getCurrentActivity()
                , (new QuranDatabase(NuraniQuranActivity.getCurrentActivity())).getSuras());
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on surahAdapter set in onCreateView, which the lifecycle runs first; the layout
        // manager is set after the adapter.
        suraRecyclerView.setAdapter(surahAdapter);

        layoutManager = new LinearLayoutManager(getActivity());
        suraRecyclerView.setLayoutManager(layoutManager);
    }
}
