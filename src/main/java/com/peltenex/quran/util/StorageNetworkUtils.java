/*
 * Two static checks used before storage or network work: one for the external-storage write
 * permission, and one for whether any network is active.
 */
package com.peltenex.quran.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class StorageNetworkUtils {

    /**
     * True when WRITE_EXTERNAL_STORAGE is granted. Otherwise an Activity asks for it with request
     * code 100 and false is returned.
     */
    public static boolean hasStoragePermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Only an Activity can show the request. Its answer arrives later through the Activity's
        // permission-result callback with code 100, so this call still returns false.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
        return false;
    }

    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info is taken to mean there is no connection; the type or quality of
        // the network is not checked.
        return connectivityManager.getActiveNetworkInfo() != null;
    }
}
