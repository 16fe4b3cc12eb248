/*
 * Runs a text search over one selected tafsir and shows the matching verses in a fast-scroll list.
 * onCreateView reads the search text and the "arabic" preference, sets a waiting title and calls
 * loadTafseer. loadTafseer runs on a single-thread executor: it picks the first non-empty key from
 * the "tafseer" selection set and hands off to loadTafseerText, which searches on a further
 * thread. The result list, plus a translation map for some keys, is posted back to the UI thread.
 * There the title shows the match count, the adapter gets the data and the static loadListener is
 * told the load is done.
 */
package com.peltenex.quran.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.peltenex.quran.R;
import com.peltenex.quran.activity.SearchResultActivity;
import com.peltenex.quran.adapter.TafsirAdapter;
import com.peltenex.quran.data.Ayah;
import com.peltenex.quran.data.TafsirCollection;
import com.peltenex.quran.data.VerseText;
import com.peltenex.quran.database.QuranDatabase;
import com.peltenex.quran.database.TafsirDatabaseHelper;
import com.peltenex.quran.listener.LoadListener;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.FileSelectionStore;
import com.peltenex.quran.util.cache.FontPreferences;
import com.peltenex.quran.util.QuranDataProvider;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TafsirSearchResultFragment extends Fragment implements View.OnClickListener, View.OnTouchListener
{
	GestureDetector gestureDetector;
	int scrollPosition = 0;
	private FastScrollRecyclerView recyclerView;
	private TafsirAdapter adapter;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Static, so it is shared by every instance and holds whichever listener was last passed to
	 * newInstance.
	 */
	static LoadListener loadListener;
	Runnable pendingRunnable;
	Handler handler;
	private List<Ayah> tafsirList;
	String searchText;
	private QuranDatabase translationLoader;
	private SharedPreferences prefs;
	private HashMap<Integer, VerseText> translationMap = new HashMap<>();
	private ExecutorService executor;
	TafsirDatabaseHelper tafseerLoader;
	private static Context appContext;
	private String translationType;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 100){
			// Under request code 100, the number held in FontPreferences.arabicFontSize is used as
			// the list position to scroll to. It is then set back to 0 so a later result does not
			// reuse it.
			recyclerView.scrollToPosition(FontPreferences.arabicFontSize);
			FontPreferences.arabicFontSize = 0;
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		// The cast makes attaching to any host other than SearchResultActivity throw
		// ClassCastException.
		SearchResultActivity searchResultActivity = (SearchResultActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View view)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A single thread runs the submitted load tasks one after another.
		executor = Executors.newSingleThreadExecutor();
		// Static, so it keeps the last created instance's activity; the preference read in
		// onCreateView goes through it.
		appContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_search_trans, container, false);
		recyclerView = rootView.findViewById(R.id.recycler_ayah_word_view);
		// The fragment needs its arguments set, as newInstance does, holding a "search_text"
		// string.
		searchText = getArguments().getString("search_text");

		((SearchResultActivity) getActivity()).getSupportActionBar().setTitle("Wait...");
		adapter = new TafsirAdapter(getActivity(), searchText);
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Set before the background task starts, as the search reads it.
		translationType = prefs.getString("arabic", "arabic");


		// Starts the background load before the adapter is attached; results reach the adapter
		// later through updateData on the UI thread.
		loadTafseer();
		recyclerView.setAdapter(adapter);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.scrollToPosition(scrollPosition);
		// The background task assigns this field again on its own thread.
		translationLoader = QuranDataProvider.getInstance(getActivity());
		TextDisplayFragment.resetState();

		return rootView;
	}

	private void loadTafseer(){
		// Taken on the UI thread, as the user may leave the screen before the task runs.
		final Activity activity = getActivity();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				translationLoader = QuranDataProvider.getInstance(activity);
				Set<String> tafseerSet = new FileSelectionStore(activity, "tafseer").getSelectionSet();
				// With no selection set, or only null or empty keys, nothing is searched, the
				// title stays "Wait..." and loadListener is never called.
				if(tafseerSet != null ) {
					// only the first usable selected tafseer is searched
					for (String tafseerKey : tafseerSet) {
						if(tafseerKey != null && tafseerKey.length() > 0){
							tafseerLoader = new TafsirDatabaseHelper(activity, tafseerKey);
							// This starts its own thread, so the executor task returns right after
							// the hand-off.
							loadTafseerText(tafseerKey, translationType, searchText);
							return;
						}
					}
				}
				
			}
		});
	}

	public void onDestroy()
	{
		super.onDestroy();
	}

	public void onPause()
	{
		super.onPause();
		// Both fields are checked for null, since removeCallbacks needs a handler and a runnable.
		if (handler != null && pendingRunnable != null){
			handler.removeCallbacks(pendingRunnable);
		}
	}

	public void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		gestureDetector.onTouchEvent(motionEvent);
		return true;
	}

	public void onViewCreated(View view, Bundle savedInstanceState )
	{
		super.onViewCreated(view,savedInstanceState);
	}

	public static TafsirSearchResultFragment newInstance(Bundle args, LoadListener listener)
	{
		TafsirSearchResultFragment fragment = new TafsirSearchResultFragment();
		fragment.setArguments(args);
		// Stores the listener statically rather than in the arguments, so the fragment only keeps
		// it while the class stays loaded.
		loadListener = listener;
		return fragment;
	}

	private void loadTafseerText(String dbName, String trType, String searchText){
		new Thread(new Runnable() {
			@Override
			public void run() {
				TafsirCollection tafsirCollection;
				// these tafseers are searched through the shared Quran database
				if(dbName.equals("bn_kathir") || dbName.equals("bn_fmazid") || dbName.equals("bn_tafsir_kathir_mujibor")){
					tafsirCollection = translationLoader.getTafsirByKeys(searchText, dbName, trType);
					tafsirList = tafsirCollection.getTafsirList();
					translationMap = tafsirCollection.getTransMap();
				} else{
					tafsirList = tafseerLoader.searchTafsir(searchText, trType);
				}

				// Title and adapter changes are posted to the UI thread, unless the user has left
				// the screen meanwhile.
				final Activity activity = getActivity();
				// The fragment may have been detached while the search ran; in that case the
				// result is dropped.
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null list leaves the waiting title and skips loadListener.
						if(tafsirList != null){
							// For example, with search text "mercy" and 12 matches, the title
							// reads 'mercy', then the found string, the 12 in localized digits,
							// then the times string.
							String displayTitle = "'"+searchText+"' " + activity.getResources().getString(R.string.found) + " " + TextSpans.localizeDigits(activity, ""+tafsirList.size())+ " " + activity.getResources().getString(R.string.times);
							((SearchResultActivity) activity).getSupportActionBar().setTitle(displayTitle);
							adapter.updateData(tafsirList, translationMap);
							loadListener.onLoaded();
						}
						
					}
				});

			}
		}).start();

	}

}
