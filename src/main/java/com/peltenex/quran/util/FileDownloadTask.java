/*
 * Downloads one URL into a file in the download directory, on AsyncTask's worker thread, with the
 * dialog work on the main thread before and after. The target file is fixed in the constructor, so
 * doInBackground writes it and onPostExecute can delete it. Percentages go from doInBackground
 * through publishProgress to onProgressUpdate. The outcome, null or an error text, reaches
 * onPostExecute, which picks the listener call.
 */
package com.peltenex.quran.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.peltenex.quran.R;
import com.peltenex.quran.listener.SelectionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] into the download directory as fileName. With showProgress a progress
 * dialog is shown meanwhile. On success the listener's clearSelection runs; on failure the partial
 * file is deleted and select runs.
 */
public class FileDownloadTask extends AsyncTask<String, Object, Object> {
    private Context context;
    private boolean showProgress;
    private String fileName;
    private SelectionListener listener;
    private ProgressDialog progressDialog;
    private File file;

    public FileDownloadTask(Context context, boolean showProgress, String fileName, SelectionListener listener) {
        this.context = context;
        this.showProgress = showProgress;
        this.fileName = fileName;
        this.listener = listener;
        // Resolved once here so the background write and the failure cleanup in onPostExecute
        // refer to the same path.
        this.file = new File(QuranStorage.getDownloadDirectory(context), fileName);
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.download_running));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Stays indeterminate until the first percentage arrives, which happens only when the
            // server states a content length.
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Returns null on success and the error text otherwise.
     */
    @Override
    protected Object doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.connect();
            // A non-200 reply returns before the output file is opened, so nothing is written for
            // it.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "HTTP " + connection.getResponseCode();
            }
            // -1 when the server sends no length; the guard below then skips every progress
            // update.
            int fileLength = connection.getContentLength();
            file.getParentFile().mkdirs();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                if (fileLength > 0) {
                    // total is a long, so total * 100 cannot overflow for large files; e.g. 2048
                    // of 4096 bytes gives 50. The int is boxed, which is why onProgressUpdate
                    // casts values[0] to Integer.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
            output.close();
            input.close();
            connection.disconnect();
            return null;
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // Null when showProgress was false, so updates are then ignored.
        if (progressDialog != null) {
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress((Integer) values[0]);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result == null) {
            listener.clearSelection();
        } else {
            // Removes whatever part of the file was written before the error.
            file.delete();
            Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            listener.select();
        }
    }
}
