package com.peltenex.quran.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import com.peltenex.quran.R;

/**
 * Draws the row view into a bitmap on the UI thread, stores it in the media store under the
 * "surah:ayah" title given to execute, and opens a share chooser for it. Storing needs the
 * storage permission below Android Q; without it nothing is shared.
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
        try {
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, params[0], null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse((String) result));
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        }
    }
}
