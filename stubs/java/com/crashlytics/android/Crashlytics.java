// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which no registry here serves:
// logs each uncaught exception, then hands it to the handler that was there before.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    @Override
    protected void onInit(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e("Crashlytics", "Crash in thread " + thread.getName(), ex);
                if (previous != null) previous.uncaughtException(thread, ex);
            }
        });
    }
}
