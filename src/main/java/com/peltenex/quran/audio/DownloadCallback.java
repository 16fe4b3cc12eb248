/*
 * Hooks through which DownloadManager reports status, errors, progress and completion.
 */
package com.peltenex.quran.audio;

public interface DownloadCallback {

    void showError(String message);

    void showStatus(String message);

    void onDownloadProgress(int percentage);

    void onFinished();
}
