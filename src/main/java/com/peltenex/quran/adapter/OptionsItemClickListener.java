/*
 * Runs the action picked from the options dialog that OptionsClickListener builds. The tapped
 * entry's title is compared with each menu string resource to choose one AyahActions call for the
 * parent's verse, passed as a VerseId of surah and verse ids. The dialog is dismissed afterwards
 * whichever entry was tapped, even one matching no branch.
 */
package com.peltenex.quran.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.peltenex.quran.R;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.data.TitleCount;
import com.peltenex.quran.data.VerseId;
import com.peltenex.quran.util.AyahActions;
import com.peltenex.quran.util.QuranDataProvider;
import com.peltenex.quran.util.QuranDivision;

import java.util.ArrayList;
import java.util.List;

/**
 * items must be the very list shown by the dialog's ListView, since onItemClick indexes it by the
 * clicked position.
 */
class OptionsItemClickListener implements AdapterView.OnItemClickListener {
    final OptionsClickListener parent;
    final ArrayList<TitleCount> items;
    final Dialog dialog;

    OptionsItemClickListener(OptionsClickListener parent, ArrayList<TitleCount> items, Dialog dialog) {
        this.parent = parent;
        this.items = items;
        this.dialog = dialog;
    }

    /**
     * Inside this method the parameter parent is the ListView, while this.parent is the
     * OptionsClickListener field. Branches are tried in order, so if two menu strings were equal
     * text the earlier branch would always win.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (items.get(position).getTitle().equals(this.parent.adapter.context.getResources().getString(R.string.menu_bookmarks))) {

            // Every action casts the context to Activity, so SearchVerseAdapter must be built with an
            // Activity context.
            AyahActions.showBookmarkFolderChooser((Activity) this.parent.adapter.context, new VerseId(this.parent.verse.getSurahId(), this.parent.verse.getQuranVerseId()));
        } else if (items.get(position).getTitle().equals(this.parent.adapter.context.getResources().getString(R.string.copy))) {

            // Copies the verse through AyahActions using the same surah and verse pair as every
            // other branch.
            AyahActions.copyAyah((Activity) this.parent.adapter.context, new VerseId(this.parent.verse.getSurahId(), this.parent.verse.getQuranVerseId()));
        } else if (items.get(position).getTitle().equals(this.parent.adapter.context.getResources().getString(R.string.menu_bookmarks_remove))) {
            // Must run before the dialog is shown, because dismissing the removal runs
            // SearchVerseAdapter's callback, which removes the row at pendingRemovalPosition.
            SearchVerseAdapter.pendingRemovalPosition = this.parent.position;
            // Only the remove branch sets the shared static position; the other actions leave it
            // unchanged.
            AyahActions.showRemoveBookmarkDialog((Activity) this.parent.adapter.context, new VerseId(this.parent.verse.getSurahId(), this.parent.verse.getQuranVerseId()));
        } else if (items.get(position).getTitle().equals(this.parent.adapter.context.getResources().getString(R.string.share))) {

            AyahActions.shareAyah((Activity) this.parent.adapter.context, new VerseId(this.parent.verse.getSurahId(), this.parent.verse.getQuranVerseId()));
        } else if (items.get(position).getTitle().equals(this.parent.adapter.context.getResources().getString(R.string.goto_surah))) {
            // Loads every surah so the chosen one can be handed to the word activity as an object
            // rather than an id.
            List<Surah> chapterList = QuranDataProvider.getInstance(this.parent.adapter.context)
                    .getAllSuras();

            // Index surahId - 1 converts the 1-based surah id. Surah 18, verse 10 opens
            // chapterList.get(17) at verse 10 in the SURA division.
            AyahActions.openAyahWordActivity((Activity) this.parent.adapter.context, chapterList.get((int) this.parent.verse.getSurahId() - 1), (int) this.parent.verse.getQuranVerseId(), QuranDivision.SURA);
        } else if (items.get(position).getTitle().equals(this.parent.adapter.context.getResources().getString(R.string.screen_share))) {
            // This is the row view from the holder captured at bind time. bookmarkAyahWithView
            // receives the whole rendered row.
            View itemView = this.parent.holder.itemView;

            AyahActions.bookmarkAyahWithView((Activity) this.parent.adapter.context,
                    new VerseId(this.parent.verse.getSurahId(), this.parent.verse.getQuranVerseId()), itemView
            );
        }
        // Runs after the chosen action call has returned, so anything that call opens is started
        // while this dialog is still showing.
        dialog.dismiss();
    }
}
