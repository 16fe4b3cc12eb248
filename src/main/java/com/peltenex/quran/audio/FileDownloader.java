/*
 * Downloads one URL to one local file on its own daemon thread and reports to a DownloadObserver.
 * start copies the task's URL and path and starts the thread. run streams the body to the file,
 * reporting a percentage as it goes, then calls execute on success or onFailed on error, deleting
 * the partial file. cancel clears running, which the read loop checks after each chunk.
 */
package com.peltenex.quran.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader implements Runnable {

    /**
     * The thread is created with the object and can be started only once, so each instance handles
     * a single download.
     */
    private Thread worker = new Thread(this);

    private DownloadObserver listener;

    private volatile boolean running;

    private String url;

    private String path;

    FileDownloader(DownloadObserver listener) {
        worker.setDaemon(true);
        this.listener = listener;
    }

    public boolean start(AudioTask task) {
        if (running) {
            return false;
        } else {
            url = task.getUrl();
            path = task.getPath();
            running = true;
            worker.start();
            return true;
        }
    }

    public boolean cancel() {
        if (!running) {
            return false;
        } else {
            running = false;
            worker.interrupt();
            return true;
        }
    }

    @Override
    public void run() {
        try {
            URL audioUrl = new URL(url);
            URLConnection connection = audioUrl.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();
            // Integer division floors before the float conversion: 3,500,000 bytes gives 3417 and
            // then 3, so mb is 3.0.
            float mb = fileLength / 1024 / 1024;

            // download the file
            InputStream input = new BufferedInputStream(audioUrl.openStream(), 8192);
            OutputStream output = new FileOutputStream(path);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // A socket read does not stop on interrupt, so a cancel is seen here.
                if (!running) {
                    throw new InterruptedIOException();
                }
                total += count;
                // publishing the progress....
                int progress = (int) (total * 100 / fileLength);
                listener.onProgress(progress, mb);
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            // Cleared before execute so isDownloading reports false and processNext can start the
            // next file.
            running = false;
            listener.execute();
        } catch (InterruptedIOException e) {
            running = false;
            listener.onFailed(true);
            new File(path).delete();
        } catch (Exception e) {
            running = false;
            listener.onFailed(false);
            new File(path).delete();
        }
    }

    public boolean isRunning() {
        return running;
    }

}
