/*
 * Shows the user's pinned surahs in a list, with the current read, when one is stored, placed
 * first. Both lists come from QuranPreferences and are loaded on a background thread when the view
 * is created and again on each resume, then handed to the adapter on the UI thread. A tap opens
 * the pinned verse in AyahWordActivity. A long press asks for confirmation, then removes the pin
 * from storage and the row from the list. The adapter and the surah list are static, so every
 * instance of this fragment shares them.
 */
package com.peltenex.quran.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.activity.AyahWordActivity;
import com.peltenex.quran.adapter.PinAdapter;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.database.QuranPreferences;

import java.util.List;

public class ManualPinFragment extends Fragment {

    private View rootView;
    /**
     * Static and replaced on each onCreateView; onResume uses null to tell that no view has been
     * built yet.
     */
    private static PinAdapter adapter;
    /**
     * True only right after a change from not visible to visible; see setUserVisibleHint.
     */
    boolean userVisible = false;
    /**
     * Replaced as a whole on the UI thread by each load, never edited in place here.
     */
    static List<Surah> surahs;
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter stores each row's position in the view tag.
            int i = (Integer) v.getTag();
            int ayah_num, sura_num;
            // Sura index is 1-based, so index 3 reads App.surahs.get(2).
            sura_num = adapter.getItem(i).getIndex();
            ayah_num = adapter.getItem(i).getVerseID();
            Surah surah = App.surahs.get(sura_num - 1);
            // A missing surah entry leaves the tap doing nothing.
            if (surah == null) {
                return;
            }
            Intent openAyahWordActivity;
            openAyahWordActivity = new Intent(getActivity(), AyahWordActivity.class);
            openAyahWordActivity.putExtra("surah_model", surah);
            openAyahWordActivity.putExtra("ayah_id", ayah_num);
            startActivity(openAyahWordActivity);
        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            final int position = (Integer) v.getTag();
            // Row 0 holds the current read when one is stored, and that row cannot be deleted;
            // every other row gets the confirmation dialog.
            if (position > 0 || QuranPreferences.getInstance(getActivity()).getCurrentRead() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(getActivity().getResources().getString(R.string.delete_alert_title)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the stored pin first, then the row at the same position in the
                        // adapter.
                        adapter.removePin(position);
                        adapter.removeItem(position);
                    }
                })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // Reached only for row 0 while a current read is stored.
                Toast.makeText(getActivity(), "This item can't be deleted", Toast.LENGTH_LONG).show();
            }
            // The long press is consumed, so the row's click does not fire as well.
            return true;
        }
    };

    private void loadSurahs() {
        // Called on a background thread from onCreateView and on the main thread from onResume.
        // The adapter and the shared list are only touched through runOnUiThread; each load builds
        // its own list.
        Surah surah = QuranPreferences.getInstance(getActivity()).getCurrentRead();

        final List<Surah> loaded = QuranPreferences.getInstance(getActivity()).getSurahList();
        if (surah != null) {
            // Puts the current read at index 0, which is why row 0 is kept from deletion.
            loaded.add(0, surah);
        }
        // The fragment may be detached by the time the background load finishes; the results are
        // then dropped.
        if (getActivity() == null) {
            return;
        }
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    surahs = loaded;
                    adapter.setItems(surahs);
                }
            });
        } catch (NullPointerException e) {
            System.out.print(e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_manual_pin, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView_manualPin);

        // Must exist before the loading thread starts, because the posted Runnable calls setItems
        // on it.
        adapter = new PinAdapter(getActivity());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(itemLongClickListener);
        // The preference reads run off the main thread; results come back through runOnUiThread in
        // loadSurahs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSurahs();
            }
        }).start();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list on every resume, but only once onCreateView has built an adapter.
        if (adapter != null) {
            loadSurahs();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visible hint while already true sets the flag false again; any hidden hint also sets
        // it false.
        if (isVisibleToUser && !userVisible) {
            userVisible = true;
        } else {
            userVisible = false;
        }
    }
}
