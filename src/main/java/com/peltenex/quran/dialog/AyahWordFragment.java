/*
 * Shows one surah's verses as a scrolling list through VerseAdapter and handles what the reader
 * does from that list. onCreate registers the page on EventBus, resolves the surah from its
 * arguments and starts loading verses and the selected translation tables on a single-thread
 * executor. onCreateView then builds the adapter with setupList, and the loaded data reaches it
 * through showAyahs on the UI thread. Scrolling saves the first visible verse as the current
 * reading position, and EventBus messages open the copy dialog or translation picker, start
 * auto-scroll, scroll to a playing ayah, refresh the list or open the bookmark chooser. Several
 * fields, and CustomLinearLayoutManager.scrollSpeed, are static and shared by every page.
 */
package com.peltenex.quran.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.peltenex.quran.App;
import com.peltenex.quran.R;
import com.peltenex.quran.activity.AyahWordActivity;
import com.peltenex.quran.activity.TafsirActivity;
import com.peltenex.quran.adapter.VerseAdapter;
import com.peltenex.quran.audio.WordAudioPlayer;
import com.peltenex.quran.data.BookmarkItem;
import com.peltenex.quran.data.EventMessage;
import com.peltenex.quran.data.QuranVerse;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.data.TranslationTable;
import com.peltenex.quran.data.VerseId;
import com.peltenex.quran.database.QuranDatabase;
import com.peltenex.quran.database.QuranPreferences;
import com.peltenex.quran.database.TranslationDatabaseHelper;
import com.peltenex.quran.json.SurahJson;
import com.peltenex.quran.listener.AdapterCallback;
import com.peltenex.quran.listener.PlaybackControl;
import com.peltenex.quran.listener.Resettable;
import com.peltenex.quran.util.AyahActions;
import com.peltenex.quran.util.FileSelectionStore;
import com.peltenex.quran.util.FontCache;
import com.peltenex.quran.util.QuranDataProvider;
import com.peltenex.quran.util.QuranDivision;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.ThemeStore;
import com.peltenex.quran.util.cache.FontPreferences;
import com.peltenex.quran.view.layout.CustomLinearLayoutManager;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One page per surah; it receives verse actions from VerseAdapter and clicks, and it is also the
 * PlaybackControl listener for word audio.
 */
@SuppressLint({"RestrictedApi", "SetTextI18n"})
public class AyahWordFragment extends Fragment implements View.OnClickListener, PlaybackControl, View.OnTouchListener, VerseAdapter.VerseActionListener {
    public static boolean active;
    // Static, so the last page to run onCreate sets it for all pages; showAyahs uses it as the
    // first item to scroll to, and onSaveInstanceState saves it.
    public static int ayahId;
    // Set to the hosting activity in onCreate and used for loaders, dialogs, toasts and the custom
    // layout managers.
    private static Context context;
    // Holds scrollSpeed while auto-scroll is paused so that resuming restores the same speed.
    static float savedSpeed;
    // When true, refreshAdapter reloads only the verses and keeps the current translation tables.
    public static boolean reloadVersesOnly;
    // Set to true after a bookmark folder choice re-filters the list; this class never reads it.
    public static boolean refreshNeeded;

    // Static copy of the "wordByWord" preference, passed to getVersesWithWords so that the word
    // lists are loaded only when it is on.
    private static boolean showWordByWord;
    // Verse waiting for a "permission_result" event so that its bookmark chooser can be shown
    // again.
    private static VerseId pendingVerseId;
    // Bundle from the most recent two-argument constructor call; onCreateView reads "index_type"
    // from it for every page.
    private static Bundle savedArguments;

    // Handler and runnable for the auto-scroll ticks; closing auto-scroll sets both to null.
    Handler handler;
    Runnable scrollRunnable;

    // Translation names from the "translation" preference, kept so refreshAdapter can tell whether
    // the selection changed.
    Set<String> translations;
    boolean paused;
    // One TranslationTable for each selected translation file, each holding the map that
    // getVersesBySurah returned for this surah.
    ArrayList<TranslationTable> translationTables;
    // First visible adapter position; saveCurrentAyah writes it on the executor thread.
    int currentPosition = 0;
    ReciterDialogFragment reciterDialog;
    GestureDetector gestureDetector;
    AyahWordActivity ayahWordActivity;

