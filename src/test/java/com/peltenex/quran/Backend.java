package com.peltenex.quran;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.peltenex.quran.networkapi.ApiClient;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.BackendServer;

/** Starts the backend stand-in and points ApiClient at it (quran.backend.url). */
final class Backend {
    private Backend() {
    }

    static BackendServer start() throws IOException {
        BackendServer server = new BackendServer(0);
        System.setProperty("quran.backend.url", server.url());
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", null);
        // On a device Retrofit answers on the main thread; the JVM host would answer on OkHttp's threads.
        Handler main = new Handler(Looper.getMainLooper());
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit",
                ApiClient.getRetrofit().newBuilder().callbackExecutor(main::post).build());
        return server;
    }

    static void stop(BackendServer server) {
        server.stop();
        System.clearProperty("quran.backend.url");
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", null);
    }

    /** The latest shown dialog that holds the view. */
    static Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(viewId) != null) return shown.get(i);
        }
        return null;
    }

    /** Runs the main looper until the condition holds (the backend's answers arrive there). */
    static void await(BooleanSupplier done) {
        TestHost.await(done, 200);
    }
}
