/*
 * Builds the para list in two lifecycle steps. onCreateView inflates sura_frag, finds the list and
 * creates a ParaAdapter from the paras read through a new database2 QuranDatabase. onViewCreated
 * then attaches that adapter and a LinearLayoutManager. The adapter and the database both take
 * their context from NuraniQuranActivity.getCurrentActivity(), not from this fragment's host.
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
import com.peltenex.quran.adapter2.ParaAdapter;
import com.peltenex.quran.database2.QuranDatabase;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

/**
 * Lists paras from QuranDatabase through ParaAdapter in a vertical fast-scroll list.
 */
public class SuraFragment extends Fragment {
    View rootView;
    private FastScrollRecyclerView paraRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ParaAdapter paraAdapter;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sura_frag, container, false);
        paraRecyclerView = rootView.findViewById(R.id.recycler_ayah_word_view);
        // getParas runs inline here, so the paras are read on the thread that calls onCreateView
        // before the view is returned.
        paraAdapter = new ParaAdapter(NuraniQuranActivity.getCurrentActivity()
                , (new QuranDatabase(NuraniQuranActivity.getCurrentActivity())).getParas());
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // paraAdapter must already exist; the fragment lifecycle always calls onCreateView before
        // onViewCreated, which ensures this.
        paraRecyclerView.setAdapter(paraAdapter);

        layoutManager = new LinearLayoutManager(getActivity());
        paraRecyclerView.setLayoutManager(layoutManager);
    }
}
