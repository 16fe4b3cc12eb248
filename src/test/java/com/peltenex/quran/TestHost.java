package com.peltenex.quran;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.peltenex.quran.activity.MainActivity;
import com.peltenex.quran.database.QuranPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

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

    /** Starts the main screen and waits, as the user does behind its progress dialog, until a first run has prepared the data. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        await(() -> !QuranPreferences.getInstance(main.get()).isFirstTime(), 400);
        return main;
    }

    /** Runs the main looper until the condition holds or the tries, 25 ms apart, run out. */
    public static void await(BooleanSupplier done, int tries) {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /** Taps the control as a finger would: only a control laid out with a size can be reached. */
    public static void tap(View control) {
        assertTrue("no size: " + control.getResources().getResourceEntryName(control.getId()), control.getWidth() > 0 && control.getHeight() > 0);
        control.performClick();
    }

    /** Lays the list out on a tall screen and returns the row at the position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
