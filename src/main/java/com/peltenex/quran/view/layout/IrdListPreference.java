/*
 * A ListPreference whose dialog body is a plain ListView backed by a new, empty ArrayAdapter that
 * uses the select_dialog_singlechoice row layout. The bind and builder overrides only call through
 * to ListPreference, which still fills the dialog builder with the entries and the current choice.
 */
package com.peltenex.quran.view.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.peltenex.quran.R;

public class IrdListPreference extends ListPreference {

    public IrdListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ListAdapter createAdapter() {
        return new ArrayAdapter<String>(
                getContext(), R.layout.select_dialog_singlechoice);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
    }

    @Override
    protected View onCreateDialogView() {
        ListView listView = new ListView(getContext());
        // A new adapter is made each time the dialog view is created, so nothing is kept from one
        // opening to the next.
        listView.setAdapter(createAdapter());
        return listView;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        super.onPrepareDialogBuilder(builder);
    }
}
