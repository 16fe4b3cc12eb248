/*
 * Prints, rather than asserts, what the main screen shows, so the start state can be read from the
 * console. launch first opens MainActivity through TestHost and reports the activity it started
 * next, or "-". It then builds a second MainActivity with plain Robolectric, without resetting
 * state, so that run sees what the first one stored. print idles first and then reads the toolbar,
 * the surah tabs, the bottom tab count, up to six visible list rows and the drawer menu. findList
 * and texts walk the view tree recursively to find the list and flatten each row.
 */
package com.peltenex.quran;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.peltenex.quran.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command (README): launches the app twice in Robolectric and prints what the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPrinter {

    @Test
    public void launch() {
        TestHost.start();
        System.out.println("== first run");
        MainActivity first = TestHost.launch(null).get();
        print(first);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(first).getNextStartedActivity();
        // getNextStartedActivity returns null when nothing was started; the dash stands for that
        // case.
        System.out.println("opened: " + (next == null ? "-" : next.getComponent().getShortClassName()));
        System.out.println("== later run");
        print(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static void print(MainActivity activity) {
        TestHost.idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("title: " + toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The surah tab bar may be absent from the layout, so it is printed only when found; a tab
        // with no text prints as "tab N", counted from 1.
        if (tabs != null) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                CharSequence text = tabs.getTabAt(i).getText();
                names.append(i == 0 ? "" : " | ").append(text == null ? "tab " + (i + 1) : text);
            }
            System.out.println("surah tabs: " + names);
        }
        // Reads the count from BottomTabFragment's static tabLayout; the text in brackets is fixed
        // and is not read from the tabs.
        System.out.println("bottom tabs: " + com.peltenex.quran.dialog.BottomTabFragment.tabLayout.getTabCount()
                + " (surahs, memorization, subjects, bookmarks, pins; icons only)");
        RecyclerView list = findList(activity.findViewById(R.id.content_frame_books));
        if (list != null) {
            // Prints at most six rows, and only from children that are attached, which the
            // RecyclerView's layout decides.
            for (int i = 0; i < Math.min(6, list.getChildCount()); i++) {
                System.out.println("  row: " + texts(list.getChildAt(i)));
            }
        }
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            items.append(i == 0 ? "" : " | ").append(menu.getItem(i).getTitle());
        }
        System.out.println("drawer: " + items);
    }

    static RecyclerView findList(View view) {
        // Depth-first search that returns the first RecyclerView that is shown, meaning it and all
        // its ancestors are visible and attached. It returns null when no such list exists in the
        // tree.
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static String texts(View view) {
        // Any TextView subclass, Button included, ends the recursion with its trimmed text.
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                // Joins non-empty child texts with two spaces, so children "A", "" and "B" give "A
                // B"; a view that is neither a TextView nor a ViewGroup gives "".
                if (!text.isEmpty()) out.append(out.length() == 0 ? "" : "  ").append(text);
            }
        }
        return out.toString();
    }
}
