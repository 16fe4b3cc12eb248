/*
 * Shows a search dialog that fills the screen. Its SearchView suggests past queries from the app's
 * suggestion provider, and a search starts SearchResultActivity with the query and the tag of the
 * checked radio button. onCreateDialog wraps the inflated search_dialog layout in an AlertDialog
 * and registers the fragment in SearchDialog.instance. The submit key, the search button and a
 * suggestion click all reach performSearch, which also saves the query as a recent suggestion.
 * Later lifecycle calls adjust the window: onActivityCreated shows the keyboard and sets the
 * animation, onResume stretches the window, and onStart restyles the positive button.
 */
package com.peltenex.quran.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;

import com.peltenex.quran.R;
import com.peltenex.quran.activity.SearchResultActivity;
import com.peltenex.quran.listener.Resettable;
import com.peltenex.quran.search.SearchSuggestionProvider;
import com.peltenex.quran.util.ThemeColors;

public class SearchDialogFragment extends DialogFragment
{

    /**
     * Kept as a field so performSearch can still find the checked radio button's tag after
     * onCreateDialog returns.
     */
    View dialogView;
    RadioGroup searchOnGroup;
    SearchView searchView;
    private Typeface typeface;
    private TextView selectBookText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Activity parentActivity = getActivity();
        // Overwritten by each dialog that is built, so it holds the most recent one.
        SearchDialog.instance = this;

