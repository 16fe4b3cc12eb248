package com.peltenex.quran.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import androidx.core.content.FileProvider;

import com.peltenex.quran.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Draws the row view into a bitmap on the UI thread, writes it as a PNG named after the
 * "surah:ayah" given to execute into the cache's shared folder, and opens a share chooser for it
 * through the app's FileProvider. If the file can't be written nothing is shared.
 */
public class ShareImageTask extends AsyncTask<String, Void, Object> {
    private Context context;
    private View root;
    private Bitmap bitmap;

    public ShareImageTask(Context context, View root) {
        this.context = context;
        this.root = root;
    }

    @Override
    protected void onPreExecute() {
        bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The row is usually transparent, so the window background goes under it.
        Drawable background = root.getRootView().getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        root.draw(canvas);
    }

    @Override
    protected Object doInBackground(String... params) {
        File file = new File(new File(context.getCacheDir(), "shared"), params[0].replace(':', '_') + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, (Uri) result);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        }
    }
}
