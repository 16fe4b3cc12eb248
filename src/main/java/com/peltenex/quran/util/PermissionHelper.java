/*
 * A lazily created singleton that checks runtime permissions and requests all the missing ones in
 * a single request.
 */
package com.peltenex.quran.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private static PermissionHelper instance;

    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public boolean ensurePermissions(final Context context, final String... permissions) {
        // Below Android 6.0, permissions are granted at install time, so true is returned without
        // any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> list = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permission);
                }
            }
            // The missing permissions are requested with request code 1 from the context, which
            // must be an Activity. A false result means the outcome arrives later through that
            // activity's permission result callback.
            if (!list.isEmpty()) {
                final String[] array = new String[list.size()];
                list.toArray(array);
                ((Activity) context).requestPermissions(array, 1);
                return false;
            }
        }
        return true;
    }
}
