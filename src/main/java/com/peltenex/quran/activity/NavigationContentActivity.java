/*
 * Shows one navigation-drawer page as rich text. onCreate reads the page key from the
 * "nav_content_key" extra and sets the toolbar title from it through updateTitle. It then loads
 * the HTML, either from the database via getDrawerItem or, for the tajweed page, by joining six
 * string resources. The HTML is rendered into one TextView in the locale font, with clickable
 * links.
 */
package com.peltenex.quran.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.peltenex.quran.R;
import com.peltenex.quran.database.QuranDatabase;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.QuranDataProvider;

public class NavigationContentActivity extends BaseActivity {

    TextView contentView;
    private QuranDatabase contentProvider;

    /**
     * Maps a page key to a title by substring tests checked from top to bottom, so the first match
     * wins, and a key that matches none leaves the app name. Because the tests use contains, a key
     * like "tajweed doc 2" still gets the tajweed title.
     */
    public void updateTitle(String key) {
        String title = getResources().getString(R.string.app_name);
        if (key.contains("about_tafir")) {
            title = getResources().getString(R.string.tafsir_and_writer);
        } else if (key.contains("donate")) {
            title = getResources().getString(R.string.donate);
        } else if (key.contains("help_us")) {
            title = getResources().getString(R.string.help_us);
        } else if (key.contains("about_us")) {
            title = getResources().getString(R.string.about_us);
        } else if (key.contains("contact_us")) {
            title = getResources().getString(R.string.contact_us);
        } else if (key.contains("library_address")) {
            title = getResources().getString(R.string.boostore);
        } else if (key.contains("thanks")) {
            title = getResources().getString(R.string.thanks);
        } else if (key.contains("topten_apps")) {
            title = getResources().getString(R.string.top_ten_app);
        }
        else if (key.contains("tajweed doc")) {
            title = getResources().getString(R.string.tajbid);
        }
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_content);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_24dp);
        // This title is replaced right away by updateTitle, which always sets one: at least the
        // app name.
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String content_key = getIntent().getStringExtra("nav_content_key");
        updateTitle(content_key);
        this.contentProvider = QuranDataProvider.getInstance(getApplicationContext());
        contentView = findViewById(R.id.nav_content);

        FontCache fc = FontCache.getInstance(getApplicationContext());
        Typeface typeface = fc.getLocaleFont();
        contentView.setTypeface(typeface);

        String text = "";
        // Only the exact key "tajweed doc" takes the resource branch. Every other key is looked up
        // in the database, even one that updateTitle matched by substring.
        if (!content_key.equals("tajweed doc"))
            text = contentProvider.getDrawerItem(content_key);
        else {
            // The six sections are joined with no separator, so any break between them comes from
            // the resource text itself.
            text = getResources().getString(R.string.gunnahtext)
                    + getResources().getString(R.string.ikhfatext)
                    + getResources().getString(R.string.idhghamtext)
                    + getResources().getString(R.string.idhghamwgtext)
                    + getResources().getString(R.string.iqlabtext)
                    + getResources().getString(R.string.qalqalatext);
        }

        // Android N added the flags argument, and legacy mode keeps the older block spacing; older
        // releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            contentView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        else
            contentView.setText(Html.fromHtml(text));
        // Without this movement method, anchors in the HTML would show as styled text but would
        // not respond to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
