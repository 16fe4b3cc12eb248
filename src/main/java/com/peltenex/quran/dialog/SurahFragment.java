/*
 * Shows the surah list in a fast-scroll RecyclerView and opens AyahWordActivity for the tapped
 * surah. onCreateView inflates once, creates the adapter and data source, then calls loadSurahs.
 * loadSurahs uses the list in App.surahs when there is one, or else reads all surahs on a
 * background thread behind a modal spinner. onViewCreated then attaches the adapter, layout
 * manager and click listener to the recycler. The instance is retained and its view cached, so a
 * configuration change reuses both and loads nothing again.
 */
package com.peltenex.quran.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.activity.AyahWordActivity;
import com.peltenex.quran.adapter.SurahListAdapter;
import com.peltenex.quran.data.BookmarkItem;
import com.peltenex.quran.data.QuranVerse;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.database.QuranDatabase;
import com.peltenex.quran.listener.AdapterCallback;
import com.peltenex.quran.util.QuranDataProvider;
import com.peltenex.quran.util.ThemeColors;
import com.peltenex.quran.util.ThemeStore;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

public class SurahFragment extends Fragment {

    private SurahListAdapter adapter;
    private QuranDatabase surahSource;
    private boolean hasBeenVisible = false;
    private View rootView;
    private FastScrollRecyclerView surahRecycler;
    /**
     * Taps look the surah up by adapter index, and a null result is ignored. The result is
     * requested through the activity with code 1122, so the activity receives onActivityResult,
     * not this fragment.
     */
    private AdapterCallback itemClickListener=new AdapterCallback() {
        @Override
        public void onItemClick(View v, int index) {
            Surah surah = (Surah) adapter.getSurah(index);
            if( surah==null )
                return;
            Intent intent = new Intent(getActivity(), AyahWordActivity.class);
            intent.putExtra("surah_model",surah);
            getActivity().startActivityForResult(intent, 1122);
        }

        @Override
        public void onPlayVerse(QuranVerse dsurah) {

        }

        @Override
        public void onWordClick(BookmarkItem bookmark) {

        }
    };
    private ProgressDialog loadingDialog;

    public SurahFragment() {
    }

    /**
     * With App.surahs set, the adapter is filled at once on the calling thread; otherwise the
     * spinner is shown first and hidden by the main-thread post after the read.
     */
    private void loadSurahs() {
        List<Surah> surahs = App.surahs;
        if( surahs !=null)
            adapter.addSurahs( surahs );
        else {
            setLoading(true);
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment has already left its activity, the read is skipped;
                        // onDestroyView has dismissed the spinner by then.
                        if (getActivity() == null) {
                            return;
                        }
                        // The full surah list is read here, on the background thread, not on the
                        // main thread.
                        final List<Surah> surahs = surahSource.getAllSuras();
                        try {
                            // Adapter changes must run on the UI thread. The main looper is used,
                            // not the activity, which a configuration change may have detached.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addSurahs( surahs );
                                    setLoading(false);
                                }
                            });
                        } catch (NullPointerException e) {
                            System.out.println(e.toString());
                        }
                    }
                }).start();
            } catch (NullPointerException e) {
                System.out.println(e.toString());
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps adapter, rootView and the loaded list across configuration changes instead of
        // recreating them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the cached view unchanged; onDestroyView has detached it from its previous
        // container.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_surah, container, false);
        surahRecycler = rootView.findViewById(R.id.recycler_surah_view);

        // A theme value of zero or less gets the plain padding; any positive value uses different
        // padding and the clear background color from ThemeColors.
        if (ThemeStore.getTheme(getActivity()) <=0 ) {
            surahRecycler.setPadding(0, 5, 0, 25);
        } else {
            surahRecycler.setPadding(0, 16, 0, 0);
            surahRecycler.setBackgroundColor(ThemeColors.create(getActivity()).getClearBackgroundColor());
        }
        // Rows may draw into the padding area, so the top and bottom padding scroll with the list.
        surahRecycler.setClipToPadding(false);


        adapter = new SurahListAdapter(getActivity());
        surahSource = QuranDataProvider.getInstance(getActivity());

        loadSurahs();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // Required before reuse, because a view that still has a parent cannot be added to
                // another container.
                parent.removeAllViews();
            }
        }
        // The spinner belongs to the window this view leaves.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows on each resume, for example after returning from AyahWordActivity.
        if ( adapter != null )
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after every onCreateView, including when the cached view is returned, and rebinds
        // the same adapter and listener.
        surahRecycler.setAdapter(adapter);
        surahRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        surahRecycler.setLayoutManager(layoutManager);
        surahRecycler.setItemAnimator(new DefaultItemAnimator());
        surahRecycler.scrollToPosition(0);
        adapter.setListener(itemClickListener);

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !hasBeenVisible) {
            hasBeenVisible = true;
        }
    }


    private void setLoading(boolean show){
        // Each true call builds a new non-cancelable spinner and replaces the field; false
        // dismisses only the latest one.
        if( show ) {

            loadingDialog = new ProgressDialog(getActivity() );
            loadingDialog.setMessage(getActivity().getResources().getString(R.string.dataLoadingMessage));
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
        else{
            if( loadingDialog!=null )
                loadingDialog.dismiss();
        }
    }
}
