package com.peltenex.quran;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
