package com.peltenex.quran.search;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    /**
     * The authority is the fully qualified class name, so the manifest provider entry must declare
     * exactly this string.
     */
    public final static String authority = SearchSuggestionProvider.class.getName();

    public SearchSuggestionProvider() {
        // Records only the query text, with no second display line.
        setupSuggestions(authority, DATABASE_MODE_QUERIES);
    }
}
