/*
 * Builds a jump dialog where the user picks a sura and an ayah, either by scrolling two wheels or
 * by typing numbers into two text fields, then opens that ayah in the word view or in tafsir. The
 * sura list is loaded once in onCreateDialog and is shared by the wheel labels, the ayah ranges
 * and the button handlers. Changing the sura wheel rebuilds the ayah wheel for that sura's ayah
 * count. Typing moves the wheels but never writes back to the fields. The buttons read the wheel
 * positions, not the text.
 */
package com.peltenex.quran.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.peltenex.quran.R;
import com.peltenex.quran.activity.TafsirActivity;
import com.peltenex.quran.data.Surah;
import com.peltenex.quran.database.QuranDatabase;
import com.peltenex.quran.util.AyahActions;
import com.peltenex.quran.util.NumberRangeFilter;
import com.peltenex.quran.util.QuranDataProvider;
import com.peltenex.quran.util.QuranDivision;
import com.peltenex.quran.util.TextSpans;
import com.peltenex.quran.view.layout.wheel.ArrayWheelAdapter;
import com.peltenex.quran.view.layout.wheel.NumericWheelAdapter;
import com.peltenex.quran.view.layout.wheel.OnWheelChangedListener;
import com.peltenex.quran.view.layout.wheel.WheelAdapter;
import com.peltenex.quran.view.layout.wheel.WheelView;

import java.util.List;

public class JumpDialog extends DialogFragment {

    /**
     * Filled in onCreateDialog; list index 0 is sura 1.
     */
    private List<Surah> suras;
    private int savedSura = 0,
            savedAyah;

    /**
     * A field rather than a local because the sura wheel listener, registered before this is
     * assigned, reads it when it fires.
     */
    private WheelView ayahSpinner;
    private NumericWheelAdapter ayahAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Activity hostActivity = getActivity();

        View view = hostActivity.getLayoutInflater().inflate(R.layout.fragment_jump, null);

        QuranDatabase provider = QuranDataProvider.getInstance(hostActivity);
        suras = provider.getAllSuras();

        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        final WheelView suraSpinner = view.findViewById(R.id.sura_spinner);

        StringBuilder sb = new StringBuilder();
        String[] names = new String[suras.size()];

        for (int i = 0; i < suras.size(); i++) {
            // Label is the localized 1-based number plus the transliterated name, e.g. index 0
            // gives "1. " followed by the first sura's name.
            sb.append(TextSpans.localizeDigits(getActivity(), "" + (i + 1))).append(". ").append(suras.get(i).getNameTrans());
            names[i] = sb.toString();
            sb.setLength(0);
        }

        WheelAdapter spinnerAdapter = new ArrayWheelAdapter<>(hostActivity, names);
        spinnerAdapter.setTextGravity(Gravity.START);
        suraSpinner.setViewAdapter(spinnerAdapter);

        suraSpinner.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // Range runs from 1 to the chosen sura's ayah count, so wheel item n is ayah n+1;
                // the wheel then returns to ayah 1.
                ayahAdapter = new NumericWheelAdapter(hostActivity, 1, suras.get(newValue).getAyas());
                ayahSpinner.setViewAdapter(ayahAdapter);
                ayahSpinner.setCurrentItem(0, true);

            }
        });

        ayahSpinner = view.findViewById(R.id.ayah_spinner);
        // Starting range of 1 to 7 is used until the sura wheel first changes and its listener
        // replaces this adapter.
        ayahAdapter = new NumericWheelAdapter(hostActivity, 1, 7);
        ayahSpinner.setViewAdapter(ayahAdapter);

        final EditText suraEditText = view.findViewById(R.id.sura_edittext);
        final EditText ayahEditText = view.findViewById(R.id.ayah_edittext);

        if (savedSura != 0) {
            suraEditText.setText(String.format("%d", savedSura));
        }

        if (savedAyah != 0) {
            ayahEditText.setText(String.format("%d", savedAyah));
        }

        // Limits typed sura numbers to 1 through 114.
        suraEditText.setFilters(new InputFilter[]{new NumberRangeFilter(1, 114)});
        suraEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Typed text is 1-based, e.g. "2" selects wheel item 1, and the ayah field is
                    // then limited to that sura's ayah count.
                    int sura = Integer.parseInt(s.toString()) - 1;
                    suraSpinner.setCurrentItem(sura, true);
                    ayahEditText.setFilters(new InputFilter[]{new NumberRangeFilter(1, suras.get(sura).getAyas())});
                } catch (NumberFormatException e) {
                    // Empty or unparsable text, such as after deleting every digit, moves the
                    // wheel back to the first sura.
                    suraSpinner.setCurrentItem(0, true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ayahEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An ayah typed before any sura sends focus back to the sura field and leaves the
                // ayah wheel untouched.
                if (suraEditText.getText().toString().isEmpty()) {
                    suraEditText.requestFocus();
                    return;
                }

                try {
                    // Typed "5" selects wheel item 4; unparsable text resets to the first ayah.
                    ayahSpinner.setCurrentItem(Integer.parseInt(s.toString()) - 1, true);
                } catch (NumberFormatException e) {
                    ayahSpinner.setCurrentItem(0, true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        builder.setView(view);

        builder.setPositiveButton(R.string.jump_sura, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Opens the ayah unless a saved sura exists and both wheel positions equal the
                    // saved values.
                    if (savedSura == 0 || suraSpinner.getCurrentItem() != savedSura || ayahSpinner.getCurrentItem() != savedAyah) {
                        // Wheel positions are 0-based, so one is added to get sura and ayah
                        // numbers.
                        int sura = suraSpinner.getCurrentItem() + 1;
                        int ayah = ayahSpinner.getCurrentItem() + 1;
                        AyahActions.openAyahWordActivity(JumpDialog.this.getActivity(), suras.get(sura - 1), ayah, QuranDivision.SURA);
                    }
                } catch (Exception ignore) {
                }
            }
        });
        builder.setNeutralButton(R.string.jump_tafsir, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Dismissed before launching so the dialog does not outlive the new screen.
                    dismiss();
                    if (savedSura == 0 || suraSpinner.getCurrentItem() != savedSura || ayahSpinner.getCurrentItem() != savedAyah) {
                        int sura = suraSpinner.getCurrentItem() + 1;
                        int ayah = ayahSpinner.getCurrentItem() + 1;
                        Activity activity = JumpDialog.this.getActivity();
                        AyahActions.openTafsirActivity(activity, suras.get(sura - 1), ayah);
                        // When the host is already a tafsir screen it is finished, so the new
                        // tafsir replaces it instead of stacking on it.
                        if (activity instanceof TafsirActivity)
                            activity.finish();
                    }
                } catch (Exception ignore) {
                }
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Done in the show listener because the dialog's buttons exist only once it is
                // shown.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16);
                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextSize(16);
            }
        });
        return alertDialog;
    }

}