    // Index of currentSurah; surahs 1 and 9 get a different position mapping in saveCurrentAyah.
    private long surahId;
    private FastScrollRecyclerView recyclerView;
    private VerseAdapter adapter;
    // Starts as a LinearLayoutManager and is replaced by a CustomLinearLayoutManager when
    // auto-scroll starts; showAyahs casts it to LinearLayoutManager.
    private RecyclerView.LayoutManager layoutManager;
    private SharedPreferences prefs;
    private List<QuranVerse> verses;
    private QuranDatabase database;
    private Surah currentSurah;
    private String arabicType;
    // Fallback translation set holding only "bn_bayaan", used when the preference is absent.
    private Set<String> defaultTranslations;

    private ImageView decreaseButton, increaseButton, pauseResumeButton, closeButton, backToTopButton;
    private TextView speedText;
    private RelativeLayout scrollControls;
    // A single thread, so loads and position saves run one at a time, in the order they were
    // submitted.
    private ExecutorService executor;

    // Only the latest word player is kept; playWordAudio stops the previous one first.
    private WordAudioPlayer wordAudioPlayer;
    // Saves the reading position and forwards scroll distances for the list.
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Layout reports (0, 0) on every page, the unseen neighbours too: only a scroll saves.
            if (dy != 0) saveCurrentAyah(recyclerView);

