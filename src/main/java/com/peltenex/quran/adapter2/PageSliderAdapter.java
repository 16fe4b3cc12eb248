/*
 * Supplies a ViewPager with one page image per PageInfo entry, decoding each image from a
 * subfolder of the download directory that is picked once from the current translation preference.
 * instantiateItem inflates the page layout, loads the file if it exists or shows a toast with the
 * page number if not, and makes a tap post "tap_on_screen" on the default EventBus. The inflated
 * view itself serves as the page key, which isViewFromObject and destroyItem depend on. Nothing is
 * saved or restored when the pager is recreated.
 */
package com.peltenex.quran.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.peltenex.quran.R;
import com.peltenex.quran.database2.PageNameStore;
import com.peltenex.quran.data.PageInfo;
import com.peltenex.quran.util.QuranStorage;
import com.peltenex.quran.util.cache.FontPreferences;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class PageSliderAdapter extends PagerAdapter {

    private final String tag = PageSliderAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PageInfo> pages;
    String folderSuffix;


    public PageSliderAdapter(Context context, ArrayList<PageInfo> pages) {

        this.context = context;
        this.pages = pages;
        inflater = LayoutInflater.from(context);
        PageNameStore pageNameStore = new PageNameStore(context);

        // The folder is fixed at construction, so a later change to FontPreferences.translation
        // only takes effect in a new adapter.
        if (FontPreferences.translation.equals(context.getResources().getString(R.string.hafiziQuran))) {
            folderSuffix = "/hafizi";
        } else {
            folderSuffix = "/nurani";

        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);


        ImageView imageView = (ImageView) imageLayout
                .findViewById(R.id.image);
        String fileName = pages.get(position).getPageName();
        // For a download directory D this gives D/quran/hafizi or D/quran/nurani, and the page
        // name becomes the file name inside it.
        String directory = QuranStorage.getDownloadDirectory(context)+"/quran"+folderSuffix;
        File imgFile = new File(directory, fileName);


        if (imgFile.exists()) {

            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imageView.setImageBitmap(myBitmap);
        } else {
            // A missing file leaves the ImageView empty, but the page is still added, so the pager
            // keeps showing pages.size() pages.
            Toast.makeText(context, "Page no " + pages.get(position).getPageNo() + " is not available", Toast.LENGTH_LONG).show();
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post("tap_on_screen");
            }
        });
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity holds because instantiateItem returns the inflated layout as the key object.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null, with restoreState doing nothing, means the adapter carries no state
        // across pager save and restore.
        return null;
    }


}
