/*
 * Lists subject collections of verses with a text filter and opens a SearchResultActivity for the
 * tapped subject. The fragment is retained and builds its view once. The first load runs on a
 * background thread with an empty title, while each keystroke in the filter queries the database
 * on the UI thread and replaces the adapter's list. A tap packs the subject into the Bundle that
 * the search result screen reads in its subjectwise mode.
 */
package com.peltenex.quran.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.peltenex.quran.R;
import com.peltenex.quran.activity.SearchResultActivity;
import com.peltenex.quran.adapter.SurahSectionAdapter;
import com.peltenex.quran.data.AyahCollection;
import com.peltenex.quran.data.BookmarkItem;
import com.peltenex.quran.data.QuranVerse;
import com.peltenex.quran.database.QuranDatabase;
import com.peltenex.quran.listener.AdapterCallback;
import com.peltenex.quran.util.QuranDataProvider;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SubjectWiseFragment extends Fragment {

    private View rootView;
    private static List<AyahCollection> subjects;
    private EditText filterEdit;
    private QuranDatabase database;
    private SurahSectionAdapter adapter;
    private FastScrollRecyclerView recyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so rootView and the other fields outlive the
        // activity that is re-created.
        setRetainInstance(true);



    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A retained instance keeps its view, so a second call returns it without inflating or
        // reloading.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_subject_wise_quran, container, false);
        // Shared data source from QuranDataProvider, used both on the UI thread and from the
        // loading thread.
        database = QuranDataProvider.getInstance(getActivity());

        recyclerView = rootView.findViewById(R.id.recyclerView_subject_wise);

        filterEdit = rootView.findViewById(R.id.etFilter);
        // subjects is static and shared. The typing filter clears and refills this one list on
        // the UI thread.
        subjects = new ArrayList<>();
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (subjects != null) subjects.clear();

                // searchSubjects runs on the UI thread here, once per change to the text.
                subjects.addAll(database.searchSubjects(s.toString()));
                adapter.replaceSubjects(subjects);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setupRecyclerView();
        // Starts the first load with an empty title, which the UI-thread check in loadSubjects
        // compares against the filter box.
        loadSubjects("");

        return rootView;
    }

    private void loadSubjects(final String title) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getActivity is read on the worker thread; a detached fragment skips the load.
                final Activity activity = getActivity();
                if (activity != null) {
                    // A list of its own, as the filter may refill subjects meanwhile.
                    final List<AyahCollection> loaded = database.searchSubjects(title);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A filter typed during the load has already filled the adapter.
                            if (filterEdit.getText().toString().equals(title))
                                adapter.replaceSubjects(loaded);
                        }
                    });
                }

            }
        }).start();
    }


    private void setupRecyclerView() {
        // The adapter has to exist before loadSubjects posts to it or the filter fires;
        // onCreateView calls this before loadSubjects.
        adapter = new SurahSectionAdapter(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);

        adapter.setClickListener(itemListener);

    }

    private AdapterCallback itemListener = new AdapterCallback() {

        @Override
        public void onPlayVerse(QuranVerse verse) {

        }

        @Override
        public void onWordClick(BookmarkItem bookmarkItem) {

        }

        @Override
        public void onItemClick(View view, int position) {
            // The subject comes from the adapter's current list, which may be filtered, so
            // position matches what is on screen.
            AyahCollection surah = adapter.getSubject(position);

            Bundle bundle = new Bundle();
            // An empty search_text with search_on and from set to subjectwise makes
            // SearchResultFragment load the subject's verses and show dubTitle as its title.
            bundle.putString("search_text", "");
            bundle.putParcelable("subject", surah);
            bundle.putString("search_on", "subjectwise");
            bundle.putString("from", "subjectwise");
            bundle.putString("dubTitle", surah.getTitle());


            Intent in = new Intent(getActivity(), SearchResultActivity.class);
            in.putExtras(bundle);
            startActivity(in);

        }
    };

}
