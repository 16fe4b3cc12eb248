/*
 * Lets FileDownloader report progress and failure, and start the next queued download.
 */
package com.peltenex.quran.audio;

public interface DownloadObserver {

    void onProgress(int progress, float mb);

    void onFailed(boolean cancelled);

    void execute();

}
