/*
 * Feeds the main surah list, where position 0 is a header row with its own layout. Every row shows
 * a surah's translated name, Arabic name, ayah count, revelation type and a drawn number badge.
 * Rows whose layout contains the three-box area also get shortcuts: to the last-read verse, to
 * memorization (posted as an EventBus string event) and to the donate screen. Data arrives only
 * through addSurahs, which appends, and row taps are passed to the AdapterCallback given to
 * setListener. As a fast-scroll sectioned adapter, it labels the scroll bubble with the surah
 * number in localized digits.
 */
package com.peltenex.quran.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.R;
import com.peltenex.quran.activity.AyahWordActivity;
import com.peltenex.quran.activity.DonateUsActivity;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.prefs.SettingsDefaults;
import com.peltenex.quran.listener.AdapterCallback;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.ImageLoadHelper;
import com.peltenex.quran.util.LocaleFontUtils;
import com.peltenex.quran.util.ThemeColors;
import com.peltenex.quran.util.ThemeStore;
import com.peltenex.quran.util.TextSpans;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SurahListAdapter extends RecyclerView.Adapter<SurahListAdapter.SurahViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private ArrayList<Surah> surahs = new ArrayList<>();
    private Context context;
    AdapterCallback listener;


    public SurahListAdapter(Context context)  {
        this.context = context;
    }


    @Override
    public long getItemId(int i) {
        // The item id is the surah's own index rather than its list position.
        return surahs.get(i).getIndex();
    }

    @Override
    public int getItemViewType(int position) {
        // -2 marks the header at position 0 and -1 marks every other row; onCreateViewHolder
        // chooses the layout from these values.
        if (isHeader(position)) {
            return -2; // return a different viewType for the header
        }
        return -1;
    }

    public Object getSurah(int position) {
        return surahs.get(position);
    }

    @Override
    public void onBindViewHolder(SurahListAdapter.SurahViewHolder holder, int i) {

        Surah surah=surahs.get(i);

        if(holder.threeBoxLayout!=null) {
            // The last-read surah is read once per bind and the click below uses that snapshot, so
            // a newer last-read is seen only after the row is rebound.
            Surah lastRead=QuranPreferences.getInstance(context).getCurrentRead();
            holder.memorizationLayout.setOnClickListener(v -> EventBus.getDefault().post("goto_memorization"));
            holder.donateLayout.setOnClickListener(v -> {
                Intent intent = new Intent(context, DonateUsActivity.class);
                intent.putExtra("nav_content_key", "donate");
                context.startActivity(intent);
            });

            holder.lastReadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no saved last-read, a short toast is shown instead of opening the verse
                    // screen.
                    if(lastRead!=null) {
                        Intent intent = new Intent(context, AyahWordActivity.class);
                        intent.putExtra("surah_model", lastRead);
                        intent.putExtra("ayah_id", lastRead.getVerseID());
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.last_read_empty), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }


        holder.translation.setText(surah.getNameTrans());
        holder.nameArabicText.setText(surah.getName());
        String strType = surah.getType();
        // In Bengali the stored type is replaced by a label: meccanKey maps to meccanLabel, and
        // any other value maps to madaniLabel.
        if (LocaleFontUtils.getLanguageName(context).equals("bn")) {
            if (strType.equals(SettingsDefaults.meccanKey)) {
                strType = SettingsDefaults.meccanLabel;
            } else {
                strType = SettingsDefaults.madaniLabel;
            }
        } else {
            strType = surah.getType();
        }
        // For a surah of 7 ayahs this gives "<ayah string> - 7, <type>", with the digits localized
        // for the current language.
        holder.ayahCountText.setText(context.getResources().getString(R.string.ayah) + " - " + TextSpans.localizeDigits(context, surah.getAyas() + "")
                + ", " + strType);

        ImageView image=holder.surahIdImage;


        // The badge is drawn from the localized index using the theme's circle background and
        // circle colors.
        Drawable drawable = ImageLoadHelper.loadImage(context, TextSpans.localizeDigits(context, surah.getIndex() + ""),
                110, 40, ThemeColors.create(context).getSuraNoCircleBackColor(), ThemeColors.create(context).getSuraNoCircleColor());
        image.setImageDrawable(drawable);

    }

    @Override
    public SurahListAdapter.SurahViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        // On KitKat and older, every row, the header included, uses the plain flat layout.
        // Otherwise, theme values up to 0 choose the card layouts and higher values the flat ones,
        // each with its own header variant.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_surah_flat, viewGroup, false);

        } else if(ThemeStore.getTheme(context) <= 0) {
            v = viewType == -2 ?(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_surah_head, viewGroup, false)):
                    (LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_surah, viewGroup, false));

        } else{
            v =  viewType == -2 ?(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_surah_flat_head, viewGroup, false)):
                    (LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_surah_flat, viewGroup, false));
        }
       return new SurahViewHolder(v);

    }

    @Override
    public int getItemCount() {
        return surahs.size();
    }


    public class SurahViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView translation;
        public TextView nameArabicText;
        public TextView ayahCountText;
        public ImageView surahIdImage;
        public LinearLayout lastReadLayout;
        public LinearLayout memorizationLayout;
        public LinearLayout donateLayout;
        public LinearLayout threeBoxLayout;

        public SurahViewHolder(View itemView) {
            super(itemView);
            translation = itemView.findViewById(R.id.translate_textView);

            surahIdImage = itemView.findViewById(R.id.surah_idTextView);
            ayahCountText = itemView.findViewById(R.id.surahAyatCount_textView);
            nameArabicText = itemView.findViewById(R.id.tvNameArabic);
            lastReadLayout = itemView.findViewById(R.id.llLastRead);
            memorizationLayout = itemView.findViewById(R.id.llMemorization);
            donateLayout = itemView.findViewById(R.id.llDonate);
            threeBoxLayout = itemView.findViewById(R.id.llOf3Box);
            itemView.setOnClickListener(this);
            nameArabicText.setTypeface(FontCache.getInstance(context).getTradbdoFont());
        }

        @Override
        public void onClick(View view) {
            // Clicks from views with the donate or memorization ids are dropped. Every other click
            // reaches the listener with the current adapter position, but only when a listener has
            // been set.
            if (view.getId() == R.id.llDonate || view.getId() == R.id.llMemorization) return;
            if (listener != null) listener.onItemClick(view, getAdapterPosition());
        }
    }

    private boolean isHeader(int position) {
        return position == 0;
    }


    public void setListener(AdapterCallback listener) {
        this.listener = listener;
    }

    public void addSurahs(List<Surah> surahs) {
        // Appends, so a second call adds to the list rather than replacing it, and the first surah
        // added stays at the header position.
        this.surahs.addAll(surahs);
        this.notifyDataSetChanged();

    }


    @Override
    public String getSectionName(int position) {
        // Bubble text for the fast scroller; for example, a surah with index 1 shows "1" in
        // localized digits.
        return TextSpans.localizeDigits(context,String.valueOf(surahs.get(position).getIndex()));
    }


}