        LayoutInflater inflater = parentActivity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.search_dialog, null);

        searchOnGroup = dialogView.findViewById(R.id.rgSearhOn);
        final TextView button = dialogView.findViewById(R.id.tvBtnSearch);

        RelativeLayout rlMain = dialogView.findViewById(R.id.rlMain);
        LinearLayout llMain = dialogView.findViewById(R.id.llMain);


        // Loaded from the app's assets and applied only to the title view built below.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Kalpurush.ttf");


        TextView title = new TextView(getActivity());

        title.setText(getActivity().getResources().getString(R.string.searchTitle_long));

        title.setTypeface(typeface);

        title.setTextColor(getActivity().getResources().getColor(R.color.fabColor));

        title.setTextSize(17f);

        title.setPadding(20, 20, 20, 10);


        // The dialog uses the DialogTheme style, and the inflated layout becomes its whole content
        // at setView.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
        selectBookText = dialogView.findViewById(R.id.selectbooktext);

        // Opens the book picker that fits the checked search type. The "tafsir" tag opens
        // TafsirDialog through the platform fragment manager; any other tag opens
        // TranslationDialog through the support fragment manager. Both receive a Resettable whose
        // reset does nothing.
        selectBookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int searchType = searchOnGroup.getCheckedRadioButtonId();

                // Each radio button must carry a String tag, and one button must be checked, for
                // this lookup and cast to work.
                String tag = (String) dialogView.findViewById(searchType).getTag();

                if(tag.equals("tafsir"))
                {
                    Resettable resettable  = new Resettable() {
                        @Override
                        public void reset() {

                        }
                    };
                    TafsirDialog.newInstance("tag" , resettable).show(getActivity().getFragmentManager(), "tag");

                }else {
                    Resettable resettable  = new Resettable() {
                        @Override
                        public void reset() {

                        }
                    };
                    TranslationDialog.newInstance("tag" , resettable).show(getActivity().getSupportFragmentManager(), "tag");

                }
            }
        });

        SearchableInfo searchableInfo;
        SearchManager searchManager = (SearchManager) parentActivity.getSystemService(Context.SEARCH_SERVICE);

        searchView = dialogView.findViewById(R.id.searchview);


        // The SearchView takes the searchable configuration declared for the hosting activity's
        // component.
        searchableInfo = searchManager.getSearchableInfo(parentActivity.getComponentName());
        searchView.setSearchableInfo(searchableInfo);

        searchView.setSubmitButtonEnabled(true);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);


        // search_src_text is the SearchView's inner text field. Only its hint colour is changed,
        // to the theme's sura number circle colour.
        EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setHintTextColor(ThemeColors.create(getActivity()).
                getSuraNoCircleColor());


        final ContentResolver resolver = parentActivity.
                getApplicationContext().getContentResolver();

        // The provider authority plus the search_suggest_query path. The typed text is appended as
        // the selection argument below.
        final Uri uri = Uri.parse("content://" + SearchSuggestionProvider.authority + "/search_suggest_query");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String newText)
            {
                // The typed text is the only selection argument. The method returns true only when
                // a non-empty cursor becomes the suggestions adapter; an empty result is closed and
                // leaves the previous adapter in place.
                Cursor cursor = resolver.query(uri,
                        null,
                        null,
                        new String[]{newText},
                        null);

                if (cursor.getCount() != 0)
                {



                    String[] from = new String[]{"suggest_text_1"};
                    int[] to = new int[]{android.R.id.text1};
                    SimpleCursorAdapter suggestionAdapter = new SimpleCursorAdapter(parentActivity,
                            android.R.layout.simple_list_item_1,
                            cursor,
                            from,
                            to,
                            0);

                    searchView.setSuggestionsAdapter(suggestionAdapter);

                    return true;
                }

                cursor.close();
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // The dialog is dismissed first. performSearch still works afterwards, because it
                // reads searchView and dialogView from fields.
                dismiss();

                performSearch();

                return true;
            }
        });



        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener()
        {
            @Override
            public boolean onSuggestionSelect(int position)
            {
                // Returning false leaves keyboard selection of a suggestion to the SearchView's
                // default handling.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position)
            {
                // The adapter's item is its cursor moved to the clicked row. setQuery with submit
                // set to true goes through onQueryTextSubmit, so a click searches at once.
                Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);

                int index = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
                searchView.setQuery(cursor.getString(index), true);
                return true;
            }
        });



        adb.setView(dialogView);


        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String query = String.valueOf(searchView.getQuery());

                // An empty query shows a toast and keeps the dialog open.
                if (!TextUtils.isEmpty(query))
                {
                    dismiss();

                    performSearch();

                } else
                {
                    Toast.makeText(getActivity(), R.string.noWordTyped, Toast.LENGTH_LONG).show();
                }
            }
        });



        // The dialog ignores touches outside it, so tapping the outer layout is how it closes. The
        // background is cleared first, and SearchDismissTask dismisses the dialog 50 ms later.
        rlMain.setOnClickListener((View v) ->
                {
                    rlMain.setBackgroundColor(getResources().getColor(R.color.transparent));

                    new Handler().postDelayed(new SearchDismissTask(SearchDialogFragment.this), 50);

                }
        );


        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {

                Drawable[] array =
                        {
                                new ColorDrawable(getResources().getColor(R.color.transparent)),
                                new ColorDrawable(getResources().getColor(R.color.transparent_80))
                        };
                TransitionDrawable mTransitionDrawable = new TransitionDrawable(array);

            }
        }, 400);


        AlertDialog dialog = adb.create();
        dialog.setCanceledOnTouchOutside(false);

        // A transparent window background lets the layout's own background show through.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        return dialog;

    }


    /**
     * Reads the current query and saves it as a recent suggestion with no second line. It then
     * sends the query as search_text and the checked button's tag as search_on to
     * SearchResultActivity.
     */
    void performSearch()
    {

        final String query = String.valueOf(searchView.getQuery());

        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(getContext(),
                SearchSuggestionProvider.authority, 1);

        suggestions.saveRecentQuery(query, null);


        Bundle bundle = new Bundle();
        bundle.putString("search_text", query);

        // The tag of the checked button, for example "tafsir", becomes search_on.
        int searchType = searchOnGroup.getCheckedRadioButtonId();

        String tag = (String) dialogView.findViewById(searchType).getTag();

        bundle.putString("search_on", tag);

        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Asks for the soft keyboard to be shown when the dialog window appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onResume()
    {
        // Applied on every resume so the dialog fills its parent in both directions, before
        // super.onResume runs.
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(wmlp);

        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Looked up after super.onStart, which shows the dialog, so the dialog's button views
        // exist by then.
        Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);

        positiveButton.setTextSize(16);
        positiveButton.setPadding(0,0,0,0);
    }
}
