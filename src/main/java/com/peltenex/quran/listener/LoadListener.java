package com.peltenex.quran.listener;

public interface LoadListener {
    /**
     * Called once loading completes; SearchResultFragment2 calls it on the UI thread.
     */
    void onLoaded();
}