            // Forwards only movements of more than 8 pixels and only while auto-scroll is off. For
            // example, dy 5 is dropped and dy -12 is posted.
            if (!AyahWordActivity.autoScrollActive && ((dy > 8) || (dy < -8)))
                EventBus.getDefault().post(new EventMessage("common_result_obj", dy));
        }
    };

    // The framework uses this constructor when it recreates the page, and it restores the
    // arguments from the fragment's saved state.
    public AyahWordFragment() {
        // Required empty public constructor
    }

    // The bundle goes into a static field shared by every instance; the position goes into this
    // page's own copy of the arguments, which onCreate reads.
    public AyahWordFragment(Bundle bundle, int ayah) {
        savedArguments = bundle;
        // The arguments are copied so that each page gets its own "surah_position", even when
        // several pages are built from the same bundle.
        setArguments(new Bundle(bundle));
        getArguments().putInt("surah_position", ayah);
    }


    // Runs on the executor. It checks that the adapter has a verse at the mapped position, then
    // stores currentSurah, with the verse id taken from verses at the first visible position, as
    // JSON in QuranPreferences through setCurrentRead. For example, in surah 2 with first visible
    // position 3, adapter verse 4 must exist, and the id of verses.get(3) is saved.
    private void saveCurrentAyah(RecyclerView recyclerView) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                try {
                    // A null layout manager makes this throw, and the catch falls back to position
                    // 0.
                    currentPosition = layoutManager.findFirstVisibleItemPosition();
                } catch (NullPointerException e) {
                    currentPosition = 0;
                }

                QuranVerse verse = null;
                // Surahs 1 and 9 map the position straight to an adapter verse; every other surah
                // looks one position further. A list with one item or none saves nothing.
                if ((surahId == 1) || (surahId == 9)) {
                    if (adapter.getItemCount() > 1)
                        verse = adapter.getVerse(currentPosition);
                } else {
                    if (adapter.getItemCount() > 1)
                        verse = adapter.getVerse(currentPosition + 1);
                }

                if (verse != null) {
                    try {
                        // This changes the shared currentSurah object before serializing it, so
                        // later code sees this verse id on it.
                        currentSurah.setVerseID((int) verses.get(currentPosition).getQuranVerseId());
                        String verseTxt = SurahJson.toJson(currentSurah, verses.get(currentPosition).getQuranVerseId());
                        QuranPreferences preferences = QuranPreferences.getInstance(getActivity());
                        preferences.setCurrentRead(verseTxt);
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                }
            }
        });

    }

    // builds the adapter for the given division and attaches it to the list
    public void setupList(QuranDivision division) {
        // The page is passed as the VerseActionListener, so bookmark requests from rows arrive at
        // onBookmarkRequested.
        adapter = new VerseAdapter(getActivity(), surahId, currentSurah, this, division);
        // On first creation verses is still null, so this does nothing; the data arrives later
        // through showAyahs.
        refreshAdapter();

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setEventListener(adapterCallback);
        // Registered here so that the reading position is saved from the moment the list is
        // attached.
        recyclerView.addOnScrollListener(scrollListener);
    }

    // Sends row clicks to the tafsir screen, play requests to EventBus and word taps to the word
    // player.
    private com.peltenex.quran.listener.AdapterCallback adapterCallback = new AdapterCallback() {
        @Override
        public void onItemClick(View view, int position) {
            switch (view.getId()) {
                case R.id.arabic_textView:
                case R.id.bayanName_textView:
                case R.id.translate_textView:
                case R.id.ayat_card_view:
                case R.id.flowLayout:
                case R.id.lvPw:
                case R.id.tvTr:
                    // Request code 100 is matched in onActivityResult when the tafsir screen
                    // returns.
                    Intent intent = new Intent(getActivity(), TafsirActivity.class);
                    Bundle bundle = new Bundle();

                    // The verse is read at position - 1 for every surah, so a click at position 1
                    // opens verse 0 of the adapter.
                    QuranVerse verse = adapter.getVerse(position - 1);
                    bundle.putLong("surah_id", surahId);
                    bundle.putLong("ayah_id", verse.getQuranVerseId());

                    bundle.putString("surah_name", currentSurah.getNameTrans());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);

                    break;
            }
        }

        @Override
        public void onPlayVerse(QuranVerse verse) {
            // The page does not play the verse itself; it posts a "play_audio_single" event with
            // the verse.
            EventBus.getDefault().post(new EventMessage("play_audio_single", verse));
        }

        @Override
        public void onWordClick(BookmarkItem verse) {
            playWordAudio(verse);
        }
    };

    // Stopping the old player before making a new one means only one word plays at a time.
    private void playWordAudio(BookmarkItem verse) {
        if (wordAudioPlayer != null) wordAudioPlayer.stop();
        wordAudioPlayer = new WordAudioPlayer();
        wordAudioPlayer.setListener(this);
        wordAudioPlayer.play(verse);
    }

    // Starts timed auto-scroll: it shows the controls, installs the slow layout manager, queues
    // ticks every 500 ms, and wires speed, pause, close and back-to-top buttons that change the
    // static scrollSpeed.
    private void startAutoScroll() {
        animateView(scrollControls, true);
        paused = false;
        // Swapping in a CustomLinearLayoutManager built with 12500 is what lets the timed steps
        // below scroll slowly. The speed label is derived from the static scrollSpeed, so
        // scrollSpeed 12500 gives (12500 - 2650) / 1650 = 5 after truncation, shown as "5X
        // speed".
        recyclerView.setLayoutManager(layoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false, 1000.0f * 12.5f));
        speedText.setText(speedLevel((int) ((CustomLinearLayoutManager.scrollSpeed - 2650f) / 1650f)) + "X speed");

        // steps through the list every 500 ms
        handler = new Handler();
        // Each tick moves position one item forward and smooth-scrolls to it. With 5 items it
        // scrolls to 1, 2, 3 and 4. At 4, forward turns false and the ticks keep targeting 4 until
        // they are removed.
        scrollRunnable = new Runnable() {
            int position = 0;
            boolean forward = true;

            @Override
            public void run() {
                if (position < adapter.getItemCount()) {
                    // The position == 0 branch matters only before the first step, because
                    // position never decreases.
                    if (position == adapter.getItemCount() - 1) {
                        forward = false;
                    } else if (position == 0) {
                        forward = true;
                    }

                    if (forward) {
                        ++position;
                    }

                    recyclerView.smoothScrollToPosition(position);
                    if (handler != null) {
                        // A tick reposts itself only while handler is set, so nulling handler lets
                        // the already queued tick run once and then stop.
                        handler.postDelayed(this, 500);
                    }
                }
            }
        };

        //run it
        if (handler != null) {
            handler.postDelayed(scrollRunnable, 500);
        }

        // A new listener is added on every call. On any change of scroll state, once the list
        // cannot scroll further down, it removes the queued tick and drops the runnable.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!recyclerView.canScrollVertically(1)) {
                    if (handler != null && scrollRunnable != null) {
                        handler.removeCallbacks(scrollRunnable);
                        scrollRunnable = null;
                    }
                }
            }
        });

        // A larger scrollSpeed means slower scrolling. Each press adds 1650 while the value is
        // below 17500. For example, 12500 becomes 14150, (14150 - 2650) / 1650 truncates to 6, and
        // speedLevel shows "4X speed".
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomLinearLayoutManager.scrollSpeed < 17500f) {
                    CustomLinearLayoutManager.scrollSpeed += 1650f;
                    adapter.notifyDataSetChanged();
                    speedText.setText(speedLevel((int) ((CustomLinearLayoutManager.scrollSpeed - 2650f) / 1650f)) + "X speed");
                } else {
                    CustomLinearLayoutManager.scrollSpeed = 17500f;
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, "Lowest Speed!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Each press subtracts 1650 while the value is above 2650, the fastest step. For example,
        // 12500 becomes 10850, (10850 - 2650) / 1650 truncates to 4, and the label reads "6X
        // speed".
        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomLinearLayoutManager.scrollSpeed > 2650f) {
                    CustomLinearLayoutManager.scrollSpeed -= 1650f;
                    adapter.notifyDataSetChanged();
                    speedText.setText(speedLevel((int) ((CustomLinearLayoutManager.scrollSpeed - 2650f) / 1650f)) + "X speed");
                } else {
                    CustomLinearLayoutManager.scrollSpeed = 2650f;
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, "Maximum Speed", Toast.LENGTH_LONG).show();
                }
            }
        });

        pauseResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing sets scrollSpeed to 1,000,000, far above the 17500 slowest step, while
                // the 500 ms ticks keep running. Resuming puts savedSpeed back.
                paused = !paused;
                if (paused) {
                    savedSpeed = CustomLinearLayoutManager.scrollSpeed;
                    CustomLinearLayoutManager.scrollSpeed = 1000.0f * 1000.0f;
                    pauseResumeButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                } else {
                    CustomLinearLayoutManager.scrollSpeed = savedSpeed;
                    pauseResumeButton.setImageResource(R.drawable.ic_pause_black_24dp);
                }

            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing autoScrollActive lets scrollListener post scroll distances again. The
                // -15 is posted under the same key that scrollListener uses.
                CustomLinearLayoutManager.scrollSpeed = 1000.0f * 1000.0f;
                adapter.notifyDataSetChanged();
                animateView(scrollControls, false);
                handler = null;
                scrollRunnable = null;
                AyahWordActivity.autoScrollActive = false;
                EventBus.getDefault().post(new EventMessage("common_result_obj", -15));
            }
        });

        // Installs a fresh custom layout manager and recomputes the label from the static
        // scrollSpeed; it issues no scroll call of its own.
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (recyclerView != null) {
                    recyclerView.setLayoutManager(layoutManager = new CustomLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false, 1000.0f * 12.5f));
                    speedText.setText(speedLevel((int) ((CustomLinearLayoutManager.scrollSpeed - 2650f) / 1650f)) + "X speed");

                }
            }
        });

        animateView(scrollControls, true);

    }

    // Maps the show flag to the slide-up or slide-down animation.
    private void animateView(View target, boolean show) {
        if (show) {
            slideIn(target);
        } else {
            slideOut(target);
        }
    }

    // The view is hidden only when the slide ends. With fill-after off, it is drawn in place until
    // setVisibility(GONE) runs.
    public void slideOut(final View view) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }

    // The view is made visible before the animation starts so that the slide-up can be seen.
    public void slideIn(final View view) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        view.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

        });
        view.startAnimation(animation);
    }

    // Asks for an ayah range and a copy mode, then puts that range of the current surah's text,
    // from the database, on the clipboard.
    private void showCopyDialog() {
        // A one-element array, so the radio listener inside the inner class can replace the
        // selected mode text.
        final String[] copyType = {" "};
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.copy_pop, null);

        TextView title = view.findViewById(R.id.tvTitle);
        TextView subTitle = view.findViewById(R.id.tvSubTitle);
        TextView btnCopy = view.findViewById(R.id.tvBtnCopy);
        TextView btnCancel = view.findViewById(R.id.tvBtnCancel);
        final EditText from = view.findViewById(R.id.etFrom);
        final EditText to = view.findViewById(R.id.etTo);

        RadioGroup rg = view.findViewById(R.id.rgCopyType);
        final RadioButton rbAyat = view.findViewById(R.id.rbAyatCopy);

        // Hints show the valid bounds, 1 to the surah's ayah count, with digits localized by
        // TextSpans.
        to.setHint(getResources().getString(R.string.maximum) + " " + TextSpans.localizeDigits(getActivity(), currentSurah.getAyas() + ""));
        from.setHint(getResources().getString(R.string.minimum) + " " + TextSpans.localizeDigits(getActivity(), "1"));

        // The total ayah count is shown in red after the two explanatory strings.
        Spannable spannable = new SpannableString(TextSpans.localizeDigits(getActivity(), currentSurah.getAyas() + ""));
        spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        subTitle.append(getResources().getString(R.string.maxAyahToCopy));
        subTitle.append(getResources().getString(R.string.totalNumberOfAyah) + " ");
        subTitle.append(spannable);
        title.setText(currentSurah.getNameTrans());

        // The start field is checked only when it loses focus; an empty value or one below 1 sets
        // the error and shows a toast.
        from.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                } else {
                    //check if from is correctly focused

                    if (from.getText().toString() != null && from.getText().toString().length() > 0 && Integer.parseInt(from.getText().toString()) > 0) {
                    } else {
                        from.setError(getResources().getString(R.string.reangeOfAyaMinOne));
                        Toast.makeText(getActivity(), getResources().getString(R.string.reangeOfAyaMinOne), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        to.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                } else {
                    // On leaving the end field, the range must have end > start and end - start ≤
                    // 20. For example, 5 to 25 passes and 5 to 26 is flagged. Parse failures here
                    // are ignored.
                    if (to.getText().toString() != null && to.getText().toString().length() > 0 && Integer.parseInt(to.getText().toString()) > 0) {
                        try {
                            Integer upperLimit = Integer.parseInt(to.getText().toString());
                            Integer lowerLimit = Integer.parseInt(from.getText().toString());
                            if (upperLimit <= lowerLimit) {
                                to.setError(getResources().getString(R.string.wrongRangeMsg));
                                Toast.makeText(getActivity(), getResources().getString(R.string.wrongRangeMsg), Toast.LENGTH_LONG).show();
                            } else if (Integer.parseInt(to.getText().toString()) - Integer.parseInt(from.getText().toString()) > 20) {
                                to.setError(getResources().getString(R.string.wrongRangeMsg));
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.maxAyahRange), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        to.setError(getResources().getString(R.string.wrongRangeMsg));
                    }
                }
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedButton = group.findViewById(checkedId);
                copyType[0] = checkedButton.getText().toString();
            }
        });

        // Checking this button fires the listener set above, so copyType starts with this button's
        // text instead of " ".
        rbAyat.setChecked(true);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // End values above the ayah count are clamped first. Then the range must have end
                // > start and differ by at most 20. For example, in a surah of 7 ayahs, 2 to 10
                // becomes 2 to 7 and is copied. Non-numeric input shows the range error.
                if (from.getText().toString() != null && to.getText().toString() != null) {
                    try {
                        if (Integer.parseInt(to.getText().toString()) > currentSurah.getAyas()) {
                            to.setText("" + currentSurah.getAyas());
                            Toast.makeText(getActivity(), "Max ayah no " + currentSurah.getAyas(), Toast.LENGTH_LONG).show();
                        }
                        if (Integer.parseInt(to.getText().toString()) > Integer.parseInt(from.getText().toString())) {
                            if (Integer.parseInt(to.getText().toString()) - Integer.parseInt(from.getText().toString()) > 20) {
                                to.setError(getResources().getString(R.string.maxAyahRange));
                            } else {
                                // The mode is chosen by comparing the checked button's text with
                                // the accordingToAyah string, so the button label must match that
                                // string exactly for "ayah" mode; any other label copies with
                                // "all".
                                if (copyType[0].equals(getResources().getString(R.string.accordingToAyah))) {
                                    String contentToCopy = database.getVerseRangeText(currentSurah.getIndex(),  Long.parseLong(from.getText().toString()), Long.parseLong(to.getText().toString()), "ayah");

                                    // The clipboard text is getName, getNameTrans, the range text
                                    // and a fixed source line, separated by blank lines.
                                    String copyText = currentSurah.getName() + "\n" + currentSurah.getNameTrans() + "\n\n" + contentToCopy + "\n\n" + "Source: Al Quran Mobile App, Sample Publisher" + "\n";
                                    ClipboardManager clipboard = (ClipboardManager) getActivity()
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData
                                            .newPlainText(
                                                    "Intent",
                                                    copyText);
                                    clipboard.setPrimaryClip(clip);
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.copyToClipBoard), Toast.LENGTH_LONG).show();
                                } else {
                                    String contentToCopy = database.getVerseRangeText(currentSurah.getIndex(), Long.parseLong(from.getText().toString()), Long.parseLong(to.getText().toString()), "all");

                                    String copyText = currentSurah.getName() + "\n" + currentSurah.getNameTrans() + "\n\n" + contentToCopy + "\n\n" + "Source: Al Quran Mobile App, Sample Publisher" + "\n";
                                    ClipboardManager clipboard = (ClipboardManager) getActivity()
                                            .getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData
                                            .newPlainText(
                                                    "Intent",
                                                    copyText);
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(getActivity(), getResources().getString(R.string.copyToClipBoard), Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            }

                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.wrongRangeMsg), Toast.LENGTH_LONG).show();
                        }

                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.wrongRangeMsg), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        dialog.setContentView(view);
        // Applied after setContentView so that the window wraps the inflated layout.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    // The picker's reset callback rebuilds the translation tables on the calling thread from the
    // stored "translation" selection and passes them to the adapter with the existing verses. The
    // verses are not reloaded. A null selection leaves the tables empty.
    private void showTranslationPicker() {
        TranslationDialog dialog = TranslationDialog.newInstance("tag",
                new Resettable() {
                    @Override
                    public void reset() {
                        FileSelectionStore selectionStore = new FileSelectionStore(context, "translation");
                        Set<String> names = selectionStore.getSelection();

                        ArrayList<TranslationTable> temp = new ArrayList<>();
                        if (names != null) {
                            for (String s : names) {
                                TranslationDatabaseHelper transHelper = new TranslationDatabaseHelper(context, s);
                                HashMap<Integer, String> mapTrans = transHelper.getVersesBySurah((int) surahId);
                                temp.add(new TranslationTable(s, mapTrans));
                            }
                        }

                        translationTables = temp;
                        adapter.loadPreferences();
                        adapter.setContent(verses, translationTables);
                    }
                });
        dialog.show(getFragmentManager(), "tag");
    }

    // Reads the word-by-word preference, then loads verses and translation tables on the executor.
    // It posts showAyahs to the UI thread only if the page is still attached; otherwise the data
    // stays in the fields, unshown.
    private void loadTranslations() {
        showWordByWord = prefs.getBoolean("wordByWord", false);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                verses = database.getVersesWithWords(currentSurah.getIndex(), currentSurah.getAyas(), showWordByWord);

                FileSelectionStore selectionStore = new FileSelectionStore(context, "translation");
                Set<String> names = selectionStore.getSelection();

                translationTables = new ArrayList<>();
                if (names != null) {
                    for (String s : names) {
                        TranslationDatabaseHelper transHelper = new TranslationDatabaseHelper(context, s);
                        HashMap<Integer, String> mapTrans = transHelper.getVersesBySurah((int) surahId);
                        translationTables.add(new TranslationTable(s, mapTrans));
                    }
                }

                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //do stuffs with the UI
                            showAyahs(verses, translationTables);
                        }
                    });
            }
        });

    }

    // Reloads only the verses, for example after a display preference change, and keeps the
    // current translationTables.
    private void reloadAyahs() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                verses = database.getVersesWithWords(currentSurah.getIndex(), currentSurah.getAyas(), showWordByWord);
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //do stuffs with the UI
                            if (verses != null)
                                adapter.setContent(verses, translationTables);
                        }
                    });
            }
        });
    }

    // Pushes the data into the adapter and jumps to the start item. For example, ayahId 15 puts
    // item 15 two pixels below the top, while scrollToStart or a negative id uses item 0.
    private void showAyahs(List<QuranVerse> verses, ArrayList<TranslationTable> tables) {
        adapter.loadPreferences();
        adapter.setContent(verses, tables);

        int currentItemIs = 0;
        if (AyahWordActivity.scrollToStart) currentItemIs = 0;
        else currentItemIs = ayahId;

        if (currentItemIs <= 0) currentItemIs = 0;
        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentItemIs, 2);
    }

    // Treats the sets as equal when they have the same size and every element of set2 is in set1;
    // sets hold no duplicates, so this is equality. For example, {a, b} and {b, a} are unchanged,
    // and {a, b} and {a, c} are changed.
    private boolean translationsChanged(Set set1, Set set2) {
        List list1 = new ArrayList(set1);
        List list2 = new ArrayList(set2);
        if (list1.size() != list2.size()) {
            return true;
        }
        for (Object list2Object : list2) {
            String content = (String) list2Object;
            if (!list1.contains(content)) {
                return true;
            }
        }
        return false;
    }


    // String events arrive on the main thread, and every registered page receives them.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusResult(String type) {

        switch (type) {
            // Matches only this exact key, including its leading space.
            case " ayah_screen_refresh":
                reloadAyahs();
                // This runs at once, while the verse reload is still queued on the executor.
                adapter.loadPreferences();
                break;
            case "permission_result":
                // pendingVerseId is set by onBookmarkRequested. It is used once here and then
                // cleared, so a repeated permission result does not reopen the chooser.
                if (pendingVerseId != null) {
                    AyahActions ayahActions = new AyahActions();
                    // The folder callback, registered on the new AyahActions instance, re-filters
                    // the adapter by the folders from App.instance.dataLoader and sets
                    // refreshNeeded.
                    AyahActions.showBookmarkFolderChooser(((Activity) context), pendingVerseId);

                    ayahActions.setListener(() -> {
                        if (adapter != null) {
                            adapter.filterAyahs(App.instance.dataLoader.getFolders());
                            adapter.notifyDataSetChanged();
                            refreshNeeded = true;
                        }
                    });
                    pendingVerseId = null;
                }
                break;
            default:
                break;
        }
    }

    // Opens the bookmark folder chooser for the verse at once, and also keeps the verse in
    // pendingVerseId so that a later "permission_result" event opens the chooser again for it.
    @Override
    public void onBookmarkRequested(Activity activity, VerseId verseId) {
        AyahActions ayahActions = new AyahActions();
        AyahActions.showBookmarkFolderChooser(((Activity) context), verseId);

        ayahActions.setListener(() -> {
            if (adapter != null) {
                adapter.filterAyahs(App.instance.dataLoader.getFolders());
                adapter.notifyDataSetChanged();
                refreshNeeded = true;
            }
        });

        pendingVerseId = verseId;
    }


    // Every page is registered on the bus, so each case checks the surah index and only the page
    // showing that surah acts.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusResult(EventMessage eventMessage) {
        String eventKey = eventMessage.getKeyName();
        int surah_index = 0;
        switch (eventKey) {
            case "copy_all_ayah":
                Surah surah = (Surah) eventMessage.getValue();
                if (surah.getIndex() == currentSurah.getIndex()) {
                    showCopyDialog();
                }
                break;
            case "translation":
                surah = (Surah) eventMessage.getValue();
                if (surah.getIndex() == currentSurah.getIndex()) {
                    showTranslationPicker();
                }
                break;
            case "auto_scroll":
                Surah surah1 = (Surah) eventMessage.getValue();
                if (surah1.getIndex() == currentSurah.getIndex()) {
                    startAutoScroll();
                }
                break;
            case "scroll_to_next_ayah":
                // The map must hold both "surah" and "aysh", because unboxing a missing key
                // throws.
                Map<String, Integer> map = (Map<String, Integer>) eventMessage.getValue();
                surah_index = map.get("surah");
                int ayah_index = map.get("aysh");

                if (surah_index == currentSurah.getIndex()) {

                    // 1. get a reference to recyclerView and linearlayoutManager
                    // 2. smooth scroll
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                        @Override
                        protected int getVerticalSnapPreference() {
                            return SNAP_TO_START;
                        }
                    };

                    adapter.setVersePlaying(ayah_index, true);
                    // Both branches target ayah_index, so for every surah the ayah number is used
                    // directly as the adapter position.
                    if (surahId == 1 || surahId == 9) {
                        smoothScroller.setTargetPosition(ayah_index);
                    } else {
                        smoothScroller.setTargetPosition(ayah_index);
                    }
                    // Uses whichever layout manager is current, which is the custom one once
                    // auto-scroll has started.
                    layoutManager.startSmoothScroll(smoothScroller);
                }

                break;
        }
    }

    // When the tafsir screen (request 100) returns, FontPreferences.arabicFontSize is reset to 0,
    // whatever the result code.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                FontPreferences.arabicFontSize = 0;
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be an AyahWordActivity; onClick later uses its fragment manager to show
        // the reciter dialog.
        ayahWordActivity = (AyahWordActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.readers_tv:
                // A new reciter dialog is made on each click, replacing the one created in
                // onCreate.
                reciterDialog = ReciterDialogFragment.newInstance();
                reciterDialog.show(ayahWordActivity.getSupportFragmentManager(), "");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before loadTranslations and before the scroll listener, because both submit work
        // to it.
        executor = Executors.newSingleThreadExecutor();
        context = getActivity();
        // Paired with the unregister in onDestroy, so the page receives events for its whole
        // lifetime, including while it has no view.
        EventBus.getDefault().register(this);
        database = QuranDataProvider.getInstance(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        defaultTranslations = new HashSet<>();
        defaultTranslations.add("bn_bayaan");
        // A missing preference yields defaultTranslations, so refreshAdapter always has a set to
        // compare against.
        translations = prefs.getStringSet("translation", defaultTranslations);

        arabicType = prefs.getString("arabic", "arabic");
        showWordByWord = prefs.getBoolean("wordByWord", false);

        // On restore, the ayah comes from saved state. On first creation the arguments bundle must
        // exist and carry "ayah_id".
        if (savedInstanceState != null) {
            ayahId = savedInstanceState.getInt("ayah_id");
        } else {
            ayahId = getArguments().getInt("ayah_id");
        }

        // The surah is picked by position in App.reversedSurahs, so the page's position must be a
        // valid index into that list.
        currentSurah = App.reversedSurahs.get(getArguments().getInt("surah_position"));
        surahId = currentSurah.getIndex();

        // Seeds the saved position from the requested ayah only when it is positive.
        if (ayahId > 0) {
            currentPosition = ayahId;
        }

        // The load runs asynchronously; its UI step calls showAyahs, which uses the adapter and
        // layout manager that onCreateView creates.
        loadTranslations();

        reciterDialog = ReciterDialogFragment.newInstance();

        FontCache fontCache = FontCache.getInstance(getActivity());
        // The returned font is not kept; the call is made only for its effect inside FontCache.
        fontCache.getKalpurushFont();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view;
        // A theme value of 0 or below picks fragment_ayah_word, and anything else picks
        // fragment_ayah_word_list, so both layouts must contain the ids looked up below.
        if (ThemeStore.getTheme(context) <= 0)
            view = LayoutInflater.from(context).inflate(R.layout.fragment_ayah_word, container, false);
        else
            view = LayoutInflater.from(context).inflate(R.layout.fragment_ayah_word_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_ayah_word_view);
        decreaseButton = view.findViewById(R.id.ivDecrease);
        increaseButton = view.findViewById(R.id.ivIncrease);
        pauseResumeButton = view.findViewById(R.id.ivPauseResume);
        closeButton = view.findViewById(R.id.ivClose);
        backToTopButton = view.findViewById(R.id.ivBackToTop);
        speedText = view.findViewById(R.id.tvSpeed);

        final CoordinatorLayout coordinatorLayout = view.findViewById(R.id.mainLayout);
        // The page starts paused; startAutoScroll sets this to false.
        paused = true;
        try {
            // The catch covers a null savedArguments and falls back to SURA; a missing key instead
            // passes null to setupList.
            setupList((QuranDivision) savedArguments.getSerializable("index_type"));
        } catch (NullPointerException e) {
            setupList(QuranDivision.SURA);
        }

        // Looked up here because startAutoScroll and onPause slide this panel in and out.
        scrollControls = view.findViewById(R.id.rlScroll);
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's adapter, built with the view, registered itself on the EventBus.
        EventBus.getDefault().unregister(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running auto-scroll is stopped and hidden. onResume does not restart it, and the
        // runnable stays set.
        if (handler != null && scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
            animateView(scrollControls, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the shared ayahId, which onCreate reads back on restore.
        outState.putInt("ayah_id", ayahId);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is passed to the gesture detector and reported as consumed, so the touched
        // view does no further handling of it.
        gestureDetector.onTouchEvent(event);

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    // The PlaybackControl callbacks play and stop are empty here.
    @Override
    public void play() {

    }

    // Does nothing until verses are loaded. It reloads when the Arabic type or translation set has
    // changed, or when word-by-word is on; otherwise it hands the cached data back to the adapter.
    public void refreshAdapter() {
        if (verses != null) {
            adapter.loadPreferences();
            String newArabicType = prefs.getString("arabic", "arabic");

            Set<String> newTranslations = prefs.getStringSet("translation", defaultTranslations);

            boolean transChanged = translationsChanged(translations, newTranslations);

            QuranVerse firstVerse = adapter.getVerse(0);
            boolean wordByWord = prefs.getBoolean("wordByWord", false);
            // This is false only when word-by-word is on and the first verse has an empty word
            // list. With word-by-word on, the wordByWord term below already forces a reload.
            boolean dataReceived = !wordByWord || firstVerse == null || firstVerse.getWord().size() != 0;

            if (!arabicType.equals(newArabicType) || transChanged || !dataReceived || wordByWord) {
                arabicType = newArabicType;
                translations = newTranslations;
                showWordByWord = wordByWord;
                // reloadVersesOnly chooses between reloading the verses alone and reloading verses
                // plus translation tables.
                if (reloadVersesOnly) reloadAyahs();
                else {
                    loadTranslations();
                }
            } else {
                adapter.setContent(verses, translationTables);
            }

        }
    }

    @Override
    public void stop() {

    }

    // Turns a speed step index into the displayed multiplier: steps 0 to 8 give 10 down to 2, and
    // anything else, such as 9 or a negative value, gives 1. For example, step 0 (scrollSpeed
    // 2650) shows 10X, and step 5 shows 5X.
    private int speedLevel(int sp) {
        int r = 0;
        switch (sp) {
            case 0:
                r = 10;
                break;
            case 1:
                r = 9;
                break;
            case 2:
                r = 8;
                break;
            case 3:
                r = 7;
                break;
            case 4:
                r = 6;
                break;
            case 5:
                r = 5;
                break;
            case 6:
                r = 4;
                break;
            case 7:
                r = 3;
                break;
            case 8:
                r = 2;
                break;
            default:
                r = 1;
                break;
        }
        return r;
    }

}
