package com.peltenex.quran;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the parts of the device that Robolectric leaves out. */
public final class TestHost {
    private TestHost() {
    }

    /** Starts the library content provider the device would start before the app (Firebase's). */
    public static void start() {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.peltenex.quran.firebaseinitprovider");
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
