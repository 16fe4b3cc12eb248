/*
 * Shows one list of divisions, chosen by the "mode" argument, built from SuraReader.getAyahRefs.
 * The list is read on a background thread and handed to SurahAdapter on the UI thread. Tapping a
 * row opens AyahActions.openAyahWordActivity at that row's sura and aya, with the QuranDivision
 * that matches the mode.
 */
package com.peltenex.quran.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.adapter.SurahAdapter;
import com.peltenex.quran.data.AyahPosition;
import com.peltenex.quran.data.BookmarkItem;
import com.peltenex.quran.data.QuranVerse;
import com.peltenex.quran.listener.AdapterCallback;
import com.peltenex.quran.storage.json.SuraReader;
import com.peltenex.quran.util.AyahActions;
import com.peltenex.quran.util.QuranDivision;
import com.peltenex.quran.util.ThemeColors;
import com.peltenex.quran.util.ThemeStore;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Juz, page or hijb list. The instance is retained and its root view is reused, so the list is inflated
 * and loaded once.
 */
public class DivisionListFragment extends Fragment {

    private String sortMode;
    private FastScrollRecyclerView recyclerView;
    private SurahAdapter adapter;
    private boolean isLoaded = false;
    private View rootView;

    /**
     * Maps the mode to a division: "juz" to PARA, "page" to PAGE, "hijb" to HIJB, and anything
     * else to SURA. App.surahs is indexed from zero, so sura 2 reads index 1. The play and word
     * callbacks do nothing here.
     */
    private AdapterCallback itemClickListener = new AdapterCallback() {
        @Override
        public void onItemClick(View view, int position) {
            AyahPosition verse = adapter.getVerse(position);
            QuranDivision division = "juz".equals(sortMode) ? QuranDivision.PARA : "page".equals(sortMode) ? QuranDivision.PAGE : "hijb".equals(sortMode) ? QuranDivision.HIJB : QuranDivision.SURA;
            AyahActions.openAyahWordActivity(getActivity(), App.surahs.get(verse.getSura() - 1), verse.getAya(), division);
        }

        @Override
        public void onPlayVerse(QuranVerse quranSection) {

        }

        @Override
        public void onWordClick(BookmarkItem item) {

        }
    };

    /**
     * Stores the mode in the page's own arguments, which a page the system recreates keeps. The
     * list takes the page's own activity as its context.
     */
    public static DivisionListFragment newInstance(Context ctx, String mode) {
        DivisionListFragment fragment = new DivisionListFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads on a new thread and posts setData to the UI thread. If the fragment has no activity
     * when the thread runs, or the reader returns null, the adapter is left untouched.
     */
    private void loadSurahs() {
        try {
            new Thread(() -> {
                if (getActivity() == null) return;
                SuraReader suraReader = new SuraReader(getActivity());
                ArrayList surahArrayList = suraReader.getAyahRefs(sortMode);
                if (surahArrayList != null) {
                    try {
                        getActivity().runOnUiThread(() -> {
                            adapter.setData(surahArrayList, sortMode);
                        });

                    } catch (NullPointerException e) {
                        System.out.println(e.toString());
                    }
                    return;
                }
            }).start();
        } catch (NullPointerException e) {
            System.out.println(e.toString());
        }
    }

    public DivisionListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so onCreate and the field values survive configuration changes. Arguments must
        // exist, as newInstance sets them.
        setRetainInstance(true);
        sortMode = getArguments().getString("mode");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view, so adapter creation and loading run only on the
        // first inflation.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_surah, container, /* attachToRoot */ false);
        recyclerView = rootView.findViewById(R.id.recycler_surah_view);

        // setPadding takes pixels. Theme values up to 0 get 5 on top and 25 at the bottom; others
        // get 16 on top and the theme's clear background color.
        if (ThemeStore.getTheme(getActivity()) <= 0) {
            recyclerView.setPadding(0, 5, 0, 25);
        } else {
            recyclerView.setPadding(0, 16, 0, 0);
            recyclerView.setBackgroundColor(ThemeColors.create(getActivity()).getClearBackgroundColor());
        }
        recyclerView.setClipToPadding(false);

        adapter = new SurahAdapter(getActivity());
        loadSurahs();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reused root may still sit in its old container. Removing it lets the next
        // onCreateView attach it again. removeAllViews clears every child of that parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs after each onCreateView, even with the cached view. Each time, the adapter is
     * reattached, a new layout manager is set and the list scrolls to the top.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.scrollToPosition(0);

        adapter.setClickHandler(itemClickListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isLoaded turns true on the first visible call and stays true.
        if (isVisibleToUser && !isLoaded) {
            isLoaded = true;
        }
    }
}
