package com.peltenex.quran.listener;

public interface LoadListener {
    /**
     * Called once loading completes; TafsirSearchResultFragment calls it on the UI thread.
     */
    void onLoaded();
}
