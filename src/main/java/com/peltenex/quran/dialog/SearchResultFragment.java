/*
 * Shows verse search results inside SearchResultActivity, the host it must be attached to.
 * onCreateView reads the search text and mode from the arguments, sets a waiting title and hands
 * loading to a single-thread executor. The background run gathers the matching verses and, for
 * each translation database the user selected, the matching translated text, then posts back to
 * the UI thread to set the title and fill the adapter. Tapping a row opens TafsirActivity with
 * request code 100, and on return the list scrolls to a position handed back through
 * FontPreferences.
 */
package com.peltenex.quran.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.activity.SearchResultActivity;
import com.peltenex.quran.activity.TafsirActivity;
import com.peltenex.quran.adapter.SearchVerseAdapter;
import com.peltenex.quran.data.AyahCollection;
import com.peltenex.quran.data.AyahWordIndex;
import com.peltenex.quran.data.BookmarkItem;
import com.peltenex.quran.data.QuranVerse;
import com.peltenex.quran.data.SurahAyahIndex;
import com.peltenex.quran.data.TranslationSet;
import com.peltenex.quran.database.QuranDatabase;
import com.peltenex.quran.database.TranslationDatabaseHelper;
import com.peltenex.quran.listener.AdapterCallback;
import com.peltenex.quran.listener.LoadListener;
import com.peltenex.quran.util.FileSelectionStore;
import com.peltenex.quran.util.QuranDataProvider;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.ThemeStore;
import com.peltenex.quran.util.cache.FontPreferences;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchResultFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private final String tag = SearchResultFragment.class.getSimpleName();
    private FastScrollRecyclerView recyclerView;
    String searchText, fromScreen, title;
    int scrollPosition = 0;

    private SearchVerseAdapter adapter;

    /**
     * Shared data source from QuranDataProvider, queried from the executor thread.
     */
    private QuranDatabase database;
    ArrayList<TranslationSet> translations;
    /**
     * Written on the executor thread and read on the UI thread after runOnUiThread; row positions
     * in the adapter index into this list.
     */
    private List<QuranVerse> results;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Static, so it holds the activity of the most recently created instance.
     */
    private static Context context;
    private ExecutorService executor;
    Handler handler;
    Runnable pendingRunnable;
    GestureDetector gestureDetector;
    /**
     * Static and set by newInstance, so every instance reports to the listener passed last.
     */
    static LoadListener callback;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used when a result row opens TafsirActivity.
        if (requestCode == 100) {
            // FontPreferences.arabicFontSize carries a list position here; it is reset to 0 so a
            // later return does not reuse it.
            recyclerView.scrollToPosition(FontPreferences.arabicFontSize);
            FontPreferences.arabicFontSize = 0;
        }

    }


    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException unless the host is a SearchResultActivity, which
        // onCreateView and the loader also assume.
        SearchResultActivity activity1 = (SearchResultActivity) activity;

        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One worker thread, so loads from this fragment run one after another off the UI thread.
        this.executor = Executors.newSingleThreadExecutor();
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = null;

        // Theme values of 0 or less use the standard layout; higher ones use the flat variant.
        if (ThemeStore.getTheme(getActivity()) <= 0) {
            rootView = inflater.inflate(R.layout.fragment_search_trans, parent, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_search_trans_flat, parent, false);
        }
        recyclerView = rootView.findViewById(R.id.recycler_ayah_word_view);


        // Expected keys are search_text, from and dubTitle here, plus search_on and, for subject
        // or bookmark searches, a parcelable subject read by loadResults.
        searchText = getArguments().getString("search_text");
        fromScreen = getArguments().getString("from");
        title = getArguments().getString("dubTitle");


        ((SearchResultActivity) getActivity()).getSupportActionBar().setTitle("Wait...");

        adapter = new SearchVerseAdapter(getActivity(), searchText);
        database = QuranDataProvider.getInstance(getActivity());
        // The order does not matter here: results reach the adapter only through a later post to
        // the UI thread, after this method has returned.
        loadResults();

        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(scrollPosition);

        adapter.setClickListener(itemListener);
        SearchDialog.close();
        Typeface tt = Typeface.createFromAsset(getActivity().getAssets(), "Kalpurush.ttf");

        return rootView;

    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
    }

    private SharedPreferences preferences;

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    AdapterCallback itemListener = new AdapterCallback() {

        @Override
        public void onPlayVerse(QuranVerse verse) {

        }

        @Override
        public void onWordClick(BookmarkItem bookmarkItem) {

        }

        @Override
        public void onItemClick(View view, int position) {
            Intent mIntent;

            mIntent = new Intent(getActivity(), TafsirActivity.class);
            Bundle bundle = new Bundle();
            // position indexes results, the same list passed to the adapter in showResults.
            QuranVerse ayah = results.get(position);
            bundle.putLong("surah_id", ayah.getSurahId());
            bundle.putLong("ayah_id", ayah.getQuranVerseId());
            // Surah ids start at 1 while App.surahs starts at 0, so surah 2 reads index 1.
            bundle.putString("surah_name", App.surahs.get((int) ayah.getSurahId() - 1).getNameTrans());
            mIntent.putExtras(bundle);

            startActivityForResult(mIntent, 100);
        }
    };

    private void loadResults() {

        executor.execute(new Runnable() {
            @Override
            public void run() {

                String searchOn = null;
                // search_on picks the branch: "arabic", "subjectwise" or "bookmark"; any other
                // value searches translation text.
                searchOn = getArguments().getString("search_on");
                preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The translation selection names the translation databases to read; with none
                // selected, arabic and subject searches return Arabic verses only and a
                // translation search returns nothing.
                FileSelectionStore selectionStore = new FileSelectionStore(context, "translation");
                Set<String> tdbNames = selectionStore.getSelection();
                translations = new ArrayList<>();

                results = new ArrayList<QuranVerse>();

                if (searchOn.equals("arabic")) {
                    // The arabic preference value, default "arabic", is passed to searchVerses as
                    // the text to search in.
                    String arabic = PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .getString("arabic", "arabic");
                    AyahWordIndex searchResults = null;


                    searchResults = database.searchVerses(searchText, arabic, false);

                    results = searchResults.getAyahWords();
                    // Parallel lists: entry i of suraIds2 and suraAyahPairs2 together name one
                    // verse, so surah 2 ayah 255 sits at the same index in both.
                    ArrayList<Integer> suraAyahPairs2 = new ArrayList<>();
                    ArrayList<Integer> suraIds2 = new ArrayList<>();
                    for (QuranVerse verse : results) {
                        suraIds2.add((int) verse.getSurahId());
                        suraAyahPairs2.add((int) verse.getQuranVerseId());
                    }

                    if (tdbNames != null) {

                        for (String db : tdbNames) {
                            SurahAyahIndex surahAyahIndex = new TranslationDatabaseHelper(context, db)
                                    .getVersesByIds(suraIds2, suraAyahPairs2);
                            // A null index means this database gave nothing, and it is left out of
                            // translations.
                            if (surahAyahIndex != null) {

                                translations.add(new TranslationSet(db, surahAyahIndex.getMap()));
                            }
                        }

                    }

                } else if (searchOn.equals("subjectwise") || searchOn.equals("bookmark")) {

                    AyahCollection currentSubject = getArguments().getParcelable("subject");

                    List<Integer> subjSurahs = new ArrayList<Integer>();
                    List<Integer> subjAyas = new ArrayList<Integer>();

                    for (int i = 0; i < currentSubject.getAyahList().size(); i++) {
                        subjSurahs.add((int) currentSubject.getAyahList().get(i).getSurahId());
                        subjAyas.add((int) currentSubject.getAyahList().get(i).getAyahId());
                    }

                    // Verses are fetched by the subject's surah and ayah pairs, and the same pairs
                    // are used for each translation below.
                    results = database.getVersesByRefs(subjSurahs, subjAyas, "arabic", false);


                    if (tdbNames != null) {

                        for (String db : tdbNames) {
                            SurahAyahIndex surahAyahIndex = new TranslationDatabaseHelper(context, db)
                                    .getVersesByIds(subjSurahs, subjAyas);
                            if (surahAyahIndex != null) {

                                translations.add(new TranslationSet(db, surahAyahIndex.getMap()));
                            }
                        }

                    }

                } else {

                    if (tdbNames != null) {

                        for (String db : tdbNames) {
                            // Here the translation text drives the search: each database's hits
                            // give surah and ayah lists that then fetch the Arabic verses.
                            SurahAyahIndex surahAyahIndex = new TranslationDatabaseHelper(context, db)
                                    .searchTranslation(searchText);
                            if (surahAyahIndex != null) {

                                translations.add(new TranslationSet(db, surahAyahIndex.getMap()));

                                List<QuranVerse> res = database.getVersesByRefs(
                                        surahAyahIndex.getSurah(), surahAyahIndex.getAyah(), "arabic", false);
                                // Verses from each database are appended in turn, so the count in
                                // the title sums the hits of all selected databases.
                                if (res != null) results.addAll(res);
                            }
                        }

                    }

                }

                // The fragment may have been detached while the query ran; in that case nothing is
                // posted.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Subject and bookmark lists show the title passed in dubTitle; searches
                        // show the query and the localized result count.
                        if (fromScreen != null && (fromScreen.equals("subjectwise") || fromScreen.equals("bookmark"))) {
                            ((SearchResultActivity) getActivity()).getSupportActionBar().setTitle(title);
                        } else {
                            ((SearchResultActivity) getActivity()).getSupportActionBar().setTitle(
                                    "'" + searchText + "' " +
                                            getActivity().getResources().getString(R.string.found) +
                                            " " + TextSpans.localizeDigits(getActivity(), results.size() + "")
                                            + " " + getActivity().getResources().getString(R.string.times));
                        }

                        showResults(results, translations);
                    }
                });
            }


        });
    }

    /**
     * The arguments become the fragment's Bundle and so survive re-creation, but the listener goes
     * to a static field.
     */
    public static SearchResultFragment newInstance(Bundle verses, LoadListener tCallback) {
        SearchResultFragment frag = new SearchResultFragment();
        frag.setArguments(verses);
        callback = tCallback;
        return frag;
    }

    private void showResults(List<QuranVerse> results, ArrayList<TranslationSet> translations) {
        // The listener is told loading ended before the adapter gets the verses and their
        // translations.
        callback.onLoaded();
        adapter.setVerses(results, translations);
    }
}
