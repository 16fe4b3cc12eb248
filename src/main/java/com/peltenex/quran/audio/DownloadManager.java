/*
 * Downloads queued audio files one at a time through a shared instance. enqueue replaces the queue
 * and starts processNext, which takes the head task and hands it to a fresh FileDownloader. After
 * each finished file the downloader calls execute, which runs processNext again until the queue is
 * empty and onFinished fires. Progress and failures pass from the downloader to the optional
 * callback on the downloader's thread.
 */
package com.peltenex.quran.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltenex.quran.R;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.storage.json.SuraReader;

import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadManager implements DownloadObserver {

    private static DownloadManager instance;

    /**
     * A blocking deque is thread-safe; it is drained from download threads through execute while
     * enqueue and cancelAll change it from the caller.
     */
    private BlockingDeque<AudioTask> queue = new LinkedBlockingDeque<>();

    // null while no screen follows the downloads.
    private DownloadCallback callback;

    private FileDownloader downloader;

    private Context context;


    private DownloadManager(Context context) {
        this.context = context;
    }

    private void processNext() {
        try {
            // Only one download runs at a time: a call while one is running does nothing, and the
            // next file starts when the running one calls execute.
            if (!isDownloading()) {
                if (queue.size() > 0) {
                    // A new downloader is made per file because each FileDownloader owns a thread
                    // that can be started only once.
                    downloader = new FileDownloader(this);
                    AudioTask task = queue.take();
                    Surah surah = new SuraReader(context).getSuraByIndex((int) task.getSurah());
                    // Status reads ayah over ayah count, for example 3/7 for the third ayah of a
                    // seven-ayah surah.
                    if (callback != null) callback.showStatus(task.getAyah() + "/" + surah.getAyas());
                    downloader.start(task);
                } else if (callback != null) {
                    callback.onFinished();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Any exception here, such as a missing connectivity service, counts as no network.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public void cancelAll() {
        if (downloader != null) {
            downloader.cancel();
        }
        queue.clear();
        if (callback != null) callback.showError(context.getString(R.string.download_cancel));
    }

    @Override
    public void execute() {
        processNext();
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void enqueue(List<AudioTask> tasks) {
        if (isNetworkAvailable()) {
            // Pending tasks from an earlier request are dropped in favour of the new list.
            queue.clear();
            queue.addAll(tasks);
            this.execute();
        } else {
            callback.showError(context.getString(R.string.internet_connection_error));
        }
    }

    public boolean isDownloading() {
        return downloader == null ? false : downloader.isRunning();
    }

    @Override
    public void onProgress(int progress, float mb) {
        if (callback != null) callback.onDownloadProgress(progress);
    }

    @Override
    public void onFailed(boolean cancelled) {
        // A failed file does not call execute, so the remaining tasks stay queued until enqueue or
        // execute runs again.
        if (callback == null) {
            return;
        }
        if (cancelled) {
            callback.showError(context.getString(R.string.download_cancel));
        } else {
            callback.showError(context.getString(R.string.internet_connection_error));
        }
    }

}
