/*
 * Builds the settings drawer: font-size seek bars, script, Quran-font and word-by-word spinners,
 * tajweed and night-mode switches, and rows that lead to settings, tajweed help and donation.
 * onCreateView reads each control's starting value from the default SharedPreferences, and each
 * listener writes changes back with commit. Font sizes reach the host through the DrawerListener
 * given to newInstance. Script, font, word-by-word and tajweed changes are announced by posting
 * the ayah screen refresh string on EventBus, and night mode by a delayed local changeTheme
 * broadcast. newInstance has to run before onCreateView, because it sets the static mode that
 * onCreateView reads. The script spinner's listener rebuilds the font spinner through
 * setupFontSpinner, since the font list depends on the script.
 */
package com.peltenex.quran.dialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peltenex.quran.R;
import com.peltenex.quran.activity.DonateUsActivity;
import com.peltenex.quran.activity.NavigationContentActivity;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.util.ThemeStore;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class RightDrawerFragment extends Fragment implements View.OnClickListener
{


    private View rootView;
    Spinner scriptSpinner;
    Spinner quranFontSpinner;
    Spinner wordByWordSpinner;


    Switch tajbidSwitch;
    Switch nightModeSwitch;


    /**
     * Each counter counts calls to one spinner's onItemSelected. The first call is the selection
     * made during setup, so only counts above 1 post a refresh. fontChangeCount is never reset, so
     * once it passes 1, every later call of a font listener posts, including one attached by
     * setupFontSpinner after a script change.
     */
    int fontChangeCount = 0;
    int wbwChangeCount = 0;
    int scriptChangeCount = 0;


    SeekBar arabicFontSeekBar;
    SeekBar translationFontSeekBar;


    TextView arabicFontText;
    TextView translationFontText;


    LinearLayout mainSettingLayout;
    LinearLayout tajweedHelpLayout;
    LinearLayout wbwLayout;
    LinearLayout donateLayout;
    View topView;


    ArrayAdapter<String> adapter;
    SharedPreferences prefs;


    ImageView closeButton;
    ImageView settingsButton;


    /**
     * Set only by newInstance, on the instance it makes, so a closed screen's listener (and its
     * activity) goes with that screen's fragment. A fragment the system recreates has none; both
     * screens put a new one in its place in onCreate.
     */
    DrawerListener listener;

    /**
     * Holds the last index found with indexOf, shared by the word-by-word and font spinners. It is
     * -1 when the stored key is not in the searched array.
     */
    int spinnerSelection;

    /**
     * Theme numbers compared with ThemeStore.getTheme in onCreateView to choose seek bar
     * drawables: 2 to 5 pick red, green, night or black. 1 or less, and any number not listed, get
     * the default style.
     */
    private int themeDefault = 1;
    private int themeRed = 2;
    private int themeGreen = 3;
    private int themeNight = 4;
    private int themeBlack = 5;


    /**
     * Implemented by the host screen: opening settings, closing the drawer, and receiving font
     * sizes while the seek bars move. Only sizes of 10 or more are passed.
     */
    public interface DrawerListener
    {
        public void openSettings();

        public void closeDrawer();

        public void onArabicFontSizeChanged(int fontSize);

        public void onTranslationFontSizeChanged(int fontSize);
    }

    /**
     * Static, so the latest newInstance call sets it for every instance whose view is built
     * afterwards. "plan" hides the word-by-word row and the top view.
     */
    static String mode;

    /**
     * The listener goes on the new instance only, but the mode goes into the static field.
     */
    public static RightDrawerFragment newInstance(DrawerListener l, String modeStr)
    {
        RightDrawerFragment instance = new RightDrawerFragment();

        instance.listener = l;

        mode = modeStr;

        return instance;
    }

    /**
     * True when the value equals entry 0 of arabic_type_values, the value the script spinner maps
     * to position 0. It reads resources through getActivity, so the fragment must be attached.
     */
    private boolean isDefaultArabicType(String arabicType)
    {
        return arabicType.equals(getActivity().getResources().getStringArray
                (R.array.arabic_type_values)[0]);
    }


    /**
     * Dispatches by view id. The settings icon and the main settings row both open settings, and
     * the close icon closes the drawer. Both activity intents carry a nav_content_key extra that
     * names the content to show.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivSettings:

                listener.openSettings();

                break;

            case R.id.ivClose:

                listener.closeDrawer();

                break;

            case R.id.llMainSetting:

                listener.openSettings();

                break;

            case R.id.llTajweedHelp:

                listener.closeDrawer();

                // The drawer is closed through the listener first, then the tajweed document is
                // opened.
                Intent intent = new Intent(getActivity(), NavigationContentActivity.class);
                intent.putExtra("nav_content_key", "tajweed doc");
                startActivity(intent);

                break;

            case R.id.llDonateUs:

                // Unlike the help row, this case leaves the drawer open and starts the activity
                // through the host activity.
                Intent intent2 = new Intent(getActivity(), DonateUsActivity.class);
                intent2.putExtra("nav_content_key", "donate");
                getActivity().startActivity(intent2);

                break;

        }
    }


    /**
     * Finds every control, then gives each its stored value before attaching its listener. Because
     * of this order, the setProgress and setChecked calls that restore values reach no listener of
     * this fragment. The spinner listeners are attached before their initial selection is
     * reported, which is why they use the change counters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.right_drawer_frag, container, false);

        closeButton = rootView.findViewById(R.id.ivClose);
        settingsButton = rootView.findViewById(R.id.ivSettings);

        mainSettingLayout = rootView.findViewById(R.id.llMainSetting);
        tajweedHelpLayout = rootView.findViewById(R.id.llTajweedHelp);
        donateLayout = rootView.findViewById(R.id.llDonateUs);


        arabicFontText = rootView.findViewById(R.id.tvArabicFont);
        arabicFontSeekBar = rootView.findViewById(R.id.sbArabicFont);


        translationFontText = rootView.findViewById(R.id.tvTransFont);
        translationFontSeekBar = rootView.findViewById(R.id.sbTransFont);


        scriptSpinner = rootView.findViewById(R.id.spnrScrip);
        quranFontSpinner = rootView.findViewById(R.id.spnrQuranFont);
        wordByWordSpinner = rootView.findViewById(R.id.spnrWordByWord);


        tajbidSwitch = rootView.findViewById(R.id.swTajbid);
        nightModeSwitch = rootView.findViewById(R.id.swNightMode);

        wbwLayout = rootView.findViewById(R.id.llWbw);
        topView = rootView.findViewById(R.id.vTop);

        // mode.equals throws when newInstance never set mode. Any value other than "plan" shows
        // the word-by-word row and the top view.
        if (mode.equals("plan"))
        {
            wbwLayout.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
        } else
        {
            wbwLayout.setVisibility(View.VISIBLE);
            topView.setVisibility(View.VISIBLE);
        }

        settingsButton.setOnClickListener(this);

        mainSettingLayout.setOnClickListener(this);

        tajweedHelpLayout.setOnClickListener(this);

        donateLayout.setOnClickListener(this);

        closeButton.setOnClickListener(this);


        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // These starting values survive only if reading a stored size throws ClassCastException. A
        // missing key instead gives 28 for Arabic and 18 for translation.
        int arabicFontSize = 17;
        int translationFontSize = 19;

        try
        {
            arabicFontSize = prefs.getInt("fontSizeArabic", 28);
            translationFontSize = prefs.getInt("fontSizeTranslation", 18);

        }
        catch (ClassCastException ce)
        {
            // stored value has another type; keep the defaults
        }

        // The theme is read again for each comparison. For example, a stored 3 fails the first two
        // tests and gets the green drawables, while 7 falls through to the final else and gets the
        // default ones.
        if(ThemeStore.getTheme(getActivity()) <= themeDefault)
        {
            arabicFontSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style));
            translationFontSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style));

            arabicFontSeekBar.setThumb(getResources().getDrawable(R.drawable.custom_thumb_circle));
            translationFontSeekBar.setThumb(getResources().getDrawable(R.drawable.custom_thumb_circle));
        }
        else if (ThemeStore.getTheme(getActivity()) == themeRed)
        {
            arabicFontSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style_red));
            translationFontSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style_red));

            arabicFontSeekBar.setThumb(getResources().getDrawable(R.drawable.custom_thumb_circle_red));
            translationFontSeekBar.setThumb(getResources().getDrawable(R.drawable.custom_thumb_circle_red));
        }
        else if (ThemeStore.getTheme(getActivity()) == themeGreen)
        {
            arabicFontSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style_green));
            translationFontSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style_green));

            arabicFontSeekBar.setThumb(getResources().getDrawable(R.drawable.custom_thumb_circle_green));
            translationFontSeekBar.setThumb(getResources().getDrawable(R.drawable.custom_thumb_circle_green));
        }
        else if (ThemeStore.getTheme(getActivity()) == themeNight)
        {
            arabicFontSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style_night));
            translationFontSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style_night));

            arabicFontSeekBar.setThumb(getResources().getDrawable(R.drawable.custom_thumb_circle_night));
            translationFontSeekBar.setThumb(getResources().getDrawable(R.drawable.custom_thumb_circle_night));
        }
        else if (ThemeStore.getTheme(getActivity()) == themeBlack)
        {
            arabicFontSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style_black));
            translationFontSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style_black));

            arabicFontSeekBar.setThumb(getResources().getDrawable(R.drawable.custom_thumb_circle_black));
            translationFontSeekBar.setThumb(getResources().getDrawable(R.drawable.custom_thumb_circle_black));
        }
        else
        {
            arabicFontSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style));
            translationFontSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style));

            arabicFontSeekBar.setThumb(getResources().getDrawable(R.drawable.custom_thumb_circle));
            translationFontSeekBar.setThumb(getResources().getDrawable(R.drawable.custom_thumb_circle));

        }

        // Set before the seek bar listeners exist, so no listener call happens here. The labels
        // are filled by hand on the next lines.
        arabicFontSeekBar.setProgress(arabicFontSize);
        translationFontSeekBar.setProgress(translationFontSize);


        // The size is turned into a string and passed through TextSpans.localizeDigits, the same
        // way the seek bar listeners show new values.
        translationFontText.setText(TextSpans.localizeDigits(getActivity(),"" + translationFontSize));
        arabicFontText.setText(TextSpans.localizeDigits(getActivity(),"" + arabicFontSize));


        // With nothing stored, tajweed starts on and night mode off.
        boolean tajbidResult = prefs.getBoolean("tajbid", true);
        boolean nightModeResult = prefs.getBoolean("nightModeOn", false);


        tajbidSwitch.setChecked(tajbidResult);
        nightModeSwitch.setChecked(nightModeResult);

        arabicFontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress below 10 changes neither the label nor the host. For example, dragging
                // from 12 to 8 leaves the label at the last value of 10 or more that was seen.
                if (progress >= 10)
                {
                    arabicFontText.setText(TextSpans.localizeDigits(getActivity(),"" + progress));

                    // A fragment not made by newInstance has no listener, and then the size is
                    // only shown.
                    if (listener != null)
                    {
                        listener.onArabicFontSizeChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });


        translationFontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Same rule as the Arabic bar: values below 10 are not shown or passed on.
                if (progress >= 10)
                {
                    translationFontText.setText(TextSpans.localizeDigits(getActivity(),"" + progress));

                    if (listener != null)
                    {
                        listener.onTranslationFontSizeChanged(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // These are the stored script type, Quran font and word-by-word key. The font falls back
        // to the default font, the others to entry 0 of the array named in their call.
        final String arabicType = prefs.getString("arabic",
                getActivity().getResources().getStringArray(R.array.arabic_type_values)[0]);
        final String arabicFont = prefs.getString("arabicFont", "noorehuda.ttf");

        String wbwKey = prefs.getString("selected_wbw",
                getActivity().getResources().getStringArray(R.array.wbw_lang)[0]);

        // The adapter field is reused for each spinner. setAdapter holds its own reference, so
        // assigning a new adapter to the field later leaves this spinner unchanged.
        adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_text,
                getActivity().getResources().getStringArray(R.array.arabic_type_names));

        scriptSpinner.setAdapter(adapter);

        // The stored default script selects position 0, and any other stored value selects
        // position 1.
        if(arabicType.equals(getActivity().getResources().getStringArray
                (R.array.arabic_type_values)[0]))
        {
            scriptSpinner.setSelection(0);
        } else
        {
            scriptSpinner.setSelection(1);
        }

        scriptSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
            {
                // The chosen script value is saved on every call, including the first one, which
                // only repeats the stored value.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("arabic",
                        getActivity().getResources().getStringArray(R.array.arabic_type_values)[position]);
                editor.commit();

                // the first call comes from the initial selection
                if (++scriptChangeCount > 1)
                {
                    // Rebuilds the font list for the new script, passing the font captured when
                    // the view was built, and attaches a new font listener there.
                    setupFontSpinner(getActivity().getResources().getStringArray(R.array.arabic_type_values)[position],
                            arabicFont);

                    EventBus.getDefault().post(" ayah_screen_refresh");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        // Fills the font spinner for the stored script. Its listener takes arabicType from this
        // call.
        setupFontSpinner(arabicType,arabicFont);

        adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_text,
                getActivity().getResources().getStringArray(R.array.wbw_lang));

        wordByWordSpinner.setAdapter(adapter);

        // The spinner shows wbw_lang names, while selections are stored as wbw_lang_ids entries.
        // The two arrays are matched by index, both here and in the listener below.
        spinnerSelection = Arrays.asList(getActivity().getResources().getStringArray(R.array.wbw_lang_ids)).
                indexOf(wbwKey);

        wordByWordSpinner.setSelection(spinnerSelection);

        wordByWordSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
            {
                // Maps the position back to its id. An id containing "null" turns the wordByWord
                // flag off, and any other id turns it on, in the same commit as the id.
                String result = getActivity().getResources().getStringArray(R.array.wbw_lang_ids)[position];

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("selected_wbw",result);

                if(result.contains("null"))
                {
                    editor.putBoolean("wordByWord",false);
                }
                else
                {
                    editor.putBoolean("wordByWord",true);
                }
                editor.commit();

                if (++wbwChangeCount > 1)
                {
                    // reloadVersesOnly is set before the post, so it is already in place if EventBus
                    // delivers synchronously.
                    AyahWordFragment.reloadVersesOnly = true;
                    EventBus.getDefault().post(" ayah_screen_refresh");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });

        // Saves the choice, then runs AyahRefreshTask 220 ms later through a Handler on the
        // current thread's looper. This listener has no counter, because setChecked ran before it
        // was attached.
        tajbidSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("tajbid", isChecked);
                editor.commit();

                new Handler().postDelayed(new AyahRefreshTask(RightDrawerFragment.this),220);

        });

        // Saves the flag and closes the drawer, then 250 ms later ThemeChangeTask sends the
        // changeTheme broadcast.
        nightModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("nightModeOn", isChecked);
            editor.commit();

            listener.closeDrawer();

            if(listener!=null)
                new Handler().postDelayed(new ThemeChangeTask(RightDrawerFragment.this),250);

        });


        return rootView;
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Chooses the arrays by script. The default script uses the indopak arrays and any other
     * script the uthmani arrays: the name array fills the spinner, and the file array gives the
     * stored font's position. onCreateView calls it once, and the script listener calls it again
     * for each later script change.
     */
    private void setupFontSpinner(String arabicType,String arabicFont)
    {
        if (isDefaultArabicType(arabicType))
        {
            adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_text,
                    getActivity().getResources().getStringArray(R.array.arabic_fontname_indopak));

            // indexOf gives -1 when the stored font file belongs to the other script's list.
            spinnerSelection = Arrays.asList(getActivity().getResources().getStringArray(R.array.arabic_font_indopak)).
                    indexOf(arabicFont);
        }
        else
        {
            adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_text,
                    getActivity().getResources().getStringArray(R.array.arabic_fontname_uthmani));

            spinnerSelection = Arrays.asList(getActivity().getResources().getStringArray(R.array.arabic_font_uthmani)).
                    indexOf(arabicFont);
        }

        quranFontSpinner.setAdapter(adapter);

        quranFontSpinner.setSelection(spinnerSelection);

        quranFontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
            {
                SharedPreferences.Editor editor = prefs.edit();

                // arabicType is the value captured when this listener was created, so it always
                // matches the array that filled the spinner. The position therefore indexes the
                // same font list.
                if (isDefaultArabicType(arabicType))
                {
                    editor.putString("arabicFont",
                            getActivity().getResources().getStringArray(R.array.arabic_font_indopak)[position]);
                } else
                {
                    editor.putString("arabicFont",
                            getActivity().getResources().getStringArray(R.array.arabic_font_uthmani)[position]);
                }

                editor.commit();

                if (++fontChangeCount > 1)
                {
                    EventBus.getDefault().post(" ayah_screen_refresh");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
    }
}
