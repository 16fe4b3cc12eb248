/*
 * Builds and shows the options dialog for one search-result verse when its row's menu button is
 * tapped. onClick creates a new dialog on each tap and fills it with five actions; the first is
 * add or remove bookmark, depending on whether the adapter already holds this verse. The dialog is
 * titled with the surah's transliterated name and the localized verse number. The item list, the
 * dialog and this listener go to OptionsItemClickListener, which reads the adapter, verse,
 * position and holder fields back to run the chosen action.
 */
package com.peltenex.quran.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.data.QuranVerse;
import com.peltenex.quran.data.TitleCount;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.TextSpans;

import java.util.ArrayList;

/**
 * Holds what SearchVerseAdapter captured while binding one row. The fields are package-visible so
 * OptionsItemClickListener can reach the adapter's context, the verse and the row view.
 */
class OptionsClickListener implements View.OnClickListener {
    final SearchVerseAdapter adapter;
    final QuranVerse verse;
    /**
     * The adapter position at bind time. OptionsItemClickListener copies it into
     * SearchVerseAdapter.pendingRemovalPosition when the bookmark is removed.
     */
    final int position;
    final SearchVerseAdapter.VerseHolder holder;

    OptionsClickListener(SearchVerseAdapter adapter, QuranVerse verse, int position, SearchVerseAdapter.VerseHolder holder) {
        this.adapter = adapter;
        this.verse = verse;
        this.position = position;
        this.holder = holder;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        LayoutInflater inflater = (LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(adapter.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a null root, the layout_ parameters of the popup's root element are not applied, so
        // the window size is set explicitly two lines below.
        View dialogView = inflater.inflate(R.layout.popup_layout, null);
        dialog.setContentView(dialogView);
        // Wrap-content on both axes keeps the dialog only as large as its title and list.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ArrayList<TitleCount> items = new ArrayList<>();

        // The title text of each item doubles as its action key, because OptionsItemClickListener
        // picks the action by comparing titles with these same string resources. A bookmarked
        // verse therefore gets the remove entry and the remove action.
        if (adapter.isBookmarked(verse.getSurahId(), verse.getQuranVerseId())) {
            items.add(new TitleCount(adapter.context.getResources().getString(R.string.menu_bookmarks_remove), R.drawable.ic_favorite_color));
        } else {
            items.add(new TitleCount(adapter.context.getResources().getString(R.string.menu_bookmarks), R.drawable.ic_favorite_color));
        }
        items.add(new TitleCount(adapter.context.getResources().getString(R.string.goto_surah), R.drawable.ic_textsms_24dp));
        items.add(new TitleCount(adapter.context.getResources().getString(R.string.copy), R.drawable.ic_content_copy_color));
        items.add(new TitleCount(adapter.context.getResources().getString(R.string.share), R.drawable.ic_share_24dp));
        items.add(new TitleCount(adapter.context.getResources().getString(R.string.screen_share), R.drawable.ic_image_24dp));
        TextView tvTitle = dialogView.findViewById(R.id.tvTitlePw);
        tvTitle.setTypeface(FontCache.getInstance(adapter.context).getLocaleFont(),Typeface.BOLD);
        // Surah ids are 1-based while App.surahs is 0-based. Surah 2, verse 255 reads the name at
        // index 1 and shows "name: 255" with the digits localized.
        tvTitle.setText(App.surahs.get((int) verse.getSurahId() - 1).getNameTrans() + ": " +
                TextSpans.localizeDigits(adapter.context, Long.toString(verse.getQuranVerseId())));
        ListView listView = dialogView.findViewById(R.id.lvPw);
        LinearLayout subLayout = dialogView.findViewById(R.id.llSub);
        IconTitleAdapter iconTitleAdapter = new IconTitleAdapter(adapter.context, items);
        listView.setDivider(null);
        listView.setAdapter(iconTitleAdapter);
        // The same items list backs the ListView, so the click position indexes straight into it.
        listView.setOnItemClickListener(new OptionsItemClickListener(this, items, dialog));
        // Giving llSub any click listener makes it clickable, so taps on it are consumed here and
        // do nothing.
        subLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }
}
